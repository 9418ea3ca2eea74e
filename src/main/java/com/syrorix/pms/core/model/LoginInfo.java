/*
 * Holds login credentials and the login type, filled through chained setters that each return
 * this. Every getter turns null into "", so reading an unset field never gives null. The fixed
 * serialVersionUID keeps serialized instances readable while the fields stay compatible.
 */
package com.syrorix.pms.core.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private static final long serialVersionUID = -465596251211457169L;
    private String phoneNumber, password, userName, openId, authCode;
    /**
     * Defaults to "account". Calling setType(null) clears it, and getType() then returns "" rather
     * than the default.
     */
    private String type = "account";//登陆类型，默认 account=帐号

    public String getAuthCode() {
        return this.authCode == null ? "" : authCode;
    }

    public String getOpenId() {
        return this.openId == null ? "" : openId;
    }

    public String getPassword() {
        return this.password == null ? "" : password;
    }

    public String getPhoneNumber() {
        return this.phoneNumber == null ? "" : phoneNumber;
    }

    public String getType() {
        return this.type == null ? "" : type;
    }

    public String getUserName() {
        return this.userName == null ? "" : userName;
    }

    public LoginInfo setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public LoginInfo setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public LoginInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public LoginInfo setType(String type) {
        this.type = type;
        return this;
    }

    public LoginInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
