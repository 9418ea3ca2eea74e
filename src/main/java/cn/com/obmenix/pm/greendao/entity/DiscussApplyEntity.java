/*
 * A plain mutable holder of seven values: a string id, a numeric discussion id, a user id and
 * name, a reason text, an int action and a long time. It carries no greenDAO annotations and
 * performs no validation.
 */
package cn.com.obmenix.pm.greendao.entity;

public class DiscussApplyEntity {

    private String id;
    private long discussId;
    private String userId;
    private String userName;
    private String reason;
    private int action;
    private long time;

    /**
     * Copies every argument as given, with no checks, so null strings are accepted.
     */
    public DiscussApplyEntity(String id, long discussId, String userId, String userName, String reason, int action, long time) {
        this.id = id;
        this.discussId = discussId;
        this.userId = userId;
        this.userName = userName;
        this.reason = reason;
        this.action = action;
        this.time = time;
    }

    /**
     * Leaves the string fields null and the numeric fields 0 until the setters run.
     */
    public DiscussApplyEntity() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDiscussId() {
        return this.discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
