/*
 * Parses a history reply. handle() takes the first child of the response element and requires it
 * to be a msg element with a non-empty from. Each nested message element is run through
 * MessageNotification.In, and every one that parses is appended to messages in document order.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;

import timber.log.Timber;

public class MsgHistoryResponse extends LTResponsePacket {
    public List<Message> messages = new LinkedList<Message>();
    public Contact.Type chatType = null;

    public MsgHistoryResponse(Element dom) {
        super(dom);
    }

    @Override
    public void handle() {
        // 获取到的消息
        Element msgEle = element.elements().get(0);
        if (msgEle == null) {
            Timber.tag("MsgHistoryResponse").d("MsgHistoryResponse.Parse(): msg 节点不存在");
            return;
        } else if (!"msg".equals(msgEle.getName())) {
            Timber.tag("MsgHistoryResponse").d("MsgHistoryResponse.Parse():  msg 节点名错误");
            return;
        }

        String from = msgEle.attributeValue("from");
        if (TextUtils.isEmpty(from)) {
            Timber.tag("MsgHistoryResponse").d("MsgHistoryResponse.Parse(): from 属性不全");
            return;
        }
        Iterator<Element> iter = msgEle.elementIterator("message");
        while (iter.hasNext()) {
            Element ele = iter.next();
            MessageNotification.In in = new MessageNotification.In();
            if (in.parse(ele) && in.getMessage() != null) {
                Message msg = in.getMessage();
                // chatType is overwritten for each message, so it ends as the type of the last
                // parsed one and stays null when none parse. from is used only for logging.
                chatType = msg.type;
                Timber.tag("MsgHistoryResponse").d("from _ type :" + from + "_" + chatType);
                messages.add(msg);
            }
        }
    }
}
