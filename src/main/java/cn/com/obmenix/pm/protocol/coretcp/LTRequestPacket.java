/*
 * Base for outgoing request packets, adding a timeout, an enabled flag and an ack-required flag.
 */
package cn.com.obmenix.pm.protocol.coretcp;

public abstract class LTRequestPacket extends LTSocketPacket {
    /**
     * This static value is copied into timeout when each packet is constructed. Changing it
     * affects only packets created afterwards, while setTimeout changes a single packet.
     */
    public static long defaultTimeout = 60;

    public long timeout = defaultTimeout;
    public boolean enabled = false;
    public boolean ackRequired;

    public abstract int getPacketType();

    //<editor-fold desc="getter & setter">
    public long getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isRetryable() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    //</editor-fold>

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }
}
