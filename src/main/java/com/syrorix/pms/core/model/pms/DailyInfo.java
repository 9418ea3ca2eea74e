/*
 * Serializable daily work report. It links a project and a module with their names, records who
 * created and modified it, the work date, the time spent, the approval state and a remark. Getters
 * and setters pass values through unchanged, with no trimming and no null fallback, so any unset
 * field reads as null.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 日报信息
 */

public class DailyInfo implements Serializable {
    private static final long serialVersionUID = 625482984406990990L;
    private String id;
    private String projectId;
    private String moduleId;
    private String moduleName;
    private String projectName;
    private String createBy;//创建用户id
    private String createByName;
    private String modifyBy;//修改用户id
    /**
     * The work date is kept as a String as given, with no parsing or format check here.
     */
    private String workDay;//工作日期
    /**
     * BigDecimal keeps fractional time exact. For example, 0.1 plus 0.2 adds to exactly 0.3, where
     * double would not. The field has no default, so getCost() returns null until it is set.
     */
    private BigDecimal cost;//花费时间
    /**
     * Free-form approval state. No allowed values are checked here.
     */
    private String processState;//审批状态
    private String remark;//备注说明

    public BigDecimal getCost() {
        return cost;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateByName() {
        return createByName;
    }

    public String getId() {
        return id;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getProcessState() {
        return processState;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getRemark() {
        return remark;
    }

    public String getWorkDay() {
        return workDay;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setProcessState(String processState) {
        this.processState = processState;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWorkDay(String workDay) {
        this.workDay = workDay;
    }
}
