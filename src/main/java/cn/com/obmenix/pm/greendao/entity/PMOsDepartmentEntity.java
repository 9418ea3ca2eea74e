package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class PMOsDepartmentEntity {

    @Id
    private String id;
    private String name;
    private String parentId;
    private String departLevel;
    private int position;
    private int status;
    private String version;

    @Generated
    public PMOsDepartmentEntity(String id, String name, String parentId, String departLevel, int position, int status, String version) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.departLevel = departLevel;
        this.position = position;
        this.status = status;
        this.version = version;
    }

    @Generated
    public PMOsDepartmentEntity() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDepartLevel() {
        return this.departLevel;
    }

    public void setDepartLevel(String departLevel) {
        this.departLevel = departLevel;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
