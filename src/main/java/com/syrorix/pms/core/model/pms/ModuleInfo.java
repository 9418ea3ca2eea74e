/*
 * Holds one module's fields behind getters, with setters for id, project, name and the creator and
 * modifier ids and names. createTime, modifyTime and totalCost have getters only, so they keep
 * whatever value the instance was built or deserialized with.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 模块信息: a module of a project, sent as the body of POST/PUT api/modules. totalCost is the
 * sum of the dailies booked on it.
 */
public class ModuleInfo implements Serializable {

    /**
     * Stays null until set, e.g. for a module not yet stored on the server.
     */
    private String id;
    private String projectId;
    private String name;
    private String createBy;
    private String createByName;
    private Date createTime;
    private String modifyBy;
    private String modifyByName;
    private Date modifyTime;
    /**
     * Starts at zero, so a module made on the client reports 0 instead of null.
     */
    private BigDecimal totalCost = new BigDecimal(0);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateByName() {
        return createByName;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public String getModifyByName() {
        return modifyByName;
    }

    public void setModifyByName(String modifyByName) {
        this.modifyByName = modifyByName;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }
}
