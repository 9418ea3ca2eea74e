package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class InterFlowEntity {

    @Id(autoincrement = true)
    private Long id;
    private String ownUid;
    private String uid;
    private String name;
    private String companyId;
    private String companyName;

    @Generated
    public InterFlowEntity(Long id, String ownUid, String uid, String name, String companyId, String companyName) {
        this.id = id;
        this.ownUid = ownUid;
        this.uid = uid;
        this.name = name;
        this.companyId = companyId;
        this.companyName = companyName;
    }

    @Generated
    public InterFlowEntity() {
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

}
