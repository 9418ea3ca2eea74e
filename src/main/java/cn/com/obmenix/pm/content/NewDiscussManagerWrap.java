/*
 * Turns the members of a discussion into RosterNode lists, either in the background for a listener
 * or directly with a keyword filter. Both paths copy the same data from each DiscussMemberEntity
 * into a node whose constructor flag is true: the user id, the first letter of the abbreviation,
 * the card name as nickname, and the full abbreviation.
 */
package cn.com.obmenix.pm.content;

import android.text.TextUtils;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.group.MembersLoadListener;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.RosterNode;

import com.common.http.Transformers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class NewDiscussManagerWrap {

    /**
     * The discussion lookup and conversion run inside map, so they happen on whatever scheduler
     * switchSchedulers picks, not on the caller's thread. An exception thrown there goes to
     * onError and then to the listener's onLoadFailed, for example when the discussion cannot be
     * found. A null listener is allowed, and the result is then dropped.
     */
    public static void loadDiscussMembers(String discussId, final MembersLoadListener membersListener) {

        Observable.just(discussId).map(new Func1<String, List<RosterNode>>() {
            @Override
            public List<RosterNode> call(String s) {
                DiscussEntity discussEntity = AppClient.getInstance().getNewDiscussManager().getDiscussById(s);
                List<RosterNode> groupMemberNodes = new ArrayList<>();
                for (DiscussMemberEntity entity : discussEntity.getMembers()) {
                    RosterNode node = new RosterNode(entity.getName(), true);
                    node.id(entity.getUserId());
                    // Only a non-empty abbreviation gives a first letter, so charAt(0) never runs
                    // on an empty string. For example, "zs" gives 'z'.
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
                // The superclass callback runs first, and then the listener gets the finished
                // list.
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
     * Runs on the caller's thread and delegates the keyword matching to queryDiscussMembers. The
     * node label here comes from getUserName, while loadDiscussMembers uses getName.
     */
    public static List<RosterNode> getDiscussMemberNodes(String discussId, String keyword) {
        List<DiscussMemberEntity> groupMemberEntities = AppClient.getInstance().getNewDiscussManager().queryDiscussMembers(keyword, discussId);
        List<RosterNode> rosterNodes = new ArrayList<>();
        for (DiscussMemberEntity entity : groupMemberEntities) {
            RosterNode node = new RosterNode(entity.getUserName(), true);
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
