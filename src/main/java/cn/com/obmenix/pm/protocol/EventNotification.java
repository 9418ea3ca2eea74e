/*
 * Parses a notification of packet type 23. It carries an event attribute and a payload in the text
 * of an undefined child, the same shape ChatReadNotification writes inside its notice element.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.util.MyLog;

import org.dom4j.Element;

/**
 * 封装事件通知包
 */
public class EventNotification extends LTNotificationPacket {
    public String event;
    public String content;

    @Override
    public int getPacketType() {
        return 23;
    }

    public String getContent() {
        return content;
    }

    public EventNotification() {
        super();
    }

    public String getEvent() {
        return this.event;

    }

    @Override
    public boolean parse(Element element) {
        // 必须要有Event属性
        this.event = element.attributeValue("event");
        if (TextUtils.isEmpty(this.event)) {
            MyLog.debug("EventNotification", "event 属性不全");
            // Returns false when the event attribute is missing or empty, and content is left
            // unset.
            return false;
        }
        // 解析事件
        String base = element.elementText("undefined");
        // Null when there is no undefined child.
        this.content = base;
        return true;
    }
}
