package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 通知PC端会话已读
 */
public class ChatReadNotification extends LTSocketPacket {
    public String recipient;
    public Contact contact;

    public ChatReadNotification(Contact contact, String recipient) {
        super();
        this.contact = contact;
        this.recipient = recipient;
    }

    /**
     * "to" is the recipient plus "/computer", e.g. "u1/computer". The undefined text is "type:id",
     * e.g. "x:42". contact and its type must be non-null.
     */
    @Override
    public byte[] encode() {
        Document document = DocumentHelper.a();
        Element root = document.e0("message");

        // 设置message属性
        root.Q0("type", "notification");
        root.Q0("module", "CLIENTPUSH");
        root.Q0("to", this.recipient + "/computer");

        // 2 创建notice子节点和属性。
        Element noticeNode = root.e0("notice");
        noticeNode.Q0("event", "chat_read");
        // 3 创建undefined子节点，内容为 会话类型:会话ID
        Element undefinedNode = noticeNode.e0("undefined");
        undefinedNode.R(String.format("%s:%s",contact.type.toStringForMsg(), contact.id));

        return DocHelper.documentToBytes(document);
    }
}
