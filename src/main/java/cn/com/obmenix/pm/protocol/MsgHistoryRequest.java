/*
 * Encodes packet type 11, asking the MID_MSG module for the stored messages of one conversation.
 * The conversation is described by a MsgHistory that the caller fills in before encode() runs.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MsgHistoryRequest extends LTRequestPacket {
    public static class MsgHistory {
        public Contact.Type type;

        public String from;

        public String timestamp;

        /**
         * 发送时候的时间
         */
        public String sendDate;

        public int count;

        /** "backward": the messages before timestamp. */
        public String direction;
    }

    public MsgHistory history;

    public MsgHistoryRequest(MsgHistory history) {
        this.history = history;
    }

    @Override
    public int getPacketType() {
        return 11;
    }

    @Override
    public byte[] encode() {
        // Produces a request message carrying seq, with one msg child of type history holding
        // ftype, from, ts, sd and number. dom4j leaves out an attribute whose value is null, and
        // direction is added only when set. history and its type must be non-null, since
        // type.toString() is called.
        Document doc = DocumentHelper.createDocument();
        Element ele = doc.addElement("message");
        ele.addAttribute("type", "request");

        ele.addAttribute("module", "MID_MSG");

        ele.addAttribute("seq", getSeq());

        Element msgEle = ele.addElement("msg");
        msgEle.addAttribute("type", "history");
        msgEle.addAttribute("ftype", history.type.toString());
        msgEle.addAttribute("from", history.from);
        msgEle.addAttribute("ts", history.timestamp);
        msgEle.addAttribute("sd", history.sendDate);

        msgEle.addAttribute("number", "" + history.count);
        if (history.direction != null) {
            msgEle.addAttribute("direction", history.direction);
        }

        return DocHelper.documentToBytes(doc);
    }
}
