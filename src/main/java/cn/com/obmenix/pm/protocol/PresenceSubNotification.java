/*
 * Encodes a MID_IMEXT notification with a presences element whose type is the given string. When
 * ids is non-empty, it also holds an ids child listing them comma-joined.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.DocHelper;

import com.yuyh.library.utils.CheckUtils;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PresenceSubNotification extends LTSocketPacket {
    public String type;
    public List<String> ids;

    public PresenceSubNotification(String type, List<String> ids) {
        super();
        this.type = type;
        this.ids = ids;
    }

    @Override
    public byte[] encode() {
        Document doc = DocumentHelper.createDocument();
        Element ele = doc.addElement("message");
        ele.addAttribute("type", "notification");

        ele.addAttribute("module", "MID_IMEXT");

        Element presencesEle = ele.addElement("presences");
        presencesEle.addAttribute("type", type);

        if (!CheckUtils.isEmpty(ids)) {
            // The ids are joined with commas and no escaping, so ["a", "b"] becomes "a,b". Unlike
            // the request packets, no seq attribute is written.
            presencesEle.addElement("ids").setText(TextUtils.join(",", ids));
        }

        return DocHelper.documentToBytes(doc);
    }
}
