/*
 * Holds one page of leave requests in summary form plus the paging data returned with it. The JSON
 * key datas is mapped onto items. Each LeaveItem carries the same summary fields as LeaveDetail,
 * without the approver list, copy recipients and attachment. hasMore tells a caller whether a next
 * page exists by comparing the current page with the page count. All classes are mutable holders
 * with no validation.
 */
package cn.com.obmenix.pm.leave.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveListEntity {

    /**
     * Gson reads and writes this list under the key datas; renaming the field keeps the mapping,
     * while changing the annotation breaks it.
     */
    @SerializedName("datas")
    private List<LeaveItem> items;
    private PaginationBean pagination;

    /**
     * False when pagination is missing; otherwise currentPage is compared with totalPage, so 1 of
     * 4 gives true and 4 of 4 gives false. items is not consulted, so an empty list on page 1 of 2
     * still reports more.
     */
    public boolean hasMore() {
        if (pagination == null)
            return false;

        return pagination.getCurrentPage() < pagination.getTotalPage();
    }

    /**
     * Null when the payload had no datas key.
     */
    public List<LeaveItem> getItems() {
        return items;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public void setItems(List<LeaveItem> items) {
        this.items = items;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }

    /**
     * A row of the list. Approvers, copy recipients and attachment data exist only on LeaveDetail
     * and are not held here.
     */
    public static class LeaveItem {

        private String approveType;
        private double day;
        private String endDate;
        private LeaveNoon endNoon;
        private long id;
        /**
         * Mapped from the JSON keys type and typeName, as in LeaveDetail, so both payloads must
         * use the same keys.
         */
        @SerializedName("type")
        private int leaveTypeCode;

        @SerializedName("typeName")
        private String leaveTypeName;
        private String remarks;
        private String startDate;
        private LeaveNoon startNoon;
        /**
         * Overall request state; a JSON value matching no LeaveStatus name leaves it null.
         */
        private LeaveStatus state;
        private String submitTime;
        private String userId;
        private String userName;

        public String getApproveType() {
            return approveType;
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

        public void setApproveType(String approveType) {
            this.approveType = approveType;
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
    }

    /**
     * Unlike the comment page bean, this one has no offset; only currentPage and totalPage affect
     * hasMore.
     */
    public static class PaginationBean {
        private int currentPage;
        private int pageSize;
        private int rowCount;
        private int totalPage;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }
}
