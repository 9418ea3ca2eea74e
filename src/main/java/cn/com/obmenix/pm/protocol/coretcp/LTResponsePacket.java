/*
 * Base for inbound responses that wrap the received message element. parse() records seq and reads
 * the error attributes of the first child. It then calls the subclass's handle() unless the
 * response failed and is retryable.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import android.text.TextUtils;

import org.dom4j.Element;

import java.util.List;

public abstract class LTResponsePacket extends LTSocketPacket {
    public Element element;

    public String errorCode, errorMessage;
    public boolean failed;

    public LTResponsePacket(Element element) {
        this.element = element;
    }

    public abstract void handle();

    public void parse() {
        String seq = element.attributeValue("seq");

        setSeq(seq);

        List<Element> elementList = element.elements();
        // An empty list is treated the same as a null first entry.
        Element itemElement = elementList.isEmpty() ? null : elementList.get(0);
        if (null == itemElement) {
            return;
        }

        errorCode = itemElement.attributeValue("errcode");
        errorMessage = itemElement.attributeValue("errmsg");

        // Any non-empty errcode marks the response as failed. An absent or empty errcode leaves
        // failed as it was.
        if (!TextUtils.isEmpty(errorCode)) {
            failed = true;
        }

        // isRetryable() is true by default, so a failed response skips handle(). For example,
        // errcode="500" sets failed and returns here. A subclass must return false from
        // isRetryable to process its failures in handle().
        if (failed && isRetryable()) {
            return;
        }

        handle();
    }

    //<editor-fold desc="getter & setter">
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isRetryable() {
        return true;
    }
    //</editor-fold>

    @Override
    public byte[] encode() {
        // do nothing;
        return new byte[0];
    }
}
