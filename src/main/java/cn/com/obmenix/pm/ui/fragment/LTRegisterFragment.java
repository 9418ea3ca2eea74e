/*
 * Registration screen where the user enters a phone number, a verification code and a password
 * typed twice, and must accept the service terms before an account is created. Requesting a code
 * calls the login manager and, on success, starts a 60-second countdown that keeps the send-code
 * button disabled. Submitting first validates locally, then opens a terms dialog if the checkbox
 * is off, then registers and chains straight into a login with the same password. Network
 * subscriptions end when the fragment is destroyed, and the countdown is disposed when the view
 * goes away.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.LTUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.im.component.conference.R;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.NoBodyEntity;

public class LTRegisterFragment extends LTBaseLoginFragment {

    @BindView(R.id.et_input_account)
    public AppCompatEditText mPhoneEditText;
    @BindView(R.id.et_register_code)
    public AppCompatEditText mCodeEditText;
    @BindView(R.id.tv_login)
    public MaterialButton commitBt;
    @BindView(R.id.tv_sent_code)
    public TextView sendCodeTv;
    @BindView(R.id.et_register_pwd)
    public TextInputEditText mPwdEditText;
    @BindView(R.id.et_register_confirm_pwd)
    public TextInputEditText mConfirmPwdEditText;
    @BindView(R.id.ck_term)
    public AppCompatCheckBox termCk;
    @BindView(R.id.tv_term)
    public AutoLinkTextView termTv;

    /**
     * Holds the running send-code countdown so onDestroyView can stop it; it stays null until a
     * code request has succeeded once.
     */
    public Disposable timerDisposable;

    /**
     * Always attaches an arguments bundle, even when phone is null, so onViewCreated fills and
     * locks the phone field in every fragment built here.
     */
    public static Fragment newInstance(@Nullable String phone) {
        Fragment fragment = new LTRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.lt_login_register_layout;
    }

    @OnClick(R.id.tv_login)
    public void commit() {
        final String phone = mPhoneEditText.getText().toString();
        String code = mCodeEditText.getText().toString();
        String pwd = mPwdEditText.getText().toString();
        String conPwd = mConfirmPwdEditText.getText().toString();
        // Checks run in this order: any empty field returns silently with no message, then a
        // password shorter than six characters, then a mismatch between the two password fields;
        // the last two each show a toast.
        if (StringUtils.isEmpty(phone)
                || StringUtils.isEmpty(code)
                || StringUtils.isEmpty(pwd)
                || StringUtils.isEmpty(conPwd)) {
            return;
        }

        if (pwd.length() < 6) {
            toastMessage("密码最少为六位");
            return;
        }

        if (!TextUtils.equals(pwd, conPwd)) {
            toastMessage("两次密码输入不一致");
            return;
        }

        // Final copy captured by the subscriber below so the typed password reaches
        // loginAfterRegister, which encodes it before logging in.
        final String password = pwd;
        // When the terms are not accepted, a dialog replaces submission; its positive button ticks
        // the checkbox and calls commit again, which re-reads every field and now passes this
        // check.
        if (!termCk.isChecked()) {
            // The dialog body mirrors termTv: each of the two regex matches becomes an underlined
            // link in the primary colour that opens its bundled HTML page.
            AutoLinkTextView linkTextView = new AutoLinkTextView(getContext());
            linkTextView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            linkTextView.setCustomRegex("服务协议|隐私政策");
            linkTextView.setCustomModeColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color
                    .colorPrimary));
            linkTextView.enableUnderLine();
            linkTextView.setAutoLinkText("请先同意服务协议和隐私政策");
            linkTextView.setPadding(DimenUtils.dpToPx(30.0F),DimenUtils.dpToPx(20.0F),DimenUtils.dpToPx(20.0F),DimenUtils.dpToPx(20.0F));
            linkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            linkTextView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText, int start, int end) {
                    if (TextUtils.equals("服务协议",matchedText)) {
                        FinestWebViewUtils.openWebPageWithMenu("服务协议","file:///android_asset/lingtalk-service.html",true,false);
                    } else if (TextUtils.equals("隐私政策",matchedText)) {
                        FinestWebViewUtils.openWebPageWithMenu("隐私政策","file:///android_asset/lingtalk-privacy.html",true,false);
                    }
                }
            });
            new MaterialDialog.Builder(getContext())
                    .title(R.string.lt_term_title)
                    .customView(linkTextView,false)
                    .negativeText("取消")
                    .positiveText("同意")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            termCk.setChecked(true);
                            commit();
                        }
                    })
                    .show();
            return;
        }

        // The button stays disabled until onCompleted re-enables it, which blocks duplicate
        // registration requests while one is in flight.
        commitBt.setEnabled(false);
        // register2 gets the password as typed, whereas login2 later gets LTUtil.encodePassword's
        // result; bindUntilEvent(DESTROY) drops the subscription when the fragment is destroyed.
        LTLoginManager.getInstance()
                .register2(phone,code,pwd)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
                    @Override
                    public void onNext(NoBodyEntity user) {
                        super.onNext(user);
                        toastMessage("注册成功");
                        // On registration success the flow continues straight into a login with
                        // the same phone and plain password.
                        loginAfterRegister(phone,password);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        commitBt.setEnabled(true);
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.dlg_waiting);
                    }
                });
    }

    /**
     * Logs in with the encoded password. On success it prefers the inherited loginListener and
     * falls back to the host activity when that implements ILTLogin; if neither is present,
     * nothing further happens after the progress bar is dismissed.
     */
    public final void loginAfterRegister(final String phone,String password) {
        LTLoginManager.getInstance().login2(phone, LTUtil.encodePassword(password))
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LTLoginInfo>(){
                     @Override
                     public void onNext(LTLoginInfo ltLoginInfo) {
                         super.onNext(ltLoginInfo);
                         if (loginListener != null) {
                             loginListener.loginIM();
                         } else if(getActivity() instanceof ILTLogin){
                             ((ILTLogin)getActivity()).loginIM();
                         }
                     }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.dlg_waiting);
                    }
                });
    }

    @OnClick(R.id.tv_sent_code)
    public void getPhoneCode() {
        String phone = mPhoneEditText.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            toastMessage("请输入手机号");
            return;
        }

        // The send button is disabled for the whole request. onError re-enables it, while after a
        // success it stays disabled until the countdown started by startCountdown completes.
        sendCodeTv.setEnabled(false);
        LTLoginManager.getInstance()
                .requestRegisterCode(phone)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
                    @Override
                    public void onNext(NoBodyEntity bodyEntity) {
                        super.onNext(bodyEntity);
                        toastMessage("验证码已发送");
                        startCountdown();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendCodeTv.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.dlg_waiting);
                    }
                });
    }

    @OnClick(R.id.tv_to_login)
    public void toLogin() {
        if (loginListener != null) {
            loginListener.toInputAccount();
        }

    }

    /**
     * intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first value at once and then one
     * per second, so the label counts from 60 down to 0; for example, tick 15 shows 45. Completion
     * after the last tick re-enables the button and restores its label and primary colour.
     */
    public final void startCountdown() {
        timerDisposable = Flowable.intervalRange(0,61,0,1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    sendCodeTv.setTextColor(Color.parseColor("#AEB7CC"));
                    sendCodeTv.setText((60 - aLong) + "秒后重新发送");
                })
                .doOnComplete(() -> {
                    sendCodeTv.setEnabled(true);
                    sendCodeTv.setText("获取验证码");
                    sendCodeTv.setTextColor(ResourcesUtil.getColor(R.color.colorPrimary));
                })
                .subscribe();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the view is torn down so its callbacks stop writing to
        // sendCodeTv; the null check covers a countdown that was never started.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments exist whenever the fragment came from newInstance, so the phone field is
        // filled and made read-only even if the stored phone was null.
        if (bundle != null) {
            mPhoneEditText.setText(bundle.getString("extra_phone"));
            mPhoneEditText.setEnabled(false);
        }

        // Terms label: the custom regex turns the two document names into grey underlined links,
        // and each link opens its local asset page through the web view helper.
        termTv.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
        termTv.setCustomRegex("服务协议|隐私政策");
        termTv.setCustomModeColor(Color.parseColor("#C0C0C0"));
        termTv.enableUnderLine();
        termTv.setAutoLinkText("已阅读并同意服务协议及隐私政策");
        termTv.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText, int start, int end) {
                if (TextUtils.equals("服务协议",matchedText)) {
                    FinestWebViewUtils.openWebPageWithMenu("服务协议","file:///android_asset/lingtalk-service.html",true,false);
                } else if (TextUtils.equals("隐私政策",matchedText)) {
                    FinestWebViewUtils.openWebPageWithMenu("隐私政策","file:///android_asset/lingtalk-privacy.html",true,false);
                }
            }
        });
    }
}
