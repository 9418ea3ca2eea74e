/*
 * Holds one page of comments on a leave request together with the paging data that came with it.
 * Each CommentsBean carries a comment's text, author, time and attachment fields. PageBeanBean
 * carries the page position, and hasMore compares its two page counters to tell a caller whether
 * another page can be requested. Every field is plain mutable data with no checks.
 */
package cn.com.obmenix.pm.leave.entity;

import java.util.List;

/**
 * 评论列表数据
 */

public class LeaveCommentEntity {
    private List<CommentsBean> comments;
    private PageBeanBean pageBean;

    /**
     * One comment: the numeric fields read as 0 and the attachment fields as null unless they were
     * set.
     */
    public static class CommentsBean {
        private String attachName;
        private int attachSize;
        private String attachUrl;
        /**
         * Held as a long number, unlike the String time fields in LeaveDetail, so callers format
         * it themselves.
         */
        private long commentTime;
        private String content;
        private int id;
        private int leaveId;
        private String userId;

        public String getAttachName() {
            return attachName;
        }

        public int getAttachSize() {
            return attachSize;
        }

        public String getAttachUrl() {
            return attachUrl;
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

        public int getLeaveId() {
            return leaveId;
        }

        public String getUserId() {
            return userId;
        }

        public void setAttachName(String attachName) {
            this.attachName = attachName;
        }

        public void setAttachSize(int attachSize) {
            this.attachSize = attachSize;
        }

        public void setAttachUrl(String attachUrl) {
            this.attachUrl = attachUrl;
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

        public void setLeaveId(int leaveId) {
            this.leaveId = leaveId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Paging data for the comment list; only currentPage and totalPage feed hasMore, while offset,
     * pageSize and rowCount are only carried along.
     */
    public static class PageBeanBean {
        private int currentPage;
        private int offset;
        private int pageSize;
        private int rowCount;
        private int totalPage;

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
     * Returns false when no paging data is present, otherwise true only while currentPage is below
     * totalPage. For example, page 2 of 3 gives true and page 3 of 3 gives false, and a totalPage
     * of 0 gives false for any currentPage of 0 or more.
     */
    public boolean hasMore() {
        if (pageBean == null) return false;

        return pageBean.getCurrentPage() < pageBean.getTotalPage();
    }

    /**
     * May return null when no comments were set; hasMore never looks at this list, so an empty
     * page can still report more pages.
     */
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
}
