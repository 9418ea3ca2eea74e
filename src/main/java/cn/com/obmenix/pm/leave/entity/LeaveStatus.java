/*
 * Lists the overall states of a leave request. Each constant keeps its JSON wire name, which
 * getType exposes and toString returns instead of the constant name.
 */
package cn.com.obmenix.pm.leave.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 审批状态
 */

public enum LeaveStatus {

    @SerializedName("waiting") WAITING("waiting"),
    @SerializedName("approved") APPROVED("approved"),
    @SerializedName("rejected") REJECTED("rejected"),
    @SerializedName("discard") DISCARD("discard");


    private String type;

    LeaveStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
