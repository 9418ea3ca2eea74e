/*
 * Callback pair for loading a group's member list: success delivers the roster nodes, and failure
 * carries no detail.
 */
package cn.com.obmenix.pm.content.group;

import cn.com.obmenix.pm.protocol.bean.RosterNode;

import java.util.List;

public interface MembersLoadListener {

    /**
     * 加载成功
     */
    public void onMembersLoaded(List<RosterNode> members);

    public void onLoadFailed();
}
