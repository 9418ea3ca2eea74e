package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MsgOfflineRequest extends LTRequestPacket {
    public String timestamp;
    public String timestamp2;

    /**
     * Leaves timestamp2 null, so no "ts2" is sent.
     */
    public MsgOfflineRequest(String timestamp) {
        this(timestamp, null);
    }

    public MsgOfflineRequest(String timestamp, String timestamp2) {
        setTimeout(120L);
        this.timestamp = timestamp;
        this.timestamp2 = timestamp2;
    }

    @Override
    public int getPacketType() {
        return 10;
    }

    @Override
    public byte[] encode() {
        Document doc = DocumentHelper.a();
        Element ele = doc.e0("message");
        ele.Q0("type", "request");

        ele.Q0("module", "MID_MSG");

        ele.Q0("seq", getSeq());

        Element msgEle = ele.e0("msg");
        msgEle.Q0("type", "offline");
        // "ts" and "ts2" are each omitted when null or empty.
        if (!TextUtils.isEmpty(timestamp)) {
            msgEle.Q0("ts", timestamp);
        }
        if (!TextUtils.isEmpty(timestamp2)) {
            msgEle.Q0("ts2", timestamp2);
        }

        return DocHelper.documentToBytes(doc);
    }
}
