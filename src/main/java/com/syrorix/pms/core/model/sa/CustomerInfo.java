/*
 * Serializable bean for a customer record with creation and modification audit fields, plus
 * organization and region strings. String getters replace null with "", the Date getters return
 * null until set, and setters return this so calls chain. Equality is object identity, because
 * equals and hashCode are not overridden.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.Date;

public class CustomerInfo implements Serializable {

    /**
     * A fixed value of 1L, so serialized compatibility depends on this number staying unchanged,
     * not on the field list.
     */
    private static final long serialVersionUID = 1L;
    private String createBy;
    private Date createTime;
    private String id;
    private String modifyBy;
    private Date modifyTime;
    private String organization;
    private String region;

    public String getCreateBy() {
        return createBy == null
                ? ""
                : createBy;
    }

    public Date getCreateTime() {
        // Returns null when never set; there is no empty default for Date.
        return createTime;
    }

    public String getId() {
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
        return modifyTime;
    }

    public String getOrganization() {
        return organization == null
                ? ""
                : organization;
    }

    public String getRegion() {
        return region == null
                ? ""
                : region;
    }

    public CustomerInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public CustomerInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public CustomerInfo setId(String id) {
        this.id = id;
        return this;
    }

    public CustomerInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public CustomerInfo setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public CustomerInfo setOrganization(String organization) {
        this.organization = organization;
        return this;
    }

    /**
     * Accepts null, after which getRegion reports "".
     */
    public CustomerInfo setRegion(String region) {
        this.region = region;
        return this;
    }
}
