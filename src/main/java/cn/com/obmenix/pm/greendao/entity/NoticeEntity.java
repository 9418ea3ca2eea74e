package cn.com.obmenix.pm.greendao.entity;

public class NoticeEntity {

    private String uuid;
    private String title;
    private String content;
    private long time;
    private boolean read;

    public NoticeEntity(String uuid, String title, String content, long time, boolean read) {
        this.uuid = uuid;
        this.title = title;
        this.content = content;
        this.time = time;
        this.read = read;
    }

    public NoticeEntity() {
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
