/*
 * Wraps a list of News items. Both classes are plain getter/setter holders with no parsing or
 * checks of their own.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * The news shown in the home banner.
 */
public class NewsResult {

    /**
     * Null until setNewslist is called. The getter returns the stored list itself, so callers
     * share it and can change it.
     */
    private java.util.List<News> newslist;

    public java.util.List<News> getNewslist() {
        return newslist;
    }

    public void setNewslist(java.util.List<News> newslist) {
        this.newslist = newslist;
    }


    /** One news item: title, html content and thumbnail. */
    public static class News {
        private String title;
        private String content;
        /**
         * Kept as a plain string, and nothing here checks its format.
         */
        private String thumbnailSrc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getThumbnailSrc() {
            return thumbnailSrc;
        }

        public void setThumbnailSrc(String thumbnailSrc) {
            this.thumbnailSrc = thumbnailSrc;
        }
    }

}
