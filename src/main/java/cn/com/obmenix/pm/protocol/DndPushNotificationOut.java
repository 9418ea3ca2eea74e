/*
 * Builds a MID_OFFLINEPUSH request with the sequence number from getSeq. It carries one
 * push_notification element whose four attributes come from the constructor arguments.
 */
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
    /**
     * Sent as a decimal string, so 1 becomes "1".
     */
    public int silence;

    public DndPushNotificationOut(String type, String to, String from, int silence) {
        super();
        this.type = type;
        this.to = to;
        this.from = from;
        this.silence = silence;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("message");

        // 设置message属性
        root.addAttribute("type", "request");
        root.addAttribute("module", "MID_OFFLINEPUSH");
        root.addAttribute("seq", this.getSeq());

        Element pushNotification = root.addElement("push_notification");
        // dom4j drops an attribute whose value is null, so a null type, to or from leaves that
        // attribute out.
        pushNotification.addAttribute("type", this.type);
        pushNotification.addAttribute("to", this.to);
        pushNotification.addAttribute("from", this.from);
        pushNotification.addAttribute("silence", String.valueOf(this.silence));

        return DocHelper.documentToBytes(document);
    }
}
