/* Stand-in for the unserved library Downloader (package com.download.library): only the members this app calls. Downloads
 * with HttpURLConnection on a background thread into the app cache and reports back on the main thread. */
package com.download.library;

import java.util.LinkedHashMap;
import java.util.Map;

/** The settings of one download request. */
public class Extra {
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected boolean quickProgress;
    protected boolean enableIndicator;
    protected int retry;
    protected long connectTimeOut = 10000;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
