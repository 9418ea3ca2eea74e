package cn.com.obmenix.pm.protocol.bean;

/**
 * One global config value (api .../config/global): key and value.
 */
public class GlobalConfEntity {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
