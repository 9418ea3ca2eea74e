/*
 * Wraps a list of GroupMemberEntity rows under result; the getter returns the same list the setter
 * stored, or null before any set.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * Answer of api/group/sync/members: the members of one group.
 */
public class SyncGroupEntity {

    private java.util.List<cn.com.obmenix.pm.greendao.entity.GroupMemberEntity> result;

    public java.util.List<cn.com.obmenix.pm.greendao.entity.GroupMemberEntity> getResult() {
        return result;
    }

    public void setResult(java.util.List<cn.com.obmenix.pm.greendao.entity.GroupMemberEntity> result) {
        this.result = result;
    }

}
