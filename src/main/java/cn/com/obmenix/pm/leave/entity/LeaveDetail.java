/*
 * Describes one leave request in full: who asked, which type, the date range with half-day
 * markers, length, remarks, overall state, submission time, attachment, and the people involved.
 * approveList records each approver's own decision as a LeaveAction with opinion and time. state
 * holds the request's overall LeaveStatus, so the two use different enums and can disagree. ccList
 * only names copy recipients. The type arrives under the JSON keys type and typeName and is kept
 * as a numeric code plus a name, whereas LeaveCreate holds a Type value.
 */
package cn.com.obmenix.pm.leave.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 请假详情
 */

public class LeaveDetail {

    /**
     * Kept as an uninterpreted string; no code here gives meaning to its values.
     */
    private String approveType;
    private List<ApproveListBean> approveList;
    private List<CcListBean> ccList;
    private long id;                // 请假信息ID
    private double day;             // 请假天数
    private String endDate;         // 结束日期
    private LeaveNoon endNoon;
    /**
     * Gson reads and writes this under the JSON key type rather than the field name, so the field
     * can be renamed freely but the annotation value must match the payload.
     */
    @SerializedName("type")
    private int leaveTypeCode;
    /**
     * Likewise mapped to the key typeName; the code and the name are separate fields and nothing
     * here keeps them in step.
     */
    @SerializedName("typeName")
    private String leaveTypeName;
    private String remarks;
    private String startDate;
    private LeaveNoon startNoon;
    /**
     * Overall request state. Under Gson a JSON value other than waiting, approved, rejected or
     * discard leaves it null, so callers switching on it need a null branch.
     */
    private LeaveStatus state;
    /**
     * A raw string like the dates, with no parsing here.
     */
    private String submitTime;
    private String userId;
    private String userName;
    // 附件URL
    private String attachUrl;
    // 附件名称
    private String attachName;
    // 附件大小
    private long attachSize;

    /**
     * Null when the payload had no approveList; callers iterating it should check first.
     */
    public List<ApproveListBean> getApproveList() {
        return approveList;
    }

    public String getApproveType() {
        return approveType;
    }

    public String getAttachName() {
        return attachName;
    }

    public long getAttachSize() {
        return attachSize;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public List<CcListBean> getCcList() {
        return ccList;
    }

    public double getDay() {
        return day;
    }

    public String getEndDate() {
        return endDate;
    }

    public LeaveNoon getEndNoon() {
        return endNoon;
    }

    public long getId() {
        return id;
    }

    public int getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public String getLeaveTypeName() {
        return leaveTypeName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStartDate() {
        return startDate;
    }

    public LeaveNoon getStartNoon() {
        return startNoon;
    }

    public LeaveStatus getState() {
        return state;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setApproveList(List<ApproveListBean> approveList) {
        this.approveList = approveList;
    }

    public void setApproveType(String approveType) {
        this.approveType = approveType;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public void setAttachSize(long attachSize) {
        this.attachSize = attachSize;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public void setCcList(List<CcListBean> ccList) {
        this.ccList = ccList;
    }

    public void setDay(double day) {
        this.day = day;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndNoon(LeaveNoon endNoon) {
        this.endNoon = endNoon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeaveTypeCode(int leaveTypeCode) {
        this.leaveTypeCode = leaveTypeCode;
    }

    public void setLeaveTypeName(String leaveTypeName) {
        this.leaveTypeName = leaveTypeName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartNoon(LeaveNoon startNoon) {
        this.startNoon = startNoon;
    }

    public void setState(LeaveStatus state) {
        this.state = state;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * One approver's entry; its state is a LeaveAction, so it can be TRANSFERED, a value
     * LeaveStatus has no constant for.
     */
    public static class ApproveListBean {
        private String opinion;
        private LeaveAction state;
        private String time;
        private String userId;
        private String userName;

        public String getOpinion() {
            return opinion;
        }

        public LeaveAction getState() {
            return state;
        }

        public String getTime() {
            return time;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setOpinion(String opinion) {
            this.opinion = opinion;
        }

        public void setState(LeaveAction state) {
            this.state = state;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * A copy recipient carries only an id and a display name, with no decision, opinion or time.
     */
    public static class CcListBean {
        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
