/*
 * Holds an int configVersion and a String pmVersion behind plain accessors, with no validation or
 * comparison logic of its own.
 */
package cn.com.obmenix.pm.protocol.bean;

public class GlobalConfVer {
    private int configVersion;
    private String pmVersion;

    public int getConfigVersion() {
        return configVersion;
    }

    public String getPmVersion() {
        return pmVersion;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public void setPmVersion(String pmVersion) {
        this.pmVersion = pmVersion;
    }

}
