/*
 * Plain data holder for a session notification. RTCSessionNotifyNotification.parse fills it
 * through the setters, and callers read it through the getters. Each field stays null until it is
 * set.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCSessionNotify {
    public String id;
    public String from;
    public String to;
    /**
     * When the holder is filled by RTCSessionNotifyNotification.parse, this field comes from the
     * element's fullto attribute.
     */
    public String responseUid;
    public String action;

    public String getId() {
        return id;
    }

    public String getResponseUid() {
        return responseUid;
    }

    public String getTo() {
        return to;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResponseUid(String responseUid) {
        this.responseUid = responseUid;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // The output is labelled SessionNotify without the RTC prefix, and an unset field prints
        // as 'null' inside quotes.
        return "SessionNotify{" +
                "id='" + id + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", responseUid='" + responseUid + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
