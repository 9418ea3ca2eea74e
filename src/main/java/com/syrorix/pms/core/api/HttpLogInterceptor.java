/*
 * OkHttp interceptor that lets the call proceed first and then logs it at info level under the tag
 * "OkHttp": method, URL and start time; the sent headers; the request body parameters; the status
 * line with elapsed time; and the response body. Headers in headerIgnoreMap are skipped, and those
 * in headerRedactSet print as "***". A body is printed only when its media type looks textual;
 * otherwise only its type is printed. The response is returned unchanged.
 */
package com.syrorix.pms.core.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpLogInterceptor implements Interceptor {

    /**
     * Only the keys matter; they are matched case-sensitively against each header name as sent.
     */
    private static final HashMap<String, String> headerIgnoreMap = new HashMap<>();

    /**
     * Holds lowercase names and is checked against name.toLowerCase(Locale.ROOT), so any casing of
     * these headers is redacted.
     */
    private static final HashSet<String> headerRedactSet = new HashSet<>();

    static {
        headerIgnoreMap.put("Host", "");
        headerIgnoreMap.put("Connection", "");
        headerIgnoreMap.put("Accept-Encoding", "");

        headerRedactSet.add("authorization");
        headerRedactSet.add("proxy-authorization");
        headerRedactSet.add("cookie");
        headerRedactSet.add("set-cookie");
    }

    /**
     * SimpleDateFormat is not thread-safe and calls can run on several OkHttp threads, so
     * formatTime synchronizes on this instance.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private String formatTime(long timeMs) {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(new Date(timeMs));
        }
    }

    private boolean isPlainText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String s = mediaType.toString();
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        s = s.toLowerCase();
        // Substring match on the whole type: "application/json; charset=utf-8" counts as text,
        // "image/png" does not.
        return s.contains("text") || s.contains("application/json") || s.contains("application/xml");
    }

    private String readContent(Response request) {
        String s = "";
        if (request == null) {
            return s;
        }
        try {
            // peekBody reads a copy, leaving the real body for the caller to consume; on failure
            // an empty string is logged.
            s = request.peekBody(Long.MAX_VALUE).string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    private String readContent(RequestBody requestBody) {
        String s = "";
        if (requestBody == null) {
            return s;
        }

        Buffer buffer = new Buffer();
        try {
            // Bodies over 2,097,152 bytes (2 MiB) are replaced by a note; an unknown length (-1)
            // passes this check.
            if (requestBody.contentLength() > 2_097_152L) {
                return "content is more than 2M";
            }
            requestBody.writeTo(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If writeTo fails partway, whatever reached the buffer is still returned.
        return buffer.readUtf8();
    }

    private String readRequestParamString(RequestBody requestBody) {
        String requestParams;
        if (requestBody instanceof MultipartBody) {
            StringBuilder formBodyString = new StringBuilder();
            List<MultipartBody.Part> parts = ((MultipartBody) requestBody).parts();

            for (int i = 0, size = parts.size(); i < size; i++) {
                RequestBody part = parts.get(i).body();

                // Parts are joined with commas; a non-text part, such as a file, shows only its
                // media type.
                if (formBodyString.length() > 0) {
                    formBodyString.append(",");
                }

                if (isPlainText(part.contentType())) {
                    formBodyString.append(readContent(part));
                } else {
                    formBodyString.append("other-param-type=").append(part.contentType());
                }
            }
            requestParams = formBodyString.toString();
        } else {
            requestParams = readContent(requestBody);
        }
        return requestParams;
    }

    public void log(String content) {
        Log.i("OkHttp", content);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long startNs = System.currentTimeMillis();
        // Headers and body below come from response.request(), the request as finally sent, which
        // can differ from chain.request() after later interceptors or redirects.
        Response response = chain.proceed(chain.request());
        long endNs = System.currentTimeMillis();
        // Wall-clock milliseconds for the whole proceed call, which returns once response headers
        // arrive.
        long tookMs = endNs - startNs;

        log("--> " + request.method() + ' ' + request.url() + " (" + formatTime(startNs) + ")");
        Headers headers = response.request().headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);

            if (headerIgnoreMap.containsKey(name)) {
                continue;
            }

            String value = headerRedactSet.contains(name.toLowerCase(Locale.ROOT)) ? "***" : headers.value(i);
            log(name + ": " + value);
        }

        String requestParams = readRequestParamString(response.request().body());
        if (!TextUtils.isEmpty(requestParams)) {
            log("Params: " + requestParams);
        }

        log("<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + formatTime(endNs) + " " + tookMs + "ms) ");
        ResponseBody responseBody = response.body();

        String responseBodyContent = "";
        if (responseBody != null) {
            // A missing response body logs as an empty string.
            responseBodyContent = isPlainText(responseBody.contentType()) ? readContent(response) : "other-type=" + responseBody.contentType();
        }
        log("Response Body: " + responseBodyContent);
        return response;
    }
}
