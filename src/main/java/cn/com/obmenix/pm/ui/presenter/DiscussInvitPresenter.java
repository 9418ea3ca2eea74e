/*
 * Drives a screen where the current user joins a discussion, reached either from a scanned QR link
 * or from a plain discussion id. loadDiscuss reads source, fetches the discussion, and
 * applyDiscussState picks one outcome from the discussion's flags, the local store and the member
 * list. The same check runs again whenever the discussion manager pushes a sync for this id while
 * the presenter is registered. applyJoin and addUsers then send the request, and addUsers uses the
 * memberToken and qrCodeMode that an earlier load stored. Every view call is guarded by
 * isViewAttached, so results that arrive with no view attached are dropped.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.DiscussAddUsersResult;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.mvpview.DiscussInvitView;
import cn.com.obmenix.pm.util.QRCodeUtils;

import com.common.http.RxHttpSubscriber;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class DiscussInvitPresenter extends BasePresenter<DiscussInvitView> implements NewDiscussManager.NewDiscussListener {

    /**
     * Set by loadDiscuss, either from the QR query or from source itself; onDiscussSync compares
     * incoming syncs against it.
     */
    public String discussId;
    /**
     * Filled only in QR mode; a plain id leaves it unchanged, so with no value applyDiscussState
     * skips the member-list check.
     */
    public String addUserId;
    /**
     * Sent to addUsers2 as 1 when true and 0 otherwise.
     */
    public boolean qrCodeMode;

    /**
     * Copied from the fetched discussion in applyDiscussState; addUsers sends whatever value the
     * last state update stored.
     */
    public String memberToken;
    public String source;

    /**
     * source is either a link containing api/discuss/qrcode or the discussion id itself.
     */
    public DiscussInvitPresenter(String source) {
        this.source = source;
    }

    @Override
    public void detachView(boolean connectSuccess) {
        super.detachView(connectSuccess);
        // After detaching, this presenter gets no more discussion-manager callbacks until
        // attachView adds it again.
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    /**
     * Requests to join discussId. The progress bar shows when the request starts and is cleared on
     * completion, and onApplySuccess fires when a response arrives.
     */
    public void applyJoin() {
        Observable<NoBodyEntity> observable = AppClient.getInstance().getNewDiscussManager().applyJoin2(discussId);
        addSubscription(observable.subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override
            public void onNext(NoBodyEntity noBodyEntity) {
                super.onNext(noBodyEntity);
                if (isViewAttached()) {
                    getView().onApplySuccess();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (isViewAttached()) {
                    getView().dismissProgressBar();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached()) {
                    getView().showProgressBar(R.string.sending);
                }
            }
        }));
    }

    @Override
    public void attachView(DiscussInvitView discussInvitView) {
        super.attachView(discussInvitView);
        // Registers for discussion-manager callbacks; this pairs with the removal in detachView.
        AppClient.getInstance().getNewDiscussManager().addListener(this);
    }

    /**
     * The user list holds only the current user. The call also passes the addUserId and
     * memberToken captured during loading, plus the QR-mode flag.
     */
    public void addUsers() {
        List<String> users = new ArrayList<>();
        users.add(PmApp.currentUserId());
        Observable<DiscussAddUsersResult> observable = AppClient.getInstance().getNewDiscussManager()
                .addUsers2(discussId, addUserId, users, memberToken, qrCodeMode ? 1 : 0);
        addSubscription(observable.subscribe(new RxHttpSubscriber<DiscussAddUsersResult>() {
            @Override
            public void onNext(DiscussAddUsersResult discussAddUsersResult) {
                super.onNext(discussAddUsersResult);
                if (isViewAttached()) {
                    getView().onJohnSuccess();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (isViewAttached()) {
                    getView().dismissProgressBar();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached()) {
                    getView().showProgressBar(R.string.sending);
                }
            }
        }));
    }

    public void loadDiscuss() {
        Observable<SyncDiscussEntity> observable;
        // Example: a source containing api/discuss/qrcode with discussId and addUserId query
        // parameters fills both fields and sets qrCodeMode. Any other string is used as the id and
        // leaves addUserId and qrCodeMode as they were.
        if (source.contains("api/discuss/qrcode")) {
            Map<String, String> map = QRCodeUtils.parseQueryParams(source);
            discussId = map.get("discussId");
            addUserId = map.get("addUserId");
            observable = AppClient.getInstance().getNewDiscussManager().syncDiscuss2(discussId);
            qrCodeMode = true;
        } else {
            discussId = source;
            observable = AppClient.getInstance().getNewDiscussManager().syncDiscuss2(source);
        }
        // API errors show the server's message, connection failures and timeouts show the
        // no-network state, and any other error shows a generic failure.
        addSubscription(observable.subscribe(new RxHttpSubscriber<SyncDiscussEntity>() {
            @Override
            public void onNext(SyncDiscussEntity discussDetailInfo) {
                super.onNext(discussDetailInfo);
                applyDiscussState(discussDetailInfo);
            }

            @Override
            public void onApiError(int retcode, String errMsg) {
                if (isViewAttached()) {
                    getView().showError(errMsg);
                }
            }

            @Override
            public void onConnectError() {
                if (isViewAttached()) {
                    getView().showNoNetWork();
                }
            }

            @Override
            public void onConnectTimeout() {
                if (isViewAttached()) {
                    getView().showNoNetWork();
                }
            }

            @Override
            public void onOtherError(Throwable e) {
                super.onOtherError(e);
                if (isViewAttached()) {
                    getView().showError(R.string.message_operate_fail);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached()) {
                    getView().showLoading();
                }
            }
        }));
    }

    /**
     * Shows the data first, then stops at the first rule that matches, in this order: disbanded,
     * invites closed, present and undeleted in the local store, member limit reached, addUserId
     * already among the members, search closed. If none match, it shows the apply view.
     */
    public final void applyDiscussState(SyncDiscussEntity discussDetailInfo) {
        if (!isViewAttached()) {
            return;
        }
        getView().setData(discussDetailInfo);
        getView().showContent();
        final DiscussEntity discussInfo = discussDetailInfo.getDiscuss();
        // Stored before any early return, so the token is kept even when the outcome does not lead
        // to joining.
        memberToken = discussInfo.getMembertoken();
        List<DiscussMemberEntity> userList = discussDetailInfo.getDiscussMemberList();
        if (discussInfo.getDisabled() == 1) {
            getView().onDiscussDisband();
            return;
        }
        if (discussInfo.getInvitable() == 0) {
            getView().onInviteClose();
            return;
        }
        DiscussEntity dbDiscuss = AppClient.getInstance().getNewDiscussManager().findDiscuss(String.valueOf(discussInfo.getDiscussId()));
        if (dbDiscuss != null && !dbDiscuss.getDelete()) {
            getView().onDiscussExist();
            return;
        }
        // Uses ==, so only a count exactly equal to the maximum triggers showMembersMax. For
        // example, with a maximum of 100, a count of 100 stops here and 99 continues.
        if (discussInfo.getMembercount() == PmApp.getInstance().getMaxDiscussMemberCount()) {
            getView().showMembersMax();
            return;
        }
        // Example: if addUserId is "u7" and u7 is in the member list, the enter view shows even
        // when searchable is 0. With no match, or with no addUserId, searchable 0 gives
        // onSearchClose and anything else gives showApplyView.
        if (!StringUtils.isEmpty(addUserId)) {
            for (DiscussMemberEntity member :
                    userList) {
                if (TextUtils.equals(member.getUserId(), addUserId)) {
                    getView().showEnterView();
                    return;
                }
            }
            if (discussInfo.getSearchable() == 0) {
                getView().onSearchClose();
                return;
            }
            getView().showApplyView();
        } else {
            if (discussInfo.getSearchable() == 0) {
                getView().onSearchClose();
                return;
            }
            getView().showApplyView();
        }
    }

    /**
     * Returns the id that loadDiscuss stored.
     */
    public String getDiscussId8() {
        return discussId;
    }

    @Override
    public void onDiscussSync(SyncDiscussEntity discussEntity) {
        // Skips empty pushes and pushes for other discussions, so only updates to this screen's
        // discussion run applyDiscussState again.
        if (discussEntity == null || discussEntity.getDiscuss() == null) {
            return;
        }
        if (!TextUtils.equals(String.valueOf(discussEntity.getDiscuss().getDiscussId()), discussId)) {
            return;
        }
        applyDiscussState(discussEntity);
    }

    /**
     * Only onDiscussSync reacts; this callback and the ones below leave the screen unchanged.
     */
    @Override
    public void onDiscussNameChange(DiscussEntity discussInfo, String name, String oldName) {

    }

    @Override
    public void onDiscussDelete(DiscussEntity discussInfo) {

    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> discussEntityList) {

    }

    @Override
    public void onSpeakChanged(DiscussEntity discussInfo) {

    }
}
