/*
 * Plain data holder for a fromUid, a toUid, an int id and a ts string. Each field is read and
 * written only through its own getter and setter, and no value is checked or derived.
 */
package cn.com.obmenix.pm.protocol.bean;

public class FireMsgReadEntity {
    private String fromUid;
    private int id;
    private String toUid;
    private String ts;

    public String getFromUid() {
        return fromUid;
    }

    public int getId() {
        return id;
    }

    public String getToUid() {
        return toUid;
    }

    public String getTs() {
        return ts;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
