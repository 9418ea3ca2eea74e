/*
 * Asks the current user whether another app may be authorized, and returns the answer to the
 * caller through setResult. onCreate shows the requesting app's name and optional icon next to the
 * logged-in user's avatar and name. Close and refuse return RESULT_CANCELED with no data. Accept
 * calls authorize with the current user, appKey and "code". On success it marks appKey as
 * authorized and returns ret 0 with the result under "data". Errors also return RESULT_OK, with
 * ret set to -97, -98, -99 or the server's error code, so callers must check "ret" rather than the
 * result code.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.manager.LTAuthorizeManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LTOauthActivity extends BaseActivity {
    public String packageName, appKey;

    @BindView(R.id.app_icon_imageview)
    public ImageView appIconImageView;
    @BindView(R.id.app_title_view)
    public TextView appTitleView;
    @BindView(R.id.user_imageview)
    public ImageView userImageView;
    @BindView(R.id.user_tv)
    public TextView userTv;

    @OnClick(R.id.close_imageview)
    public void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lt_oauth);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, 80);
        String appName = getIntent().getStringExtra("extra_app_name");
        packageName = getIntent().getStringExtra("extra_pkg");
        // -1 means no icon was passed, and the icon view keeps whatever the layout gives it.
        int icon = getIntent().getIntExtra("extra_icon_id", -1);

        appKey = getIntent().getStringExtra("extra_appKey");

        GlideUtil.loadAvatar(PmApp.currentUserId(), userImageView);
        userTv.setText(PmApp.getInstance().getLoginUserName());
        appTitleView.setText(appName + " 申请使用");
        if (icon != -1) {
            appIconImageView.setImageResource(icon);
        }
    }

    @OnClick(R.id.accept_tv)
    public void accept() {
        PmApp.getInstance().getRetrofit().create(PmApi.class)
                .authorize(PmApp.currentUserId(), appKey, "code")
                .compose(Transformers.sTransformer())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<LingTalkCodeResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog opens when the request starts and is hidden in onNext or
                        // in onError.
                        showWaitDialog(R.string.waiting_plz);
                    }

                    @Override
                    public void onNext(LingTalkCodeResult result) {
                        super.onNext(result);

                        hideWaitDialog();

                        // The app is recorded as authorized before the result is returned and the
                        // page finishes.
                        LTAuthorizeManager.getInstance().setAuthorized(appKey);

                        Intent intent = new Intent();
                        intent.putExtra("ret", 0);
                        intent.putExtra("msg", "授权成功");
                        intent.putExtra("data", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    // Failure paths still use RESULT_OK. A connection failure is ret -98 and a
                    // timeout is ret -97.
                    @Override
                    public void onConnectError() {
                        Intent intent = new Intent();
                        intent.putExtra("ret", -98);
                        intent.putExtra("msg", "授权失败，连接失败");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onConnectTimeout() {
                        Intent intent = new Intent();
                        intent.putExtra("ret", -97);
                        intent.putExtra("msg", "授权失败，连接超时");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onApiError(int errorCode, String errorMsg) {
                        Intent intent = new Intent();
                        intent.putExtra("ret", errorCode);
                        intent.putExtra("msg", errorMsg);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onOtherError(Throwable error) {
                        Intent intent = new Intent();
                        intent.putExtra("ret", -99);
                        intent.putExtra("msg", "授权失败");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The superclass handles the error first, and the dialog is hidden
                        // afterwards.
                        super.onError(error);
                        hideWaitDialog();
                    }
                });
    }

    @OnClick(R.id.refuse_tv)
    public void refuse() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
