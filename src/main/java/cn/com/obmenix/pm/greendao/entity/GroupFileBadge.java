package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

@Entity(indexes = {@Index(value = "ownUid,gid,type", unique = true)})
public class GroupFileBadge {

    @Id(autoincrement = true)
    private Long id;
    private String ownUid;
    private String gid;
    private String type;
    private boolean show;

    @Generated
    public GroupFileBadge(Long id, String ownUid, String gid, String type, boolean show) {
        this.id = id;
        this.ownUid = ownUid;
        this.gid = gid;
        this.type = type;
        this.show = show;
    }

    @Generated
    public GroupFileBadge() {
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

    public boolean getShow() {
        return this.show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

}
