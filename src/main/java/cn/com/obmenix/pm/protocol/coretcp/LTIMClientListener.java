/*
 * Callbacks for when an IM client connects or disconnects.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public interface LTIMClientListener {
    void onClientConnected();

    void onClientDisconnected(LTSocketClient.LTDisconnectType disconnectType);
}
