/*
 * Serializable bean for a cooperator whose identity is its id: equals and hashCode both read
 * getId(), so instances compare and hash by id alone, with a null id treated as "". String getters
 * never return null, Date getters may, and each setter returns this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.Date;

public class CooperatorInfo implements Serializable {

    private static final long serialVersionUID = -7663040288321657711L;
    private String chairman;
    private String corporation;
    private String createBy;
    private Date createTime;
    private String id;
    private String manager;
    private String modifyBy;
    private Date modifyTime;
    private String name;
    private String tel;
    /**
     * Stays -1 until setType is called; the setter accepts any int without a range check.
     */
    private int type = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and is false for null, so equals(null) returns false
        // without a separate null check.
        if (!(o instanceof CooperatorInfo)) {
            return false;
        }

        CooperatorInfo data = (CooperatorInfo) o;
        // Compares through getId(), so two cooperators whose ids are null or "" are equal: ids
        // null and "" both become "", and "".equals("") is true.
        return getId().equals(data.getId());
    }

    public String getChairman() {
        return chairman == null
                ? ""
                : chairman;
    }

    public String getCorporation() {
        return corporation == null
                ? ""
                : corporation;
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

    public String getManager() {
        return manager == null
                ? ""
                : manager;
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

    public String getTel() {
        return tel == null
                ? ""
                : tel;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes the same getId() value that equals compares, so equal instances hash alike;
        // changing the id while the object is in a HashSet or is a HashMap key leaves it filed
        // under the old hash.
        return getId().hashCode();
    }

    public CooperatorInfo setChairman(String chairman) {
        this.chairman = chairman;
        return this;
    }

    public CooperatorInfo setCorporation(String corporation) {
        this.corporation = corporation;
        return this;
    }

    public CooperatorInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public CooperatorInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public CooperatorInfo setId(String id) {
        this.id = id;
        return this;
    }

    public CooperatorInfo setManager(String manager) {
        this.manager = manager;
        return this;
    }

    public CooperatorInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public CooperatorInfo setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public CooperatorInfo setName(String name) {
        this.name = name;
        return this;
    }

    public CooperatorInfo setTel(String tel) {
        this.tel = tel;
        return this;
    }

    public CooperatorInfo setType(int type) {
        this.type = type;
        return this;
    }
}
