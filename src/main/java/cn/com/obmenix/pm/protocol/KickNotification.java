/*
 * Parses a kick-off notification of packet type 0 and keeps the text of its content attribute.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

import timber.log.Timber;

/**
 * 封装被踢出下线消息
 */
public class KickNotification extends LTNotificationPacket {

    /**
     * Stays null until parse succeeds.
     */
    public String content = null;

    @Override
    public int getPacketType() {
        return 0;
    }

    @Override
    public boolean parse(Element element) {

        // 获取事件消息
        String content = element.attributeValue("content");
        // Only a missing attribute fails; an empty content attribute is accepted and stored.
        if (content == null) {
            Timber.tag("KickNotification.Parse()").d("content 不存在");
            return false;
        }

        this.setContent(content);

        return true;
    }

    /**
     * 设置被踢出消息
     */
    public final void setContent(String msgContent) {
        this.content = msgContent;
    }
}
