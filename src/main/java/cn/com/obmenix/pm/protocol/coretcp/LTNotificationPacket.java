/*
 * Base for inbound notifications. The factory fills in the sender and module, then the subclass
 * parses the payload element and reports its packet type.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import org.dom4j.Element;

public abstract class LTNotificationPacket {
    public String module;
    public String from;

    public abstract boolean parse(Element itemElement);
    public abstract int getPacketType();

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
