package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class GroupFileUploadInfo {

    @Id(autoincrement = true)
    private Long id;
    private String ownUid;
    private String gid;
    private String type;
    private String path;
    private String fileName;
    private long size;
    private int percent;
    private int status;
    private long time;

    @Generated
    public GroupFileUploadInfo(Long id, String ownUid, String gid, String type, String path, String fileName, long size, int percent, int status, long time) {
        this.id = id;
        this.ownUid = ownUid;
        this.gid = gid;
        this.type = type;
        this.path = path;
        this.fileName = fileName;
        this.size = size;
        this.percent = percent;
        this.status = status;
        this.time = time;
    }

    @Generated
    public GroupFileUploadInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwnUid() {
        return this.ownUid;
    }

    public void setOwnUid(String ownUid) {
        this.ownUid = ownUid;
    }

    public String getGid() {
        return this.gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPercent() {
        return this.percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
