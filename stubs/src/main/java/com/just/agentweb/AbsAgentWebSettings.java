/* Stand-in for the unserved library AgentWeb (package com.just.agentweb): only the members this app calls. */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The WebView settings of an AgentWeb, and where its download listener is installed. */
public abstract class AbsAgentWebSettings implements WebListenerManager {
    protected AgentWeb mAgentWeb;
    private WebSettings webSettings;

    /** Called once the AgentWeb exists; mAgentWeb is set before. */
    public abstract void bindAgentWebSupport(AgentWeb agentWeb);

    void apply(AgentWeb agentWeb, WebView webView) {
        mAgentWeb = agentWeb;
        bindAgentWebSupport(agentWeb);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        setDownloader(webView, null);
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
        return this;
    }
}
