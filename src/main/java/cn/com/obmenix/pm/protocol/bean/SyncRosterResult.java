/*
 * Bundles a version string and a count with lists of FriendGroupEntity and FriendEntity items
 * behind plain accessors. Nothing ties count to either list's size, and lists that were never set
 * read as null.
 */
package cn.com.obmenix.pm.protocol.bean;

import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;

import java.util.List;

public class SyncRosterResult {
    private String version;
    private int count;
    private List<FriendGroupEntity> groups;
    private List<FriendEntity> result;

    public int getCount() {
        return count;
    }

    public List<FriendGroupEntity> getGroups() {
        return groups;
    }

    public List<FriendEntity> getResult() {
        return result;
    }

    public String getVersion() {
        return version;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroups(List<FriendGroupEntity> groups) {
        this.groups = groups;
    }

    public void setResult(List<FriendEntity> result) {
        this.result = result;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
