package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.LTAuthorizeManager;
import cn.com.obmenix.pm.protocol.api.PmApi;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.common.view.LoadingProgressDialog;
import com.syrorix.pms.R;
import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Obtains an authorization code for the app in "extra_appKey". Every outcome goes back through
 * setResult with RESULT_OK, so callers must read "ret" and "msg" to tell success from failure.
 */
public class LTOauthDialogActivity extends AppCompatActivity {

    public LoadingProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pkg = getIntent().getStringExtra("extra_pkg");
        String appKey = getIntent().getStringExtra("extra_appKey");
        // Without earlier authorization for this appKey no request is made, and the caller gets
        // "ret" -95.
        if(!LTAuthorizeManager.getInstance().isAuthorized(appKey)) {
            Intent result = new Intent();
            result.putExtra("ret", -95);
            result.putExtra("msg", "获取code失败，请先授权");
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        // Result codes: 0 on success, with the response in "data". -98 on connection failure, -97
        // on timeout and -99 on other errors. API errors pass the server code and message through
        // unchanged.
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .authorize(PmApp.currentUserId(), appKey, "code")
                .compose(Transformers.<LingTalkCodeResult>sTransformer())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<LingTalkCodeResult>(){
                    @Override
                    public void onNext(LingTalkCodeResult data) {
                        super.onNext(data);

                        // The appKey is marked authorized only after a successful response, so a
                        // failed request leaves the check at the top unchanged.
                        LTAuthorizeManager.getInstance().setAuthorized(appKey);

                        Intent result = new Intent();
                        result.putExtra("ret", 0);
                        result.putExtra("msg", "授权成功");
                        result.putExtra("data", data);
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        Intent result = new Intent();
                        result.putExtra("ret", code);
                        result.putExtra("msg", message);
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConnectError() {
                        Intent result = new Intent();
                        result.putExtra("ret", -98);
                        result.putExtra("msg", "授权失败，连接失败");
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onConnectTimeout() {
                        Intent result = new Intent();
                        result.putExtra("ret", -97);
                        result.putExtra("msg", "授权失败，连接超时");
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        Intent result = new Intent();
                        result.putExtra("ret", -99);
                        result.putExtra("msg", "授权失败");
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // The dialog is created once per activity and reused if the request is
                        // resubscribed.
                        if(progressDialog == null) {
                            progressDialog = LoadingProgressDialog.create(LTOauthDialogActivity.this);
                        }
                        progressDialog.show(getString(R.string.currently_authorizing));

                    }
                });
    }
}
