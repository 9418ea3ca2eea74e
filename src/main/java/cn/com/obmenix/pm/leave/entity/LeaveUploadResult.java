package cn.com.obmenix.pm.leave.entity;

/**
 * 附件上传结果 (api/leave/upload, api/message/location/uploadimg)
 */

public class LeaveUploadResult {
    /**
     * name and url are the server's copy of the file; size is in bytes.
     */
    private String name;
    private long size;
    private String url;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
