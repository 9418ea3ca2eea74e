package cn.com.obmenix.pm.greendao.entity;

public class BlackListEntity {

    private Long id;
    private String ownUid;
    private String uid;

    public BlackListEntity(Long id, String ownUid, String uid) {
        this.id = id;
        this.ownUid = ownUid;
        this.uid = uid;
    }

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
