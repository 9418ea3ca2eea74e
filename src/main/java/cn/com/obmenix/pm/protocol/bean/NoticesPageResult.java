/*
 * Pairs one page of notice entities with a PaginationBean that says where that page sits. Both are
 * plain holders, and the list reuses the greendao entity class directly.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * One page of app notices (api/notice/query) and its pagination; read by NoticesPageResultJsonAdapter.
 */
public class NoticesPageResult {

    /**
     * Stored as given, and the getter hands back the same list object. It stays null until set.
     */
    private java.util.List<cn.com.obmenix.pm.greendao.entity.NoticeEntity> list;
    private PaginationBean pagination;

    public java.util.List<cn.com.obmenix.pm.greendao.entity.NoticeEntity> getList() {
        return list;
    }

    public void setList(java.util.List<cn.com.obmenix.pm.greendao.entity.NoticeEntity> list) {
        this.list = list;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }


    /** Page position of a result. */
    public static class PaginationBean {
        /**
         * The class does not fix whether pageIndex counts from 0 or 1.
         */
        private int pageIndex;
        private int pageSize;
        /**
         * If totalCount counts notices, the page count is totalCount divided by pageSize, rounded
         * up. For example, 45 at 20 per page gives 3 pages. Nothing here does that sum.
         */
        private int totalCount;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }

}
