/*
 * Carries three values from one response: a user id string, a DiscussEntity and an int isMember.
 * There are plain accessors only, with no validation, so unset values are null or 0.
 */
package cn.com.obmenix.pm.protocol.bean;

import cn.com.obmenix.pm.greendao.entity.DiscussEntity;

public class DiscussQRcodeResult {


    private String addUserId;
    private DiscussEntity discuss;
    private int isMember;

    public String getAddUserId() {
        return addUserId;
    }

    public DiscussEntity getDiscuss() {
        return discuss;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public void setDiscuss(DiscussEntity discuss) {
        this.discuss = discuss;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

}
