/* Stand-in for the unserved library AgentWeb (package com.just.agentweb): only the members this app calls. */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

/** Installs the download listener of a WebView. */
public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
