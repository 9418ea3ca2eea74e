package cn.com.obmenix.pm.bean;

/**
 * A gray (staged) release offered to this user: its version and whether the user is in it ("true").
 */
public class GrayRelease {

    private String version;
    private String grayFlag;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGrayFlag() {
        return grayFlag;
    }

    public void setGrayFlag(String grayFlag) {
        this.grayFlag = grayFlag;
    }

}
