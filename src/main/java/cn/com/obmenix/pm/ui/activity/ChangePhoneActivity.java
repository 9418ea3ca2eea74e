/*
 * Lets the logged-in user change their login phone number in two steps. requestCode asks the
 * server to send a verification code to the number in secondInput. commit then sends that number,
 * the code from firstInput and the current phone. On success commit chains into logout, clears the
 * cached phone and login data, and opens the login screen. Once a code is sent, startCountDown
 * keeps the code label disabled for 60 seconds; its subscription is kept in countDownDisposable
 * and disposed in onDestroy, while both HTTP calls are bound to the DESTROY lifecycle event.
 */
package cn.com.obmenix.pm.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.databinding.ActivityChangePhoneBinding;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.util.LTUtil;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;

public class ChangePhoneActivity extends ToolbarActivity {
    /**
     * Inflated in onCreate; the click handlers and the countdown reach the views through it, so it
     * must be set before any of them run.
     */
    public ActivityChangePhoneBinding binding;
    /**
     * Handle of the running countdown; null until the first code is sent, and replaced each time a
     * new countdown starts.
     */
    public Disposable countDownDisposable;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChangePhoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle("修改登录手机号");
        // The header shows the current phone, with the part inside braces colored differently from
        // the rest; with no cached login info the label keeps its layout text.
        LTLoginInfo loginInfo = LTLoginManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            binding.firstLabel.setText(ColorPhrase.from(String.format("你正在修改登录手机号，当前登录手机号{+86-%s}", loginInfo.getPhone()))
                    .withSeparator("{}")
                    .outerColor(Color.parseColor("#686868"))
                    .innerColor(ResourcesUtil.getColor(R.color.moneyPrimary))
                    .format());
        }
        // thirdLabel is both the send-code button and the countdown display.
        binding.thirdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is not bound to the activity lifecycle, so it is disposed here or its
        // callbacks would keep writing to binding after destroy.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
    }

    private void requestCode() {
        // Only emptiness is checked; the number is sent exactly as typed.
        if (StringUtils.isEmpty(binding.secondInput.getText().toString())) {
            toastMessage("请输入新手机号");
            return;
        }
        // Disabled before the request so repeated taps cannot send more codes; it is enabled again
        // in onError or when the countdown completes.
        binding.thirdLabel.setEnabled(false);
        PmApp.getInstance().getHttpManager().create(PmApi.class)
                .changePhoneCode(binding.secondInput.getText().toString())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        toastMessage("验证码已发送");
                        // The countdown starts only after the server accepted the request, so a
                        // failed request leaves the label usable right away.
                        startCountDown();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.loading);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        binding.thirdLabel.setEnabled(true);
                    }
                });
    }

    // 60 秒倒计时，结束后恢复获取验证码按钮
    private void startCountDown() {
        // intervalRange(0, 61, 0, 1 s) emits 0 through 60, the first at once and then one per
        // second, so the label counts from 60 down to 0 over about 60 seconds before the complete
        // action runs.
        countDownDisposable = Flowable.intervalRange(0L, 61L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        binding.thirdLabel.setTextColor(Color.parseColor("#AEB7CC"));
                        // Example: aLong 0 shows 60, aLong 45 shows 15, and the last value 60
                        // shows 0.
                        binding.thirdLabel.setText(60L - aLong + "秒后重新发送");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Restores enabled state, text and the primary color so another code can
                        // be requested.
                        binding.thirdLabel.setEnabled(true);
                        binding.thirdLabel.setText("获取验证码");
                        binding.thirdLabel.setTextColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color.colorPrimary));
                    }
                })
                .subscribe();
    }

    private void commit() {
        String phone = binding.secondInput.getText().toString();
        String code = binding.firstInput.getText().toString();
        // Returns without any message if either field is empty.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
            return;
        }
        LTLoginInfo loginInfo = LTLoginManager.getInstance().getLoginInfo();
        // The current phone goes as the third argument, or null when no login info is cached.
        PmApp.getInstance().getHttpManager().create(PmApi.class).changePhone(
                phone,
                code,
                loginInfo != null ? loginInfo.getPhone() : null
        )
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .flatMap(new Func1<NoBodyEntity, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(NoBodyEntity noBodyEntity) {
                        return LTLoginManager.getInstance().logout();
                    }
                })
                .subscribe(new RxHttpSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        toastMessage("更换手机号成功，需要重新登录");
                        // Cached phone and login data are cleared before navigating, so the login
                        // screen starts without the old session.
                        LTLoginManager.getInstance().clearCachedPhone();
                        LTLoginManager.getInstance().clearLoginCache();
                        LTUtil.goToLogin(AppUtils.getAppContext());
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.loading);
                    }
                });
    }

}
