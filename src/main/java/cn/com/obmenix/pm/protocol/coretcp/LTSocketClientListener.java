/*
 * Callbacks for a socket client's connection being established or lost.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public interface LTSocketClientListener {
    void onSocketConnected(LTSocketClient client);

    void onSocketDisconnected(LTSocketClient client);
}
