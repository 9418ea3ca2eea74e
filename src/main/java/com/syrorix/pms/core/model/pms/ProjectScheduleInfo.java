/*
 * Serializable record of one progress entry for a project: an id, the project id, the creator, the
 * creation time and a rate. The String setters trim their input, and the Date and rate setters
 * store values unchanged.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 进度记录信息
 */

public class ProjectScheduleInfo implements Serializable {
    private static final long serialVersionUID = 9114122024024204921L;

    private String id;

    private String projectId;

    private String createBy;

    private Date createTime;

    /**
     * Has no default, unlike the rate in ProjectInfo, so getRate() returns null until it is set.
     */
    private BigDecimal rate;

    public String getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public BigDecimal getRate() {
        return rate;
    }

    /**
     * Trims surrounding spaces, and null stays null. For example, " u1 " is stored as "u1". setId
     * and setProjectId behave the same way.
     */
    public void setCreateBy(String createBy) {
        this.createBy = createBy == null ? null : createBy.trim();
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId == null ? null : projectId.trim();
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
