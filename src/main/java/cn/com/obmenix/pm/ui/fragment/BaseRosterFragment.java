/*
 * Base for friend-list fragments that loads data only once its view exists and it is visible, and
 * reloads when the contact list or a friend's presence changes. setUserVisibleHint records
 * visibility, then either starts the first load or calls the onUserVisibilityChanged hook, and
 * registers this fragment with the contacts, presence and socket managers while visible, removing
 * it when hidden and in onDestroy. A presence change checks hasFriend on CommonExecutor and
 * reloads only for friends. Connection, sync-start, sync-failure and friend-request callbacks are
 * empty hooks for subclasses.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;

import com.common.util.CommonExecutor;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 好友列表相关碎片
 */
public abstract class BaseRosterFragment<M,V extends BaseLceView<M>,P extends BasePresenter<V>>
        extends  BaseLceFragment<M,V,P>
        implements MyContactsManager.LTRostersSyncListener, MyContactsManager.LTRostersActionListener,
        PresenceManage.PresenceListener, LTIMClientListener {

    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    public boolean userVisible;
    /**
     * Set true in onViewCreated and not reset by the code here.
     */
    public boolean viewCreated;


    public final void refreshPresence(final String uid) {
        // hasFriend runs on a CommonExecutor thread, and the subscription is dropped at DESTROY so
        // no reload follows a destroyed fragment.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return AppClient.getInstance().getMyContactsManager().hasFriend(uid);
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.from(CommonExecutor.executor)).subscribe(new SimpleSubscriber<Boolean>(){
                    @Override public void onNext(Boolean aBoolean) {
                        // No observeOn is applied, so loadData is called on the executor thread
                        // here.
                        if (aBoolean) loadData();
                    }
                });
    }

    public final void loadIfVisible() {
        // Both flags are needed because the visibility hint can arrive before the view exists:
        // hint true first leaves viewCreated false, so nothing loads until onViewCreated sets it
        // and calls this again.
        if (userVisible && viewCreated && !hasData){
            loadData();
        }
    }

    public final void registerListeners(boolean resume){
        if (resume){
            AppClient.getInstance().getMyContactsManager().addSyncListener(this);
            AppClient.getInstance().getMyContactsManager().addRosterListener(this);
            AppClient.getInstance().getPresenceManage().addPresenceListener(this);
            LTSocketManager.getInstance().addClientListener(this);
        } else {
            AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
            AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
            AppClient.getInstance().getPresenceManage().removePresenceListener(this);
            LTSocketManager.getInstance().removeClientListener(this);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.tag("BaseRosterFragment").d("setUserVisibleHint: %s", isVisibleToUser);
        userVisible = isVisibleToUser;

        // Becoming visible without data starts the first load and skips the hook; becoming visible
        // with data, or becoming hidden, only notifies the subclass.
        if (isVisibleToUser && !hasData) {
            loadIfVisible();
        } else {
            onUserVisibilityChanged(isVisibleToUser);
        }

        // Listeners are attached only while visible, so hidden fragments ignore roster and
        // presence events.
        registerListeners(isVisibleToUser);
    }

    public void onUserVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override public void onDestroy() {
        // Unregisters before super so managers stop calling back into a destroyed fragment.
        registerListeners(false);
        super.onDestroy();
    }

    @Override public void onClientConnected() {

    }

    @Override public void onClientDisconnected(LTSocketClient.LTDisconnectType reson) {

    }

    @Override public void onRosterSyncStart() {

    }

    /**
     * A successful sync, a new friend and a deleted friend each trigger a full reload rather than
     * a partial update.
     */
    @Override public void onRosterSyncSuccess() {
        loadData();
    }

    @Override public void onRosterSyncFailed(int code, String errorMsg) {

    }

    @Override public void onRosterNew(FriendEntity entity) {
        loadData();
    }

    @Override public void onRosterRequestNew(LTFriendRequest entity) {

    }

    @Override public void onRosterRequestAccept(LTFriendRequest entity) {
        // do nothing.

    }

    @Override public void onRosterRequestRefuse(LTFriendRequest entity) {
        // do nothing.

    }

    @Override public void onRosterDelete(FriendEntity entity) {
        loadData();
    }

    @Override public void onPresenceChange(String user) {
        refreshPresence(user);
    }
}
