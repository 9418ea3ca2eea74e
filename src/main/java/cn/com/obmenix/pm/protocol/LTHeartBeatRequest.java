/*
 * Heartbeat packet whose encoding is always the same fixed bytes, with no XML document or sequence
 * number.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;

/**
 * 封装发送心跳请求
 */
public class LTHeartBeatRequest extends LTSocketPacket {

    private final static   String hbBuff = "<hbreq/>";

    @Override
    public byte[] encode() {

        return hbBuff.getBytes();
    }
}
