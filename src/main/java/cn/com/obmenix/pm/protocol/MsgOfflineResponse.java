/*
 * Parses an offline-message summary. handle() requires the first child to be a msg element with a
 * ts attribute, then stores ts, ts2 and tsnow. Each item child becomes a MsgOfflineItem holding a
 * conversation type, its from and its message count.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import timber.log.Timber;

public class MsgOfflineResponse extends LTResponsePacket {
    public static class MsgOfflineItem {
        public Contact.Type type;

        public String from;

        public int count = 0;

        /**
         * pending is never set by this parser and keeps its default of false.
         */
        public boolean pending = false;
    }

    public String timestamp;

    public String timestampNow;

    public String timestamp2;

    public List<MsgOfflineItem> items = new ArrayList<MsgOfflineItem>();

    public MsgOfflineResponse(Element dom) {
        super(dom);
    }

    @Override
    public void handle() {
        // 获取到的消息
        Element msgEle = element.elements().get(0);
        if (msgEle == null) {
            Timber.tag("MsgOfflineResponse").d("msg 节点不存在");
            return;
        } else if (!"msg".equals(msgEle.getName())) {
            Timber.tag("MsgOfflineResponse").d("msg 节点名错误");
            return;
        }
        // Without ts, handle() returns before reading ts2, tsnow or any items, leaving items
        // empty.
        timestamp = msgEle.attributeValue("ts");
        if (timestamp == null) {
            Timber.tag("MsgOfflineResponse").d("ts 属性不全");
            return;
        }
        timestamp2 = msgEle.attributeValue("ts2");

        timestampNow = msgEle.attributeValue("tsnow");

        Iterator<Element> iter = msgEle.elementIterator("item");
        while (iter.hasNext()) {
            Element ele = iter.next();

            MsgOfflineItem item = new MsgOfflineItem();
            item.type = Contact.Type.fromText(ele.attributeValue("ftype"));
            item.from = ele.attributeValue("from");
            // A missing or non-numeric count throws NumberFormatException out of handle(), and
            // items already added stay in the list.
            item.count = Integer.parseInt(ele.attributeValue("count"));
            items.add(item);
        }
    }
}
