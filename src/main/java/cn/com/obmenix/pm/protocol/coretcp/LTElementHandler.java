/*
 * Base for dom4j element handlers that report parsed protocol events to a single replaceable
 * delegate.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import org.dom4j.Element;
import org.dom4j.ElementHandler;

public abstract class LTElementHandler implements ElementHandler {
    public LTElementDelegate mDelegate;

    public LTElementDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(LTElementDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Callbacks through which a handler passes parsed elements and heartbeats to its owner.
     */
    public interface LTElementDelegate {
        void onPathBegin();

        void onNotification(Element element);

        void onResponse(Element element);

        void onHeartbeat(LTHBType type);
    }
}
