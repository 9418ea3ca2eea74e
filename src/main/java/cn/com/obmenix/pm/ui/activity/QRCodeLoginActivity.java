/*
 * Answers a QR-code login request for a session on behalf of the current user. The session id is
 * read from "extra_session_id" on create and replaced on each new intent. The login and cancel
 * buttons, wired by the generated binding, send the same qrcodeLogin call with action "login" or
 * "cancel". A wait dialog shows while the call runs, and the screen closes on success. Login
 * failures appear in the error text view instead of as toasts, while cancel also closes on API
 * error code 1.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;

import retrofit2.converter.gson.NoBodyEntity;

import timber.log.Timber;

public class QRCodeLoginActivity extends BaseActivity {

    @BindView(R.id.tv_error)
    public TextView errorTv;

    /**
     * Overwritten in onNewIntent, so each request uses the session id current when the button is
     * pressed.
     */
    public String sessionId;

    /**
     * A successful response, or an API error with code 1, closes the screen. Other API errors go
     * to the subscriber's default handling.
     */
    @OnClick
    public void cancel() {
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .qrcodeLogin(PmApp.currentUserId(), sessionId, "cancel")
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity recordEntity) {
                        super.onNext(recordEntity);
                        hideWaitDialog();
                        finish();
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        if (code == 1) {
                            finish();
                            return;
                        }
                        super.onApiError(code, message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }
                });
    }


    /**
     * toastError returns false, and each failure kind is written into errorTv instead: the API
     * message, a connection-failure text for connect errors and timeouts, or a generic
     * request-failure text.
     */
    @OnClick
    public void login() {
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .qrcodeLogin(PmApp.currentUserId(), sessionId, "login")
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity recordEntity) {
                        super.onNext(recordEntity);
                        hideWaitDialog();
                        finish();
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        errorTv.setText(message);
                        errorTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean toastError() {
                        return false;
                    }

                    @Override
                    public void onConnectError() {
                        super.onConnectError();
                        errorTv.setText("连接服务器失败");
                        errorTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onConnectTimeout() {
                        super.onConnectTimeout();
                        errorTv.setText("连接服务器失败");
                        errorTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the dialog before delegating to the base handler, so it is gone
                        // whatever that handler does with the error.
                        hideWaitDialog();
                        super.onError(e);

                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        errorTv.setText("请求失败");
                        errorTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColorWithAlpha(this, Color.WHITE, 80);
        setContentView(R.layout.activity_qrcode_login);
        // A missing extra leaves sessionId null, and that null is passed to the request as it is.
        sessionId = getIntent().getStringExtra("extra_session_id");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag("QRCodeLoginActivity").i("onNewIntent");
        sessionId = intent.getStringExtra("extra_session_id");
    }

    /**
     * Leaves without sending any answer for the session.
     */
    @OnClick
    public void close() {
        finish();
    }
}
