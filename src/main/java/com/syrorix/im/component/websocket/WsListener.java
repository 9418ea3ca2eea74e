/*
 * Callbacks from WsConnManager for open, messages, close, failure, reconnect attempts and network
 * changes; they may arrive off the main thread.
 */
package com.syrorix.im.component.websocket;

import okhttp3.Response;

import okio.ByteString;

/**
 * websocket listener
 */
public interface WsListener {
    void onWsMessage(ByteString bytes);
    void onWsMessage(String text);
    void onWsOpen();
    void onWsReconnecting();
    void onWsClosed(int code, String reason);
    void onWsFail(Throwable t, Response response);
    void onNetworkChanged(boolean isNetValid);
}
