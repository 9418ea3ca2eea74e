/*
 * Plain mutable holder of four device fields, with a getter and setter for each. There is no
 * validation and no defaults beyond Java's own, so an unset id reads 0 and unset strings read
 * null.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * A device the account has logged in from (device management).
 */
public class DeviceInfo {

    /**
     * Stays 0 until setId is called, so a real id of 0 cannot be told apart from an unset one.
     */
    private int id;
    private String deviceName;
    private String deviceModel;
    private String deviceType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

}
