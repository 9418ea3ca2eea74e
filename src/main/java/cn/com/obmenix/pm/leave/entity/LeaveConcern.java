/*
 * Carries the chosen approvers and copy recipients as two strings, each kept in whatever form the
 * caller supplies, with no parsing or checks here.
 */
package cn.com.obmenix.pm.leave.entity;

/**
 * 选择审批人、抄送人的返回数据
 */

public class LeaveConcern {
    private String approveListStr;
    private String ccListStr;

    public String getApproveListStr() {
        return approveListStr;
    }

    public String getCcListStr() {
        return ccListStr;
    }

    public void setApproveListStr(String approveListStr) {
        this.approveListStr = approveListStr;
    }

    public void setCcListStr(String ccListStr) {
        this.ccListStr = ccListStr;
    }
}
