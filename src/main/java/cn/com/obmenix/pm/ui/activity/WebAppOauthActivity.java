/*
 * Gets an OAuth code through an external SDK, trades it with the server for the entry URL of a web
 * app, then opens that page. onCreate reads the app key, name and host from the intent and starts
 * the code request with request code 10. onActivityResult checks the outcome and picks a
 * validation path from host. It then builds the request URL from the current server profile, the
 * current user id and the code. Every branch ends by finishing the activity, so apart from the
 * wait dialog this screen only relays between the SDK and the web view.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.util.FinestWebViewUtils;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;
import com.syrorix.sdk.lingtalk.oauth.LingTalkOauth;
import com.trello.rxlifecycle.android.ActivityEvent;

public class WebAppOauthActivity extends BaseActivity
{
    /**
     * Selects the server validation path. Only questions and clouddrive are accepted; any other
     * value ends the flow.
     */
    public String host;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String appkey = getIntent().getStringExtra("extra_appkey");
        String name = getIntent().getStringExtra("extra_name");
        host = getIntent().getStringExtra("extra_host");
        int bgResId = R.drawable.avatar_def;
        // Request code 10 must match the check in onActivityResult, or the result is ignored.
        LingTalkOauth.requestOauthCode(appkey, name, bgResId, 10, this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10)
        {
            // A cancelled result closes the screen after a toast, without calling the server.
            if (resultCode == RESULT_CANCELED)
            {
                toastMessage("授权取消");
                finish();
            } else
            {
                // A non-cancelled result without data is treated like a cancellation.
                if (data == null)
                {
                    toastMessage("授权取消");
                    finish();
                    return;
                }
                // Only ret 0 counts as success. A missing extra reads as -1 and takes the failure
                // branch.
                int ret = data.getIntExtra("ret", -1);
                if (ret == 0)
                {
                    LingTalkCodeResult codeResult = data.getParcelableExtra("data");

                    ServerProfile serverProfile = ServerProfileManager.getInstance().getCurrentProfile();
                    String api;
                    if (TextUtils.equals(host, "questions"))
                    {
                        api = "/yunwd/yun/oauth/valid/";
                    } else if (TextUtils.equals(host, "clouddrive"))
                    {
                        api = "/cloud-disk/oauth/valid/";
                    }
                    else
                    {
                        toastMessage("Unknown App：" + host);
                        finish();
                        return;
                    }

                    // Exchange the OAuth code for the web app's entry URL
                    String realURL = "http://" + serverProfile.fullAddress + api + PmApp.currentUserId() + "/" + codeResult.getCode();

                    // For example, with host questions, user id 42 and code abc, the path after
                    // the server address is /yunwd/yun/oauth/valid/42/abc. The string the server
                    // returns is used as the page to open.
                    PmApp.getInstance().getRetrofit().create(PmApi.class)
                        .getHomeH5Url(realURL).compose(Transformers.sTransformer()).compose(Transformers.switchSchedulers())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<String>()
                    {
                        @Override
                        public void onStart()
                        {
                            super.onStart();
                            // The wait dialog is shown when the request starts and hidden in
                            // onCompleted.
                            showWaitDialog("正在请求...");
                        }

                        @Override
                        public boolean toastError()
                        {
                            return true;
                        }

                        @Override
                        public void onNext(String redirectLocation)
                        {
                            super.onNext(redirectLocation);

                            FinestWebViewUtils.openWebPage(redirectLocation, null, false);
                            // The activity closes once the page is handed to the web view, so back
                            // navigation skips this screen.
                            finish();
                        }

                        @Override
                        public void onCompleted()
                        {
                            super.onCompleted();
                            hideWaitDialog();
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            // A failure closes the activity without opening any page.
                            finish();
                        }
                    });
                } else
                {
                    toastMessage("授权失败");
                    finish();
                }
            }
        }
    }
}
