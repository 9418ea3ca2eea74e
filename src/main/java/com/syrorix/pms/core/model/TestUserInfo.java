/*
 * Serializable user record with id, name, department, phone number and a list of permission tags.
 * Setters chain by returning this. Every String getter returns "" for null, but the permission
 * list is returned as stored. toString prints only the identity and department fields.
 */
package com.syrorix.pms.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TestUserInfo implements Serializable {
    private static final long serialVersionUID = 6319814106642689028L;
    private String id;
    private String name;
    private String deptId;
    private String deptName;
    private String phoneNumber;
    /**
     * 权限tag集合
     */
    private ArrayList<String> permissions;

    public String getDeptId() {
        return deptId == null ? "" : deptId;
    }

    public String getDeptName() {
        return deptName == null ? "" : deptName;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Unlike the String getters, this has no fallback, so it returns null until setPermissions is
     * called. Callers must check for null before iterating.
     */
    public ArrayList<String> getPermissions() {
        return this.permissions;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public TestUserInfo setDeptId(String deptId) {
        this.deptId = deptId;
        return this;
    }

    public TestUserInfo setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public TestUserInfo setId(String id) {
        this.id = id;
        return this;
    }

    public TestUserInfo setName(String name) {
        this.name = name;
        return this;
    }

    public TestUserInfo setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    public TestUserInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset field shows as null rather than "". The phone number
        // and permissions are left out.
        return "TestUserInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", deptId='" + deptId + '\'' +
                ", deptName='" + deptName + '\'' +
                '}';
    }
}
