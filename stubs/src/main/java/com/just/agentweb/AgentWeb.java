/* Stand-in for the unserved library AgentWeb (package com.just.agentweb): only the members this app calls. */
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebView put into a parent view, with a progress bar on top, an error page over it when the
 * main frame fails, JavaScript interfaces, extra HTTP headers per URL and life-cycle calls.
 */
public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final FrameLayout frame;
    private final AbsAgentWebSettings settings;
    private final Map<String, Map<String, String>> headers;
    private final PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };

    public static CommonBuilder with(Activity activity) {
        return new CommonBuilder(activity);
    }

    private AgentWeb(final CommonBuilder b) {
        activity = b.activity;
        webView = b.webView != null ? b.webView : new WebView(activity);
        headers = b.headers;
        frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        WebChromeClient chrome = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        if (b.indicator) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            int height = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(-1, Math.max(1, height)));
            chrome.indicator = bar;
        }
        webView.setWebChromeClient(chrome);
        final View errorView = b.errorLayout != 0 ? LayoutInflater.from(activity).inflate(b.errorLayout, frame, false) : null;
        if (errorView != null) {
            frame.addView(errorView);
            errorView.setVisibility(View.GONE);
            View click = b.errorClickId != -1 ? errorView.findViewById(b.errorClickId) : errorView;
            if (click == null) click = errorView;
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
        final boolean interceptUnknownUrl = b.interceptUnknownUrl;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme() == null ? "" : uri.getScheme();
                if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("about")) {
                    return false;
                }
                if (!interceptUnknownUrl) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no app handles it: the link does nothing
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (errorView != null) errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (errorView != null && request.isForMainFrame()) errorView.setVisibility(View.VISIBLE);
            }
        });
        for (Map.Entry<String, Object> js : b.javascriptInterfaces.entrySet()) {
            webView.addJavascriptInterface(js.getValue(), js.getKey());
        }
        settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {
            @Override
            public void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        settings.apply(this, webView);
        ViewGroup.LayoutParams lp = b.parentLayoutParams != null ? b.parentLayoutParams : new ViewGroup.LayoutParams(-1, -1);
        if (b.parent != null) b.parent.addView(frame, b.parentIndex, lp);
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public AbsAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return permissionInterceptor;
    }

    /** Back goes back in the page history while there is one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private Map<String, String> headersFor(String url) {
        Map<String, String> result = new HashMap<>();
        if (url == null) return result;
        for (Map.Entry<String, Map<String, String>> e : headers.entrySet()) {
            if (url.startsWith(e.getKey())) result.putAll(e.getValue());
        }
        return result;
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (frame.getParent() instanceof ViewGroup) ((ViewGroup) frame.getParent()).removeView(frame);
            webView.destroy();
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url, headersFor(url));
        }

        public void reload() {
            webView.reload();
        }

        public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** Collects the parts of an AgentWeb. */
    public static class CommonBuilder {
        final Activity activity;
        ViewGroup parent;
        int parentIndex = -1;
        ViewGroup.LayoutParams parentLayoutParams;
        boolean indicator;
        int indicatorHeightDp;
        final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
        final Map<String, Map<String, String>> headers = new LinkedHashMap<>();
        AbsAgentWebSettings settings;
        WebChromeClient chromeClient;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;
        WebView webView;
        int errorLayout;
        int errorClickId = -1;
        boolean interceptUnknownUrl;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.parentIndex = index;
            this.parentLayoutParams = lp;
            return this;
        }

        /** A progress bar of the given colour (-1: default) and height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicator = true;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public CommonBuilder addJavascriptInterface(String name, Object object) {
            javascriptInterfaces.put(name, object);
            return this;
        }

        public CommonBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            this.chromeClient = client;
            return this;
        }

        /**
         * The type is stored but never read in this stub, unlike AgentWeb, where STRICT_CHECK
         * checks the JavaScript interface objects before they are added.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        /** Headers sent with every load of a URL starting with baseUrl. */
        public CommonBuilder additionalHttpHeader(String baseUrl, Map<String, String> httpHeaders) {
            Map<String, String> map = headers.get(baseUrl);
            if (map == null) headers.put(baseUrl, map = new HashMap<>());
            if (httpHeaders != null) map.putAll(httpHeaders);
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickViewId;
            return this;
        }

        /** Links with schemes the WebView cannot load are dropped instead of opened in other apps. */
        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        /**
         * In this stub the whole AgentWeb, with its settings, clients and parent view, is built
         * here, unlike AgentWeb, which defers most of that setup to ready().
         */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    /** A created AgentWeb before its first page. */
    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing in this stub, since the constructor has already done all setup, unlike
         * AgentWeb, where ready() applies the settings and clients.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.getUrlLoader().loadUrl(url);
            return agentWeb;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
