/*
 * Serializable bean for a partner, identified for equals and hashCode by its id alone. String
 * getters replace null with "", Date getters return null until set, and setters return this.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.Date;

public class PartnerInfo implements Serializable {

    private static final long serialVersionUID = 6331502310211678758L;
    private String createBy;
    private Date createTime;
    private String id;
    private String modifyBy;
    private Date modifyTime;
    private String name;
    private String phoneNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null and true for subclasses, so equals(null) returns false.
        if (!(o instanceof PartnerInfo)) {
            return false;
        }
        PartnerInfo data = (PartnerInfo) o;
        // Two partners with null ids both yield "" and so are equal; a null id also equals an id
        // set to "".
        return getId().equals(data.getId());
    }

    public String getCreateBy() {
        return createBy == null
                ? ""
                : createBy;
    }

    public Date getCreateTime() {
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

    public String getName() {
        return name == null
                ? ""
                : name;
    }

    public String getPhoneNumber() {
        return phoneNumber == null
                ? ""
                : phoneNumber;
    }

    @Override
    public int hashCode() {
        // Uses the same getId() as equals so equal partners hash alike; changing the id while the
        // object is in a hash-based collection leaves the entry under its old hash.
        return getId().hashCode();
    }

    public PartnerInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public PartnerInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    /**
     * Accepts null; because equality rests on the id, setting it changes which partners this one
     * equals.
     */
    public PartnerInfo setId(String id) {
        this.id = id;
        return this;
    }

    public PartnerInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public PartnerInfo setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public PartnerInfo setName(String name) {
        this.name = name;
        return this;
    }

    public PartnerInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
