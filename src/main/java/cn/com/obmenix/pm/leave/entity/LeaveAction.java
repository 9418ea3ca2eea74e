/*
 * Lists the decisions a single approver can hold on a leave request; each constant keeps its wire
 * name, and toString returns that name instead of the constant name.
 */
package cn.com.obmenix.pm.leave.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 请假操作
 */

public enum LeaveAction {
    @SerializedName("waiting") WAITING("waiting"),
    @SerializedName("approved") APPROVED("approved"),
    @SerializedName("rejected") REJECTED("rejected"),
    @SerializedName("transfered") TRANSFERED("transfered");

    private String action;

    LeaveAction(String action) {
        this.action = action;
    }

    public String getAction() { return this.action; }

    @Override
    public String toString() {
        return action;
    }
}
