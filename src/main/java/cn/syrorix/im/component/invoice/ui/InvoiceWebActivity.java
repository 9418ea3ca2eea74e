/*
 * Shows an invoice web page in an AgentWeb-hosted WebView and turns any file the page downloads
 * into a local file that is handed to InvoiceCameraActivity. start puts the URL into the
 * "extra_url" extra, and onCreate reads it back. onCreate then builds a progress dialog and an
 * AgentWeb whose custom downloader sends the download's progress and result to that dialog. Page
 * titles from the chrome client replace the toolbar title. The lifecycle and key callbacks forward
 * to AgentWeb, so the WebView pauses, resumes and is destroyed along with the activity.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.filechooser.R;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.text.NumberFormat;

import timber.log.Timber;

/**
 * 发票网页
 */

public class InvoiceWebActivity extends RxAppCompatActivity {
    /**
     * Created in onCreate. onDestroy, onPause, onResume and onKeyDown all dereference it without a
     * null check.
     */
    public AgentWeb agentWeb;
    public String url;
    /**
     * Shortens page titles to fit the toolbar. A non-empty title longer than 10 characters keeps
     * its first 10 and gains "...", so a 14-character title becomes 13 characters. An empty or
     * null title leaves the current title in place, which starts as "电子发票".
     */
    public WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(!TextUtils.isEmpty(title)){
                if(title.length() > 10){
                    title = title.substring(0,10)+"...";
                }
                setTitle(title);
            }
        }
    };
    /**
     * Below API level 23 the WebView gets a context built from a fresh, empty Configuration
     * instead of the activity's own. From level 23 up the context passed in is returned unchanged.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    /**
     * The extra key here must match the one onCreate reads with getStringExtra.
     */
    public static void start(String url){
        new ActivityBuilder(InvoiceWebActivity.class)
                .set("extra_url", url)
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_invoice_web);
        Toolbar toolbar = findViewById(R.id.pm_toolbar);
        setSupportActionBar(toolbar);
        setTitle("电子发票");
        url = getIntent().getStringExtra("extra_url");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built once here but shown only when a download starts. Every progress callback resets
        // its max and progress, so the initial 0–100 range is replaced by the file's byte counts.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .title("发票下载")
                .progress(false, 100)
                .content(R.string.chat_secret_downloading)
                .build();
        agentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent((ViewGroup)findViewById(R.id.pm_invoice_web_container), -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .useDefaultIndicator(-1, 3)//设置进度条颜色与高度，-1 为默认颜色，高度单位为 dp。
                .setAgentWebWebSettings(new AbsAgentWebSettings(){
                    @Override
                    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                        // Every download the page triggers goes through this subclass, which
                        // builds its own request and its own listener instead of the defaults.
                        return super.setDownloader(webView,new DefaultDownloadImpl(InvoiceWebActivity.this,webView,mAgentWeb.getPermissionInterceptor()){
                            @Override
                            public ResourceRequest createResourceRequest(String url) {
                                // The WebView's cookies for the download URL are copied into the
                                // request's "cookie" header, so the download is sent with the same
                                // session as the page. The request also retries up to 5 times and
                                // shows the library's indicator.
                                String cookie = CookieManager.getInstance().getCookie(url);
                                ResourceRequest resourceRequest = DownloadImpl.with(getApplicationContext()).url(url).quickProgress().addHeader("cookie",cookie)
                                        .setEnableIndicator(true).setRetry(5).setConnectTimeOut(100000);
                                return resourceRequest;
                            }

                            @Override
                            public void taskEnqueue(ResourceRequest request) {
                                request.enqueue(new DownloadListenerAdapter() {
                                    @Override
                                    @DownloadingListener.MainThread
                                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                                        super.onProgress(url, downloaded, length, usedTime);
                                        // Byte counts are cast to int. For example, 250000 of
                                        // 500000 bytes sets max 500000 and progress 250000, which
                                        // the percent format shows as 50%.
                                        dialog.setMaxProgress((int)length);
                                        dialog.setProgress((int)downloaded);
                                    }

                                    @Override
                                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                        Timber.tag("InvoiceWebActivity").d("download onResult:" + path.getPath());
                                        // The dialog closes on both outcomes. On failure a toast
                                        // appears and the user stays on the page; on success the
                                        // file path goes to InvoiceCameraActivity and this
                                        // activity finishes.
                                        dialog.dismiss();
                                        if(throwable != null){
                                            Toast.makeText(InvoiceWebActivity.this,"下载失败",Toast.LENGTH_LONG).show();
                                            return super.onResult(throwable, path, url, extra);
                                        }
                                        InvoiceCameraActivity.start("请选择发票类型",path.getPath());
                                        finish();
                                        return super.onResult(throwable, path, url, extra);
                                    }

                                    @Override
                                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                                        dialog.show();
                                        Timber.tag("InvoiceWebActivity").d("download onStart");
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void bindAgentWebSupport(AgentWeb agentWeb) {

                    }
                })
                .setWebChromeClient(this.webChromeClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebView(new WebView(getFixedContext(this)))
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url);
        // Runs after go(url), once createAgentWeb has built the WebView, and turns off overscroll
        // for it.
        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onDestroy() {
        // AgentWeb's WebView lifecycle is notified before the super call, here and in onPause and
        // onResume.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that AgentWeb consumes stops here; any other key falls through to the default
        // activity handling.
        if(agentWeb.handleKeyEvent(keyCode,event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
