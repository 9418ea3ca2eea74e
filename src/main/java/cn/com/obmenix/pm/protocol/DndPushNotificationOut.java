package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * DND的推送设定通知
 */
public class DndPushNotificationOut extends LTSocketPacket {
    public String type;
    public String to;
    public String from;
    public int silence;

    public DndPushNotificationOut(String type, String to, String from, int silence) {
        super();
        this.type = type;
        this.to = to;
        this.from = from;
        this.silence = silence;
    }

    /**
     * type, to and from are written as given, and silence as its decimal string, e.g. 1 gives "1".
     * seq comes from getSeq.
     */
    @Override
    public byte[] encode() {
        Document document = DocumentHelper.a();
        Element root = document.e0("message");

        // 设置message属性
        root.Q0("type", "request");
        root.Q0("module", "MID_OFFLINEPUSH");
        root.Q0("seq", this.getSeq());

        Element pushNotification = root.e0("push_notification");
        pushNotification.Q0("type", this.type);
        pushNotification.Q0("to", this.to);
        pushNotification.Q0("from", this.from);
        pushNotification.Q0("silence", String.valueOf(this.silence));

        return DocHelper.documentToBytes(document);
    }
}
