/*
 * Collects the fields of a new leave application: its type, applicant, date range with a half-day
 * marker at each end, length in days, remarks, approvers, copy recipients and attachment. Each
 * field is set independently through its setter. Nothing checks that the dates, half-day markers
 * and day count agree with one another, so the caller must keep them consistent.
 */
package cn.com.obmenix.pm.leave.entity;

/**
 * 提交申请的请求参数
 */

public class LeaveCreate {
    private Type leaveType;
    private String userId;
    /**
     * Dates are held as plain strings, so their format is whatever the caller puts in; nothing
     * here parses or orders them.
     */
    private String startDate, endDate;
    private LeaveNoon startNoon, endNoon;
    /**
     * Kept as a double, so fractional lengths such as 1.5 days fit; it is not derived from the
     * dates or half-day markers.
     */
    private double day;
    private String remarks;
    // 审批人
    private String approveListStr;
    // 抄送人
    private String ccListStr;
    // 附件url
    private String attachUrl;
    // 附件名称
    private String attachName;
    // 附件大小
    private long attachSize;

    public String getApproveListStr() {
        return approveListStr;
    }

    public String getAttachName() {
        return attachName;
    }

    /**
     * Returns 0 when no attachment size was set; it is a long here, while the comment entity
     * stores attachSize as an int.
     */
    public long getAttachSize() {
        return attachSize;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public String getCcListStr() {
        return ccListStr;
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

    public Type getLeaveType() {
        return leaveType;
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

    public String getUserId() {
        return userId;
    }

    public void setApproveListStr(String approveListStr) {
        this.approveListStr = approveListStr;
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

    public void setCcListStr(String ccListStr) {
        this.ccListStr = ccListStr;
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

    /**
     * Stores the type as given, including null, with no check against the other fields.
     */
    public void setLeaveType(Type leaveType) {
        this.leaveType = leaveType;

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

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
