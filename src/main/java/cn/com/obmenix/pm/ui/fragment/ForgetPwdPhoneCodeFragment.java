/*
 * Final step of password recovery by phone: the user requests an SMS code for a fixed number, then
 * submits the code and a new password typed twice. The number comes from the arguments into the
 * phone field, which is shown but disabled, so commit reads the same number back. Requesting a
 * code disables the send label; on success a 60-second countdown starts and re-enables the label
 * when it ends, while a failed request re-enables it at once. A successful password change is
 * reported to the host through ForgetPwdListener, and the countdown is disposed when the view is
 * destroyed.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.listener.ForgetPwdListener;
import cn.com.obmenix.pm.manager.LTLoginManager;

import com.common.http.RxHttpSubscriber;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.im.component.conference.R;
import com.syrorix.im.component.conference.R2;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.NoBodyEntity;

public class ForgetPwdPhoneCodeFragment extends BaseFragment {
    @BindView(R2.id.phone_et) public AppCompatEditText mPhoneEditText;
    @BindView(R2.id.code_et) public AppCompatEditText mCodeEditText;
    @BindView(R2.id.pwd_et) public TextInputEditText mPwdEditText;
    @BindView(R2.id.get_phone_code_tv) public TextView sendCodeTv;
    @BindView(R2.id.commit_bt) public MaterialButton commitBt;
    @BindView(R2.id.title_tv) public TextView titleTv;
    @BindView(R2.id.pwd_confirm_et) public TextInputEditText mPwdEditConfirmText;

    /**
     * Number taken from the arguments; an empty value makes onViewCreated finish the host
     * activity.
     */
    public String phone;

    /**
     * Host activity, set in onAttach only when it implements ForgetPwdListener; otherwise null,
     * and a successful change goes unreported.
     */
    public ForgetPwdListener listener;

    /**
     * Handle of the running countdown, replaced on each successful code request and disposed in
     * onDestroyView.
     */
    public Disposable disposable;

    public static ForgetPwdPhoneCodeFragment newInstance(String phone) {
        ForgetPwdPhoneCodeFragment fragment = new ForgetPwdPhoneCodeFragment();

        Bundle args = new Bundle();
        args.putString("phone", phone);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_forget_pwd_phone_code;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ForgetPwdListener) {
            listener = (ForgetPwdListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so its callbacks no longer touch the label after the view is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            phone = arguments.getString("phone");
        }

        view.findViewById(R.id.toolbar).setVisibility(View.GONE);

        // With no number there is nothing to send a code to, so the host activity is finished and
        // the rest of the setup is skipped.
        if (StringUtils.isEmpty(phone)) {
            getActivity().finish();
            return;
        }

        titleTv.setVisibility(View.GONE);

        mPhoneEditText.setEnabled(false);
        mPhoneEditText.setText(phone);
    }

    @OnClick(R2.id.get_phone_code_tv)
    public void getPhoneCode() {
        // Disabled before the request so repeated taps cannot send several codes; it is re-enabled
        // on error or when the countdown completes.
        sendCodeTv.setEnabled(false);

        // bindUntilEvent(DESTROY) ends the request's subscription when the fragment is destroyed.
        LTLoginManager.getInstance().requestPwdSmsCode(phone)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.main_request_message);
                    }

                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        toastMessage("验证码已发送");
                        startCountDown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendCodeTv.setEnabled(true);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }
                });
    }

    public final void startCountDown() {
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first at once and then one
        // per second. The label therefore counts from 60 down to 0 over 60 seconds, after which
        // completion restores the normal text and colour. Updates are moved to the main thread
        // because they change a view.
        disposable =
                Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                sendCodeTv.setTextColor(Color.parseColor("#AEB7CC"));
                                sendCodeTv.setText((60 - aLong) + "秒后重新发送");
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                sendCodeTv.setEnabled(true);
                                sendCodeTv.setText("获取验证码");
                                sendCodeTv.setTextColor(ResourcesUtil.getColor(R.color.colorPrimary));
                            }
                        })
                        .subscribe();
    }

    @OnClick(R2.id.commit_bt)
    public void commit() {
        // This local shadows the phone field and reads the disabled phone edit text, which
        // onViewCreated filled with the same number.
        String phone = mPhoneEditText.getText().toString();
        String code = mCodeEditText.getText().toString();

        String pwd1 = mPwdEditText.getText().toString();
        String pwd2 = mPwdEditConfirmText.getText().toString();

        // An empty phone, code or first password returns silently with no message; an empty
        // confirmation is caught by the equality check below.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code) || StringUtils.isEmpty(pwd1)) {
            return;
        }

        // Rejects passwords under six characters: for example, "12345" (length 5) gets a toast and
        // no request is sent.
        if (pwd1.length() < 6) {
            toastMessage("密码最少为六位");
            return;
        }

        if (!TextUtils.equals(pwd1, pwd2)) {
            toastMessage("两次密码输入不一致");
            return;
        }

        // The button stays disabled while the request runs and is re-enabled in onCompleted.
        commitBt.setEnabled(false);

        LTLoginManager.getInstance().setPassword(phone, code, pwd1)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.main_request_message);
                    }

                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);

                        if (listener != null) {
                            listener.onPwdSetSuccess();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        commitBt.setEnabled(true);
                        dismissProgressBar();
                    }
                });
    }
}
