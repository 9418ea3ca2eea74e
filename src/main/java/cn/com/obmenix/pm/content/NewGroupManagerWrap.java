/*
 * Turns the members of a group into RosterNode lists, either in the background for a listener or
 * directly with a keyword filter. Both paths fill each node the same way: the user id, the first
 * letter of the abbreviation when one exists, the card name as nickname, and the whole
 * abbreviation as allNameFirstSpell.
 */
package cn.com.obmenix.pm.content;

import android.text.TextUtils;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.group.MembersLoadListener;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.RosterNode;

import com.common.http.Transformers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class NewGroupManagerWrap {

    /**
     * The group lookup and mapping run inside map under switchSchedulers, and the listener is
     * called from onNext. Any exception in the mapping, such as a group that cannot be found,
     * arrives in onError, which calls onLoadFailed. If the listener is null, both outcomes are
     * ignored.
     */
    public static void loadGroupMembers(String groupId, final MembersLoadListener membersListener) {

        Observable.just(groupId).map(new Func1<String, List<RosterNode>>() {
            @Override
            public List<RosterNode> call(String s) {
                GroupEntity groupEntity = AppClient.getInstance().getNewGroupManager().getGroupById(s);
                List<RosterNode> groupMemberNodes = new ArrayList<>();
                for (GroupMemberEntity entity : groupEntity.getMembers()) {
                    RosterNode node = new RosterNode(entity.getName(), true);
                    node.id(entity.getUserId());
                    // An empty or null abbreviation leaves firstSpell unset instead of failing on
                    // charAt(0).
                    if (!TextUtils.isEmpty(entity.getAbbr())) {
                        node.firstSpell(entity.getAbbr().charAt(0));
                    }
                    node.nickName(entity.getCardName());
                    node.allNameFirstSpell(entity.getAbbr());
                    groupMemberNodes.add(node);
                }
                return groupMemberNodes;
            }
        }).compose(Transformers.<List<RosterNode>>switchSchedulers()).subscribe(new SimpleSubscriber<List<RosterNode>>() {
            @Override
            public void onNext(List<RosterNode> rosterNodes) {
                super.onNext(rosterNodes);
                if (membersListener != null) {
                    membersListener.onMembersLoaded(rosterNodes);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (membersListener != null) {
                    membersListener.onLoadFailed();
                }
            }
        });
    }

    /**
     * Synchronous keyword search that blocks the caller until queryGroupMembers returns. Each node
     * is labelled with getName, as in loadGroupMembers.
     */
    public static List<RosterNode> getGroupMemberNodes(String groupId, String keyword) {
        List<GroupMemberEntity> groupMemberEntities = AppClient.getInstance().getNewGroupManager().queryGroupMembers(keyword, groupId);
        List<RosterNode> rosterNodes = new ArrayList<>();
        for (GroupMemberEntity entity : groupMemberEntities) {
            RosterNode node = new RosterNode(entity.getName(), true);
            node.id(entity.getUserId());
            if (!TextUtils.isEmpty(entity.getAbbr())) {
                node.firstSpell(entity.getAbbr().charAt(0));
            }
            node.nickName(entity.getCardName());
            node.allNameFirstSpell(entity.getAbbr());
            rosterNodes.add(node);
        }
        return rosterNodes;
    }
}
