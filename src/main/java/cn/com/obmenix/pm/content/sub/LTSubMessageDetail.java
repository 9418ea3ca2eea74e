/*
 * Holds one sub-message detail as ten plain fields, filled either all at once by the full
 * constructor or one by one through setters after the empty constructor, with each getter
 * returning its field unchanged.
 */
package cn.com.obmenix.pm.content.sub;

public class LTSubMessageDetail {

    /**
     * id and messageDid are boxed Longs, so either may be null, as both are after the empty
     * constructor.
     */
    private Long id;
    private Long messageDid;
    private String title;
    private String summary;
    private String url;
    private String picUrl;
    private String name;
    private String fileSavePath;
    /**
     * width and height are primitives, so they cannot be null and start at 0 with the empty
     * constructor; no range is checked, so negative values are kept as given.
     */
    private int width;
    private int height;

    /**
     * Stores each argument as given, with no null or range check.
     */
    public LTSubMessageDetail(Long id, Long messageDid, String title, String summary, String url, String picUrl, String name, String fileSavePath, int width, int height) {
        this.id = id;
        this.messageDid = messageDid;
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.picUrl = picUrl;
        this.name = name;
        this.fileSavePath = fileSavePath;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves every field at its default: null for the Longs and Strings, 0 for width and height.
     */
    public LTSubMessageDetail() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMessageDid() {
        return this.messageDid;
    }

    public void setMessageDid(Long messageDid) {
        this.messageDid = messageDid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileSavePath() {
        return this.fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Like every setter here, overwrites the field without checking it, and changes no other
     * field.
     */
    public void setHeight(int height) {
        this.height = height;
    }

}
