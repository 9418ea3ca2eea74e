/*
 * Holds one page of vote summaries plus the paging numbers that came with it. hasMore compares the
 * page counters so a caller can decide whether to request another page. PageBean carries those
 * numbers and VotesBean carries each summary row. Both nested types are plain holders with no
 * checks of their own.
 */
package cn.com.obmenix.pm.protocol.bean;

import java.util.List;

/**
 * 在线投票列表
 */
public class VoteListEntity {

    private PageBean pageBean;
    private List<VotesBean> votes;

    public boolean hasMore(){
        // With no PageBean, this reports that there are no more pages.
        if(pageBean == null) return false;
        // For example, currentPage 2 of totalPage 3 gives true, while 3 of 3 gives false. The
        // result depends on both counters using the same numbering, and a totalPage of 0 gives
        // false for any non-negative page.
        return pageBean.getCurrentPage() < pageBean.getTotalPage();
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    /**
     * Returns the stored list as is, or null if it was never set. hasMore does not look at its
     * size.
     */
    public List<VotesBean> getVotes() {
        return votes;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }

    public void setVotes(List<VotesBean> votes) {
        this.votes = votes;
    }

    /**
     * Paging counters exactly as delivered. offset, limit, rowCount and pageSize are not
     * cross-checked, and hasMore reads only currentPage and totalPage.
     */
    public static class PageBean {

        private int currentPage;
        private int limit;
        private int offset;
        private int pageSize;
        private int rowCount;
        private int totalPage;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getLimit() {
            return limit;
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

        public void setLimit(int limit) {
            this.limit = limit;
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
     * Summary row for one vote. It shares several fields with VoteDetailEntity but adds personNum
     * and lacks options, attachments, castCount and creatorJoin. It is not Parcelable, so it
     * cannot be passed through a Parcel the way VoteDetailEntity can.
     */
    public static class VotesBean {

        private int anonymous;
        private boolean cast;
        /**
         * Stored as given; no method here compares closingDateTime or createTime with the current
         * time.
         */
        private long closingDateTime;
        private long createTime;
        private String creator;
        private long id;
        private int personNum;
        private String remark;
        private int voteCheck;
        private String voteGroup;
        private String voteName;
        private String voteType;

        public int getAnonymous() {
            return anonymous;
        }

        public long getClosingDateTime() {
            return closingDateTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCreator() {
            return creator;
        }

        public long getId() {
            return id;
        }

        public int getPersonNum() {
            return personNum;
        }

        public String getRemark() {
            return remark;
        }

        public int getVoteCheck() {
            return voteCheck;
        }

        public String getVoteGroup() {
            return voteGroup;
        }

        public String getVoteName() {
            return voteName;
        }

        public String getVoteType() {
            return voteType;
        }

        public boolean isCast() {
            return cast;
        }

        public void setAnonymous(int anonymous) {
            this.anonymous = anonymous;
        }

        public void setCast(boolean cast) {
            this.cast = cast;
        }

        public void setClosingDateTime(long closingDateTime) {
            this.closingDateTime = closingDateTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setPersonNum(int personNum) {
            this.personNum = personNum;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setVoteCheck(int voteCheck) {
            this.voteCheck = voteCheck;
        }

        public void setVoteGroup(String voteGroup) {
            this.voteGroup = voteGroup;
        }

        public void setVoteName(String voteName) {
            this.voteName = voteName;
        }

        public void setVoteType(String voteType) {
            this.voteType = voteType;
        }
    }
}
