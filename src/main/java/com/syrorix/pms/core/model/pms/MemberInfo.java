/*
 * Serializable project membership. It links a user to a project under a role given by id, code and
 * name, and carries audit fields and a running total cost. Some setters trim their input and
 * others store it unchanged. Most getters return null for unset fields.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class MemberInfo implements Serializable {
    private static final long serialVersionUID = -4724592101698674981L;

    private String id;

    private String userId;

    private String projectId;

    private String roleId;

    private String roleCode;

    private String createBy;

    private String modifyBy;

    private Date createTime;

    private String roleName;
    private String userName;
    /**
     * Starts at zero, so getTotalCost() is non-null unless setTotalCost(null) is called.
     */
    private BigDecimal totalCost = new BigDecimal(0);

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

    public String getProjectId() {
        return projectId;
    }

    /**
     * Returns "" for null, so callers can call equals on the result, for example against a
     * ProjectRole constant, without a null check.
     */
    public String getRoleCode() {
        return roleCode == null ? "" : roleCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Only setId, setUserId and setUserName trim. Passing " u1 " stores "u1", while null stays
     * null. The role, project and audit setters keep whitespace.
     */
    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? null : userId.trim();
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? null : userName.trim();
    }
}
