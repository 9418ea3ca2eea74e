/*
 * Settings page for a one-to-one chat with a single peer user. onCreate builds uidAttribute from
 * the inherited contact, fills the UI, and registers this activity with the contacts manager
 * (roster sync and roster change events), the person detail manager, and an RxBus key for
 * black-list changes; onDestroy removes each of these registrations. Roster events re-check
 * friendship to swap the add and delete buttons. The black-list switch goes from
 * handleFriendSwitch, through an optional confirmation, to toggleFriend, which calls the
 * black-list manager on a background scheduler and updates the shared isFriend field. Profile data
 * is bound from the cache first and bound again when loadDetail or a detail-change event delivers
 * newer data.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.manager.PersonDetailManager;
import cn.com.obmenix.pm.moments.MomentsManager;
import cn.com.obmenix.pm.moments.ui.MomentsPersonActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.view.ExpandableTextView;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.webrtc.RTCManager;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.NetworkUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

/**
 * 单聊设置页面
 */
public class ChatUserDetailActivity extends ChatBaseDetailActivity
                          implements MyContactsManager.LTRostersSyncListener,
                                     BGANinePhotoLayout.Delegate,
                                     MyContactsManager.LTRostersActionListener,
                                     PersonDetailManager.LTPersonDetailListener{
    /**
     * The roster request callbacks do nothing here. Only roster deletion, roster addition and sync
     * success change this page.
     */
    @Override
    public void onRosterRequestRefuse(LTFriendRequest request) {

    }

    @Override
    public void onRosterRequestAccept(LTFriendRequest request) {

    }

    @Override
    public void onRosterRequestsChanged(int count) {

    }

    @Override
    public void onRosterRequestNew(LTFriendRequest request) {

    }

    @Override
    public void onRosterDelete(FriendEntity rosteredUser) {

        // Re-queries hasFriend for this page's peer instead of checking rosteredUser, so any
        // roster deletion refreshes the buttons.
        updateActionButtons(AppClient.getInstance().getMyContactsManager().hasFriend(uidAttribute.getRealUid()));
    }


    @Override
    public void onRosterNew(FriendEntity rosterredUser) {
        updateActionButtons(AppClient.getInstance().getMyContactsManager().hasFriend(uidAttribute.getRealUid()));

    }

    @Override
    public void onCardNameSaveSuccess(String cardName) {

    }

    @Override
    public void onRosterSyncStart() {

    }

    @Override
    public void onRosterSyncFailed(int errorCode, String errorDescribe) {

    }

    @Override
    public void onRosterSyncSuccess() {
        // After a full roster sync, the friendship state is read again so the add and delete
        // buttons match the synced roster.
        updateActionButtons(AppClient.getInstance().getMyContactsManager().hasFriend(uidAttribute.getRealUid()));
    }


    /**
     * Created in onCreate before initUi, which finds and updates every view through it.
     */
    private AQuery query;
    // 聊天消息对应的用户身份
    private MsgUidAttribute uidAttribute;

    /**
     * Filled from MomentsManager's picture preview. This activity is its delegate, so tapping a
     * picture opens MomentsPersonActivity.
     */
    private BGANinePhotoLayout photoLayout;

    /**
     * Written by initUi, by toggleFriend after a successful change, and by refreshFriendState.
     * handleFriendSwitch reads it to decide whether a confirmation is needed.
     */
    private boolean isFriend;


    /**
     * Shared by five buttons and dispatched by view id. The delete button has its own listener,
     * set in initUi.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_chat_history:
                    toChatHistory();

                    break;
                case R.id.btn_screen_manage:
                    toIntroduction();
                    break;
                case R.id.btn_add_roster:
                    addRoster();
                    break;
                case R.id.btn_start_group_chat:
                    startGroupChat();
                    break;
                case R.id.btn_view_pmc_info:
                    new ActivityBuilder(MomentsPersonActivity.class).set("extra_uid", uidAttribute.getRealUid()).start();
                    break;
            }
        }
    };

    /***
     * 处理对好友的操作
     */
    private void handleFriendSwitch() {
        //如果是取消好友到黑名单
        if (!isFriend) {
            // Adding to the black list (isFriend false) needs confirmation. Declining unchecks the
            // switch, which matches the unchanged state. Removing from the black list (isFriend
            // true) skips the dialog.
            new MaterialDialog.Builder(ChatUserDetailActivity.this)
                    .title(R.string.alert_information).content(R.string.alert_remove_black_list_message)
                    .positiveText(R.string.f_alert_button_ok).negativeText(R.string.alert_button_no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        toggleFriend();

                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                        query.find(R.id.friend).checked(false);

                                    }
                                }).show();


        } else {
            toggleFriend();
        }
    }

    private void toggleFriend() {
        // With no network, the switch is set back to the current isFriend, so it never shows a
        // change that was not made.
        if (!NetworkUtils.ensureNetworkAvailable(this)) {
            query.find(R.id.friend).checked(isFriend);
            return;
        }


        // The branch is chosen from isFriend at the moment the callable runs. The black-list
        // manager's boolean result decides between flipping the state and showing an error.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
               if (isFriend) {
                   return AppClient.getInstance().getNewBlackListManager()
                           .removeFromBlackList(uidAttribute.getRealUid());
               } else {
                   return AppClient.getInstance().getNewBlackListManager()
                           .addToBlackList(uidAttribute.getRealUid());
               }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.<Boolean>switchSchedulers())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // On failure, the toast is chosen from the unchanged isFriend: true shows
                        // the remove error, false shows the add error. On success, isFriend flips;
                        // for example, false plus a successful addToBlackList gives true and a
                        // checked switch.
                        if (!aBoolean) {
                            ToastUtil.showShortResource(ChatUserDetailActivity.this, isFriend ? R.string.toast_rm_black_list_error : R.string.toast_add_black_list_error);
                        } else {
                            isFriend = !isFriend;
                            query.find(R.id.friend).checked(isFriend);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        super.onError(e);
                        // isFriend is not changed on error, so the same toast choice applies and
                        // the switch keeps its last confirmed state.
                        ToastUtil.showShortResource(ChatUserDetailActivity.this, isFriend ? R.string.toast_rm_black_list_error : R.string.toast_add_black_list_error);
                    }
                });
    }

    /**
     * 进入群聊页面
     */
    private void startGroupChat() {

        // Both lists hold the same two user contacts: the logged-in user and this peer. They are
        // passed to DiscussAddMembersActivity.start with a title string and the constants 1 and 3,
        // whose meaning is defined by that method.
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(Contact.create(pmApp.getLoginUserId(),Contact.Type.user));
        contacts.add(Contact.create(uidAttribute.getRealUid(),Contact.Type.user));

        ArrayList<Contact> blackContacts = new ArrayList<Contact>();
        blackContacts.add(Contact.create(pmApp.getLoginUserId(),Contact.Type.user));
        blackContacts.add(Contact.create(uidAttribute.getRealUid(),Contact.Type.user));
        DiscussAddMembersActivity.start(contacts, 1, getString(R.string.simple_chat_discuss), blackContacts, 3);

    }

    /**
     * 确认删除好友
     */
    private void showDeleteRosterDialog() {
        new MaterialDialog.Builder(ChatUserDetailActivity.this)
                .title(R.string.alert_message).content(R.string.roster_remove_message)
                .positiveText(R.string.alert_button_yes).negativeText(R.string.alert_button_no).positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                deleteRoster();
                            }
                        }).show();
    }

    /**
     * 删除好友
     */
    private void deleteRoster() {
        if (!NetworkUtils.ensureNetworkAvailable(this)) {
            return;
        }
        // The RxHttpSubscriber shows the wait dialog on start. Returning true from toastError lets
        // it display request errors, and the dialog is hidden on completion. A successful delete
        // swaps the buttons and closes the page.
        AppClient.getInstance().getMyContactsManager()
                .deleteRoster2(uidAttribute.getRealUid())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.roster_deleting);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        query.find(R.id.btn_delete_roster).gone();
                        query.find(R.id.btn_add_roster).visible();
                        finish();
                    }
                });
    }

    /**
     * 刷新好友状态
     * @param rosterUid
     */
    private void refreshFriendState(String rosterUid) {
        // Re-reads whether this page's peer is on the black list, on a background scheduler,
        // whichever user the bus event named.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AppClient.getInstance().getNewBlackListManager().isBlacklisted(uidAttribute.getRealUid());
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).
                compose(Transformers.<Boolean>switchSchedulers()).
                subscribe(new SimpleSubscriber<Boolean>(){
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // When the peer has just become blacklisted and is also the current RTC
                        // peer, sendBye is called and notification 10003 is cancelled.
                        if (aBoolean) {
                         MyLog.debug("chatUserDetail", RTCManager.getInstance().getPeerId());
                            if (TextUtils.equals(uidAttribute.getRealUid(), RTCManager.getInstance().getPeerId())) {
                                RTCManager.getInstance().sendBye();
                                PMNotificationManager.cancelNotification(10003);
                            }
                        }
                        // The field and the switch are updated together so later taps start from
                        // the refreshed state.
                        isFriend = aBoolean;
                        query.find(R.id.friend).checked(aBoolean);
                    }
                });

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_detail);
        query = new AQuery(this);

        // contact is inherited from ChatBaseDetailActivity. uidAttribute must be built before
        // initUi, because almost every step there reads getRealUid.
        uidAttribute = MessageUtils.buildMsgUidAttribute(contact.id);

        initUi();
        // These registrations are matched one for one in onDestroy, so the managers stop calling
        // back into this activity once it is gone.
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
        AppClient.getInstance().getMyContactsManager().addRosterListener(this);
        AppClient.getInstance().getPersonDetailManager().addListener(this);

        // withBound ties the subscription to this activity, and
        // RxDisposableManager.unsubscribe(this) in onDestroy releases it. Events arrive in
        // Background mode, and refreshFriendState moves its result to the UI through
        // switchSchedulers.
        RxBusBuilder.create(String.class).withBound(this).withKey("tag_blacklist_change").withMode(RxBusMode.Background).subscribe(new Consumer<String>() {
            @Override
            public void accept(String rosterUid) {
                refreshFriendState(rosterUid);
            }
        });
    }


    private void initUi() {

        setTitle(R.string.msg_detail_title);

        query.find(R.id.btn_screen_manage).clicked(clickListener);
        query.find(R.id.btn_chat_history).clicked(clickListener);
        query.find(R.id.btn_add_roster).clicked(clickListener);
        query.find(R.id.btn_start_group_chat).clicked(clickListener);
        // The nine-photo entry, its container and the moments info button start hidden. The info
        // button still gets the shared listener.
        query.find(R.id.btn_view_nine).gone();
        query.find(R.id.ly_view_nine).gone();
        query.find(R.id.btn_view_pmc_info).clicked(clickListener);
        query.find(R.id.btn_view_pmc_info).gone();

        query.find(R.id.nickname).text(ContactNameHelper.getUserDisplayName(uidAttribute.getRealUid()));

        // When the peer is not a friend, only the delete button is hidden; the add button keeps
        // its layout default until a roster event calls updateActionButtons.
        if (AppClient.getInstance().getMyContactsManager().hasFriend(uidAttribute.getRealUid())) {
            query.find(R.id.btn_add_roster).visibility(View.GONE);
            query.find(R.id.btn_delete_roster).visibility(View.VISIBLE);
        } else {
            query.find(R.id.btn_delete_roster).visibility(View.GONE);
        }
        query.find(R.id.btn_delete_roster).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteRosterDialog();
            }
        });
        photoLayout = (BGANinePhotoLayout) query.find(R.id.photo_layout).getView();
        // isFriend is loaded from isBlacklisted. Throughout this class, true means this user is on
        // the black list, and the R.id.friend switch shows that black-list state.
        isFriend = AppClient.getInstance().getNewBlackListManager().isBlacklisted(uidAttribute.getRealUid());
        // The switch itself ignores taps. Taps on the row go to handleFriendSwitch, which can ask
        // for confirmation before the state changes.
        query.find(R.id.friend).checked(isFriend).clickable(false);
        query.find(R.id.ly_friend).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFriendSwitch();
            }
        });

        query.find(R.id.ck_disable_msg).checked(conversationManager.isMessageDisabled(contact)).clickable(false);
        query.find(R.id.ly_disable_msg).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox first, then stores its new value. For example, unchecked
                // becomes checked, then setMessageDisabled(contact, true) is called.
                query.find(R.id.ck_disable_msg).checked(!query.find(R.id.ck_disable_msg).isChecked());
                conversationManager.setMessageDisabled(contact, query.find(R.id.ck_disable_msg).isChecked());
            }
        });

        // For MiLiao peers, both the black-list row and the group chat entry are hidden.
        if (uidAttribute.isMiLiao()) {
            query.find(R.id.ly_friend).gone();
            query.find(R.id.btn_start_group_chat).gone();
        }

        // Binds whatever detail is already cached. The loadDetail request below binds again once
        // fresh data arrives.
        bindPersonDetail();

        photoLayout.setDelegate(this);
        MomentsManager.getInstance()
                .getUserPicturePreview(uidAttribute.getRealUid())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> pictures) {
                        super.onNext(pictures);

                        // The cast requires getUserPicturePreview to deliver an ArrayList.
                        photoLayout.setData((ArrayList<String>) pictures);

                    }
                });
        AppClient.getInstance().getPersonDetailManager().loadDetail(uidAttribute.getRealUid()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<PersonDetailEntity>() {
            @Override
            public void onNext(PersonDetailEntity detailEntity) {
                super.onNext(detailEntity);
                bindPersonDetail();
            }
        });
    }

    /**
     * The avatar is always loaded. The other fields change only when a cached detail exists. Sex
     * "1" selects the male icon, "0" the female icon, and any other value hides the icon. An empty
     * message hides tag_detail.
     */
    private void bindPersonDetail() {
        GlideUtil.loadUserAvatar(uidAttribute.getRealUid(), query.find(R.id.user_photo).getImageView());
        PersonDetailEntity detailEntity = AppClient.getInstance().getPersonDetailManager().getPersonDetail(uidAttribute.getRealUid());
        if (detailEntity != null) {
            ImageView sex = query.find(R.id.sex).getImageView();
            sex.setVisibility(View.VISIBLE);
            if ("1".equals(detailEntity.getSex())) {
                sex.setImageResource(R.drawable.ic_outline_supervisor_account_24px_male_2);
            } else if ("0".equals(detailEntity.getSex())) {
                sex.setImageResource(R.drawable.ic_outline_supervisor_account_24px_female);
            } else {
                sex.setVisibility(View.GONE);
            }
            // Replaces the display name that initUi set from ContactNameHelper.
            query.find(R.id.nickname).text(detailEntity.getUsername());
            if (TextUtils.isEmpty(detailEntity.getMessage())) {
                query.find(R.id.tag_detail).gone();
            } else {
                query.find(R.id.tag_detail).visible();
                ((ExpandableTextView) query.find(R.id.tag_detail).getView()).setText(detailEntity.getMessage());

            }
        }
    }

    public void addRoster() {
        Intent intent = new Intent(this, InputAuthActivity.class);
        // The peer's real uid is passed under the key "id".
        intent.putExtra("id", uidAttribute.getRealUid());
        startActivity(intent);
    }

    /**
     * The parameter is roster friendship from hasFriend and hides the black-list field of the same
     * name.
     */
    private void updateActionButtons(boolean isFriend) {

        if (isFriend) {
            query.find(R.id.btn_add_roster).visibility(View.GONE);
            query.find(R.id.btn_delete_roster).visibility(View.VISIBLE);
        } else {
            query.find(R.id.btn_delete_roster).visibility(View.GONE);
            query.find(R.id.btn_add_roster).visibility(View.VISIBLE);
        }
    }


    public void toIntroduction() {
        if (contact == null) {
            return;
        }
        Intent intent = new Intent(this, IntroductionActivity.class);
        // REORDER_TO_FRONT brings an existing IntroductionActivity forward instead of stacking a
        // new one. Request code 2 is the one handled in onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("id", uidAttribute.getRealUid());

        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 2 is handled. It re-reads hasFriend and sets the add button
        // only, leaving the delete button as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                boolean isFriend = AppClient.getInstance().getMyContactsManager().hasFriend(uidAttribute.getRealUid());
                query.find(R.id.btn_add_roster).visibility(isFriend ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate, including the RxBus subscription bound to this
        // activity.
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
        AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
        AppClient.getInstance().getPersonDetailManager().removeListener(this);
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        new ActivityBuilder(MomentsPersonActivity.class).
                set("extra_uid", uidAttribute.getRealUid()).
                start();
    }

    @Override
    public void onPersonDetailChange(PersonDetailEntity detailEntity) {
        // Detail changes for other users are ignored; only this peer's update rebinds the page.
        if (contact != null && TextUtils.equals(uidAttribute.getRealUid(), detailEntity.getUserId())) {
            bindPersonDetail();
        }
    }
}
