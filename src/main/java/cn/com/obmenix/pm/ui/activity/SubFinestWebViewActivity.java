/*
 * Shows web content through AgentWebActivity and exposes a JavaScript object named
 * "clientDelegate" to the page. The page can open SubscriptionDetailActivity for the
 * LTSubscriptions read from "extra_sub", or load another URL in the same WebView. When the detail
 * activity returns RESULT_OK for REQ_FINISH, this activity finishes too.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import cn.com.obmenix.pm.content.sub.LTSubscriptions;

import com.just.agentweb.AgentWeb;

public class SubFinestWebViewActivity extends AgentWebActivity {


    public static final String EXTRA_SUB = "extra_sub";

    public static final int REQ_FINISH = 5;

    /**
     * Set in onCreate; the bridge reads it only when a page method runs, not when the bridge is
     * created.
     */
    private LTSubscriptions sub;

    @Override
    public void injectAgent(AgentWeb.CommonBuilder builder) {
        super.injectAgent(builder);
        builder.addJavascriptInterface("clientDelegate", new WebSubInterface(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case REQ_FINISH:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sub = getIntent().getParcelableExtra(EXTRA_SUB);

    }

    public class WebSubInterface {
        public Context mContext;

        public WebSubInterface(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void toSubDetail(String param){
            Intent intent = new Intent(SubFinestWebViewActivity.this, SubscriptionDetailActivity.class);
            intent.putExtra(EXTRA_SUB, sub);
            startActivityForResult(intent, REQ_FINISH);
        }

        @JavascriptInterface
        public void openUrl(String param){
            if (param != null && !param.regionMatches(true, 0, "http://", 0, 7)
                    && !param.regionMatches(true, 0, "https://", 0, 8)){
                param = "http://" + param;
            }
            // Bridge calls come on a background thread; the WebView takes calls on the UI thread only.
            final String url = param;
            runOnUiThread(() -> mAgentWeb.getWebCreator().getWebView().loadUrl(url));
        }
    }
}
