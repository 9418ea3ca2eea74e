/*
 * Holds one crash report's fields. The class has setters but no getters, so the values leave the
 * object only through serialization or reflection on the private fields.
 */
package com.syrorix.base.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One crash of the app as saved to a report file and posted to the crash service.
 */
public class CrashInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved report files readable after compatible changes to the
     * class; changing it makes older files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String packageName;
    private String versionName;
    private String versionCode;
    private String stackTrace;
    private String deviceModel;
    private String romVersion;
    private String imei;
    /**
     * The SDK level is kept as a BigDecimal, so callers wrap the int value.
     */
    private BigDecimal sdkInt;
    private Date crashTime;
    private String createBy;

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSdkInt(BigDecimal sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setCrashTime(Date crashTime) {
        this.crashTime = crashTime;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }
}
