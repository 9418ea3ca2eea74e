/*
 * Holds one page of the meeting list together with its paging numbers. Each meeting row has the
 * core fields of the detail record plus an update time and a sign value, but no attachments or
 * user list. hasMore uses the page bean to decide whether a caller should fetch the next page.
 * Everything else is stored and returned unchanged through getters and setters.
 */
package cn.com.obmenix.pm.meeting.entity;

import java.util.List;

public class MeetingListEntity {

    private PageBeanBean pageBean;
    private List<MeetingsBean> meetings;

    /**
     * Returns false when pageBean is null, so a response without paging data stops further
     * loading. Otherwise it returns true only while currentPage is below totalPage: currentPage 1
     * with totalPage 4 gives true, 4 with 4 gives false, and a larger currentPage also gives
     * false.
     */
    public boolean hasMore() {
        if (pageBean == null) {
            return false;
        }
        if (pageBean.getCurrentPage() < pageBean.getTotalPage()) {
            return true;
        }
        return false;
    }

    public List<MeetingsBean> getMeetings() {
        return meetings;
    }

    public PageBeanBean getPageBean() {
        return pageBean;
    }

    public void setMeetings(List<MeetingsBean> meetings) {
        this.meetings = meetings;
    }

    public void setPageBean(PageBeanBean pageBean) {
        this.pageBean = pageBean;
    }

    /**
     * This type is distinct from MeetingCommentEntity.PageBeanBean despite identical fields, so
     * one cannot be passed where the other is expected. rowCount, pageSize and offset are stored
     * but never read inside this class.
     */
    public static class PageBeanBean {

        private int rowCount;
        private int pageSize;
        private int currentPage;
        private int totalPage;
        private int offset;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getOffset() {
            return offset;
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

        public void setOffset(int offset) {
            this.offset = offset;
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

    /**
     * One meeting in the list, where state, userState, sign and remindTime are kept as raw int
     * codes with no range check here.
     */
    public static class MeetingsBean {

        private int id;
        private String address;
        private String theme;
        private String content;
        private String creator;
        private int roomId;
        /**
         * Times are stored as long values with no unit conversion, and nothing here checks that
         * start comes before end.
         */
        private long startLongTime;
        private long endLongTime;
        private int remindTime;
        private int state;
        private int commentNum;
        private long updateTime;
        private long createTime;
        private int userState;
        private int sign;

        public String getAddress() {
            return address;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCreator() {
            return creator;
        }

        public long getEndLongTime() {
            return endLongTime;
        }

        public int getId() {
            return id;
        }

        public int getRemindTime() {
            return remindTime;
        }

        public int getRoomId() {
            return roomId;
        }

        public int getSign() {
            return sign;
        }

        public long getStartLongTime() {
            return startLongTime;
        }

        public int getState() {
            return state;
        }

        public String getTheme() {
            return theme;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getUserState() {
            return userState;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setEndLongTime(long endLongTime) {
            this.endLongTime = endLongTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRemindTime(int remindTime) {
            this.remindTime = remindTime;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setSign(int sign) {
            this.sign = sign;
        }

        public void setStartLongTime(long startLongTime) {
            this.startLongTime = startLongTime;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserState(int userState) {
            this.userState = userState;
        }
    }
}
