/*
 * Base for socket packets: each gets its seq from SeqGenerator when constructed, and
 * LTSocketManager uses that seq to match responses and callbacks to it.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import cn.com.obmenix.pm.net.SeqGenerator;

/**
 * SocketPacket
 */
public abstract class LTSocketPacket {

    // 序列号
    public String seq;

    public LTSocketPacket() {
        this.setSeq(SeqGenerator.getInstance().nextId().toString());
    }

    public abstract byte[] encode();

    public String getSeq() {
        return this.seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
