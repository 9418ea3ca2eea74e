package cn.com.obmenix.pm.leave.entity;

/**
 * A file uploaded for a leave request (or a location image): name, url and size.
 */
public class LeaveUploadResult {

    private String name;
    private String url;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
