/*
 * Runs one OkHttp WebSocket with automatic reconnection and network watching. startConnWs sets the
 * state to CONNECTING, starts a connectivity receiver that feeds a PublishProcessor, builds a
 * fresh OkHttpClient and opens the socket with a new listener. The listener callbacks update
 * mWsState and forward events to WsListener. On a failure, with auto reconnect on and the network
 * up, onFailure schedules message 1 on a HandlerThread after mAutoReconnTime, and handleMessage
 * calls startConnWs. When the network comes back while the state is FAILED, the manager
 * reconnects. disConnWs turns reconnection off and stops all of this. The state is shared by
 * OkHttp threads, the reconnect thread and the receiver.
 */
package com.syrorix.im.component.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * websocket conn manager
 */

final class WsConnManager implements Handler.Callback {
    private static final String TAG = "WsConnManager";
    /**
     * Per instance; it is bound to the looper of whichever reconnect
     * thread exists when it is first created.
     */
    private Handler sReconnectHandler = null;
    /**
     * Assigned both from newWebSocket's return value and again in onOpen.
     */
    private WebSocket mWebSocket;
    /**
     * All in seconds, as applied in startConnWs.
     */
    private int mReadTimeOut, mWriteTimeOut, mConnectTimeOut;
    private WsListener mWsListener;
    /**
     * Replaced on each startConnWs, so each socket gets its own listener object.
     */
    private WebSocketListener mWebSocketListener;
    private String mUrl = "";
    private X509TrustManager mX509TrustManager;
    private SSLSocketFactory mSslScoketFactory;
    private HostnameVerifier mHostnameVerifier;
    /**
     * Seconds; 0 means OkHttp sends no pings.
     */
    private int pingInterval;
    private Context mContext;
    private ServiceConnection mConnection;
    private boolean mAutoReconnect;
    /**
     * Delay in milliseconds before a queued reconnect; WsChannelClient defaults it to 2000.
     */
    private long mAutoReconnTime;
    /**
     * Created lazily on the first failure that queues a reconnect. It is quit when a connection
     * opens or on disConnWs.
     */
    private HandlerThread mReconnectHandlerThred;

    /**
     * A non-null, undisposed value means network watching is active; startListenerNet uses this to
     * avoid registering twice.
     */
    private Disposable netDisposable;
    private BroadcastReceiver mNetReceiver;
    /**
     * False until the first network emission or a successful open. onFailure and handleMessage
     * need it true before they reconnect.
     */
    private boolean mIsNetEnable;

