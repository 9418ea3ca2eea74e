/*
 * Response holder for a paged list of H5app entries, made of a Pagination block of page counters
 * and the list itself. Both are set from outside with no checks. H5app equality and hashing use
 * only the int id, so two entries with the same id but a different name or URL count as equal and
 * collapse into one in a Set or as a map key. Pagination only stores its six counters and never
 * derives one from another.
 */
package cn.com.obmenix.pm.protocol.bean;

import java.util.List;
import java.util.Objects;

public class AppsResult {


    private Pagination pagination;
    /**
     * Null until setH5apps is called. The getter returns the stored list reference, so changes
     * made through it show up here.
     */
    private List<H5app> h5apps;

    public List<H5app> getH5apps() {
        return h5apps;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setH5apps(List<H5app> h5apps) {
        this.h5apps = h5apps;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public static class H5app {
        /**
         * getClass() is compared rather than instanceof, so a subclass instance never equals an
         * H5app. After that, only id decides.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            H5app h5app = (H5app) o;
            return id == h5app.id;
        }

        @Override
        public int hashCode() {
            // Hashing id alone keeps this consistent with equals: id 7 gives the same hash
            // whatever the name, logo or URL.
            return Objects.hash(id);
        }

        @Override
        public String toString() {
            return "H5app{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", logo='" + logo + '\'' +
                    ", logoSrc='" + logoSrc + '\'' +
                    ", h5Url='" + h5Url + '\'' +
                    ", param='" + param + '\'' +
                    ", onlyShowNew=" + onlyShowNew +
                    '}';
        }


        private String h5Url;
        private int id;
        private String logo;
        private String logoSrc;
        private String name;
        /**
         * A plain flag with a default of false; nothing in this class reads it.
         */
        private boolean onlyShowNew;
        private String param;

        public String getH5Url() {
            return h5Url;
        }

        public int getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getLogoSrc() {
            return logoSrc;
        }

        public String getName() {
            return name;
        }

        public String getParam() {
            return param;
        }

        public boolean isOnlyShowNew() {
            return onlyShowNew;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setLogoSrc(String logoSrc) {
            this.logoSrc = logoSrc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOnlyShowNew(boolean onlyShowNew) {
            this.onlyShowNew = onlyShowNew;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }

    public static class Pagination {

        /**
         * Six independent ints, all 0 until set. Both an offset/limit pair and a
         * currentPage/pageSize pair exist, and nothing here makes them agree with rowCount or
         * totalPage.
         */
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
}
