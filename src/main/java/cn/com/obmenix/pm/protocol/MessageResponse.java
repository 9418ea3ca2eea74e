/*
 * Reads the timestamp attribute from the first child of a response element, so getTimestamp only
 * returns a value after handle has run.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import java.util.List;

import org.dom4j.Element;

import timber.log.Timber;

/**
 * <p/>
 * Message response 节
 */
public class MessageResponse extends LTResponsePacket {
    //@response时间戳
    public String timestamp;

    public MessageResponse(Element root)
    {
        super(root);
    }


    @Override
    public void handle()
    {
        List<?> listElm = element.elements();
        // Only the first child is read; any further children are ignored.
        Element eModule = listElm.isEmpty() ? null : (Element) listElm.get(0);
        if (eModule == null)
        {
            Timber.tag("MessageResponse").d("message 节点不存在");
            // Returning here leaves timestamp unchanged, which is null if it was never set.
            return;
        }

        timestamp =  eModule.attributeValue("timestamp");

    }

    public String getTimestamp() {
        return timestamp;
    }
}
