/*
 * Holds one contact record as a serializable bean whose string properties never read back as null,
 * and whose setters return the same instance so calls can be chained. Each string getter turns a
 * stored null into an empty string, but the two Date getters return the stored value as is, so
 * callers must still null-check those. No equals or hashCode is declared, so two instances with
 * the same id are equal only when they are the same object.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.Date;

public class ContactsInfo implements Serializable {

    /**
     * The fixed value keeps previously serialized instances readable after fields change, as long
     * as this number is not edited.
     */
    private static final long serialVersionUID = -9119288260876836603L;
    private String cooperatorId;
    private String cooperatorName;
    private String createBy;
    private Date createTime;
    private String customerId;
    private String id;
    private String modifyBy;
    private Date modifyTime;
    private String name;
    private String organization;
    private String phoneNumber;
    private String position;
    private String region;

    public String getCooperatorId() {
        // A never-set value yields "" rather than null, so callers can call string methods on it
        // directly but cannot tell an unset value from one explicitly set to "".
        return cooperatorId == null
                ? ""
                : cooperatorId;
    }

    public String getCooperatorName() {
        return cooperatorName == null
                ? ""
                : cooperatorName;
    }

    public String getCreateBy() {
        return createBy == null
                ? ""
                : createBy;
    }

    public Date getCreateTime() {
        // Unlike the string getters, no default is substituted, so this returns null until
        // setCreateTime is called.
        return createTime;
    }

    public String getCustomerId() {
        return customerId == null
                ? ""
                : customerId;
    }

    public String getId() {
        // A record with no id reports "", and so does one whose id was set to null.
        return id == null
                ? ""
                : id;
    }

    public String getModifyBy() {
        return modifyBy == null
                ? ""
                : modifyBy;
    }

    public Date getModifyTime() {
        // Also null until setModifyTime is called.
        return modifyTime;
    }

    public String getName() {
        return name == null
                ? ""
                : name;
    }

    public String getOrganization() {
        return organization == null
                ? ""
                : organization;
    }

    public String getPhoneNumber() {
        return phoneNumber == null
                ? ""
                : phoneNumber;
    }

    public String getPosition() {
        return position == null
                ? ""
                : position;
    }

    public String getRegion() {
        return region == null
                ? ""
                : region;
    }

    /**
     * Returning this lets a caller write new ContactsInfo().setId(a).setName(b) in one expression;
     * null is accepted and stored as is.
     */
    public ContactsInfo setCooperatorId(String cooperatorId) {
        this.cooperatorId = cooperatorId;
        return this;
    }

    public ContactsInfo setCooperatorName(String cooperatorName) {
        this.cooperatorName = cooperatorName;
        return this;
    }

    public ContactsInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public ContactsInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public ContactsInfo setCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public ContactsInfo setId(String id) {
        this.id = id;
        return this;
    }

    public ContactsInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public ContactsInfo setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public ContactsInfo setName(String name) {
        this.name = name;
        return this;
    }

    public ContactsInfo setOrganization(String organization) {
        this.organization = organization;
        return this;
    }

    public ContactsInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public ContactsInfo setPosition(String position) {
        this.position = position;
        return this;
    }

    public ContactsInfo setRegion(String region) {
        this.region = region;
        return this;
    }
}
