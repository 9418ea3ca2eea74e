/*
 * Builds the expandable tree of friend groups for the roster screen, optionally putting online
 * friends first and labelling each group with an online count. loadRosterTree reads the groups
 * only after the contacts sync has completed, and starts the sync when it has not begun.
 * syncRoster forces a roster fetch, reloads the tree with online sorting on each result and ends
 * the view's refreshing state on completion. loadOnlineCount separately delivers a count from the
 * contacts manager to setRequestCount.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.content.Context;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.SyncRosterResult;
import cn.com.obmenix.pm.ui.mvpview.RosterTreeView;

import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 异步加载好友分组的树数据
 */
public class RosterTreePresenter extends BasePresenter<RosterTreeView>
{
    private Context context;
    private MyContactsManager contactsManager;
    private PresenceManage presenceManager;

    public RosterTreePresenter(Context context)
    {
        this.context = context;
        contactsManager = AppClient.getInstance().getMyContactsManager();
        presenceManager = AppClient.getInstance().getPresenceManage();
    }

    /**
     * 异步
     * 获取好友分组的树结构
     */
    public void loadRosterTree(final boolean sortOnline)
    {
        if (isViewAttached())
        {
            getView().showLoading();
        }
        // An incomplete sync leaves the loading view shown with no data from this call; only
        // UNSTART starts the sync.
        if (contactsManager.getSyncState() != MyContactsManager.SyncState.COMPLETE)
        {
            //loading状态不处理
            if (contactsManager.getSyncState() == MyContactsManager.SyncState.UNSTART)
            {
                contactsManager.startSync();
            }
            return;
        }
        addSubscription(Observable.fromCallable(new Callable<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>>()
        {
            @Override
            public List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> call() throws Exception
            {
                List<FriendGroupEntity> data = AppClient.getInstance().getMyContactsManager().getAllGroups();
                List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> entries = new ArrayList<>();
                for (int i = 0; i < data.size(); i++)
                {
                    int onlineCount = 0;
                    int totalMember = 0;
                    FriendGroupEntity groupEntity = data.get(i);
                    List<FriendEntity> items = groupEntity.getFriends();
                    // Counting and sorting happen only when sortOnline is true and the group has
                    // friends. Otherwise both counts stay 0 and the label reads 0/0.
                    if (sortOnline && items != null && items.size() > 0)
                    {
                        totalMember = items.size();
                        for (int j = 0; j < items.size(); j++)
                        {
                            FriendEntity element = items.get(j);
                            // Presence is checked once per friend here, and again for each
                            // comparison during the sort, so the order reflects presence at the
                            // moment of each check.
                            if (AppClient.getInstance().getPresenceManage().isUserOnline(
                                element.getFriendId()))
                            {
                                onlineCount++;
                            }
                        }
                        //在线的好友排在前面
                        Collections.sort(items, new Comparator<FriendEntity>()
                        {
                            @Override
                            public int compare(FriendEntity lhs, FriendEntity rhs)
                            {
                                int lhsOnline = AppClient.getInstance().getPresenceManage().isUserOnline(
                                    lhs.getFriendId()) ? 1 : 0;
                                return (AppClient.getInstance().getPresenceManage().isUserOnline(
                                    rhs.getFriendId()) ? 1 : 0) - lhsOnline;
                            }
                        });
                    }
                    RosterGroup rosterGroup = new RosterGroup();
                    rosterGroup.setName(groupEntity.getGroupName());
                    // Example: a group of 5 friends with 3 online gets the label 3/5.
                    rosterGroup.setOnLineInfo(String.format("%d/%d", onlineCount, totalMember));
                    // The entry holds the list returned by getFriends, which may be null or empty
                    // and is sorted in place when sortOnline is set.
                    entries.add(new ExpandAdapter.Entry<>(rosterGroup, items));
                }
                return entries;
            }
        }).compose(Transformers.<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>>switchSchedulers())
            .subscribe(
                new SimpleSubscriber<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>>()
                {
                    @Override
                    public void onNext(List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> entries)
                    {
                        super.onNext(entries);
                        if (isViewAttached())
                        {
                            getView().setData(entries);
                            getView().showContent();
                        }
                    }
                }));
    }

    /**
     * Passes the unread request count to setRequestCount, the same value RosterIndexPresenter
     * shows.
     */
    public void loadOnlineCount()
    {
        // The count is read inside fromCallable, so the lookup runs only when subscribed, under
        // Transformers.switchSchedulers.
        addSubscription(Observable.fromCallable(new Callable<Integer>()
        {
            @Override
            public Integer call() throws Exception
            {
                return AppClient.getInstance().getMyContactsManager().getUnreadRequestCount();
            }
        }).compose(Transformers.<Integer>switchSchedulers()).subscribe(new SimpleSubscriber<Integer>()
        {
            @Override
            public void onNext(Integer count)
            {
                super.onNext(count);
                if (isViewAttached())
                {
                    getView().setRequestCount(count);
                }
            }
        }));
    }

    public void syncRoster()
    {
        addSubscription(contactsManager.fetchSyncRoster(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<SyncRosterResult>()
            {
                @Override
                public void onNext(SyncRosterResult result)
                {
                    super.onNext(result);
                    // Every sync result triggers a full reload with online sorting, which shows
                    // loading again and rebuilds all groups.
                    reloadRosterTree();
                }

                @Override
                public void onCompleted()
                {
                    // stopRefreshing is sent from onCompleted, after the results have been passed
                    // on.
                    super.onCompleted();
                    if (isViewAttached())
                    {
                        getView().stopRefreshing();
                    }
                }
            }));
    }

    public void reloadRosterTree()
    {
        // reloadRosterTree always turns online sorting on.
        loadRosterTree(true);
    }

}
