/*
 * Feeds the roster index screen with the friend list and a count from the contacts manager, and
 * refreshes it when a friend's presence changes. loadFriendList reads friends only once the
 * contacts manager reports a completed sync, and starts the sync if it has not begun.
 * syncAndLoadRoster instead forces a roster fetch and then reads the friends. Each result goes
 * through SimpleSubscriber callbacks that check the view is still attached before updating it.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.SyncRosterResult;
import cn.com.obmenix.pm.ui.mvpview.RosterIndexView;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RosterIndexPresenter extends BasePresenter<RosterIndexView>
{
    /**
     * Captured once when the presenter is built, so every method here works against the same
     * manager instance.
     */
    private MyContactsManager contactsManager = AppClient.getInstance().getMyContactsManager();

    public RosterIndexPresenter()
    {
    }

    public void loadFriendList()
    {
        // Loading is shown before the sync check, so when the method returns early the view is
        // left in the loading state with no data from this call.
        if (isViewAttached())
        {
            getView().showLoading();
        }
        if (contactsManager.getSyncState() != MyContactsManager.SyncState.COMPLETE)
        {
            //loading状态不处理
            if (contactsManager.getSyncState() == MyContactsManager.SyncState.UNSTART)
            {
                // Only UNSTART triggers startSync; any other incomplete state returns without
                // starting another sync.
                contactsManager.startSync();
            }
            return;
        }
        // getAllFriends runs inside fromCallable, so it executes only when subscribed, under the
        // schedulers set by Transformers.switchSchedulers.
        addSubscription(Observable.fromCallable(new Callable<List<FriendEntity>>()
        {
            @Override
            public List<FriendEntity> call() throws Exception
            {
                return contactsManager.getAllFriends();
            }
        }).compose(Transformers.<List<FriendEntity>>switchSchedulers()).subscribe(new SimpleSubscriber<List<FriendEntity>>()
        {
            @Override
            public void onNext(List<FriendEntity> friendGroupEntities)
            {
                super.onNext(friendGroupEntities);
                if(isViewAttached())
                {
                    getView().setData(friendGroupEntities);
                    getView().showContent();
                }
            }
        }));
    }

    public void loadOnlineCount()
    {
        addSubscription(Observable.create(new Observable.OnSubscribe<Integer>()
        {
            @Override
            public void call(Subscriber<? super Integer> subscriber)
            {
                // The value handed to setRequestCount is the unread request count from the contacts
                // manager.
                subscriber.onNext(AppClient.getInstance().getMyContactsManager().getUnreadRequestCount());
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

    public void syncAndLoadRoster()
    {
        // The SyncRosterResult itself is discarded; the map uses its arrival only as the signal to
        // reread all friends from the manager.
        addSubscription(contactsManager.fetchSyncRoster(true).map(new Func1<SyncRosterResult, List<FriendEntity>>()
        {
            @Override
            public List<FriendEntity> call(SyncRosterResult result)
            {
                return contactsManager.getAllFriends();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<List<FriendEntity>>()
        {
            @Override
            public void onNext(List<FriendEntity> friendGroupEntities)
            {
                super.onNext(friendGroupEntities);
                if(isViewAttached())
                {
                    getView().setData(friendGroupEntities);
                    getView().showContent();
                }
            }
        }));
    }

    public void onPresenceChange(final String uid)
    {
        // The hasFriend lookup runs on CommonExecutor.executor, and its answer is handled on the
        // main thread.
        addSubscription(Observable.fromCallable(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                //只有自己的好友的在线状态变化 才会刷新
                return contactsManager.hasFriend(uid);
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new SimpleSubscriber<Boolean>()
            {
                @Override
                public void onNext(Boolean exist)
                {
                    // A false result does nothing, so presence changes for other users never reach
                    // the view.
                    if(exist)
                    {
                        if(isViewAttached())
                        {
                            getView().refreshIndex();
                        }
                    }
                }
            }));
    }
}
