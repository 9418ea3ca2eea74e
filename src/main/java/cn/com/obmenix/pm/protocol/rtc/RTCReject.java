/*
 * Holds a call-rejection message. It carries the routing ids passed to RTCBase, plus a reason and
 * a free-text description. The reason can also be set from a raw type string through
 * RTCReason.fromString.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCReject extends RTCBase {

    public RTCReason reason;

    public String description;

    public RTCReject(String id, String from, String to) {
        super(id, from, to);
    }

    public RTCReason getReason() {
        return reason;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReason(RTCReason reason) {
        this.reason = reason;
    }

    /**
     * 解析型节点类型
     */
    public void setReasonFromType(String type) {
        // The reason is stored exactly as RTCReason.fromString returns it.
        setReason(RTCReason.fromString(type));
    }
}
