/*
 * Holds one access point's settings as plain strings and can be serialized whole. The fields are
 * protected and have no getters here, so subclasses and classes in this package read them
 * directly. Only name, apn, user, password and port can be set through this class.
 */
package cn.com.obmenix.util.apn;

import java.io.Serializable;

/**
 * One access point (APN) with the columns of the telephony carriers table, as text.
 */
public class ApnNode implements Serializable {
    protected String name;
    protected String apn;
    protected String proxy;
    /**
     * Kept as text, so no numeric range check happens when it is set.
     */
    protected String port;
    protected String user;
    protected String server;
    protected String password;
    protected String mmsc;
    protected String mmsproxy;
    protected String mmsport;
    protected String mcc;
    protected String mnc;
    protected String numeric;
    protected String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
