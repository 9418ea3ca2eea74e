/*
 * Carries one page of FileEntity items together with the numbers that describe it (currentPage,
 * pageSize, total) and separate gId and gType values. Setters store exactly what they receive, so
 * the files list is the caller's own list rather than a copy. Nothing checks that the list size
 * matches pageSize or that total fits currentPage.
 */
package cn.com.obmenix.pm.protocol.bean;

import java.util.List;

public class GroupFilePage {
    private int  currentPage        ;
    /**
     * Null until setFiles is called, so getFiles can return null.
     */
    private List<FileEntity>  files               ;
    private int  pageSize           ;
    private int  total              ;
    private int  gId;
    private String gType;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public int getgId() {
        return gId;
    }

    public String getgType() {
        return gType;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFiles(List<FileEntity> files) {
        this.files = files;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setgId(int gId) {
        this.gId = gId;
    }

    public void setgType(String gType) {
        this.gType = gType;
    }
}
