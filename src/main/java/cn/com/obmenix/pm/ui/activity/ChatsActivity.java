/*
 * Hosts the chat screen for one contact: parseIntent stores a Contact in the conversation manager,
 * and onCreate reads it back, builds a ChatFragment for it and loads the title off the main
 * thread. The activity then registers itself with the presence, person-detail, socket,
 * conversation, discuss and group managers, and subscribes to three RxBus keys. The callbacks from
 * these keep the toolbar title, presence subtitle, unread badge and menu badge current, or finish
 * the screen when its contact changes or disappears. onDestroy removes the same listeners. A
 * biometric prompt from the menu saves the draft and reopens the chat through PmApp.openChat with
 * an "s:" prefixed id.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.listener.ConversationListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.manager.InvokeStartManager;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.manager.NewGroupManager;
import cn.com.obmenix.pm.manager.PersonDetailManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.MessageUtils;

import com.common.util.WaterMarkUtil;
import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.view.CenterToolBar;

import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import sj.keyboard.widget.FuncLayout;

import timber.log.Timber;

/**
 * Implements the listener interfaces so this instance can be registered directly with each manager
 * in onCreate and removed again in onDestroy.
 */
public class ChatsActivity extends BaseActivity implements PresenceManage.PresenceListener, PersonDetailManager.LTPersonDetailListener, ChatFragment.ChatEventListener, FuncLayout.OnFuncKeyBoardListener, LTIMClientListener, NewDiscussManager.NewDiscussListener, NewGroupManager.NewGroupListener, ConversationListener {

    /**
     * Created in setupChatFragment during onCreate; onBackPressed, onActivityResult and the
     * toolbar navigation listener use it without a null check, so they rely on onCreate having
     * run.
     */
    public ChatFragment chatFragment;
    public Toolbar toolbar;
    /**
     * Read from the "extra_ts" extra and passed to the fragment as its target timestamp.
     */
    public String extraTimestamp;
    /**
     * Read back from the conversation manager after parseIntent; the title and sync callbacks
     * overwrite its name field.
     */
    public Contact contact;
    /**
     * Reset to false on every parseIntent, set from a SENDTO intent or the "isShare" extra, and
     * written into the saved state bundle.
     */
    public boolean isShare = false;

    /**
     * Built lazily on the first showBiometricAuth call and reused afterwards, together with
     * mPromptInfo.
     */
    public BiometricPrompt mBiometricPrompt;
    public BiometricPrompt.PromptInfo mPromptInfo;

