package cn.com.obmenix.pm.bean;

import java.io.Serializable;

/**
 * A transient tip between two users (e.g. "typing"), carried by TipMsgNotification: who sends it,
 * to whom, its type and action.
 */
public class TipMessage implements Serializable {

    private String from;
    private String to;
    private String type;
    private String action;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
