/*
 * Acts as a dom4j streaming handler that reacts when an element closes. It tells the delegate that
 * a path is being processed on every close, but it routes only elements directly under the root. A
 * /session/message is passed on as a response or a notification according to its type attribute.
 * /session/hbres and /session/hb become up and down heartbeats. Deeper elements are left attached,
 * so their top-level parent is still complete when it closes.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import org.dom4j.Element;
import org.dom4j.ElementPath;

import timber.log.Timber;

public class LTDefaultElementHandler extends LTElementHandler {
    /**
     * Full path of a top-level message element. It is compared exactly against
     * ElementPath.getPath().
     */
    public final String sessionMessagePath = "/session/message";

    @Override
    public void onStart(ElementPath elementPath) {
        // do nothing
    }

    @Override
    public void onEnd(ElementPath elementPath) {
        if (getDelegate() != null) {
            getDelegate().onPathBegin();
        }

        String path = elementPath.getPath();

        // Size 2 means root plus one child, for example /session/message. Deeper paths return here
        // before the detach at the end, so the parent still holds them when it is copied.
        if (elementPath.size() != 2) {
            return;
        } else {
            Timber.tag("LTDefaultElementHandler").i("ElementPath：%s",path);

            if (path.equals(sessionMessagePath)) {
                // A copy is taken because the detach below removes the live element from the tree.
                // The delegate keeps an independent subtree.
                Element elm = elementPath.getCurrent().createCopy();
                if (getDelegate() != null) {
                    String type = elm.attributeValue("type");
                    if (type == null) {
                        return;
                    }

                    if (type.equals("response")) {
                        // A response without a seq attribute is dropped and never reaches the
                        // delegate.
                        String seq = elm.attributeValue("seq");                    if (seq == null) {
                        return;
                    }

                        if (getDelegate() != null) {
                            getDelegate().onResponse(elm);
                        }
                    } else if (type.equals("notification")) {
                        if (getDelegate() != null) {
                            getDelegate().onNotification(elm);
                        }
                    }

                }

            } else if (path.equals("/session/hbres")) {
                if (getDelegate() != null) {
                    getDelegate().onHeartbeat(LTHBType.TYPE_UP);
                }
            } else if (path.equals("/session/hb")) {
                if (getDelegate() != null) {
                    getDelegate().onHeartbeat(LTHBType.TYPE_DOWN);
                }
            } else {
                Timber.tag("LTDefaultElementHandler").i("onElementPath() 不是 message 也不是 heartbeat");
            }

        }

        // Detaching a processed top-level element keeps the streamed document from growing with
        // every message.
        elementPath.getCurrent().detach();
    }
}
