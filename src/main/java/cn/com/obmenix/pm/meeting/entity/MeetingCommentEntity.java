/*
 * Holds one page of meeting comments with the paging numbers that came with it. Each comment
 * carries its text, author id, meeting id, a time stamp and a list of attached file results.
 * hasMore reads the page bean to tell a caller whether to request another page. Nothing here
 * checks or copies the lists it is given.
 */
package cn.com.obmenix.pm.meeting.entity;

import cn.com.obmenix.pm.protocol.bean.FileUploadResult;

import java.util.List;

public class MeetingCommentEntity {

    private List<CommentsBean> comments;
    private PageBeanBean pageBean;

    /**
     * Returns false when no page bean is set, so a result without paging data ends loading.
     * Otherwise it returns true only while currentPage is below totalPage: page 2 of 3 gives true,
     * page 3 of 3 gives false, and an empty result with totalPage 0 gives false.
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

    public List<CommentsBean> getComments() {
        return comments;
    }

    public PageBeanBean getPageBean() {
        return pageBean;
    }

    public void setComments(List<CommentsBean> comments) {
        this.comments = comments;
    }

    public void setPageBean(PageBeanBean pageBean) {
        this.pageBean = pageBean;
    }

    /**
     * One comment row whose getters return the stored strings and list as they are, so a null
     * field stays null for callers.
     */
    public static class CommentsBean {

        private int id;
        private String content;
        private String userId;
        private int meetingId;
        /**
         * The time is kept as a raw long; no unit conversion happens here.
         */
        private long commentTime;
        private List<FileUploadResult> annexs;

        public List<FileUploadResult> getAnnexs() {
            return annexs;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public int getMeetingId() {
            return meetingId;
        }

        public String getUserId() {
            return userId;
        }

        public void setAnnexs(List<FileUploadResult> annexs) {
            this.annexs = annexs;
        }

        public void setCommentTime(long commentTime) {
            this.commentTime = commentTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMeetingId(int meetingId) {
            this.meetingId = meetingId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Paging numbers are stored as given, and only currentPage and totalPage are read inside this
     * class, by hasMore. This type is separate from MeetingListEntity.PageBeanBean even though
     * their fields match.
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
}
