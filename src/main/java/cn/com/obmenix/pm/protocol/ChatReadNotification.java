/*
 * Builds the XML notification that tells the recipient's computer resource a conversation was
 * read. Unlike the request packets, it carries no seq attribute.
 */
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
    /**
     * Must be non-null by the time encode runs, because encode reads its type and id.
     */
    public Contact contact;

    public ChatReadNotification(Contact contact, String recipient) {
        super();
        this.contact = contact;
        this.recipient = recipient;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("message");

        // 设置message属性
        root.addAttribute("type", "notification");
        root.addAttribute("module", "CLIENTPUSH");
        root.addAttribute("to", this.recipient + "/computer");

        // 2 创建notice子节点和属性。
        Element noticeNode = root.addElement("notice");
        noticeNode.addAttribute("event", "chat_read");
        // 3 创建undefined子节点，内容为 会话类型:会话ID
        Element undefinedNode = noticeNode.addElement("undefined");
        // The body is "type:id", made of the message form of the contact's type followed by the
        // contact id. For example, a type form "x" and id "42" give "x:42".
        undefinedNode.addText(String.format("%s:%s",contact.type.toStringForMsg(), contact.id));

        return DocHelper.documentToBytes(document);
    }
}
