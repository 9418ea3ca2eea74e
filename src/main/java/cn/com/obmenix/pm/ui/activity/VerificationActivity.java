/*
 * Confirms a phone number with a verification code before the caller continues. sendCode asks the
 * server to send a code to phone and, on success, starts a 60-second countdown that hides the send
 * button until it ends. commit first makes sure READ_PHONE_STATE is granted. Then
 * submitDeviceValidate sends the typed code with the device make, model, id and phone, and returns
 * RESULT_OK to the caller on success. phone and type are read from the intent in onCreate and used
 * by these later steps, and permission results are forwarded to EasyPermissions, which either
 * calls commit again or calls onPermissionsDenied.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.util.PmUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DeviceUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 验证码以及登录验证界面
 */

public class VerificationActivity extends ToolbarActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.code_edit)
    public EditText codeEdit;
    @BindView(R.id.send_bt)
    public FancyButton sendBt;
    @BindView(R.id.commit_bt)
    public FancyButton commitBt;
    @BindView(R.id.time_tv)
    public TextView timeTv;
    @BindView(R.id.tip_tv)
    public TextView tipTv;

    /**
     * Read in onCreate and later used as the send-code target and as a request field; onCreate
     * calls length() on it whenever type is 2 or 3, so it must be non-null there.
     */
    public String phone;
    /**
     * Defaults to 2 when the extra is absent; only 2 and 3 change the tip, the title and the send
     * button, and any other value leaves them as the layout sets them.
     */
    public int type;

    @OnClick(R.id.send_bt)
    public void sendCode() {
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .validateCode(phone)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.lt_please_wait));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        toastMessage(R.string.lt_send_code_success);
                        startCountdown();
                    }

                    @Override
                    public boolean toastError() {
                        // Returns false, so failures are reported only through the two handlers
                        // below and their send-failure text.
                        return false;
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        toastMessage(R.string.lt_send_code_fail);
                    }

                    // API errors append the code in brackets, so error code 1001 shows the failure
                    // text followed by "[1001]"; unlike onOtherError, this handler does not call
                    // super.
                    @Override
                    public void onApiError(int errorCode, String errorMessage) {
                        toastMessage(getString(R.string.lt_send_code_fail) + '[' + errorCode + ']');
                    }
                });
    }

    @OnClick({R.id.commit_bt})
    @AfterPermissionGranted(200)
    public void commit() {
        if (EasyPermissions.hasPermissions(this, "android.permission.READ_PHONE_STATE"))
            submitDeviceValidate();
        else
            EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(this, "android.permission.READ_PHONE_STATE"),
                    200, "android.permission.READ_PHONE_STATE");
    }

    /**
     * commit reaches this method only while READ_PHONE_STATE is held, which the device-id lookup
     * below runs under.
     */
    public final void submitDeviceValidate() {
        String code = codeEdit.getText().toString();
        // An empty code shows the hint toast and returns before any request is built.
        if (StringUtils.isEmpty(code)) {
            toastMessage(R.string.lt_hint_verification_code);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("deviceName", DeviceUtils.getManufacturer());
        params.put("deviceModel", DeviceUtils.getModel());
        params.put("deviceId", DeviceUtils.getDeviceId(VerificationActivity.this));
        params.put("deviceType", "android");
        params.put("phone", phone);
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .deviceValidate(params)
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(Transformers.<NoBodyEntity>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.lt_please_wait));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        toastMessage(R.string.lt_verification_success);
                        // RESULT_OK tells the starting screen that the device passed verification
                        // before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        toastMessage(R.string.lt_verification_failure);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_activity);
        // A missing "extra_type" counts as 2, the code-verification case.
        type = getIntent().getIntExtra("extra_type", 2);
        phone = getIntent().getStringExtra("extra_phone");
        if (type == 2) {
            // substring(7) keeps everything from index 7 on, so "12345678901" shows "8901"; a
            // phone of 7 characters or fewer is shown whole.
            tipTv.setText(getString(R.string.lt_verification_code_send_tip,
                    phone.length() > 7 ? phone.substring(7) : phone));
            setTitle(R.string.lt_verification);
            sendBt.setEnabled(true);
        } else if (type == 3) {
            tipTv.setText(getString(R.string.lt_update_password_tip,
                    phone.length() > 7 ? phone.substring(7) : phone));
            setTitle(R.string.lt_verification);
            sendBt.setEnabled(true);
        }

    }

    /**
     * Swaps the send button for the countdown text until the timer runs out.
     */
    public final void startCountdown() {
        sendBt.setVisibility(View.INVISIBLE);
        timeTv.setVisibility(View.VISIBLE);
        // interval emits its first tick at once and then one each second; observeOn keeps the view
        // updates on the main thread, and bindUntilEvent stops the ticks when the activity is
        // destroyed.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Long>() {
                    // Each startCountdown call makes a new subscriber, so every successful send
                    // restarts from 60.
                    public int countdown = 60;

                    @Override
                    public void onNext(Long l) {
                        super.onNext(l);
                        // Ticks 1 to 60 show 60 down to 1; the 61st tick, about 60 seconds in,
                        // sees 0 and brings the send button back.
                        if (countdown == 0) {
                            // Unsubscribing stops the interval so it does not keep ticking after
                            // the countdown ends.
                            unsubscribe();
                            sendBt.setVisibility(View.VISIBLE);
                            timeTv.setVisibility(View.INVISIBLE);
                        } else {
                            timeTv.setText(ResourcesUtil.getString(R.string.lt_resend_countdown, countdown));
                            countdown--;
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what makes EasyPermissions call the @AfterPermissionGranted method or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the dialog lets the user open the app settings to grant the permission, or
        // cancel, which closes this screen.
        if (perms.size() > 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.rc_permission_grant_needed)
                    .content(PmUtils.getPermissionSettingsMessage(this, perms
                            .toArray(new String[perms.size()])))
                    .positiveText(R.string.lt_confirm)
                    .positiveColor(ResourcesUtil.getColor(R.color.rong_blue))
                    .negativeText(R.string.lt_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            PmUtils.openAppSettings();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();
        }
    }
}
