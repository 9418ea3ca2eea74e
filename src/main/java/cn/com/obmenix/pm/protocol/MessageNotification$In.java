package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;

import org.dom4j.Element;

/**
 * Message notification 节
 */
public class MessageNotification$In extends LTNotificationPacket {
    public Message message = null;

    @Override
    public int getPacketType() {
        return 2;
    }


    @Override
    public boolean parse(Element eModule) {
        // parse reports failure exactly when the parser returns null, and message is then left
        // null.
        message = MessageXmlParser.parseMessageElement(eModule, false);
        return message != null;
    }

    public Message getMessage() {
        return message;
    }
}
