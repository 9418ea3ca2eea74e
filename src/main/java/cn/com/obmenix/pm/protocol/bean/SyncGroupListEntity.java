/*
 * Wraps a list of GroupEntity rows under result; the getter hands back the stored list itself, and
 * null until the setter is called.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * Answer of api/group/sync: the user's groups.
 */
public class SyncGroupListEntity {

    private java.util.List<cn.com.obmenix.pm.greendao.entity.GroupEntity> result;

    public java.util.List<cn.com.obmenix.pm.greendao.entity.GroupEntity> getResult() {
        return result;
    }

    public void setResult(java.util.List<cn.com.obmenix.pm.greendao.entity.GroupEntity> result) {
        this.result = result;
    }

}