    // Creating and launching the biometric prompt
    public final void showBiometricAuth() {
        //初始化BiometricPrompt，其中包含回调，
        //用于处理身份验证事件
        if (mBiometricPrompt == null) {
            // Callbacks run on the main executor, so they can touch the fragment, show toasts and
            // finish the activity directly.
            mBiometricPrompt = new BiometricPrompt(
                    this, ContextCompat.getMainExecutor(this),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            //未录入生物特征或未设置设备凭据时直接进入会话
                            if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS ||
                                    errorCode == BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL) {
                                if (chatFragment != null) {
                                    chatFragment.saveDraft(false);
                                    chatFragment.leaveChat(false);
                                }
                                // Reopens the same contact with "s:" prepended to its id, then
                                // finishes this instance; contact is dereferenced here without a
                                // null check.
                                PmApp.getInstance().openChat(ChatsActivity.this, contact.type, "s:" + contact.id);
                                finish();
                            } else {
                                //处理其他错误
                                Toast.makeText(getApplicationContext(), "身份验证错误: " + errString, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A single failed attempt only shows a toast and does not finish or
                            // reopen anything.
                            Toast.makeText(getApplicationContext(), "身份验证失败！",
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            Toast.makeText(getApplicationContext(), "身份验证成功。",
                                    Toast.LENGTH_SHORT).show();
                            // Draft is saved and the chat left with false before the new chat
                            // opens, the same order as in the error path.
                            if (chatFragment != null) {
                                chatFragment.saveDraft(false);
                                chatFragment.leaveChat(false);
                            }
                            PmApp.getInstance().openChat(ChatsActivity.this, contact.type, "s:" + contact.id);
                            finish();
                        }
                    });
        }

        if (mPromptInfo == null) {
            // Allows strong biometrics or the device credential; no negative button text is set,
            // which the library requires when DEVICE_CREDENTIAL is allowed.
            mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("身份验证")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                            | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
        }

        mBiometricPrompt.authenticate(mPromptInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: parseIntent must store the contact in the conversation manager before it
        // is read back, and the fragment and toolbar tag both use that contact.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        parseIntent(getIntent()); //接收Intent
        contact = AppClient.getInstance().getChatConversationManager().getCurrentContact();
        // Broadcasts the new contact on "tag_chat_user_change" before this instance subscribes to
        // that key; other subscribed chat screens whose contact differs finish themselves.
        RxBus.get().withKey("tag_chat_user_change").send(contact);
        setupChatFragment();  //开始加载UI
        if (toolbar != null) {
            // The tag is what finishIfCurrentContact compares against later.
            toolbar.setTag(contact);
            toolbar.setContentInsetStartWithNavigation(0);
        }

        // FLAG_SECURE is added only for user ids whose MsgUidAttribute reports isMiLiao().
        if (null != contact && MessageUtils.buildMsgUidAttribute(contact.id).isMiLiao()) {
            //设置防截屏标识
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        loadContactTitle(); //设置title
        // Each registration here has a matching removal in onDestroy.
        AppClient.getInstance().getPresenceManage().addPresenceListener(this);
        AppClient.getInstance().getPersonDetailManager().addPersonDetailListener(this);
        LTSocketManager.getInstance().addClientListener(this);
        AppClient.getInstance().getChatConversationManager().addConversationListener(this);
        AppClient.getInstance().getNewDiscussManager().addListener(this);
        AppClient.getInstance().getNewGroupManager().addListener(this);
        // Requests a fresh conversation list from the manager after this activity has registered
        // as a conversation listener.
        AppClient.getInstance().getChatConversationManager().refreshConversations();
        // withBound(this) ties the subscription to this activity, and onDestroy also calls
        // RxDisposableManager.unsubscribe for it.
        RxBusBuilder.create(Contact.class)
                .withBound(this)
                .withKey("tag_chat_user_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Contact>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Contact s) throws Exception {
                        // Finishes when any other contact is announced; a null contact keeps the
                        // screen open.
                        if (contact != null && !contact.equals(s) && !isFinishing()) {
                            finish();
                        }
                    }
                });
        RxBusBuilder.create(Contact.class)
                .withBound(this)
                .withKey("tag_chat_user_finish")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Contact>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Contact contact) throws Exception {
                        // The event's contact must match both id and type of the toolbar tag for
                        // the screen to close.
                        finishIfCurrentContact(contact);
                    }
                });

        RxBusBuilder.create(GroupFileBadge.class)
                .withBound(this)
                .withKey("tag_group_file_badge")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<GroupFileBadge>() {
                    @Override
                    public void accept(GroupFileBadge groupFileBadge) throws Exception {
                        // Only badges for the open conversation cause the menu to be rebuilt.
                        refreshMenuForBadge(groupFileBadge);
                    }
                });
    }

    public final void setupChatFragment() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Back on the toolbar first leaves multi-select mode in the fragment and only exits the
        // screen when it is not active.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragment.isMultiSelectMode()) {
                    chatFragment.onBackPressed();
                } else {
                    onBackPressed();
                }
            }
        });

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        chatFragment = new ChatFragment();
        chatFragment.setContact(contact);
        chatFragment.setTargetTimestamp(extraTimestamp);
        // commitAllowingStateLoss avoids an exception if the state was already saved; the
        // transaction is scheduled rather than run at once, and the event listener is attached
        // right after.
        supportFragmentManager.beginTransaction()
                .replace(com.syrorix.util.R.id.content, chatFragment)
                .commitAllowingStateLoss();
        chatFragment.setChatEventListener(this);
    }

    public final void parseIntent(Intent intent) {
        isShare = false;
        if (intent == null) {
            return;
        }
        String id = null;
        String type = null;
        String platformKey = null;
        String platformName = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The timestamp is read even when relaunchIfNotLoggedIn then finishes the activity,
            // and parsing continues afterwards in that case too.
            extraTimestamp = extras.getString("extra_ts");
        }
        relaunchIfNotLoggedIn(extras);
        if (TextUtils.equals(Intent.ACTION_SENDTO, intent.getAction())) {
            Log.i("ChatsActivity", "android.intent.action.SENDTO: " + intent.toString());
            try {
                // The "to" extra is split on ":", so "group:42" gives type "group" and id "42"; a
                // third part such as in "a:b:c" is ignored.
                String[] split = intent.getStringExtra("to").split(":");
                type = split[0];
                id = split[1];
                isShare = true;
            } catch (Exception e) {
            }
        } else if (extras != null) {
            isShare = extras.getBoolean("isShare", false);
            id = extras.getString("id");
            type = extras.getString("type");
            platformKey = extras.getString("extra_platform_key");
            platformName = extras.getString("extra_platform_name");
        }
        // An empty id leaves the manager's current contact as it was, so onCreate opens whatever
        // contact it already held.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Contact contact = new Contact(id, Contact.Type.fromText(type));
        AppClient.getInstance().getChatConversationManager().setCurrentContact(contact);
    }

    public final void relaunchIfNotLoggedIn(Bundle orgBundle) {
        // Guarded by PmApp.isCallActive(): when false, the app is restarted and a copy of this
        // launch intent with the original extras is handed to InvokeStartManager before this
        // instance finishes.
        if (!PmApp.getInstance().isCallActive()) {
            LTUtil.restartApp(this);
            Intent intent = new Intent(AppUtils.getAppContext(), ChatsActivity.class);
            if (orgBundle != null) {
                intent.putExtras(orgBundle);
            }
            InvokeStartManager.getInstance().setIntent(intent);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isShare", isShare);
    }

    public final void loadContactTitle() {
        // Captures the contact field at call time; the map runs on an IO thread and writes the
        // resolved name into that same Contact object.
        Observable.just(contact)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Contact, Contact>() {
                    @Override
                    public Contact call(Contact contact) {
                        if (contact != null) {
                            if (contact.type == Contact.Type.user) {
                                // For user contacts the display name is looked up by the real uid
                                // from MsgUidAttribute; an isMiLiao() id gets a fixed literal
                                // title instead.
                                MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(contact.id);
                                contact.name = msgUidAttribute.isMiLiao() ? "密聊" : ContactNameHelper.getDisplayName(msgUidAttribute.getRealUid(), contact.type);
                            } else {
                                contact.name = ContactNameHelper.getDisplayName(contact.id, contact.type);
                            }
                        }
                        return contact;
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Contact>() {
                    @Override
                    public void onNext(Contact contact) {
                        super.onNext(contact);
                        if (contact != null) {
                            // System contacts show a string resource rather than the resolved
                            // name.
                            if (LTUtil.isSystemContact(contact)) {
                                setTitle(R.string.system_info);
                            } else {
                                setTitle(contact.name);
                            }
                            if (contact.type == Contact.Type.user) {
                                // Users get a presence subtitle through onPresenceChange, while
                                // groups and discussions have the subtitle cleared.
                                onPresenceChange(contact.id);
                            } else {
                                toolbar.setSubtitle(null);
                            }
                        }
                    }
                });
    }

    public final void openContactDetail() {
        if (contact == null) {
            return;
        }
        Intent intent;
        // Picks the detail screen by contact type: the logged-in user's own id opens
        // ChatComputerActivity, other users ChatUserDetailActivity, groups
        // ChatGroupDetailActivity, and any other type ChatDiscussDetailActivity; no extras are
        // attached.
        if (contact.type == Contact.Type.user) {
            if (TextUtils.equals(contact.id, pmApp.getLoginUserId())) {
                intent = new Intent(this, ChatComputerActivity.class);
            } else {
                intent = new Intent(this, ChatUserDetailActivity.class);
            }
        } else if (contact.type == Contact.Type.group) {
            intent = new Intent(this, ChatGroupDetailActivity.class);
        } else {
            intent = new Intent(this, ChatDiscussDetailActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to the normal dispatch
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (shouldDismissKeyboard(ev)) {
                KeyboardUtil.hide(this);
                chatFragment.resetKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a contact or a logged-in user id, the chat menu is not inflated at all.
        if (contact == null || StringUtils.isEmpty(PmApp.currentUserId())) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_chat_activity, menu);
        if (contact.type == Contact.Type.user) {
            MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(contact.id);
            //密聊和系统消息不显示指纹识别入口
            if (msgUidAttribute.isMiLiao() || LTUtil.isSystemContact(Contact.create(msgUidAttribute.getRealUid(), Contact.Type.user))) {
                if (msgUidAttribute.isMiLiao()) {
                    menu.findItem(R.id.action_info).setVisible(false);
                }
            } else {
                //通过菜单设置指纹识别模块可见
                menu.findItem(R.id.action_finger).setVisible(true);
            }
        }
        GroupFileManager groupFileManager = AppClient.getInstance().getGroupFileManager();
        // The badge value is 1 only when a stored badge exists and getShow() is true, otherwise
        // Integer.MIN_VALUE; the icon depends on whether the contact is a user.
        GroupFileBadge badge = groupFileManager.queryBadge(contact.id, contact.type.toString());
        ActionItemBadge.update(this, menu.findItem(R.id.action_info),
                ResourcesUtil.getDrawable(contact.type == Contact.Type.user ? R.drawable.ic_user_detail_chat : R.drawable.ic_group_detail_chat),
                ActionItemBadge.BadgeStyles.RED_DOT, (badge == null || !badge.getShow()) ? Integer.MIN_VALUE : 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            openContactDetail();
        } else if (item.getItemId() == R.id.action_finger) {
            showBiometricAuth();
        }
        // Returns true for every item, so selections are never passed on.
        return true;
    }

    public final boolean shouldDismissKeyboard(MotionEvent event) {
        // A missing or detached fragment means the keyboard is never dismissed by touch.
        if (this.chatFragment == null || this.chatFragment.isDetached()) {
            return false;
        }
        View emotionPreviewView = this.chatFragment.getEmotionsPreviewView();
        if (emotionPreviewView != null && emotionPreviewView.getVisibility() == View.VISIBLE) {
            int emotionViewX, emotionViewY, emotionViewXMax;
            int[] location = new int[2];
            emotionPreviewView.getLocationInWindow(location);
            emotionViewX = location[0];
            emotionViewY = location[1];
            emotionViewXMax = emotionViewX + emotionPreviewView.getWidth();
            // A touch inside the preview's horizontal span and below its top keeps it open; any
            // other touch hides the preview before the input check runs.
            if (event.getRawX() > emotionViewX && event.getRawX() < emotionViewXMax
                    && event.getRawY() > emotionViewY) {
                return false;
            } else {
                emotionPreviewView.setVisibility(View.GONE);
            }
        }
        View inputView = this.chatFragment.getInputLayout();
        if (inputView == null) {
            return false;
        }
        int minY, minX, maxY, maxX;

        int[] location = new int[2];
        inputView.getLocationInWindow(location);
        minX = location[0];
        minY = location[1];
        maxY = minY + inputView.getHeight();
        maxX = minX + inputView.getWidth();
        // Returns false only for a touch strictly inside the input's horizontal span and below its
        // top edge, with no bottom limit; for an input at x 0..1080 with top 1500, a touch at
        // (540, 1800) gives false and one at (540, 800) gives true.
        return !(event.getRawX() > minX && event.getRawX() < maxX && event.getRawY() > minY);
    }


    public final void applyExitAnimation() {
        overridePendingTransition(R.anim.trans_alpha_out, R.anim.trans_translate_out);
    }

    public final void exitChat() {
        // When this is the task's root, Main_Activity is started first so leaving the chat does
        // not close the task; the animation is applied before or after finish accordingly.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Main_Activity.class));
            applyExitAnimation();
            finish();
        } else {
            finish();
            applyExitAnimation();
        }
    }

    public final void finishIfCurrentContact(Contact contact) {
        if (toolbar == null) {
            return;
        }
        // Without a Contact tag from onCreate the event is ignored.
        if (!(toolbar.getTag() instanceof Contact)) {
            return;
        }
        Contact tc = (Contact) toolbar.getTag();
        if (tc != null && contact != null && TextUtils.equals(tc.id, contact.id)
                && tc.type == contact.type && !isFinishing()) {
            finish();
        }

    }

    @Override
    public void showWaterMark() {
        if (contact == null || chatFragment == null) {
            return;
        }
        if (contact.type != Contact.Type.user) {
            return;
        }
        MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(contact.id);
        // The watermark is added only for user chats where isMiLiao() holds, and the mInitWater
        // flag keeps it to once per instance; the text is the current user id.
        if (msgUidAttribute.isMiLiao() && !mInitWater) {
            List<String> mText = new LinkedList<String>();
            mText.add(PmApp.currentUserId());
            if (!CheckUtils.isEmpty(mText)) {
                WaterMarkUtil.addWaterMark(this, mText);
            }
            mInitWater = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void changeUserNotOpen() {
        // Reloads the title and subtitle for the current contact field.
        loadContactTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in onCreate, including the RxBus subscriptions bound to
        // this activity.
        AppClient.getInstance().getPersonDetailManager().removePersonDetailListener(this);
        LTSocketManager.getInstance().removeClientListener(this);
        AppClient.getInstance().getPresenceManage().removePresenceListener(this);
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
        AppClient.getInstance().getNewGroupManager().removeListener(this);
        RxDisposableManager.unsubscribe(this);
        AppClient.getInstance().getChatConversationManager().removeConversationListener(this);
    }

    @Override
    public void OnFuncPop(int i) {

    }

    @Override
    public void OnFuncClose() {

    }

    @Override
    public void onPresenceChange(final String s) {
        // Only user contacts whose id equals the changed id get a subtitle update.
        if (contact == null) {
            return;
        }
        if (contact.type == Contact.Type.discuss
                || contact.type == Contact.Type.group) {
            return;
        }
        if (!TextUtils.equals(contact.id, s)) {
            return;
        }
        Observable.just(s)
                .observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // System contacts yield a null presence text, which clears the subtitle.
                        if (LTUtil.isSystemContact(contact)) {
                            return null;
                        }
                        MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(s);
                        return AppClient.getInstance().getPresenceManage().getPresenceText(msgUidAttribute.getRealUid());
                    }
                })
                .subscribe(new Action1<String>() { //配置发射数据如何处理
                    @Override
                    public void call(String presenceText) {
                        // Type and id are checked again before the subtitle is written.
                        if (contact.type == Contact.Type.discuss
                                || contact.type == Contact.Type.group) {
                            toolbar.setSubtitle(null);
                            return;
                        }
                        if (!TextUtils.equals(contact.id, s)) {
                            return;
                        }
                        // While the socket is not connected the subtitle is cleared instead of
                        // showing presence.
                        if (!pmApp.isSocketConnected()) {
                            toolbar.setSubtitle(null);
                            return;
                        }
                        toolbar.setSubtitle(presenceText);
                    }
                });
    }

    @Override
    public void onPersonDetailChange(PersonDetailEntity entity) {
        if (contact == null) {
            return;
        }
        // The name is replaced only for a matching, non-system user contact.
        if (TextUtils.equals(contact.id, entity.getUserId())
                && contact.type == Contact.Type.user && !LTUtil.isSystemContact(contact)) {
            contact.name = entity.getUsername();
            setTitle(contact.name);
        }
    }

    @Override
    public void onGroupListSync(List<GroupEntity> list) {
        // A null contact closes the screen on any group sync.
        if (contact == null) {
            finish();
            return;
        }
        if (contact.type != Contact.Type.group) {
            return;
        }
        GroupEntity entity = AppClient.getInstance().getNewGroupManager().queryGroup(contact.id);
        // When the open group is no longer found after sync, the main activity is opened and the
        // chat exits.
        if (entity == null) {
            PmApp.openMainActivity();
            exitChat();
            return;
        }
        setTitle(entity.getName());
        contact.name = entity.getName();
    }

    @Override
    public void onGroupDelete(GroupEntity entity) {

    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> list) {
        if (contact == null) {
            finish();
            return;
        }
        if (contact.type != Contact.Type.discuss) {
            return;
        }
        DiscussEntity entity = AppClient.getInstance().getNewDiscussManager().findDiscuss(contact.id);
        // Unlike the group case, a discussion missing after sync leaves the screen and title
        // unchanged.
        if (entity == null) {
            return;
        }
        setTitle(entity.getDiscussName());
        contact.name = entity.getDiscussName();
    }


    @Override
    public void onDiscussNameChange(DiscussEntity entity, String newName, String oldName) {
        if (contact == null) {
            return;
        }
        // Discussion ids are numeric on the entity, so they are compared as strings with the
        // contact id.
        if (TextUtils.equals(contact.id, String.valueOf(entity.getDiscussId()))
                && contact.type == Contact.Type.discuss) {
            setTitle(newName);
            contact.name = newName;
        }
    }

    @Override
    public void onDiscussDelete(DiscussEntity entity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDiscussSync(SyncDiscussEntity entity) {

    }

    @Override
    public void onGroupSync(GroupEntity entity) {

    }

    @Override
    public void onSpeakChanged(DiscussEntity entity) {

    }

    @Override
    public void onClientConnected() {

    }

    @Override
    public void onClientDisconnected(final LTSocketClient.LTDisconnectType type) {
        // The disconnect callback is moved to the main thread, where the presence subtitle is
        // cleared.
        Observable.just(type)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<LTSocketClient.LTDisconnectType>() {
                    @Override
                    public void onNext(LTSocketClient.LTDisconnectType ltDisconnectType) {
                        super.onNext(ltDisconnectType);
                        toolbar.setSubtitle(null);
                    }
                });

    }

    public void setActionBarRightText(String subtitle) {
        // An empty subtitle falls back to recomputing the presence text; otherwise the given text
        // is shown directly.
        if (StringUtils.isEmpty(subtitle)) {
            if (contact != null) {
                onPresenceChange(contact.id);
            }
        } else {
            toolbar.setSubtitle(subtitle);
        }
    }

    public void onBeginChatWith(Contact contact) {
        // Only the title is reloaded; the screen keeps its existing contact field.
        changeUserNotOpen();
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes back first, for example to leave a mode; only when it returns
        // false is the draft saved and the chat left with true before exiting.
        if (chatFragment.onBackPressed()) {
            return;
        }
        chatFragment.saveDraft(false);
        chatFragment.leaveChat(true);
        KeyboardUtil.hide(this);
        exitChat();
    }

    public void onConversationDeleted() {
        finish();
    }

    /**
     * 刷新标题栏上其他会话（不含免打扰）的未读消息数
     */
    @Override
    public void onConversationsChange(List<Conversation> consList, List<Conversation> closeRelegateList) {
        if (toolbar == null) {
            return;
        }
        // With no contact the badge is set to "0" and hidden.
        if (contact == null) {
            ((CenterToolBar) toolbar).setBadge(String.valueOf(0), false);
            return;
        }
        // Example: current chat with 5 unread, B with 3, C muted with 7, and D in the second list
        // with 2 gives 5, and the badge shows because it is above zero; consList must be non-null
        // while the second list may be null.
        int badge = 0;
        for (Conversation item : consList) {
            if (contact.equals(item.getContact())) {
                continue;
            }
            if (item.isDisturb()) {
                continue;
            }
            badge += item.getUnReadCount();
        }
        if (closeRelegateList != null) {
            for (Conversation item : closeRelegateList) {
                if (contact.equals(item.getContact())) {
                    continue;
                }
                if (item.isDisturb()) {
                    continue;
                }
                badge += item.getUnReadCount();
            }
        }
        ((CenterToolBar) toolbar).setBadge(String.valueOf(badge), badge > 0);
    }

    /**
     * 群文件角标变化时，若属于当前会话则刷新菜单
     */
    public final void refreshMenuForBadge(GroupFileBadge badge) {
        Timber.tag("ChatsActivity").d("onGroupFileBadge");
        if (contact == null) {
            return;
        }
        //对应当前打开窗口
        if (TextUtils.equals(contact.id, badge.getGid())
                && contact.type == Contact.Type.fromText(badge.getType())) {
            supportInvalidateOptionsMenu();
        }
    }
}
