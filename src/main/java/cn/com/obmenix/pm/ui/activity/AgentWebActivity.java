/*
 * Hosts either a web page or a raw HTML string in an AgentWeb view under a toolbar, set up from
 * intent extras for title, URL, menu and toolbar visibility. onCreate reads the extras and hands
 * share-path URLs to an external viewer. Otherwise it builds the AgentWeb with a custom chrome
 * client, a download hook, extra HTTP headers and two JavaScript bridges, then loads the URL or
 * the HTML. The chrome client's file chooser parks the page's callback in mFilePathCallback, and
 * onActivityResult later completes it with a picked or cropped image URI, or with null. Back-key
 * handling and lifecycle callbacks go to the AgentWeb instance.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.util.FileHelper;
import cn.com.obmenix.pm.util.FilePicker;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.yuyh.library.utils.ClipboardUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.Arrays;

public class AgentWebActivity extends RxAppCompatActivity {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Assigned only at the end of onCreate; it stays null when onCreate finishes early for a share
     * URL, which is why onDestroy checks it.
     */
    public AgentWeb mAgentWeb;

    /**
     * Keys read in onCreate: a non-empty title fixes the toolbar title, the URL is either loaded
     * or treated as HTML markup, and the two boolean keys default to true when absent.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SHOW_MENU = "extra_show_menu";
    public static final String EXTRA_SHOW_TOOLBAR = "extra_show_toolbar";

    /**
     * html文本
     */
    public static final String EXTRA_HTML_TEXT = "extra_html_text";

    /**
     * Holds at most one pending file-input request from the page; onActivityResult completes it
     * with a URI array or null and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Stays true until a non-empty title extra arrives; while true, page titles from
     * onReceivedTitle replace the toolbar title.
     */
    private boolean titleFromUrl = true;
    private boolean showMenu = true;

    /**
     * Below API 23 the WebView gets a context built with an empty Configuration override; from API
     * 23 on, the activity itself is used.
     */
    private static Context getFixedContext(Context context) {
        return Build.VERSION.SDK_INT < 23 ? context.createConfigurationContext(new Configuration()): context;
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && titleFromUrl) {
                // Long titles are cut to 10 characters plus "...", so a 14-character title shows
                // as 13 characters.
                if (title.length() > 10) {
                    title = title.substring(0, 10).concat("...");
                }
                setTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier request that is still open is answered with null before the new callback
            // replaces it, so the earlier request is not left unanswered.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            boolean capture = Arrays.asList(fileChooserParams.getAcceptTypes()).contains("image/*");
            FilePicker.startPicker(AgentWebActivity.this, capture);
            // Returning true tells the WebView that this activity will answer filePathCallback
            // later.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so one of the two buttons always invokes the
            // callback; the last argument false means the choice is not retained.
            new AlertDialog.Builder(AgentWebActivity.this)
                    .setMessage("是否允许 " + origin + " 获取您的位置？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setCancelable(false)
                    .show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result: RESULT_OK wraps the single returned URI, and any other result code passes
        // null, which tells the page that no file was chosen.
        if (requestCode == 10000) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                results = new Uri[] { FilePicker.getImageUriFromResult(this.getApplicationContext(), data) };
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = FilePicker.getImageUriFromResult(this.getApplicationContext(), data);
                // Content URIs are resolved to a file path before the MIME lookup; any other
                // scheme uses the URI string itself.
                String mimeType = FilePicker.getMimeType("content".equals(uri.getScheme()) ? FileHelper.getPathFromUri(this, uri) : uri.toString());
                if (mimeType != null && mimeType.startsWith("image/")) {
                    FilePicker.startCrop(this, uri);
                    return;
                }
                Toast.makeText(this.getApplicationContext(), "非法图片 [" + FileHelper.getPathFromUri(this, uri) + "]", Toast.LENGTH_LONG).show();
            }
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        } else if (requestCode == 203) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                results = new Uri[] { cropResult.getUri() };
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "裁剪图片失败：" + cropResult.getError(), Toast.LENGTH_SHORT).show();
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        // The super call runs for every request code, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        setContentView(R.layout.activity_webview);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        boolean showToolbar = getIntent().getBooleanExtra(EXTRA_SHOW_TOOLBAR, true);
        this.showMenu = getIntent().getBooleanExtra(EXTRA_SHOW_MENU, true);
        // HTML text mode forces the menu off, so the refresh, share, copy and open-externally
        // actions are not offered for inline markup.
        boolean htmlText = getIntent().getBooleanExtra(EXTRA_HTML_TEXT, false);

        if (!showToolbar) {
            mToolbar.setVisibility(View.GONE);
        }
        if (htmlText) {
            this.showMenu = false;
        }

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A non-empty explicit title turns off title updates from the page.
        if (!StringUtils.isEmpty(title)) {
            this.titleFromUrl = false;
            setTitle(title);
        }
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
        String url = getIntent().getStringExtra(EXTRA_URL);
        // When the URL path starts with this prefix, the URL is handed to another app via
        // ACTION_VIEW and the activity finishes before any web view is built.
        String path = Uri.parse(url).getPath();
        if (path != null && path.startsWith("/lyntok_disk/share")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
            return;
        }

        // The web view fills the container, shows the default progress indicator and exposes
        // GeneralJsObject as "clientObject". Login request parameters are sent as extra headers
        // for the selected profile's http address, and the WebView is created with the fixed
        // context.
        AgentWeb.CommonBuilder builder = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.container), -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .addJavascriptInterface("clientObject", new GeneralJsObject(this))
                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    // Only the URL reaches FileDownloadActivity, under extra_url.
                    public static void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        new ActivityBuilder(FileDownloadActivity.class)
                                .set("extra_url", url)
                                .start();
                    }

                    /**
                     * 实现 WebView 文件下载功能
                     */
                    @Override
                    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                        // When AgentWeb supplies no listener, a lambda sends downloads to
                        // startDownload; a supplied listener is kept as is.
                        return super.setDownloader(
                                webView,
                                downloadListener == null
                                        ? (url, userAgent, contentDisposition, mimetype, contentLength) -> startDownload(url, userAgent, contentDisposition, mimetype, contentLength)
                                        : downloadListener);
                    }

                    // Left empty without a call to super.
                    @Override
                    public void bindAgentWebSupport(AgentWeb agentWeb) {
                    }
                })
                .setWebChromeClient(mWebChromeClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .additionalHttpHeader("http://" + profile.fullAddress, LTLoginManager.getInstance().buildRequestParams())
                .setWebView(new WebView(getFixedContext(this)));

        // Runs while the builder is still open, so interfaces that injectAgent adds are part of
        // the AgentWeb created below.
        injectAgent(builder);

        // Normal mode navigates to the URL, which keeps the page URL that the menu actions read.
        if (!htmlText) {
            mAgentWeb = builder
                    .setMainFrameErrorView(com.just.agentweb.filechooser.R.layout.agentweb_error_page, -1)
                    .interceptUnkownUrl()
                    .createAgentWeb()
                    .ready()
                    .go(url);
        } else {
            mAgentWeb = builder
                    .setMainFrameErrorView(com.just.agentweb.filechooser.R.layout.agentweb_error_page, -1)
                    .interceptUnkownUrl()
                    .createAgentWeb()
                    .ready()
                    .get();

            // The url extra is loaded as HTML markup with a null base URL, so relative links
            // inside it have no base to resolve against.
            mAgentWeb.getUrlLoader().loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
        // 关闭越界滚动效果
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // A wide viewport together with overview mode lets pages with a viewport wider than the
        // screen load zoomed out to fit the screen width.
        mAgentWeb.getAgentWebSettings().getWebSettings().setUseWideViewPort(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when showMenu is true; the super result is returned either
        // way.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu_agentweb, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Guards the early-finish path in onCreate, where no AgentWeb was created.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history and leaves the activity only when there
        // is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            mAgentWeb.getUrlLoader().reload();

        }else if (item.getItemId() == R.id.action_share) {

            Intent textIntent = new Intent();
            textIntent.setAction(Intent.ACTION_SEND);
            // Shares the web view's current URL as plain text through a chooser.
            textIntent.putExtra(Intent.EXTRA_TEXT, mAgentWeb.getWebCreator().getWebView().getUrl());
            textIntent.setType("text/plain");
            startActivity(Intent.createChooser(textIntent, getResources().getString(R.string.choose_share)));

        } else if (item.getItemId() == R.id.action_copy) {

            ClipboardUtils.copyToClipboard(this,mAgentWeb.getWebCreator().getWebView().getUrl());
            Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();

        } else if (item.getItemId() == R.id.action_other) {
            // Opens the current URL in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAgentWeb.getWebCreator().getWebView().getUrl()));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses the web view before the activity's own pause.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the web view before the activity's own resume.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();

        Log.i(TAG, "onResume: ");
    }

    /**
     * Adds the "clientDelegate" bridge; it is public and non-final, so subclasses can override it
     * to add their own interfaces to the builder.
     */
    public void injectAgent(AgentWeb.CommonBuilder builder) {
        builder.addJavascriptInterface("clientDelegate", new AgentWebSubInterface());
    }

    /**
     * Lets page script call clientDelegate.goBack() to finish the activity outright, skipping any
     * web history.
     */
    public class AgentWebSubInterface {
        private AgentWebSubInterface() {
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }
    }

    /**
     * Exposed as "clientObject"; downLoadFile passes the given URL to any app that handles
     * ACTION_VIEW for it.
     */
    public static class GeneralJsObject {
        public final Activity activity;

        public GeneralJsObject(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void downLoadFile(String url) {
            Log.i("AgentWebActivity", "downLoadFile: "+url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
