/*
 * Builds the logout request of packet type 16. Like LoginRequest it is a base-module request with
 * a sequence number, and its only content is an empty logout element.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 客户端请求注销
 */
public class LogoutRequest extends LTRequestPacket {

    @Override
    public int getPacketType() {
        return 16;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("message");

        // 设置message属性
        root.addAttribute("type", "request");
        root.addAttribute("module", "base");
        root.addAttribute("seq", this.getSeq());

        // 创建logout子节点和属性
        root.addElement("logout");

        return DocHelper.documentToBytes(document);
    }
}