    private boolean mEnableLog;
    /**
     * Volatile because OkHttp callback threads, the reconnect thread and callers' threads all read
     * and write it.
     */
    private volatile int mWsState = WsState.NORMAL;


    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is none; -1 is
     * treated as offline throughout.
     */
    private static int getConnectedTypeINT(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.getType();
        }
        return -1;
    }

    private WsConnManager() {
    }

    /**
     * get WebSocketListener
     */
    private WebSocketListener getWebSocketListener() {
        if (mWebSocketListener != null)
            mWebSocketListener = null;
        // Builds a new listener each time it is called; the earlier one is only dropped from the
        // field.
        mWebSocketListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mWebSocket = webSocket;
                // Cancels any queued reconnect. The handler is nulled because it is bound to the
                // looper of the thread quit below, and getsReconnectHandler must build a new one
                // for the next thread.
                mWsState = WsState.CONNECTED;
                if (sReconnectHandler != null) {
                    sReconnectHandler.removeCallbacksAndMessages(null);
                    sReconnectHandler = null;
                }
                if (mReconnectHandlerThred != null) {
                    mReconnectHandlerThred.quitSafely();
                    mReconnectHandlerThred = null;
                }
                if (mEnableLog)
                    Log.d(TAG, "onOpen, thread is main: " +
                            (Looper.myLooper() == Looper.getMainLooper()));
                if (mWsListener != null)
                    mWsListener.onWsOpen();
                // A successful open proves the network works, so later failures may queue
                // reconnects.
                mIsNetEnable = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                if (mEnableLog)
                    Log.d(TAG, "onMessage:" + text + ", thread is main: " +
                            (Looper.myLooper() == Looper.getMainLooper()));
                if (mWsListener != null)
                    mWsListener.onWsMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                if (mEnableLog)
                    Log.d(TAG, "onMessage byteString:" + bytes.toString());
                if (mWsListener != null)
                    mWsListener.onWsMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // onClosing marks the state CLOSED and notifies the listener. onClosed sees CLOSED
                // and skips a second notification.
                mWsState = WsState.CLOSED;
                if (mEnableLog)
                    Log.d(TAG, "onClosing---code:" + code + "---reason:" + reason);
                if (mWsListener != null)
                    mWsListener.onWsClosed(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                // For example, a server close runs onClosing (notify, CLOSED) and then onClosed,
                // where notified is true, so onWsClosed fires once. If onClosed arrives in any
                // other state, it notifies here instead.
                boolean notified = mWsState == WsState.CLOSED;
                mWsState = WsState.CLOSED;
                if (mEnableLog)
                    Log.d(TAG, "onClosed---code:" + code + "---reason:" + reason);
                if (mWsListener != null && !notified)
                    mWsListener.onWsClosed(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // A FAILED state lets onNetChangeCallback restart the connection when the network
                // comes back.
                mWsState = WsState.FAILED;
                if (mEnableLog)
                    Log.d(TAG, "onFailure:" + t.getMessage());
                if (mWsListener != null) {
                    mWsListener.onWsFail(t, response);
                    // Reported whenever auto reconnect is on, before the network check that
                    // decides whether a reconnect is actually queued.
                    if (mAutoReconnect)
                        mWsListener.onWsReconnecting();

                }
                // When the network is known to be down, the state stays FAILED and the next
                // network-up event restarts the connection instead.
                if (mAutoReconnect && mIsNetEnable) {
                    // RECONN_IN_QUEUE is not FAILED, so a network event will not start a second
                    // attempt, and it is not CONNECTING or CONNECTED, so startConnWs from the
                    // handler proceeds.
                    mWsState = WsState.RECONN_IN_QUEUE;
                    if (mReconnectHandlerThred == null) {
                        mReconnectHandlerThred = new HandlerThread("WS-RECONN");
                        mReconnectHandlerThred.start();
                    }
                    // For example, with mAutoReconnTime 2000, handleMessage receives what=1 about
                    // two seconds later on the WS-RECONN thread.
                    getsReconnectHandler().sendEmptyMessageDelayed(1, mAutoReconnTime);
                }
            }
        };
        return mWebSocketListener;
    }

    /**
     * Creates the handler on the current reconnect thread's looper when none exists; it needs
     * mReconnectHandlerThred to be already started.
     */
    private Handler getsReconnectHandler() {
        if (sReconnectHandler == null) {
            sReconnectHandler = new Handler(mReconnectHandlerThred.getLooper(), this);
        }
        return sReconnectHandler;
    }

    public void disConnWs() {
        // Cleared first so that failure callbacks raised during teardown do not queue a reconnect.
        mAutoReconnect = false;
        if (netDisposable != null && !netDisposable.isDisposed()) {
            netDisposable.dispose();
        }
        if (mNetReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
        if (sReconnectHandler != null) {
            // Drops any pending reconnect message before the thread is quit.
            sReconnectHandler.removeCallbacksAndMessages(null);
        }
        if (mReconnectHandlerThred != null) {
            mReconnectHandlerThred.quitSafely();
            mReconnectHandlerThred = null;
        }
        if (mWebSocket != null) {
            // Close code 3000 lies in the application range that OkHttp accepts. The close
            // callbacks still arrive on the old listener.
            mWebSocket.close(3000, "normal close");
            mWebSocket = null;
        }
        // The context is cleared only inside this branch.
        if (mContext != null && mConnection != null) {
            mContext.unbindService(mConnection);
            mContext = null;
        }
        if (mX509TrustManager != null) {
            mX509TrustManager = null;
        }
        if (mSslScoketFactory != null) {
            mSslScoketFactory = null;
        }
        if (mHostnameVerifier != null) {
            mHostnameVerifier = null;
        }
    }

    /**
     * provide network state management
     */
    private void onNetChangeCallback(boolean isNetValid) {
        // Restarts only from FAILED; a reconnect already queued (RECONN_IN_QUEUE) is left to the
        // handler.
        if (isNetValid) {
            if (mWsState == WsState.FAILED && mAutoReconnect) {
                startConnWs();
            }
        }
        mIsNetEnable = isNetValid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the reconnect thread. If the network dropped during the delay, the state is
        // marked FAILED so the next network-up event reconnects.
        if (mIsNetEnable) {
            if (msg.what == 1) {
                startConnWs();
            }
        } else {
            mWsState = WsState.FAILED;
        }
        // Returning false lets Handler's own handleMessage also run.
        return false;
    }

    /**
     * send message to server
     */
    public void sendMessage(String text) {
        if (mEnableLog)
            Log.d(TAG, "OnMessage-Send:" + text);

        // Text sent while not CONNECTED is dropped after being logged.
        if (mWebSocket != null && mWsState == WsState.CONNECTED) {
            mWebSocket.send(text);
        }
    }

    public void startConnWs() {
        // Guards against opening a second socket while one is pending or open.
        if (mWsState == WsState.CONNECTING || mWsState == WsState.CONNECTED) {
            return;
        }
        if (mEnableLog)
            Log.d(TAG, "connecting");

        mWsState = WsState.CONNECTING;


        // Registers only on the first call, or again after disConnWs disposed it.
        startListenerNet();

        Request request = new Request.Builder()
                .url(mUrl)
                .build();
        // A fresh client per attempt applies the current timeouts and TLS settings, all in
        // seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(mReadTimeOut, TimeUnit.SECONDS)
                .writeTimeout(mWriteTimeOut, TimeUnit.SECONDS)
                .pingInterval(pingInterval, TimeUnit.SECONDS)
                .connectTimeout(mConnectTimeOut, TimeUnit.SECONDS);

        //https
        if (mX509TrustManager != null) {
            builder.sslSocketFactory(mSslScoketFactory, mX509TrustManager);
        }
        if (mHostnameVerifier != null) {
            builder.hostnameVerifier(mHostnameVerifier);
        }
        OkHttpClient okHttpClient = builder.build();
        // Returns at once; the outcome arrives through the listener callbacks.
        mWebSocket = okHttpClient.newWebSocket(request, getWebSocketListener());
    }

    private void startListenerNet() {
        if (netDisposable != null && !netDisposable.isDisposed()) {
            return;
        }
        PublishProcessor<Integer> publishProcessor = PublishProcessor.create();
        // startWith emits the current type as soon as subscribe runs, so mIsNetEnable is set right
        // away. distinctUntilChanged drops repeated broadcasts of the same type. Switching from
        // mobile (0) to Wi-Fi (1) still emits, so the listener gets onNetworkChanged(true) again.
        netDisposable = publishProcessor
                .startWith(getConnectedTypeINT(mContext))
                .distinctUntilChanged()
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer networkType) throws Exception {
                        if (mEnableLog)
                            Log.d(TAG, String.format("net type: %d", networkType));
                        if (mWsListener != null) {
                            mWsListener.onNetworkChanged(networkType != -1);
                        }
                        onNetChangeCallback(networkType != -1);
                        if (networkType != -1) {
                            if (mEnableLog)
                                Log.d(TAG, "You are online");

                        } else {
                            if (mEnableLog)
                                Log.d(TAG, "You are offline");
                        }
                    }
                });
        // Re-queries the active network on each broadcast instead of reading the intent.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                publishProcessor.onNext(getConnectedTypeINT(mContext));
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on mContext; disConnWs unregisters it.
        mContext.registerReceiver(receiver, filter);
        mNetReceiver = receiver;
    }

    /**
     * Fills a single instance directly, so build returns that same object on every call.
     */
    public static class Builder {
        private WsConnManager wsConnManager = new WsConnManager();

        public Builder sslSocketFactory(SSLSocketFactory tSslSocketFactory, X509TrustManager trustManager) {
            wsConnManager.mSslScoketFactory = tSslSocketFactory;
            wsConnManager.mX509TrustManager = trustManager;
            return this;
        }

        public Builder autoReconnect(boolean autoReconnect) {
            wsConnManager.mAutoReconnect = autoReconnect;
            return this;
        }

        public Builder autoReconnectTime(long autoReconnectTime) {
            wsConnManager.mAutoReconnTime = autoReconnectTime;
            return this;
        }


        public Builder url(String connectionUrl) {
            wsConnManager.mUrl = connectionUrl;
            return this;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            wsConnManager.mConnectTimeOut = connectTimeOut;
            return this;
        }

        public Builder context(Context context) {
            // Stored as given; WsChannelClient passes the application context.
            wsConnManager.mContext = context;
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            wsConnManager.mEnableLog = enableLog;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier tHostnameVerifier) {
            wsConnManager.mHostnameVerifier = tHostnameVerifier;
            return this;
        }

        public Builder pingInterval(int pingInterval) {
            wsConnManager.pingInterval = pingInterval;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            wsConnManager.mReadTimeOut = readTimeOut;
            return this;
        }

        public Builder writeTimeOut(int writeTimeOut) {
            wsConnManager.mWriteTimeOut = writeTimeOut;
            return this;
        }

        public Builder wsListener(WsListener listener) {
            wsConnManager.mWsListener = listener;
            return this;
        }

        public WsConnManager build() {
            return wsConnManager;
        }
    }
}
