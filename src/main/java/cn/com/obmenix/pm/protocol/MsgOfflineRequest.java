/*
 * Encodes packet type 10, asking the MID_MSG module for offline messages, optionally bounded by
 * the ts and ts2 strings given at construction.
 */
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

    public MsgOfflineRequest(String timestamp) {
        this(timestamp, null);
    }

    public MsgOfflineRequest(String timestamp, String timestamp2) {
        // The timeout of 120 is set for every instance; the one-argument constructor reaches here
        // with timestamp2 null.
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
        Document doc = DocumentHelper.createDocument();
        Element ele = doc.addElement("message");
        ele.addAttribute("type", "request");

        ele.addAttribute("module", "MID_MSG");

        ele.addAttribute("seq", getSeq());

        Element msgEle = ele.addElement("msg");
        msgEle.addAttribute("type", "offline");
        // An empty or null timestamp leaves its attribute out entirely, so a request with neither
        // carries only type="offline".
        if (!TextUtils.isEmpty(timestamp)) {
            msgEle.addAttribute("ts", timestamp);
        }
        if (!TextUtils.isEmpty(timestamp2)) {
            msgEle.addAttribute("ts2", timestamp2);
        }

        return DocHelper.documentToBytes(doc);
    }
}
