package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class BlackListEntity {

    @Id(autoincrement = true)
    private Long id;
    private String ownUid;
    private String uid;

    @Generated
    public BlackListEntity(Long id, String ownUid, String uid) {
        this.id = id;
        this.ownUid = ownUid;
        this.uid = uid;
    }

    @Generated
    public BlackListEntity() {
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

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
