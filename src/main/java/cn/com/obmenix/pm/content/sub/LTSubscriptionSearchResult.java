/*
 * Holds one page of subscription search results: a list of LTSubscriptions plus a nested
 * PaginationBean with page counters, and hasNextPage compares those counters to tell whether
 * another page follows.
 */
package cn.com.obmenix.pm.content.sub;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class LTSubscriptionSearchResult {
    private List<LTSubscriptions> datas;
    private PaginationBean pagination;

    public List<LTSubscriptions> getDatas() {
        return datas;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public boolean hasNextPage() {
        // With no pagination block, the result is treated as the last page.
        if (pagination == null) {
            return false;
        }

        // True only while currentPage is below totalPage: page 2 of 5 gives true, page 5 of 5
        // gives false, and unset counters (both 0) give false.
        return pagination.getCurrentPage() < pagination.getTotalPage();
    }

    public void setDatas(List<LTSubscriptions> datas) {
        this.datas = datas;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }

    @Keep
    public static class PaginationBean {
        /**
         * All four counters default to 0 until set.
         */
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
