/*
 * Wraps a list of DiscussEntity that starts as an empty ArrayList, so the getter returns non-null
 * unless setDiscussList was given null.
 */
package cn.com.obmenix.pm.protocol.bean;

import cn.com.obmenix.pm.greendao.entity.DiscussEntity;

import java.util.ArrayList;
import java.util.List;

public class SyncDiscussListEntity {
    private List<DiscussEntity> discussList = new ArrayList<>();

    public List<DiscussEntity> getDiscussList() {
        return discussList;
    }

    public void setDiscussList(List<DiscussEntity> discussList) {
        this.discussList = discussList;
    }
}
