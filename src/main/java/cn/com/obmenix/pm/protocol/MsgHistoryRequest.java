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
    }

    public MsgHistory history;

    public MsgHistoryRequest(MsgHistory history) {
        this.history = history;
    }

    @Override
    public int getPacketType() {
        return 11;
    }

    /**
     * The history type must be non-null because its toString() becomes "ftype".
     */
    @Override
    public byte[] encode() {
        Document doc = DocumentHelper.a();
        Element ele = doc.e0("message");
        ele.Q0("type", "request");

        ele.Q0("module", "MID_MSG");

        ele.Q0("seq", getSeq());

        Element msgEle = ele.e0("msg");
        msgEle.Q0("type", "history");
        msgEle.Q0("ftype", history.type.toString());
        msgEle.Q0("from", history.from);
        msgEle.Q0("ts", history.timestamp);
        msgEle.Q0("sd", history.sendDate);

        // The count is written as a decimal string, for example 20 becomes "20".
        msgEle.Q0("number", "" + history.count);

        return DocHelper.documentToBytes(doc);
    }
}
