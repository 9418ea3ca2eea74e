/*
 * Keeps WebSocket settings in static fields. The nested Builder writes those fields, and build()
 * copies them into a new WsConnManager. connect, sendMessage and close then forward to that
 * manager. The order is: Builder setters, then build (which needs a non-empty url and a context),
 * then connect. close tears down the manager and clears the static listener, context and TLS
 * settings, so a later build must set the context again. The timeouts and other settings stay as
 * they were.
 */
package com.syrorix.im.component.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * WebSocket通道主类
 */

public class WsChannelClient {

    /**
     * Set through Builder.url; build throws when it is null or empty.
     */
    private static String sUrl;

    /**
     * Holds only the application context that Builder.context takes, and close resets it to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    //connect timeout
    private static int sConnectTimeOut = 10;

    //read timeout
    private static int sReadTimeOut = 10;

    //write timeout
    private static int sWriteTimeOut = 10;

    /**
     * Logging is on unless Builder.enableLog(false) is called.
     */
    private static boolean sEnableLog = true;

    //heartbeat interval
    private static int sPingSpace;

    /**
     * Static, so every client built afterwards shares it until close clears it.
     */
    private static WsListener mWsListener;

    /**
     * TLS settings take effect only when this trust manager is non-null; the socket factory is
     * always passed together with it.
     */
    private static X509TrustManager sX509TrustManager;

    private static HostnameVerifier sHostnameVerifier;

    private static SSLSocketFactory sslSocketFactory;

    /**
     * auto reconnect
     */
    private static boolean sAutoReconnect = true;

    /**
     * auto reconnect time interval
     */
    private static long sAutoReconnectTime = 2000;

    /**
     * Per instance; it becomes null in close, after which sendMessage does nothing.
     */
    private WsConnManager wsConnManager;


    /**
     * init WebSocket
     */
    private WsChannelClient() {
        // Reads the static settings once, at build time, so Builder calls made later do not change
        // this instance. Timeouts and the ping interval are in seconds.
        WsConnManager.Builder builder = new WsConnManager.Builder()
                .url(sUrl)
                .connectTimeOut(sConnectTimeOut)
                .readTimeOut(sReadTimeOut)
                .writeTimeOut(sWriteTimeOut)
                .context(mContext)
                .enableLog(sEnableLog)
                .pingInterval(sPingSpace)
                .wsListener(mWsListener)
                .autoReconnect(sAutoReconnect)
                .autoReconnectTime(sAutoReconnectTime);

        //Https
        if (sX509TrustManager != null) {
            // A socket factory set without a trust manager is ignored here.
            builder.sslSocketFactory(sslSocketFactory, sX509TrustManager);
        }

        //set hostname verifier
        if (sHostnameVerifier != null) {
            builder.hostnameVerifier(sHostnameVerifier);
        }
        wsConnManager = builder.build();
    }


    /**
     * start connect websocket
     */
    public void connect() {
        // startConnWs returns early while connecting or connected, so repeated calls do not open a
        // second socket.
        wsConnManager.startConnWs();
    }

    /**
     * Disconnects and drops the manager, then clears the shared static state that later builds
     * read.
     */
    public void close() {
        if (wsConnManager != null) {
            wsConnManager.disConnWs();
            wsConnManager = null;
        }
        // Resetting the context means a later build fails its context check unless Builder.context
        // is called again.
        mWsListener = null;
        mContext = null;
        //Https
        if (sX509TrustManager != null) {
            sX509TrustManager = null;
        }
        if (sslSocketFactory != null) {
            sslSocketFactory = null;
        }
        if (sHostnameVerifier != null) {
            sHostnameVerifier = null;
        }
    }

    /**
     * send message
     */
    public void sendMessage(String message) {
        // Messages are dropped once close has run.
        if (wsConnManager != null) {
            wsConnManager.sendMessage(message);
        }
    }

    /**
     * Setters write the outer class's static fields, so values persist across builders and builds
     * until they are overwritten or close clears them.
     */
    public static class Builder {

        public Builder sslSocketFactory(SSLSocketFactory tSslSocketFactory, X509TrustManager trustManager) {
            sslSocketFactory = tSslSocketFactory;
            sX509TrustManager = trustManager;
            return this;
        }

        public Builder autoReconnect(boolean autoReconnect) {
            sAutoReconnect = autoReconnect;
            return this;
        }

        public Builder autoReconnectTime(long autoReconnectTime) {
            sAutoReconnectTime = autoReconnectTime;
            return this;
        }

        public Builder url(String connectionUrl) {
            sUrl = connectionUrl;
            return this;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            sConnectTimeOut = connectTimeOut;
            return this;
        }

        public Builder context(Context context) {
            // Keeps the application context rather than the caller's, so the static reference does
            // not pin an Activity; a null argument throws NullPointerException.
            mContext = context.getApplicationContext();
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            sEnableLog = enableLog;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier tHostnameVerifier) {
            sHostnameVerifier = tHostnameVerifier;
            return this;
        }

        /**
         * Seconds between pings; left unset it stays 0, which OkHttp treats as no pings.
         */
        public Builder pingSpace(int pingInterval) {
            sPingSpace = pingInterval;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            sReadTimeOut = readTimeOut;
            return this;
        }

        public Builder writeTimeOut(int writeTimeOut) {
            sWriteTimeOut = writeTimeOut;
            return this;
        }

        public Builder wsListener(WsListener listener) {
            mWsListener = listener;
            return this;
        }

        public WsChannelClient build() {
            // An empty url is reported as a NullPointerException, the same as a null one.
            if (TextUtils.isEmpty(sUrl))
                throw new NullPointerException("url is null");
            Objects.requireNonNull(mContext, "context is null,  need a context");
            return new WsChannelClient();
        }
    }
}
