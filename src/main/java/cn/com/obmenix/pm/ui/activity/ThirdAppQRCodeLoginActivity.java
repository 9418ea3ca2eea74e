/*
 * Shows a confirmation screen for a login request read from a scanned QR-code URL in the intent,
 * and sends that login to the server when the user confirms. onCreate stores the URL in loginUrl,
 * closes the screen at once if it is empty, and shows the app name taken from its query
 * parameters. confirmLogin builds the full request URL from the server base, the fixed segment
 * "/lingtalk" and loginUrl, then sends it with the current user id. It closes the screen on
 * success, so it relies on onCreate having set loginUrl first.
 */
package cn.com.obmenix.pm.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.ScanLoginResult;
import cn.com.obmenix.pm.util.QRCodeUtils;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.StringUtils;

import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

public class ThirdAppQRCodeLoginActivity extends ToolbarActivity {
    @BindView(R.id.app_tv)
    public TextView appTv;
    @BindView(R.id.confirm_bt)
    public FancyButton confirmBt;

    /**
     * Joined straight after serverUrl + "/lingtalk" with no separator added, so any leading slash
     * must already be part of the extra.
     */
    public String loginUrl;

    @OnClick(R.id.cancel_bt)
    public void cancelLogin() {
        finish();
    }

    @OnClick(R.id.confirm_bt)
    public void confirmLogin() {
        // bindUntilEvent(DESTROY) ends the request stream when the activity is destroyed, so these
        // callbacks do not touch a finished screen.
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .scanLogin(PmApp.getInstance().getServerUrl() + "/lingtalk" + loginUrl, PmApp.currentUserId(), "android")
                .compose(Transformers.<ScanLoginResult>sTransformer())
                .compose(Transformers.<ScanLoginResult>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<ScanLoginResult>() {
                    @Override
                    public void onNext(ScanLoginResult scanLoginResult) {
                        super.onNext(scanLoginResult);
                        toastMessage(R.string.lt_scan_login_success);
                        finish();
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog opens when the subscription starts and is closed in
                        // onCompleted below.
                        showWaitDialog(R.string.lt_logging);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_app_qrcode_login_activity);
        setTitle(R.string.lt_auth_login);
        loginUrl = getIntent().getStringExtra("extra_url");
        // An empty URL closes the screen, and the return stops the query from being parsed or the
        // views from being filled.
        if (StringUtils.isEmpty(loginUrl)) {
            finish();
            return;
        }
        // The raw Map is read only for "appName", which is formatted into the prompt text.
        Map params = QRCodeUtils.parseQueryParams(loginUrl);
        appTv.setText(ResourcesUtil.getString(R.string.lt_third_app_login, params.get("appName")));
        confirmBt.getTextViewObject().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

}
