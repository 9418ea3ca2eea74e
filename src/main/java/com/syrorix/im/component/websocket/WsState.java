/*
 * Integer codes for WsConnManager's mWsState; CONNECTING and CONNECTED make startConnWs return
 * without opening another socket.
 */
package com.syrorix.im.component.websocket;

/**
 * websocket status definition
 */

class WsState {
    public static final int NORMAL = 0x1;
    public static final int CONNECTING = 0x2;
    public static final int CONNECTED = 0x3;
    public static final int CLOSED = 0x4;
    public static final int FAILED = 0x5;
    public static final int RECONN_IN_QUEUE = 0x6;

    public WsState() {
    }
}
