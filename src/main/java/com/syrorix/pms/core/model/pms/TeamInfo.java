/*
 * Serializable data holder for one team or department summary, with counts and costs kept as raw
 * strings. Only two getters alter values on the way out: getAvgCost parses and rounds the stored
 * average cost, and getTitleStr turns null into "". Setters store their arguments unchanged.
 */
package com.syrorix.pms.core.model.pms;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 团队信息
 */

public class TeamInfo implements Serializable {
    /**
     * Fixed serial version. Changing it breaks deserialization of previously saved TeamInfo
     * instances.
     */
    private static final long serialVersionUID = -8201072929262359474L;
    /**
     * The count and cost fields are plain strings and are never checked for being numeric when
     * set. Only avgCost is ever parsed, and that happens in its getter.
     */
    private String projectCount;

    private String departName;

    private String departId;

    private String titleStr;

    private String userCount;

    private String totalCost;

    private String avgCost;

    private String leaderId;

    private String leaderName;

    public String getAvgCost() {
        // Treats null or "" as "0", rounds half up to two decimals, then goes through double. For
        // example, "3.456" gives "3.46", "2.5" gives "2.5" rather than "2.50", and null gives
        // "0.0". A non-numeric or blank-but-non-empty value such as " " throws
        // NumberFormatException.
        return String.valueOf(new BigDecimal(TextUtils.isEmpty(avgCost)?"0":avgCost).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public String getDepartId() {
        return departId;
    }

    public String getDepartName() {
        return departName;
    }

    public String getLeaderId() {
        return leaderId;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public String getProjectCount() {
        return projectCount;
    }

    public String getTitleStr() {
        // Returns "" for a null title so it can be shown without a null check. An empty title is
        // returned as is.
        return titleStr == null ? "" : titleStr;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setAvgCost(String avgCost) {
        this.avgCost = avgCost;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public void setProjectCount(String projectCount) {
        this.projectCount = projectCount;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }
}
