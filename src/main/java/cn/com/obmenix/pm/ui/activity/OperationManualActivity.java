/*
 * Shows a bundled HTML operation manual in a WebView created in code, with JavaScript enabled and
 * a wide-viewport overview layout. Text auto-sizing is added only on KitKat and later.
 */
package cn.com.obmenix.pm.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.util.Utils;

/**
 * 操作手册
 */
public class OperationManualActivity extends ToolbarActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        if (Utils.hasKitKat()) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        setContentView(webView);
        loadHelpPage();
    }

    private void loadHelpPage() {
        setTitle(R.string.setting_operation_manual);
        // The page is read from the app's assets under help/, so no network access is involved.
        webView.loadUrl("file:///android_asset/help/jingxt.html");
    }

}
