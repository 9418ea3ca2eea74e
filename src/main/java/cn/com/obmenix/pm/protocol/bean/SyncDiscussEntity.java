/*
 * Groups one DiscussEntity with its DiscussApplyEntity and DiscussMemberEntity lists. Each setter
 * stores the reference it receives and each getter returns it, so the lists are shared with the
 * caller. Any field never set reads as null, and nothing checks that the lists relate to the held
 * discuss.
 */
package cn.com.obmenix.pm.protocol.bean;

import cn.com.obmenix.pm.greendao.entity.DiscussApplyEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;

import java.util.List;

public class SyncDiscussEntity {

    private DiscussEntity discuss;
    private List<DiscussApplyEntity> applyList;
    private List<DiscussMemberEntity> discussMemberList;

    public List<DiscussApplyEntity> getApplyList() {
        return applyList;
    }

    public DiscussEntity getDiscuss() {
        return discuss;
    }

    public List<DiscussMemberEntity> getDiscussMemberList() {
        return discussMemberList;
    }

    public void setApplyList(List<DiscussApplyEntity> applyList) {
        this.applyList = applyList;
    }

    public void setDiscuss(DiscussEntity discuss) {
        this.discuss = discuss;
    }

    public void setDiscussMemberList(List<DiscussMemberEntity> discussMemberList) {
        this.discussMemberList = discussMemberList;
    }

}
