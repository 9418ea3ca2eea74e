/*
 * Serializable, cloneable project record with identity, status, people, area, team, sales, role
 * and cost fields. equals and hashCode are based on the same 18 identity and text fields in the
 * same order, so equal objects hash alike. roles, totalCost and rate take no part in either. clone
 * makes a shallow copy. Several setters trim their input, and that changes what equals compares.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = -6387549018875365809L;

    private String id;

    private String code;

    private String status;

    private String name;

    private String createBy;

    private String modifyBy;

    private String pmId;
    private String pmName;

    private String saProjectId;

    private Date createTime;

    private String remark;
    private String area;
    private String areaId;
    private String salerId;
    private String salerName;
    private String section;
    /**
     * The stored list may be null; getRoles covers that case with an empty list.
     */
    private List<String> roles;//角色
    private String teamId;
    private String teamName;
    /**
     * totalCost and rate both start at zero, so their getters return non-null values until they
     * are set to null.
     */
    private BigDecimal totalCost = new BigDecimal(0);
    private BigDecimal rate = new BigDecimal(0);

    /**
     * Every field comparison is null-safe: two nulls match, and one null against a value does not.
     * Because the check uses instanceof, a subclass instance can be equal to a ProjectInfo. Two
     * projects that differ only in rate, totalCost or roles are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectInfo)) return false;

        ProjectInfo info = (ProjectInfo) o;

        if (getId() != null ? !getId().equals(info.getId()) : info.getId() != null) return false;
        if (getArea() != null ? !getArea().equals(info.getArea()) : info.getArea() != null) return false;
        if (getAreaId() != null ? !getAreaId().equals(info.getAreaId()) : info.getAreaId() != null) return false;
        if (getSalerName() != null ? !getSalerName().equals(info.getSalerName()) : info.getSalerName() != null)
            return false;
        if (getSalerId() != null ? !getSalerId().equals(info.getSalerId()) : info.getSalerId() != null) return false;
        if (getSection() != null ? !getSection().equals(info.getSection()) : info.getSection() != null) return false;
        if (getName() != null ? !getName().equals(info.getName()) : info.getName() != null) return false;
        if (getCode() != null ? !getCode().equals(info.getCode()) : info.getCode() != null) return false;
        if (getStatus() != null ? !getStatus().equals(info.getStatus()) : info.getStatus() != null) return false;
        if (getPmId() != null ? !getPmId().equals(info.getPmId()) : info.getPmId() != null) return false;
        if (getPmName() != null ? !getPmName().equals(info.getPmName()) : info.getPmName() != null) return false;
        if (getSaProjectId() != null ? !getSaProjectId().equals(info.getSaProjectId()) : info.getSaProjectId() != null)
            return false;
        if (getCreateBy() != null ? !getCreateBy().equals(info.getCreateBy()) : info.getCreateBy() != null)
            return false;
        if (getModifyBy() != null ? !getModifyBy().equals(info.getModifyBy()) : info.getModifyBy() != null)
            return false;
        if (getCreateTime() != null ? !getCreateTime().equals(info.getCreateTime()) : info.getCreateTime() != null)
            return false;
        if (getRemark() != null ? !getRemark().equals(info.getRemark()) : info.getRemark() != null) return false;
        if (getTeamId() != null ? !getTeamId().equals(info.getTeamId()) : info.getTeamId() != null) return false;
        // The last field returns its result directly. All 17 earlier fields must already have
        // matched to get here.
        return getTeamName() != null ? getTeamName().equals(info.getTeamName()) : info.getTeamName() == null;

    }

    /**
     * Must cover exactly the fields that equals compares. Adding a field to one and not the other
     * breaks lookups in hash-based collections.
     */
    @Override
    public int hashCode() {
        // Each step computes 31 * result + fieldHash, and a null field adds 0. For example, with
        // only id set to "a" (hash 97), the result is 97 multiplied by 31 seventeen times. int
        // overflow simply wraps, which is fine for a hash.
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getArea() != null ? getArea().hashCode() : 0);
        result = 31 * result + (getAreaId() != null ? getAreaId().hashCode() : 0);
        result = 31 * result + (getSalerName() != null ? getSalerName().hashCode() : 0);
        result = 31 * result + (getSalerId() != null ? getSalerId().hashCode() : 0);
        result = 31 * result + (getSection() != null ? getSection().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (getPmId() != null ? getPmId().hashCode() : 0);
        result = 31 * result + (getPmName() != null ? getPmName().hashCode() : 0);
        result = 31 * result + (getSaProjectId() != null ? getSaProjectId().hashCode() : 0);
        result = 31 * result + (getCreateBy() != null ? getCreateBy().hashCode() : 0);
        result = 31 * result + (getModifyBy() != null ? getModifyBy().hashCode() : 0);
        result = 31 * result + (getCreateTime() != null ? getCreateTime().hashCode() : 0);
        result = 31 * result + (getRemark() != null ? getRemark().hashCode() : 0);
        result = 31 * result + (getTeamId() != null ? getTeamId().hashCode() : 0);
        result = 31 * result + (getTeamName() != null ? getTeamName().hashCode() : 0);
        return result;
    }

    /**
     * Object.clone copies the fields shallowly. The clone shares the roles list, the createTime
     * Date and the BigDecimal references with the original, so changing that list or Date through
     * one object is visible through the other.
     */
    @Override
    public ProjectInfo clone() {
        ProjectInfo stu = null;
        try {
            // Since this class implements Cloneable, Object.clone does not throw here. If it did,
            // the method would return null.
            stu = (ProjectInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    public String getArea() {
        return area;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getCode() {
        return code;
    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public String getName() {
        return name;
    }

    public String getPmId() {
        return pmId;
    }

    public String getPmName() {
        return pmName;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * When roles is null, this returns a new empty list that is not stored. Items added to it
     * never reach the object, so call setRoles first.
     */
    public List<String> getRoles() {
        return roles == null ? new ArrayList<>() : roles;
    }

    public String getSaProjectId() {
        return saProjectId;
    }

    public String getSalerId() {
        return salerId;
    }

    public String getSalerName() {
        return salerName;
    }

    public String getSection() {
        return section;
    }

    public String getStatus() {
        return status;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * code, createBy, id, name, remark, saProjectId and status are trimmed, and null stays null.
     * For example, setName(" Alpha ") stores "Alpha", which then equals a project named "Alpha".
     */
    public void setCode(String code) {
        this.code = code == null ? null : code.trim();
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy == null ? null : createBy.trim();
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public void setPmName(String pmName) {
        this.pmName = pmName;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSaProjectId(String saProjectId) {
        this.saProjectId = saProjectId == null ? null : saProjectId.trim();
    }

    public void setSalerId(String salerId) {
        this.salerId = salerId;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setStatus(String status) {
        this.status = status == null ? null : status.trim();
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }
}
