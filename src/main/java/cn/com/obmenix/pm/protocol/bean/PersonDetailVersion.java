package cn.com.obmenix.pm.protocol.bean;

/**
 * Version of a person's detail on the server; a changed version makes the client fetch the detail again.
 */
public class PersonDetailVersion {

    private String userId;
    private int version;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
