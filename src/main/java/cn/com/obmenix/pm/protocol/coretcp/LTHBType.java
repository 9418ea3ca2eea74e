/*
 * Direction of a heartbeat element received from the server.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public enum LTHBType {
    TYPE_UP, TYPE_DOWN
}
