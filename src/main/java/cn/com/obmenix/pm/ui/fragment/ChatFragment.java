/*
 * Runs one chat conversation screen. It loads the stored messages of the contact given through
 * setContact into a ChatAdapter-backed RecyclerView, merges messages that arrive live, from sync,
 * from offline delivery or from roaming, and sends text, emoticons, pictures, videos, files and
 * voice recordings through MessageService. Most callbacks first compare an event's contact id and
 * type with getContact() and ignore anything for another conversation. Manager listeners are added
 * in onCreate, onViewCreated and onResume, and removed in onPause and onDestroy. Background work
 * runs on RxJava observables bound to the fragment's DESTROY event, while fields such as
 * oldestMessage, unreadCounter, showUnreadCount, atDataList and the typing-tip flags carry state
 * between callbacks.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.audio.LTAudioRecordManager;
import cn.com.obmenix.pm.audio.LTIAudioRecordListener;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.NullObject;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.AtData;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.bean.TipMessage;
import cn.com.obmenix.pm.content.AutoPlaySpeechManager;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.TipManager;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.content.emoitions.DefEmoitions;
import cn.com.obmenix.pm.content.emoitions.FavoriteEmotions;
import cn.com.obmenix.pm.content.emoitions.FavoriteManager;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.entity.ChatDraftEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ChatConversationManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.manager.NewGroupManager;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.manager.PersonDetailManager;
import cn.com.obmenix.pm.manager.SyncAndOfflineMsgManager;
import cn.com.obmenix.pm.protocol.TipMsgNotification;
import cn.com.obmenix.pm.protocol.api.RemindApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.ui.activity.ChatVideoEditActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.FileChooserActivity;
import cn.com.obmenix.pm.ui.activity.InputAuthActivity;
import cn.com.obmenix.pm.ui.activity.LocationActivity;
import cn.com.obmenix.pm.ui.activity.MyEmotionsManagerActivity;
import cn.com.obmenix.pm.ui.activity.SMSRemindMembersActivity;
import cn.com.obmenix.pm.ui.activity.SelectReplyActivity;
import cn.com.obmenix.pm.ui.activity.ShareActivity;
import cn.com.obmenix.pm.ui.adapter.ChatAdapter;
import cn.com.obmenix.pm.ui.adapter.EmotionsPreviewAdapter;
import cn.com.obmenix.pm.ui.util.EmotionsUtil;
import cn.com.obmenix.pm.ui.util.IMessageUiEventHandler;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;
import cn.com.obmenix.pm.ui.view.PmEmotionsKeyboard;
import cn.com.obmenix.pm.ui.view.TextDrawable;
import cn.com.obmenix.pm.ui.view.VerticalImageSpan;
import cn.com.obmenix.pm.util.Base64;
import cn.com.obmenix.pm.util.ChatToolMenu;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.RecyclerViewItemActiveCalculator;
import cn.com.obmenix.pm.webrtc.RTCCallActivity;
import cn.com.obmenix.pm.webrtc.RTCManager;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.DateTimeUtils;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.NetworkUtils;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.setting.RomUtil;
import com.common.util.CommonExecutor;
import com.common.util.GsonUtil;
import com.common.util.MediaUtils;
import com.common.util.WaterMarkUtil;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorix.emoij.Emojicon;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.syrorix.library.picker.GLPicturePreviewActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang.math.RandomUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import sj.keyboard.EmotionsConstants;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.FuncLayout;
import sj.keyboard.widget.SoftKeyboardSizeWatchLayout;

import timber.log.Timber;

import top.zibin.luban.Luban;

/**
 * 聊天界面
 */

public class ChatFragment extends BaseFragment implements View.OnClickListener,
        MessageListener,
        TipManager.TipListener,
        LTIMClientListener,
        PMVoiceAudioPlayer.PlaySateListener,
        FavoriteManager.FavoriteListener,
        SyncAndOfflineMsgManager.SyncMsgListener,
        NewGroupManager.NewGroupListener,
        SyncAndOfflineMsgManager.OfflineMsgListener,
        NewDiscussManager.NewDiscussListener,
        ChatAttachmentManager.ChatAttachmentStateListener,
        EasyPermissions.PermissionCallbacks,
        MyContactsManager.LTRostersActionListener,
        MyContactsManager.LTRostersSyncListener,
        PersonDetailManager.LTPersonDetailListener {
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, where
     * each code has its own branch that runs only on RESULT_OK. REQUEST_CODE_PICK_PICTURES is
     * shared by the picture picker, the recent-picture bubble and the preview opened after a
     * camera photo, so all three end in sendImages.
     */
    private static final int REQUEST_CODE_PICK_PICTURES = 3;
    private static final int REQUEST_CODE_CHOOSE_FILE = 126;
    private static final int REQUEST_CODE_CHOOSE_AT_USER = 127;
    /**
     * Public so that other code can start the camera with the same code; onCamera stores the
     * target file in cameraPhotoPath before it starts the camera with this code.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 128;
    public static final int REQUEST_CODE_MULTI_CHAT = 129;
    /**
     * The two video codes form a chain: the capture result opens ChatVideoEditActivity with
     * REQUEST_CODE_TAKE_VIDEO_EDIT, and only that second result sends the video through sendVideo.
     */
    public static final int REQUEST_CODE_TAKE_VIDEO_CAPTURE = 10010;
    public static final int REQUEST_CODE_TAKE_VIDEO_EDIT = 10011;

    /**
     * 上次选择文件所在目录
     */
    public static String chooserPath;
    /**
     * Created in initViews as a GLLinearLayoutManager. Comparing its findLastVisibleItemPosition
     * with chatAdapter.getItemCount() - 1 is how the callbacks decide whether the user is at the
     * bottom and should be kept there.
     */
    public LinearLayoutManager chatLayoutManager;
    /**
     * Bubble that offers the newest camera-roll picture. Each result of checkRecentPicture creates
     * a new one, and it is dismissed when tapped, after 5000 ms or on an outside touch.
     */
    public BubblePopupWindow bubblePopup;
    public CircleIndicator pageIndicator;
    /**
     * Receives scroll state from the message list's scroll listener and is told onScrollStateIdle
     * after showMessages adds rows.
     */
    public RecyclerViewItemActiveCalculator itemActiveCalculator;
    /**
     * When set before the first load, loadMessages fetches the messages around this
     * opaqueTimestamp instead of the latest ones, and showMessages scrolls to the matching row.
     * showMessages sets it back to null after every load.
     */
    public String targetTimestamp;
    /**
     * Index, in the loaded and reversed list, of the message whose opaqueTimestamp equals
     * targetTimestamp. The loader's worker thread writes it, and showMessages reads it and resets
     * it to 0 when the adapter was empty.
     */
    public int scrollPosition;
    /**
     * Absolute path of the file the camera was asked to write in onCamera. If nothing exists there
     * when the result comes back, onActivityResult resolves the returned URI instead and then
     * clears this field.
     */
    public String cameraPhotoPath;
    /**
     * System time in milliseconds of the last shake that was sent; sendShake refuses another shake
     * for 10000 ms after it.
     */
    public long lastShakeTime;
    /**
     * Target .mp4 path handed to the video camera by onVideoCapture. The capture branch of
     * onActivityResult reads it and may set it back to null.
     */
    public String videoPath;
    public PmApp app;
    public RecyclerView messageList;
    /**
     * Created in initViews only when the contact and its type are non-null, so it stays null
     * otherwise; several listener callbacks check for null before using it.
     */
    public ChatAdapter chatAdapter;
    /**
     * The conversation partner, set from outside through setContact and read only through
     * getContact. It can be null, and most methods then return without doing anything.
     */
    public Contact contact;
    /**
     * 头部未读提示View
     */
    public TextView unreadText;
    /**
     * Pull-down layout around the message list. Pulling calls loadMoreMessages, whose result calls
     * refreshComplete to close the header again.
     */
    public PtrFrameLayout refreshLayout;
    /**
     * Mentions typed into the input, each AtData holding a uid, a display name and the character
     * position of its '@'. fillAtList matches chip names against this list, saveDraft stores it as
     * JSON under at_datas, and createMessage clears it after the first message that used it.
     */
    public List<AtData> atDataList;
    /**
     * Stored by setChatEventListener; the ChatEventListener interface declares no methods.
     */
    public ChatEventListener eventListener;
    /**
     * AQuery wrapper over the fragment's root view, created at the start of initViews; every
     * query.find(...) lookup in this class goes through it.
     */
    public AQuery query;
    /**
     * Flipped by afterTextChanged on every edit and set to true by sendText for each chunk sent.
     * onTextChanged sends an "input" typing tip only while it is false.
     */
    public boolean draftChanged;
    public PmEmotionsKeyboard keyboard;
    /**
     * Obtained in onCreate; leaveChat(true) asks it to refresh the recent-conversation list.
     */
    public ChatConversationManager conversationManager;
    /**
     * Makes startRecordAMsg request the microphone permission at most once while the permission is
     * missing. It is cleared again once recording actually starts.
     */
    public boolean recordPermissionRequested;
    public LoadingLayout loadingLayout;
    /**
     * 表情包预览
     */
    public View emotionsPreviewView;
    /**
     * Horizontal list inside emotionsPreviewView that searchEmoticons fills with the emoticons
     * matching the typed text; tapping an entry sends it at once.
     */
    public RecyclerView emotionsPreviewList;
    public EmotionsPreviewAdapter emotionsPreviewAdapter;
    /**
     * The most recent searchEmoticons subscription. It is unsubscribed before each new search, so
     * only the newest keyword's results reach the preview.
     */
    public Subscription emoticonSearchSubscription;
    /**
     * Tool-menu pages shown in the pager built by initViews. updateToolMenu clears it and adds a
     * single page, so it must exist before updateToolMenu runs.
     */
    public PageSetAdapter pageSetAdapter;
    public final int DEFAULT_DELAY_MS = 3000;
    /**
     * 是否显示未读数量
     */
    public boolean showUnreadCount = false;
    /**
     * Count of messages received while showUnreadCount is true, shown by refreshUnreadBadge.
     * scrollToBottom, stopping idle on the last row, a roaming reload and a removal of all
     * messages reset it. It is atomic because onOfflineMessage increments it inside an Rx map
     * step, on whatever thread delivered the batch.
     */
    public AtomicInteger unreadCounter = new AtomicInteger(0);
    /**
     * Copy, made by clone(), of adapter row 0, the oldest row on screen. loadMoreMessages and
     * loadUnreadMessages page older history backwards from it; updateOldest refreshes it after
     * each load.
     */
    public Message oldestMessage = null;
    public boolean tipVisible = false;
    /**
     * True for 14 s after sendTip sends a typing tip, so continuous typing sends at most one tip
     * per window. createMessage and clearTips clear it earlier through clearTypingTipTask.
     */
    public boolean typingTipShown = false;
    /**
     * Set for 1200 ms by suppressLoadBriefly while the draft is being restored, so text placed
     * into the input then does not send a typing tip.
     */
    public boolean suppressLoad = false;
    /**
     * Handler built with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment. It runs the typing-tip tasks and three message kinds: 534 inserts a
     * page of older messages, 535 shows the remaining-unread button with arg1 as the count, and 3
     * redraws the whole list.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 534:
                    // loadUnreadMessages sends each page here from its worker loop. The rows are
                    // inserted on this handler's thread, not on the worker.
                    if (msg.obj == null) {
                        return;
                    }
                    List<Message> messages = (List<Message>) msg.obj;
                    // Each message is inserted at index 0 in list order, so the batch ends up
                    // reversed on screen: a posted list [m1, m2, m3] appears as m3, m2, m1 above
                    // the rows already shown.
                    for (int i = 0; i < messages.size(); i++) {
                        chatAdapter.insertMessage(messages.get(i), 0);
                    }
                    MyLog.debug("ChatFragment", "smoothScrollToPosition: " + msg.arg1);
                    // loadUnreadMessages never sets arg1, and Message.obtain hands out a cleared
                    // message, so arg1 is 0 here and the list smooth-scrolls to its top row.
                    messageList.smoothScrollToPosition(msg.arg1);
                    break;
                case 535:
                    // arg1 holds the unread count that loadUnreadCount posts only when it is above
                    // 20, for example 57.
                    query.find(R.id.unread_tv).text(ResourcesUtil.getString(R.string.chat_remaining_unread_messages, Integer.valueOf(msg.arg1)));
                    showUnreadButton(true);
                    break;
                case 3:
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Handles taps on the emoticon keyboard. The delete key removes one character. Big-image
     * entries either open the emoticon manager or send the image file, and emoji entries insert
     * their text at the cursor. Default emoticons are sent at once as a separate message.
     */
    public EmoticonClickListener<Object> emoticonClickListener = new EmoticonClickListener<Object>() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                EmotionsUtil.deleteOneChar(keyboard.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (actionType == EmotionsConstants.EMOTICON_CLICK_BIGIMAGE) {
                    //自定义表情图片
                    EmoticonEntity emoticonEntity = (EmoticonEntity) o;
                    // An event type of -1 marks the entry that opens MyEmotionsManagerActivity
                    // instead of carrying an image to send.
                    if (emoticonEntity.getEventType() == -1L) {
                        //表情中心
                        Intent intent = new Intent(getActivity(), MyEmotionsManagerActivity.class);
                        startActivity(intent);
                    } else {
                        // The icon URI's path must still exist on disk; if the file has been
                        // removed, a toast is shown and nothing is sent.
                        String path = Uri.parse(emoticonEntity.getIconUri()).getPath();
                        if (!new File(path).exists()) {
                            ToastUtil.showLongResource(getActivity(), R.string.chat_emotion_not_exist);
                        } else {
                            // sendPhotoPath always passes true as compressLevel to sendImages, so
                            // the emoticon image is sent as the original file, without Luban
                            // compression.
                            sendPhotoPath(true, Uri.parse(emoticonEntity.getIconUri()).getPath());
                        }
                    }
                } else if (actionType == EmotionsConstants.EMOTICON_CLICK_PM_EMOJI) {
                    String emoticonUnicode = ((EmoticonEntity) o).getContent();
                    if (TextUtils.isEmpty(emoticonUnicode)) {
                        return;
                    }
                    // The emoji text goes in at the current selection start, and whatever follows
                    // the cursor stays in place after it.
                    int index = keyboard.getEtChat().getSelectionStart();
                    Editable editable = keyboard.getEtChat().getText();
                    editable.insert(index, emoticonUnicode);
                } else if (actionType == EmotionsConstants.EMOTICON_CLICK_EMOJI) {
                    Emojicon emojicon = (Emojicon) o;
                    int index = keyboard.getEtChat().getSelectionStart();
                    Editable editable = keyboard.getEtChat().getText();
                    editable.insert(index, emojicon.getEmoji());
                } else if (actionType == EmotionsConstants.EMOTICON_CLICK_DEF_EMOJI) {
                    // The default-emoticon kind sends through sendEmoticon and leaves the input
                    // text as it was.
                    EmoticonEntity emoticonEntity = (EmoticonEntity) o;
                    sendEmoticon(emoticonEntity);
                }
            }
        }
    };
    /**
     * Lets sendTip send again. It is posted 14 s after a tip is sent, and at once by createMessage
     * and clearTips.
     */
    public Runnable clearTypingTipTask = new Runnable() {
        @Override
        public void run() {
            typingTipShown = false;
        }
    };
    /**
     * Removes the peer's "typing" or "speaking" text from the ChatsActivity action bar. It is
     * posted 9 s after showTip, and at once when a message arrives from that peer or when tips are
     * cleared.
     */
    public Runnable clearTipTask = new Runnable() {
        @Override
        public void run() {
            final ChatsActivity chatsActivity = getChatsActivity();
            // Without a ChatsActivity host there is no action bar to clear, and tipVisible is left
            // as it was.
            if (chatsActivity == null) return;
            tipVisible = false;
            chatsActivity.setActionBarRightText(null);
        }
    };

    /**
     * Called from onStop and onDestroy with false, and with true after the contact is deleted. It
     * clears the contact's notification, stops voice playback and sends a read receipt on
     * CommonExecutor. With finishChat it also posts the contact on RxBus under
     * tag_chat_user_finish and asks the conversation manager to refresh recent conversations.
     */
    public void leaveChat(boolean finishChat) {
        final Contact contact = getContact();
        if (contact == null) return;

        AppClient.getInstance().getMessageManager().clearNotification(contact);

        if (finishChat) {
            RxBus.get().withKey("tag_chat_user_finish").send(contact);
            //发布了最近会话变化的消息
            conversationManager.refreshConversations(null);
        }

        PMVoiceAudioPlayer.getInstance().stop();

        // 异步通知消息被阅读
        Observable
                .just(new Contact(contact.id, contact.type))
                .observeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .subscribe(new Action1<Contact>() {
                    @Override
                    public void call(Contact contact) {
                        if (null != contact) {
                            // The worker receives a freshly built Contact that carries only the id
                            // and type, and it sends the read receipt from CommonExecutor's thread
                            // rather than the caller's.
                            AppClient.getInstance().getMessageManager().sendReadReceipt(contact);
                        }
                    }
                });
    }

    /**
     * Progress events for attachments of other conversations are ignored; a matching event redraws
     * that one row in place through updateItemNotify.
     */
    @Override
    public void onAttachmentStateChange(Message msg) {
        if (chatAdapter == null) return;
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, msg.contactId()) && contact.type == msg.type) {
            Timber.tag("ChatFragment").d("onAttachmentStatusChanged: " + msg.toString());
            chatAdapter.updateItemNotify(msg);
        }
    }

    @Override
    public int getLayoutRes() {
        return 2131493046;
    }

    /**
     * Initial load: same as loadMessages without clearing the adapter first.
     */
    public final void loadInitialMessages(boolean showLoading) {
        loadMessages(false, showLoading);
    }

    /**
     * Refreshes the unread count, which also marks all messages read, before loading. A worker
     * then loads either the latest page or the window around targetTimestamp, reverses it and
     * hands it to showMessages. clearBefore empties the adapter first, as the roaming reload
     * needs. showLoading switches the loading layout while the query runs.
     */
    public final void loadMessages(boolean clearBefore, boolean showLoading) {
        final Contact contact = getContact();
        if (contact == null) {
            Log.d(ChatFragment.class.getSimpleName(), "contact is null.");
            return;
        }

        // loadUnreadCount reads the count before calling markAllRead, so the number shown refers
        // to messages that were still unread when the screen opened.
        loadUnreadCount();

        Timber.tag("ChatFragment").d("do loadData start");
        Observable
                .fromCallable(new Callable<List<Message>>() {
                    @Override
                    public List<Message> call() throws Exception {

                        Timber.Tree tag = Timber.tag("ChatFragment");
                        tag.d("do loadData");
                        // 首次加载
                        List<Message> messages;
                        // When StringUtils.isEmpty(targetTimestamp) holds, the latest messages are
                        // loaded; otherwise the messages around targetTimestamp are loaded.
                        if (StringUtils.isEmpty(targetTimestamp)) {
                            messages = AppClient.getInstance().getMessageManager().loadLatestMessages(contact);
                        } else {
                            messages = AppClient.getInstance().getMessageManager().loadMessagesAround(contact, targetTimestamp);
                        }

                        // The query result is reversed before display; both the scrollPosition
                        // search below and showMessages see the list in this reversed order.
                        if (!messages.isEmpty())
                            Collections.reverse(messages);

                        // Finds the row to land on: if targetTimestamp matches the fourth reversed
                        // entry, scrollPosition becomes 3. With no target, TextUtils.equals(null,
                        // ts) is false for every non-null timestamp, so scrollPosition keeps its
                        // value.
                        for (int i = 0; i < messages.size(); i++) {
                            if (TextUtils.equals(targetTimestamp, messages.get(i).opaqueTimestamp)) {
                                scrollPosition = i;
                                break;
                            }
                        }

                        return messages;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading layout is switched to status 4 only when showLoading is set,
                        // and onNext sets it back to 0 once rows arrive.
                        if (showLoading) {
                            loadingLayout.setStatus(4);
                        }
                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        loadingLayout.setStatus(0);

                        // Clearing happens on the main thread just before the new rows go in, so
                        // the old rows stay visible for the whole duration of the query.
                        if (clearBefore && chatAdapter != null) {
                            chatAdapter.clear();
                        }

                        showMessages(messages);
                        // updateOldest runs after showMessages, so the next page of older messages
                        // starts from the new row 0.
                        updateOldest();
                    }
                });
    }

    /**
     * Called when the plus panel opens. A worker looks in the external MediaStore for the newest
     * image added in the last 60 s. If that image has not been offered before, a bubble with its
     * thumbnail appears above the input. Tapping the bubble opens the picture preview with that
     * one photo preselected, and its result returns as REQUEST_CODE_PICK_PICTURES.
     */
    public final void checkRecentPicture() {
        String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED};
        // The projection's index 6 is DATE_ADDED and index 1 is DATA, which is the file path read
        // below.
        Observable
                .fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // 查找最近一分钟内新增的图片
                        Cursor cursor = AppUtils.getAppContext().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                                IMAGE_PROJECTION[6] + " > ?", new String[]{String.valueOf((System.currentTimeMillis() - 60 * 1000) / 1000)},
                                IMAGE_PROJECTION[6] + " DESC");
                        String uri = "";
                        if (cursor == null)
                            return uri;
                        try {
                            if (!cursor.moveToFirst())
                                return uri;
                            // The first row is the newest image because the query sorts by
                            // DATE_ADDED in descending order.
                            uri = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                            // The value called id here is the image's DATE_ADDED in seconds, not a
                            // row id. If it equals the value stored under sp_image_new_send, this
                            // picture was already offered, and the empty result suppresses the
                            // bubble.
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[6]));
                            if (id == PrefUtil.getLongWithDefault(getContext(), "sp_image_new_send", -1L))
                                return "";
                            // The DATE_ADDED value is stored before returning, so opening the
                            // panel again within the minute does not offer the same picture a
                            // second time.
                            PrefUtil.putLong(getContext(), "sp_image_new_send", id);
                            return uri;
                        } finally {
                            // The finally block closes the cursor on every return path, including
                            // the early ones.
                            cursor.close();
                        }
                    }
                })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String path) {
                        super.onNext(path);
                        // An empty path means no recent image was found or it was already offered;
                        // in both cases no bubble appears.
                        if (StringUtils.isEmpty(path))
                            return;
                        BubbleLinearLayout customView;

                        customView = (BubbleLinearLayout) LayoutInflater.from(AppUtils.getAppContext()).inflate(2131493626, null);
                        ImageView imageView = (ImageView) customView.findViewById(R.id.view_new_image);
                        Glide.with(getContext()).asBitmap().load(Uri.parse("file://" + path)).into(imageView);

                        bubblePopup = new BubblePopupWindow(customView, customView);
                        bubblePopup.setCancelOnTouchOutside(true);
                        // The bubble hides itself after 5000 ms or when the user touches outside
                        // it.
                        bubblePopup.setCancelOnLater(5000L);

                        bubblePopup.getContentView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bubblePopup.dismiss();

                                ArrayList<String> photos = new ArrayList<>();
                                photos.add(path);

                                // The preview allows one selection, and both the source list and
                                // the preselected list contain only this photo.
                                Intent intent = new ActivityBuilder(GLPicturePreviewActivity.class)
                                        .set("extra_max_selected_pics", 1)
                                        .set("extra_source", photos)
                                        .set("extra_from_picker_home", Boolean.FALSE)
                                        .set("extra_selects", photos)
                                        .buildIntent();
                                startActivityForResult(intent, REQUEST_CODE_PICK_PICTURES);
                            }
                        });
                        RelativePos relativePos = new RelativePos(4, 1);
                        bubblePopup.showArrowTo(keyboard.getInputLayout(), relativePos, 0, 0);

                    }
                });
    }

    /**
     * Pull-to-refresh handler. A worker loads up to 20 messages older than oldestMessage, reverses
     * them, counts how many stored messages are still older than the new top row, and prepends the
     * page. The list then jumps to the last prepended row, just above what was at the top before,
     * so the view stays near where the user was reading.
     */
    public final void loadMoreMessages() {
        Observable
                .fromCallable(new Callable<MessageBeans>() {
                    @Override
                    public MessageBeans call() throws Exception {

                        Contact cContact = getContact();
                        // With no contact an empty MessageBeans is returned; its message list is
                        // empty, so onNext only closes the refresh header.
                        if (cContact == null) return new MessageBeans();

                        MessageBeans messageBeans = new MessageBeans();

                        // No paging happens on an empty adapter or before updateOldest has set
                        // oldestMessage; messages then stays the empty list created in
                        // MessageBeans.
                        if (chatAdapter != null && !chatAdapter.isEmpty() && oldestMessage != null) {
                            List<Message> messages = AppClient.getInstance().getMessageManager().loadOlderMessages(cContact, oldestMessage, 20);

                            if (!CheckUtils.isEmpty(messages)) {
                                Collections.reverse(messages);

                                // remainingCount is how many stored messages are older than the
                                // new top row messages.get(0): with 35 older messages and 20
                                // loaded, it is 15.
                                messageBeans.remainingCount = AppClient.getInstance().getMessageManager().countOlderMessages(getContact(), messages.get(0).opaqueTimestamp);
                            }
                            messageBeans.messages = messages;
                        }

                        messageBeans.olderTimestamp = AppClient.getInstance().getMessageManager().getOlderTs(getContact());

                        return messageBeans;
                    }
                })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<MessageBeans>() {
                    @Override
                    public void onNext(MessageBeans messageBeans) {
                        super.onNext(messageBeans);
                        // refreshComplete runs before the empty check, so the pull header closes
                        // even when nothing older was found.
                        refreshLayout.refreshComplete();
                        if (CheckUtils.isEmpty(messageBeans.messages))
                            return;
                        // The batch goes in at index 0 in its own order, above the rows already
                        // shown.
                        chatAdapter.addItemsNotify(messageBeans.messages, 0);

                        chatLayoutManager.scrollToPosition(messageBeans.messages.size() - 1);

                        // The unread button is hidden once nothing older remains, or when a page
                        // shorter than 20 shows that history has run out.
                        if (messageBeans.remainingCount <= 0) {
                            showUnreadButton(false);
                        } else if (messageBeans.messages.size() < 20) {
                            showUnreadButton(false);
                        }

                        // The new top row becomes the start point for the next pull.
                        updateOldest();
                    }
                });
    }

    /**
     * Bound to the load_all button. It hides the button, scrolls to the top and shows a loading
     * view. A worker then pages 20 older messages at a time from oldestMessage, sending each page
     * to the handler as message 534 for insertion at the top. It stops when a page is empty or
     * nothing older remains, and the final onNext refreshes oldestMessage and hides the loading
     * view.
     */
    public final void loadUnreadMessages() {
        showUnreadButton(false);

        // 加载未读消息
        messageList.smoothScrollToPosition(0);

        query.find(R.id.loading_layout).visible();

        Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        final Contact contact = getContact();
                        if (contact == null) return Boolean.FALSE;

                        if (chatAdapter == null || chatAdapter.getItemCount() <= 0)
                            return Boolean.FALSE;

                        if (oldestMessage == null) return Boolean.FALSE;

                        // A local cursor walks backwards page by page, leaving oldestMessage alone
                        // until updateOldest runs on the main thread at the end.
                        Message cachedMessage = oldestMessage;
                        while (true) {
                            MyLog.debug("ChatFragment", "loadUnReadMsg prevUnloadCnt in while: " + cachedMessage.prevUnloadCnt + " ,cacheMsg id: " + cachedMessage.id);

                            List<Message> messages = AppClient.getInstance().getMessageManager().loadOlderMessages(contact, cachedMessage, 20);

                            if (messages == null || messages.isEmpty()) {
                                return Boolean.TRUE;
                            }
                            final android.os.Message obtain = android.os.Message.obtain();
                            obtain.what = 534;

                            // getOlderTs returns a boundary timestamp for the contact. A page
                            // entry equal to it cuts the page to end at that entry: a 20-entry
                            // page whose 8th entry matches is cut to 8 entries before it is
                            // posted.
                            String olderTimestamp = AppClient.getInstance().getMessageManager().getOlderTs(contact);
                            MyLog.debug("ChatFragment", "loadUnReadMsg getOlderTs: " + olderTimestamp);

                            for (int i = 0; i < messages.size(); i++) {
                                if (TextUtils.equals(messages.get(i).opaqueTimestamp, olderTimestamp)) {
                                    messages = messages.subList(0, i + 1);
                                }
                            }

                            // The page is posted before the next one is fetched; the rows are
                            // inserted asynchronously on the handler's thread while this loop
                            // continues.
                            obtain.obj = messages;

                            handler.sendMessage(obtain);

                            if (messages.size() - 1 < 0) {
                                break;
                            }
                            MyLog.debug("ChatFragment", "loadUnReadMsg messages.get(messages.size() - 1).opaqueTimestamp: " + messages.get(messages.size() - 1).opaqueTimestamp);
                            // 返回0,说明已经加载了当前最上面的一条消息
                            int unloadCount = AppClient.getInstance().getMessageManager().countOlderMessages(contact, messages.get(messages.size() - 1).opaqueTimestamp);
                            if (unloadCount <= 0) {
                                return Boolean.TRUE;
                            }
                            MyLog.debug("ChatFragment", "loadUnReadMsg cache msg");
                            // The last entry of the posted page becomes the cursor, so the next
                            // loadOlderMessages call continues just past it.
                            cachedMessage = messages.get(messages.size() - 1);
                        }

                        return Boolean.TRUE;
                    }
                })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        // Runs on the main thread once the worker loop has finished and refreshes
                        // oldestMessage from the current row 0.
                        updateOldest();
                        query.find(R.id.loading_layout).gone();
                    }
                });
    }

    /**
     * Hides load_all, then on a worker reads the contact's unread count and marks every message
     * read. Counts above 20 go to the handler as message 535, which shows the remaining-unread
     * text and slides the button in: 57 unread shows the button with 57, while 20 or fewer shows
     * nothing.
     */
    public final void loadUnreadCount() {
        if (query != null) {
            // query is created by initViews, so this guard covers a call made before the views
            // exist.
            query.find(R.id.load_all).gone();
        }
        Observable
                .fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        final Contact contact = getContact();
                        if (contact == null) return 0;

                        int unReadCount = AppClient.getInstance().getMessageManager().getUnreadCount(contact);
                        AppClient.getInstance().getMessageManager().markAllRead(contact);

                        return unReadCount;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);

                        // The threshold is strictly greater than 20: exactly 20 unread messages do
                        // not show the button.
                        if (integer > 20) {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.arg1 = integer;
                            msg.what = 535;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Typing and speaking tips apply only to one-to-one chats and only when they come from this
     * contact. showTip runs directly on the main looper, and otherwise through the handler.
     */
    @Override
    public void onTipMessage(final TipMessage msg) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.user) return;
        if (!TextUtils.equals(contact.id, msg.getFrom())) return;

        // Compares loopers to tell whether the tip arrived on the main thread, where the view can
        // be updated directly.
        boolean onMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (onMainThread) {
            showTip(msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showTip(msg);
                }
            });
        }
    }

    /**
     * Builds an outgoing Message for the current contact and, unless withoutAt is true, fills its
     * mention list. Sending also resets the typing-tip window at once, so the next keystroke can
     * send a fresh tip. Attachments and emoticons pass withoutAt as true, which leaves atDataList
     * untouched. It returns null when there is no contact.
     */
    public final Message createMessage(String message, boolean withoutAt) {
        handler.removeCallbacks(clearTypingTipTask);
        handler.post(clearTypingTipTask);
        final Contact contact = getContact();
        if (contact == null) return null;
        Message msg = MessageService.createMessage(contact, message);
        if (null != msg && !withoutAt) {
            // fillAtList reads the chips still in the input box, so it has to run before the input
            // is cleared; sendText clears the input only after doSendMessage.
            fillAtList(msg);

            // The list is cleared after the first use, so when sendText sends several chunks,
            // later chunks find no AtData to match.
            if (atDataList != null) {
                atDataList.clear();
            }
        }

        return msg;
    }

    @Override
    public void onClientConnected() {

    }

    /**
     * A dropped socket connection clears both the typing state sent to the peer and the tip shown
     * in the action bar.
     */
    @Override
    public void onClientDisconnected(LTSocketClient.LTDisconnectType disconnectType) {
        clearTips();
    }

    @Override
    public void onSyncMsgStart() {

    }

    @Override
    public void onSyncMsgProgress() {

    }

    @Override
    public void onSyncMsgCompleted() {
        Timber.tag("ChatFragment").d("onSyncMsgCompleted loadData start");
    }

    /**
     * Merges a synced batch into the list by timestamp instead of appending it. The batch is put
     * in ascending order, then filtered to this conversation and to messages not already shown,
     * and each message is inserted after the last row with a smaller timestamp. If the last row
     * was visible before the inserts, the list scrolls to the end.
     */
    @Override
    public void onSyncMessage(List<Message> messages) {
        if (chatAdapter == null) return;
        if (messages == null || messages.isEmpty()) return;
        // A copy is made so the caller's list is not reversed in place.
        final List<Message> cloneMessages = new CopyOnWriteArrayList<>(messages);

        Message firstMessage = cloneMessages.get(0);
        Message lastMessage = cloneMessages.get(messages.size() - 1);
        // Only the first and last timestamps decide the batch's order: [30, 20, 10] is reversed to
        // [10, 20, 30]. A timestamp that cannot be parsed counts as 0.
        if (NumberUtils.parseLong(firstMessage.opaqueTimestamp, 0L) > NumberUtils.parseLong(lastMessage.opaqueTimestamp, 0L)) {
            Collections.reverse(cloneMessages);
        }

        // Snapshot of the rows on screen, taken now on the calling thread; the filter below checks
        // each synced message against it with contains.
        final List<Message> currentMessages = new CopyOnWriteArrayList<>(chatAdapter.getItems());

        final Contact contact = getContact();
        if (contact == null) return;

        Observable
                .just(cloneMessages)
                .map(new Func1<List<Message>, List<Message>>() {
                    @Override
                    public List<Message> call(List<Message> messages) {
                        List<Message> insertMessages = new ArrayList<>();
                        for (Message message : messages) {
                            if (contact.id.equals(message.contactId())
                                    && !currentMessages.contains(message)
                                    && contact.type == message.type) {
                                insertMessages.add(message);
                            }
                        }
                        return insertMessages;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    @Override
                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        // The last visible position and the row count are read before any row is
                        // inserted. The bottom check below compares both as they were before the
                        // insertions.
                        int lastVisiblePosition = chatLayoutManager.findLastVisibleItemPosition();
                        int countBefore = chatAdapter.getItemCount();
                        // 按时间戳插入到对应位置
                        for (Message message : messages) {
                            long timestamp = NumberUtils.parseLong(message.opaqueTimestamp, 0L);
                            boolean inserted = false;
                            // Finds the first row i whose timestamp is below the new one and where
                            // either i is the last row or row i + 1 is above it. With rows [10,
                            // 20, 40], a new 30 goes to index 2 and a new 50 goes to index 3.
                            for (int i = 0; i < chatAdapter.getItemCount(); i++) {
                                long currentTimestamp = NumberUtils.parseLong(chatAdapter.getItem(i).opaqueTimestamp, 0L);
                                long nextTimestamp;
                                if (i != chatAdapter.getItemCount() - 1) {
                                    nextTimestamp = NumberUtils.parseLong(chatAdapter.getItem(i + 1).opaqueTimestamp, 0L);
                                } else {
                                    nextTimestamp = -1L;
                                }
                                if (timestamp > currentTimestamp && nextTimestamp == -1L) {
                                    chatAdapter.addItemNotify(message, i + 1);
                                    inserted = true;
                                    break;
                                }
                                if (timestamp > currentTimestamp && timestamp < nextTimestamp) {
                                    chatAdapter.addItemNotify(message, i + 1);
                                    inserted = true;
                                    break;
                                }
                            }
                            // The scan places nothing when the list is empty, when the new
                            // timestamp is not above any row, or when it equals a neighbour. The
                            // message then goes before the first row with a larger timestamp: with
                            // rows [10, 20], a 5 lands at 0, a 10 at 1 and a 20 at 2.
                            if (!inserted) {
                                int pos = 0;
                                while (pos < chatAdapter.getItemCount()
                                        && NumberUtils.parseLong(chatAdapter.getItem(pos).opaqueTimestamp, 0L) <= timestamp) {
                                    pos++;
                                }
                                chatAdapter.addItemNotify(message, pos);
                            }
                        }
                        // The two values read before the loop decide this, so the list scrolls
                        // only when the user was looking at the old last row.
                        if (lastVisiblePosition == countBefore - 1) {
                            scrollToBottom();
                        }
                    }
                });
    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> discusses) {
    }

    /**
     * A sync of this discussion re-evaluates whether the input panel may be shown; the discussion
     * id is compared as a string with contact.id.
     */
    @Override
    public void onDiscussSync(SyncDiscussEntity discuss) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (discuss.getDiscuss() != null && TextUtils.equals(contact.id, String.valueOf(discuss.getDiscuss().getDiscussId()))) {
            updateInputState();
        }
    }

    @Override
    public void onDiscussDelete(DiscussEntity discuss) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, String.valueOf(discuss.getDiscussId()))) {
            updateInputState();
        }
    }

    /**
     * Offline messages for this conversation that are not already shown are appended in ascending
     * order. While showUnreadCount is true, each unread one increments unreadCounter in the map
     * step, and the badge is refreshed before the rows are added. The list scrolls to the end only
     * if the last row was visible before the append.
     */
    @Override
    public void onOfflineMessage(final List<Message> messages) {
        if (chatAdapter == null) return;
        if (messages == null || messages.isEmpty()) return;
        // A copy is made so that reversing it leaves the caller's list unchanged.
        final List<Message> cloneMessages = new CopyOnWriteArrayList<>(messages);

        Message firstMessage = cloneMessages.get(0);
        Message lastMessage = cloneMessages.get(messages.size() - 1);
        if (NumberUtils.parseLong(firstMessage.opaqueTimestamp, 0L) > NumberUtils.parseLong(lastMessage.opaqueTimestamp, 0L)) {
            Collections.reverse(cloneMessages);
        }

        final List<Message> currentMessages = new CopyOnWriteArrayList<>(chatAdapter.getItems());

        final Contact contact = getContact();
        if (contact == null) return;

        Observable
                .just(cloneMessages)
                .map(new Func1<List<Message>, List<Message>>() {
                    @Override
                    public List<Message> call(List<Message> messages) {
                        List<Message> insertMessages = new ArrayList<>();
                        for (Message message : messages) {
                            // 添加的消息不存在
                            if (contact.id.equals(message.contactId())
                                    && !currentMessages.contains(message)
                                    && contact.type == message.type) {
                                // Incremented here, on the delivering thread before observeOn, so
                                // the count is complete by the time refreshUnreadBadge runs on the
                                // main thread.
                                if (showUnreadCount && !message.read) {
                                    unreadCounter.incrementAndGet();
                                }
                                insertMessages.add(message);
                            }
                        }
                        return insertMessages;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    @Override
                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        // The bottom check in the next statement runs before addItemsNotify, and
                        // both branches append the same rows; only the scroll differs.
                        refreshUnreadBadge();
                        // 不在最底部，只添加消息，无滚动
                        if (chatLayoutManager.findLastVisibleItemPosition() != (chatAdapter.getItemCount() - 1)) {
                            chatAdapter.addItemsNotify(messages);
                        } else {
                            chatAdapter.addItemsNotify(messages);
                            scrollToBottom();
                        }
                    }
                });
    }

    @Override
    public void onOfflineMsgStart() {

    }

    @Override
    public void onOfflineMsgProgress() {

    }

    @Override
    public void onOfflineMsgCompleted() {
        Timber.tag("ChatFragment").d("onSyncMsgCompleted loadData start");
    }

    /**
     * Only discussion chats react: a change to this discussion's speaking rights re-runs
     * updateInputState.
     */
    @Override
    public void onSpeakChanged(final DiscussEntity discuss) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.discuss) return;
        if (TextUtils.equals(contact.id, String.valueOf(discuss.getDiscussId()))) {
            updateInputState();
        }
    }

    @Override
    public void onGroupListSync(List<GroupEntity> groups) {
    }

    /**
     * The deletion of this group re-runs updateInputState, which then hides the input panel with a
     * group tip.
     */
    @Override
    public void onGroupDelete(GroupEntity group) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, String.valueOf(group.getGroupId()))) {
            updateInputState();
        }
    }

    @Override
    public void onGroupSync(GroupEntity group) {

    }

    @Override
    public void onDiscussNameChange(DiscussEntity discuss, String oldName, String newName) {

    }

    @Override
    public void onRosterSyncStart() {

    }

    /**
     * After a full roster sync, the add-friend bar is re-evaluated, since updateAddFriendTip
     * reports a friend for as long as a sync is running.
     */
    @Override
    public void onRosterSyncSuccess() {
        updateAddFriendTip();
    }

    @Override
    public void onRosterSyncFailed(int statusCode, String message) {

    }

    /**
     * A new friend hides the add-friend bar for this one-to-one chat. contact.id is compared
     * through buildMsgUidAttribute(...).getRealUid(), the same form used for friend ids elsewhere
     * in this class.
     */
    @Override
    public void onRosterNew(FriendEntity friend) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.user) return;
        if (TextUtils.equals(MessageUtils.buildMsgUidAttribute(contact.id).getRealUid(), friend.getFriendId())) {
            // 新增好友，更新输入框状态
            updateAddFriendTip();
        }
    }

    @Override
    public void onRosterRequestNew(LTFriendRequest friendRequest) {

    }


    /**
     * Roamed history replaces what is on screen. On the UI thread the unread counter and badge are
     * reset, the adapter is cleared, and the whole load runs again with the loading layout and
     * clearBefore set.
     */
    @Override
    public void onRoamingMessage(List<Message> newMessages) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unreadCounter.set(0);
                refreshUnreadBadge();
                chatAdapter.clear();
                Timber.tag("ChatFragment").d("onRoamingMessage loadData start");
                loadMessages(true, true);
            }
        });

    }

    @Override
    public void onRosterRequestRefuse(LTFriendRequest friendRequest) {

    }

    @Override
    public void onRosterRequestAccept(LTFriendRequest friendRequest) {

    }

    @Override
    public void onRosterDelete(FriendEntity friend) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.user) return;
        if (TextUtils.equals(MessageUtils.buildMsgUidAttribute(contact.id).getRealUid(), friend.getFriendId())) {
            // 删除好友，更新输入框状态
            updateAddFriendTip();
        }
    }

    @Override
    public void onRosterRequestsChanged(int totalRequestCount) {

    }

    /**
     * 当前会话界面的消息有撤回
     *
     * @param contact
     * @param withdraw
     */
    @Override
    public void onMessageWithdraw(Contact contact, Message withdraw) {
        if (contact == null) return;
        Contact currentContact = getContact();
        if (currentContact == null) return;
        // The withdrawal is applied only when both id and type match the open conversation. The
        // row is redrawn on the main thread from the Message object passed in.
        if (TextUtils.equals(currentContact.id, contact.id) && currentContact.type == contact.type) {
            Observable.just(withdraw)
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Message>() {
                        @Override
                        public void onNext(Message message) {
                            super.onNext(message);
                            chatAdapter.updateItemNotify(message);
                            // The quote is matched by uuid; if the withdrawn message is the one
                            // quoted in the input, the quote bar is cleared.
                            if (keyboard.getQuoteMsg() != null && TextUtils.equals(withdraw.uuid, keyboard.getQuoteMsg().uuid)) {
                                keyboard.setQuoteMsg(null);
                            }
                        }
                    });
        }

    }

    /**
     * Removing every message of this contact clears the list, stops counting unread messages and
     * hides the badge; the work runs on the UI thread.
     */
    @Override
    public void onAllMessageRemove(Contact contact) {
        if (chatAdapter == null) return;
        // Contact.equals decides whether the removal is for this conversation; other contacts are
        // ignored.
        if (!contact.equals(getContact())) return;
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.clear();
                showUnreadCount = false;
                unreadCounter.set(0);
                refreshUnreadBadge();
            }
        });
    }

    @Override
    public void onAllMessageRemove() {
    }

    /**
     * Handles a live message on the UI thread. A one-to-one message from this contact clears the
     * peer's typing tip at once. If the message belongs to this conversation and is not already
     * shown, it is appended: being at the bottom beforehand keeps the view pinned to the end, and
     * otherwise the badge is refreshed. A message that this user sent from another client also
     * hides the unread button.
     */
    @Override
    public void onNewMessage(final Message message) {
        if (chatAdapter == null) return;
        final Contact currentContact = getContact();
        if (currentContact == null) return;
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages of another contact type are never added, even when their ids would
                // match.
                if (currentContact.type == message.type) {
                    if (message.type == Contact.Type.user && TextUtils.equals(currentContact.id, message.contactId())) {
                        // Removing the callback before posting it means only one pending
                        // clearTipTask runs, and it runs right away instead of waiting out the 9 s
                        // delay.
                        handler.removeCallbacks(clearTipTask);
                        handler.post(clearTipTask);
                    }

                    // 收到同类型消息
                    if (currentContact.id.equals(message.contactId())
                            && currentContact.type == message.type
                            && !chatAdapter.containsMessage(message)) {
                        // The bottom check is made before addMessage, because afterwards the new
                        // row would be the last one and the old last row no longer would be.
                        boolean isAtLast = false;
                        // 当前正在浏览历史消息时，收到未读消息
                        if (showUnreadCount && !message.read) {
                            unreadCounter.incrementAndGet();
                        }
                        // 在最底部
                        if (chatLayoutManager.findLastVisibleItemPosition() == (chatAdapter.getItemCount() - 1)) {
                            isAtLast = true;
                        }
                        addMessage(message);
                        if (isAtLast) {
                            scrollToBottom();
                        } else {
                            // 不是在底部 更新未读数量
                            refreshUnreadBadge();
                        }
                    }
                }
                // msgSendFromMyOtherClient marks a message sent by this user from another client;
                // replying elsewhere means the unread messages were seen, so the button is hidden.
                if (TextUtils.equals(currentContact.id, message.contactId()) &&
                        message.msgSendFromMyOtherClient()) {
                    showUnreadButton(false);
                }
            }
        });

    }

    /**
     * A resent message moves to the end of the list: its old row is removed, it is appended again,
     * and the list jumps to the last row.
     */
    @Override
    public void onMsgReSend(final Message message) {
        // 不是同一个人发的消息，不刷新
        if (!PmUtils.isSameContact(Contact.create(message.contactId(), message.type), getContact())) {
            return;
        }

        // The work is switched to the main thread because this callback can arrive on any thread.
        Observable.just(message)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message msg) {
                        super.onNext(msg);
                        chatAdapter.removeNotify(message);
                        chatAdapter.addItemNotify(message);
                        chatLayoutManager.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Status changes such as sent, failed or delivered redraw the message's row in place, on the
     * main thread, and only for this conversation.
     */
    @Override
    public void onMsgStateChange(final Message message) {

        if (chatAdapter == null) return;

        if (!PmUtils.isSameContact(Contact.create(message.contactId(), message.type), getContact()))
            return;

        Observable
                .just(message)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        chatAdapter.updateItemNotify(message);
                    }
                });
    }

    /**
     * Removes the message's row on the main thread; messages of other conversations are ignored.
     */
    @Override
    public void onMessageRemove(Message message) {
        if (!PmUtils.isSameContact(Contact.create(message.contactId(), message.type), getContact()))
            return;

        Observable
                .just(message)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        chatAdapter.removeNotify(message);
                    }
                });
    }

    @Override
    public void onMessageRead(Contact contact) {

    }

    @Override
    public void onMessageRead(Message message) {

    }

    /**
     * Subscribes to two RxBus keys, bound to this fragment with withBound and delivered on the
     * main thread. tag_red_packet_status_changed redraws the whole list, and
     * tag_receipt_status_changed redraws one row of this conversation. The socket client listener
     * added here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PmApp.getInstance();
        conversationManager = AppClient.getInstance().getChatConversationManager();
        // The red-packet event carries a NullObject; only its arrival matters.
        RxBusBuilder builder = RxBusBuilder.create(NullObject.class).withBound(this).withKey("tag_red_packet_status_changed");
        RxBusMode mode = RxBusMode.Main;
        builder.withMode(mode).subscribe(new Consumer<NullObject>() {
            @Override
            public void accept(NullObject object) {
                Timber.tag("ChatFragment").d("onRedPacketStatusChanged");
                if (chatAdapter == null) {
                    return;
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
        // Receipt events for other conversations are dropped by the isSameContact check inside the
        // consumer.
        RxBusBuilder.create(Message.class).withBound(this).withKey("tag_receipt_status_changed").withMode(mode).subscribe(new Consumer<Message>() {
            @Override
            public void accept(Message message) {
                Timber.tag("ChatFragment").d("onReceiptStatusChanged");
                if (!PmUtils.isSameContact(Contact.create(message.contactId(), message.type), getContact())) {
                    return;
                }
                if (chatAdapter == null) {
                    return;
                }
                chatAdapter.updateItemNotify(message);
            }
        });
        // Registers for socket events, so that a disconnect clears the typing tips through
        // onClientDisconnected.
        LTSocketManager.getInstance().addClientListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The tool menu is rebuilt on every start, because ChatToolMenu builds its items from the
     * current contact each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getContact() == null) return;
        updateToolMenu();
    }

    /**
     * Ends any recording the record button started and resets the button text. It then saves the
     * draft without clearing the input, clears the tips, stops listening for tips (onResume adds
     * the listener back) and stops voice playback.
     */
    @Override
    public void onPause() {
        super.onPause();

        keyboard.getRecordBt().setText(R.string.voice_record);

        // 停止语音录制，依赖录制按钮
        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).stopRecord();
        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).release();

        // Undoes the recording mode set by startRecordAMsg, even when no recording was running.
        onRecordStopped();

        // false keeps the text in the input box; only the stored draft is updated.
        saveDraft(false);

        clearTips();

        TipManager.getInstance().removeListener(this);

        PMVoiceAudioPlayer.getInstance().stop();
    }

    /**
     * Undoes startRecordAMsg: voice auto-play resumes, the adapter leaves the select mode set for
     * recording, and the player manager leaves record mode. It is synchronized on the fragment
     * instance.
     */
    public final synchronized void onRecordStopped() {
        AutoPlaySpeechManager.getInstance().setAutoPlaySuspended(false);
        chatAdapter.setSelectMode(false);

        AppClient.getInstance().getPMPlayerManager().stopRecordMode();
    }

    /**
     * Each stop hides the soft keyboard and runs leaveChat(false), which sends a read receipt for
     * the conversation.
     */
    @Override
    public void onStop() {
        super.onStop();
        MyLog.debug("ChatFragment", "on stop");
        hideKeyboard();
        leaveChat(false);
    }

    /**
     * Removes the manager listeners added in onCreate and onViewCreated, calls
     * ChatAttachmentManager.clear(), stops voice auto-play and unsubscribes the RxBus
     * subscriptions bound to this fragment. It then destroys the adapter and runs leaveChat(false)
     * again after onStop has already done so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoriteManager.getInstance().removeListener(this);
        PMVoiceAudioPlayer.getInstance().removeListener(this);
        AppClient.getInstance().getMessageManager().removeMessageListener(this);
        AppClient.getInstance().getSyncAndOfflineMsgManager().removeSyncMsgListener(this);
        AppClient.getInstance().getSyncAndOfflineMsgManager().removeOfflineMsgListener(this);
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
        ChatAttachmentManager.removeListener(this);
        // ChatAttachmentManager is used through static methods, so its listener and state are
        // shared beyond this fragment instance.
        ChatAttachmentManager.clear();
        AutoPlaySpeechManager.getInstance().stopAutoPlay();
        AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
        AppClient.getInstance().getPersonDetailManager().removePersonDetailListener(this);
        RxDisposableManager.unsubscribe(this);
        LTSocketManager.getInstance().removeClientListener(this);
        if (chatAdapter != null) {
            chatAdapter.destroy();
        }
        leaveChat(false);
    }

    /**
     * The tip listener removed in onPause is added back, and the keyboard re-reads its secret-mode
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        TipManager.getInstance().addListener(this);

        keyboard.updateSecretState();
    }

    /**
     * Drops the pending delayed tasks and runs both at the next handler turn, so both typing
     * states reset now instead of after 14 s or 9 s.
     */
    public final void clearTips() {
        handler.removeCallbacks(clearTypingTipTask);
        handler.post(clearTypingTipTask);
        handler.removeCallbacks(clearTipTask);
        handler.post(clearTipTask);
    }

    public final void restoreDraft(Bundle savedInstanceState) {
        // Typing tips are suppressed for 1200 ms, so setting the restored text does not send an
        // "input" tip to the peer.
        suppressLoadBriefly();

        if (getContact() == null) return;
        AppClient.getInstance().getNewChatDraftManager().loadDraft(getContact())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<ChatDraftEntity>() {
                    @Override
                    public void onNext(ChatDraftEntity chatDraftEntity) {
                        super.onNext(chatDraftEntity);
                        if (chatDraftEntity == null)
                            return;

                        // Both extras were written by saveDraft; a missing extra gives an empty
                        // value, which takes the plain branches below.
                        String atDatasString = chatDraftEntity.getExtraValue("at_datas");
                        String mUuid = chatDraftEntity.getExtraValue("m_uuid");
                        if (!StringUtils.isEmpty(mUuid)) {
                            keyboard.setQuoteMsg(AppClient.getInstance().getMessageManager().findByUuid(mUuid));
                        } else {
                            keyboard.setQuoteMsg(null);
                        }
                        // When StringUtils.isBlank(atDatasString) holds, the draft is restored as plain
                        // text without mention spans.
                        if (StringUtils.isBlank(atDatasString)) {
                            keyboard.setText(chatDraftEntity.getDraft());
                            return;
                        }
                        Gson gson = new Gson();
                        List<AtData> datas = gson.fromJson(atDatasString, new TypeToken<ArrayList<AtData>>() {
                        }.getType());
                        // A list that parses to empty returns here, before any text has been
                        // placed in the input.
                        if (CheckUtils.isEmpty(datas)) {
                            return;
                        }

                        // A new list replaces any earlier one, so only mentions restored from this
                        // draft remain.
                        atDataList = new ArrayList<AtData>();

                        String draftText = chatDraftEntity.getDraft();

                        for (AtData atData : datas) {
                            String name = "@" + atData.name;

                            // Only mentions still present in the text are kept. replace removes
                            // every occurrence of '@name', so "hi @Ann and @Ann" becomes "hi  and
                            // ".
                            if (draftText.contains(name)) {
                                draftText = draftText.replace(name, "");
                                atDataList.add(atData);
                            }
                        }

                        keyboard.setText(draftText);


                        // Chips go back in atDataList order at each saved atPosition: the draft
                        // "hi @Ann " with Ann at 3 becomes "hi  " and then "hi @Ann " again, this
                        // time with "@Ann" as a chip.
                        for (AtData atData : atDataList) {
                            String name = "@" + atData.name;

                            insertAtSpan(atData.atPosition, name);
                        }
                    }
                });
    }

    /**
     * Stores the input as the contact's draft. Empty text with no quote deletes the stored draft.
     * Otherwise the text is saved with the extras at_datas (mentions as JSON) and m_uuid (the
     * quoted message's uuid), which restoreDraft reads back. clear empties the input after its
     * text has been read.
     */
    public void saveDraft(boolean clear) {
        final String message = keyboard.getSendText();
        // The text has already been read into message, so clearing the input here does not lose
        // what is saved.
        if (clear)
            keyboard.setText("");

        final Contact contact = getContact();
        if (contact == null) return;
        // A quote on its own, with no text, is still saved as a draft.
        if (TextUtils.isEmpty(message) && keyboard.getQuoteMsg() == null) {
            AppClient.getInstance().getNewChatDraftManager().deleteDraft(contact);
        } else {
            Map<String, String> extraBundle = new HashMap<>();
            if (!CheckUtils.isEmpty(atDataList)) {

                extraBundle.put("at_datas", GsonUtil.toJson2(atDataList));

            }
            if (keyboard.getQuoteMsg() != null) {
                extraBundle.put("m_uuid", keyboard.getQuoteMsg().uuid);
            }
            // 不为空则保存草稿
            AppClient.getInstance().getNewChatDraftManager().saveDraft(message, contact, extraBundle);
        }
    }

    /**
     * Row 0 is the oldest message on screen; a copy made by clone() is kept as the paging start.
     */
    public final void updateOldest() {
        // An empty adapter leaves oldestMessage as it was, including its value from before a
        // clear.
        if (chatAdapter.isEmpty()) return;
        try {
            // If clone() throws CloneNotSupportedException, the exception is printed and the
            // previous oldestMessage stays.
            oldestMessage = (Message) chatAdapter.getItem(0).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The input text is saved under "draft"; restoreDraft does not read it back and restores from
     * the draft manager instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        MyLog.debug("ChatFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        outState.putString("draft", keyboard.getSendText());
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity; tip display is
     * then skipped.
     */
    public final ChatsActivity getChatsActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ChatsActivity) {
            return (ChatsActivity) activity;
        }
        return null;
    }

    public View getInputLayout() {
        return keyboard.getInputLayout();
    }

    @Override
    public void onFavoriteAdded(FavoriteEmotions favoriteEmoji) {
        // 表情包添加回调: the open panel's sets are given again, the favourites page with the added one
        MyLog.debug("ChatFragment", "onEmotionsAdd");
        AppUtils.runOnUiThread(() -> {
            if (keyboard == null) return;
            keyboard.toolBarView.clearToolItems();
            keyboard.setAdapter(EmotionsUtil.createEmoticonPageSetAdapter(AppUtils.getAppContext(), emoticonClickListener));
        });
    }

    /**
     * A voice message of this conversation starting to play is redrawn, and updateSpeakerTip shows
     * the speaker indicator or an earpiece toast.
     */
    @Override
    public void onPlayStart(Message message) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, message.contactId()) && contact.type == message.type) {
            chatAdapter.updateItemNotify(message);
            updateSpeakerTip();
        }
    }

    /**
     * The end of playback redraws the row and hides the speaker indicator.
     */
    @Override
    public void onPlayEnd(Message message) {
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, message.contactId()) && contact.type == message.type) {
            chatAdapter.updateItemNotify(message);
            query.find(R.id.speak_view).gone();
        }
    }

    @Override
    public void onPlayError(Message message, String error) {
        if (message == null) return;
        final Contact contact = getContact();
        if (contact == null) return;
        if (TextUtils.equals(contact.id, message.contactId()) && contact.type == message.type) {
            chatAdapter.updateItemNotify(message);
            query.find(R.id.speak_view).gone();
        }
    }

    /**
     * In earpiece mode the indicator is hidden and a short toast is shown instead; otherwise
     * speak_view becomes visible.
     */
    public final void updateSpeakerTip() {
        if (AppClient.getInstance().getPMPlayerManager().isEarpieceMode()) {
            query.find(R.id.speak_view).gone();
            ToastUtil.showShort(getActivity(), getString(R.string.chat_voice_msg_play_in_headset));
            return;
        }
        query.find(R.id.speak_view).visible();
    }

    /**
     * Order matters here. initViews creates the keyboard, the adapter and the list that later
     * steps use. The message listener is added before the first load, then the draft is restored,
     * voice auto-play is started and the recording listener installed. After that the tips and the
     * input state are computed and the remaining manager listeners are added.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Before the first load: a message stored while the load runs still reaches the list (the load drops the rows it
        // already holds); one stored after the load's query and before the listener was lost.
        AppClient.getInstance().getMessageManager().addMessageListener(this);

        Timber.tag("ChatFragment").d("loadData onViewCreated");
        // true shows the loading layout while the first page is queried.
        loadInitialMessages(true);

        // The draft is restored after the load has started, so both run at the same time.
        restoreDraft(savedInstanceState);

        Contact contact = getContact();

        // Auto-play is started for the current contact, which may be null if setContact was never
        // called.
        AutoPlaySpeechManager.getInstance().startAutoPlay(contact);

        //语音录制初始化以及监听
        LTAudioRecordManager.getInstance(getContext()).setRecordListener(new LTIAudioRecordListener() {

            // Views of the full-screen recording popup, created in onRecordStart and set to null
            // in onRecordDismiss. The state callbacks check mPopupWindow before touching them.
            private TextView mTimerTV;
            private TextView mStateTV;
            private ImageView mImageView;
            private PopupWindow mPopupWindow;

            // A recording that is too short switches the popup to a warning image and the cancel
            // text and hides the timer.
            @Override
            public void onRecordTooShort() {
                if (null != mPopupWindow) {
                    mTimerTV.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(2131232982);
                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_cancel);
                    mStateTV.setBackgroundResource(2131230996);
                }
            }

            @Override
            public void onRecordNormal() {
                if (null != mPopupWindow) {
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageResource(2131232974);

                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_rec);
                    mStateTV.setBackgroundResource(2131230892);

                    mTimerTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRecordDismiss() {
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    mImageView = null;
                    mStateTV = null;
                    mTimerTV = null;
                }
            }

            // A finished recording is sent as an amr attachment of type AUTODOWNLOAD. Its path is
            // the file's directory with a trailing slash, its name the file name, its guid a fresh
            // UUID and its time the length in seconds. A missing file sends nothing.
            @Override
            public void onRecordFinish(Uri uri, int second) {
                if (null != uri) {
                    File voiceAudio = new File(uri.getPath());

                    if (voiceAudio.exists()) {
                        String messageGuid = UUID.randomUUID().toString();
                        Message.Attachment attachment = new Message.Attachment();
                        attachment.progress = 0;
                        // The path must end with "/" because sendImages later builds the full file
                        // path as path + name, and the other senders follow the same convention.
                        attachment.path = voiceAudio.getParent() + "/";
                        attachment.name = voiceAudio.getName();
                        attachment.format = "amr";
                        // The file length in bytes is cast to int for the attachment size field.
                        attachment.size = (int) voiceAudio.length();
                        attachment.guid = messageGuid;
                        attachment.time = second;
                        attachment.ftType = Message.Attachment.FtType.AUTODOWNLOAD;
                        attachment.ftresult = Message.Attachment.FtResult.INPROGRESS;
                        attachment.direction_upload = true;
                        sendAttachment(attachment, "");
                    }
                }
            }

            // During the countdown the image is hidden and the timer shows the seconds left as
            // plain digits.
            @Override
            public void onRecordCountdown(int time) {
                if (null != mPopupWindow) {
                    mImageView.setVisibility(View.GONE);
                    mStateTV.setVisibility(View.VISIBLE);
                    mStateTV.setText(R.string.voice_rec);
                    mStateTV.setBackgroundResource(2131230892);

                    mTimerTV.setText(String.format("%s", String.valueOf(time)));
                    mTimerTV.setVisibility(View.VISIBLE);
                }
            }

            // Inflates the popup and shows it centred and full screen. It is set non-touchable, so
            // it does not take the finger events that the record button's touch listener needs.
            @Override
            public void onRecordStart() {
                View view = View.inflate(getContext(), 2131493627, null);

                mImageView = (ImageView) view.findViewById(R.id.rc_audio_state_image);
                mStateTV = (TextView) view.findViewById(R.id.rc_audio_state_text);
                mTimerTV = (TextView) view.findViewById(R.id.rc_audio_timer);
                mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setTouchable(false);
            }

            @Override
            public void onRecordWillCancel() {
                if (null != mPopupWindow) {
                    mImageView.setImageResource(2131232983);
                    mStateTV.setText(R.string.voice_short);
                }
            }

            // Volume is put into steps of 5, giving eight images: 0–4 uses the first, 5–9 the
            // second, and 35 or more the last. A volume of 17 falls into step 3.
            @Override
            public void onVolumeChanged(int volume) {
                switch (volume / 5) {
                    case 0:
                        mImageView.setImageResource(2131232974);
                        break;
                    case 1:
                        mImageView.setImageResource(2131232975);
                        break;
                    case 2:
                        mImageView.setImageResource(2131232976);
                        break;
                    case 3:
                        mImageView.setImageResource(2131232977);
                        break;
                    case 4:
                        mImageView.setImageResource(2131232978);
                        break;
                    case 5:
                        mImageView.setImageResource(2131232979);
                        break;
                    case 6:
                        mImageView.setImageResource(2131232980);
                        break;
                    default:
                        mImageView.setImageResource(2131232981);
                        break;
                }
            }

            // Notifies the app that voice recording is about to begin; startRecordAMsg makes the
            // same call after starting.
            @Override
            public void onRecordReady() {
                app.onVoiceRecording();
            }
        });

        // The tips are computed once here; later roster, discussion, group and person-detail
        // events update them again.
        updateAddFriendTip();

        updateDisabledTip();

        updateInputHint();

        updateInputState();

        // Sync and offline delivery are registered after the first load has been started;
        // onSyncMessage and onOfflineMessage skip rows already in the adapter.
        AppClient.getInstance().getSyncAndOfflineMsgManager().addSyncMsgListener(this, false);
        AppClient.getInstance().getSyncAndOfflineMsgManager().addOfflineMsgListener(this, false);
        AppClient.getInstance().getNewDiscussManager().addListener(this);

        FavoriteManager.getInstance().addListener(this);

        //注册新好友接口通知监听
        AppClient.getInstance().getMyContactsManager().addRosterListener(this);

        PMVoiceAudioPlayer.getInstance().addListener(this);

        // Clears the system notification for this contact, which leaveChat does again when the
        // screen stops.
        AppClient.getInstance().getMessageManager().clearNotification(contact);

        ChatAttachmentManager.addListener(this);

        // 注册联系人数据变化通知,更新(添加/删除)好友消息
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
        AppClient.getInstance().getPersonDetailManager().addPersonDetailListener(this);

        // Puts the keyboard in its start state once all listeners are attached.
        resetKeyboard();

    }

    public void resetKeyboard() {
        keyboard.reset();
    }

    /**
     * 是否处于多选状态
     *
     * @return
     */
    public boolean isMultiSelectMode() {
        return chatAdapter.isSelecting();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);//将结果转发给EasyPermission
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);//分发权限申请的结果
    }

    @AfterPermissionGranted(5000)
    public void startRecordAMsg() {
        if (!EasyPermissions.hasPermissions(getContext(), "android.permission.RECORD_AUDIO")) {
            // While the request is pending, further presses do nothing instead of asking again.
            if (recordPermissionRequested) return;
            recordPermissionRequested = true;
            EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(getContext(),
                    "android.permission.RECORD_AUDIO"), 5000, "android.permission.RECORD_AUDIO");
            return;
        }
        recordPermissionRequested = false;

        // Voice playback is stopped before recording so the two do not run together.
        PMVoiceAudioPlayer.getInstance().stop();

        AutoPlaySpeechManager.getInstance().setAutoPlaySuspended(true);

        // 开启语音录制
        AppClient.getInstance().getPMPlayerManager().startRecordMode();
        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).setOutputDir(PmApp.voiceDir);
        // 开始录制
        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).startRecord();
        // The adapter's select mode is switched on for the whole recording.
        chatAdapter.setSelectMode(true);
        app.onVoiceRecording();
    }

    /**
     * A chat with yourself: a user-type contact whose id is the login user id.
     */
    public final boolean isSelfChat() {
        final Contact contact = getContact();
        if (contact == null) return false;
        return TextUtils.equals(contact.id, app.getLoginUserId())
                && contact.type == Contact.Type.user;
    }

    /**
     * Outside means left of the view, right of it, or more than 40 px above its top edge; being
     * below the view is never outside. For a view at x 100..300 with its top at 800: (50, 900) is
     * outside, (200, 770) is inside and (200, 750) is outside.
     */
    public final boolean isTouchOutside(View targetView, MotionEvent event) {
        final int location[] = new int[2];
        targetView.getLocationOnScreen(location);
        return event.getRawX() < location[0]
                || event.getRawX() > location[0] + targetView.getWidth()
                || event.getRawY() < (location[1] - 40);
    }

    /**
     * Showing slides the load_all button in from the right over 500 ms and makes it clickable.
     * Hiding slides it out the same way, and does nothing when it is already gone.
     */
    public final void showUnreadButton(boolean show) {
        //未读消息手动加载
        if (show) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(500L);
            // clicked(this) routes taps on it to onClick, where R.id.load_all calls
            // loadUnreadMessages.
            query.find(R.id.load_all).animate(animation).clicked(this).visible();
        } else {
            if (query.find(R.id.load_all).getView().getVisibility() == View.GONE)
                return;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(500L);
            query.find(R.id.load_all).animate(animation).gone();
        }
    }

    /**
     * Builds the screen: the emoticon preview list, the PmEmotionsKeyboard and its listener, and
     * the emoticon pages built on a worker. It also adds the tool-menu pager as function view 7,
     * the hold-to-record touch handling, the pull-to-refresh layout, the message list with its
     * spacing and scroll tracking, and the input's TextWatcher. With a null contact or type it
     * returns before the ChatAdapter and the rest are created.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(View view) {
        query = new AQuery(view);
        loadingLayout = (LoadingLayout) query.find(R.id.chat_loading_layout).getView();

        emotionsPreviewView = query.find(R.id.view_emotion_card).getView();
        emotionsPreviewList = (RecyclerView) query.find(R.id.view_emotion_recycler).getView();

        LinearLayoutManager emotionsLM = new LinearLayoutManager(getContext());
        emotionsLM.setOrientation(LinearLayoutManager.HORIZONTAL);
        emotionsPreviewList.setLayoutManager(emotionsLM);

        emotionsPreviewAdapter = new EmotionsPreviewAdapter(getContext(), new ArrayList<EmoticonEntity>());
        // A tap on a preview entry sends that emoticon, hides the preview, resets the keyboard and
        // clears the input that produced the search.
        RecyclerAdapterWithHF emotionsAdapter = new RecyclerAdapterWithHF((RecyclerView.Adapter) emotionsPreviewAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int pos) {
                super.onItemClick(holder, pos);
                EmoticonEntity emoticonEntity = emotionsPreviewAdapter.getItem(pos);

                sendEmoticon(emoticonEntity);

                emotionsPreviewView.setVisibility(View.GONE);
                keyboard.reset();
                keyboard.setText("");
            }
        };
        emotionsPreviewList.setAdapter(emotionsAdapter);


        keyboard = (PmEmotionsKeyboard) query.find(R.id.ek_bar).getView();
        keyboard.setPmKeyboardListener(new PmEmotionsKeyboard.PmKeyboardListener() {
            @Override
            public void onForwardClick() {
                if (!chatAdapter.hasMessages()) {
                    return;
                }

                // Collects the selected rows from chatAdapter.getMessages(); the loop stops at the
                // first secret message found.
                final ArrayList<Message> selected = new ArrayList<>();
                boolean secret = false;
                for (Message message : chatAdapter.getMessages()) {
                    selected.add(message);
                    secret = message.secret;
                    if (secret) {
                        break;
                    }
                }
                int promptRes;
                if (secret) {
                    promptRes = R.string.chat_send_contains_secret_msg;
                } else {
                    promptRes = 0;
                }
                if (promptRes != 0) {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tips_title)
                            .content(promptRes)
                            .positiveText(R.string.close)
                            .build()
                            .show();
                    return;
                }
                new MaterialDialog.Builder(getContext())
                        .items("逐条转发", "合并转发")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, final int position, CharSequence text) {
                                chatAdapter.setEditing(false);
                                keyboard.setMorePanelVisible(false);
                                updateInputState();
                                // Item 0 forwards the messages one by one in timestamp order; any
                                // other item forwards them as one merged message built by
                                // MessageUtils.buildMergedChatMessage.
                                if (position == 0) {
                                    Collections.sort(selected, new Comparator<Message>() {
                                        @Override
                                        public int compare(Message chatMsg, Message chatMsg1) {
                                            return Long.compare(NumberUtils.parseLong(chatMsg.opaqueTimestamp, 0L),
                                                    NumberUtils.parseLong(chatMsg1.opaqueTimestamp, 0L));
                                        }
                                    });
                                    Intent intent = new Intent(app, ShareActivity.class);
                                    intent.putExtra("share_internal", true);
                                    intent.putParcelableArrayListExtra("msg", selected);
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from the application object rather than from an
                                    // activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    app.startActivity(intent);
                                    return;
                                }
                                // A null merged message ends the action without starting
                                // ShareActivity.
                                Message mergedMessage = MessageUtils.buildMergedChatMessage(selected, getContact());
                                if (mergedMessage == null)
                                    return;
                                ArrayList<Message> mergedMessages = new ArrayList<>();
                                mergedMessages.add(mergedMessage);
                                Intent intent = new Intent(app, ShareActivity.class);
                                intent.putExtra("share_internal", true);
                                intent.putParcelableArrayListExtra("msg", mergedMessages);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                app.startActivity(intent);
                            }
                        })
                        .show();
            }

            // Empty text from the keyboard's send action is ignored; sendText reads the input
            // again itself.
            @Override
            public void onSendText(String newDraftMessage) {
                if (!TextUtils.isEmpty(newDraftMessage)) {
                    sendText();
                }
            }

            // Secret mode is offered only in one-to-one chats.
            @Override
            public boolean isSecretAvailable() {
                final Contact c = getContact();
                return c != null && c.type != null && c.type == Contact.Type.user;
            }

            // The flag is stored per login user, contact id and contact type under
            // "secret_<loginId>_<contactId>_<type>"; pickPictures reads the same key.
            @Override
            public boolean isSecretMode() {
                final Contact c = getContact();
                if (c == null || c.type == null)
                    return false;
                String key = String.format("secret_%s_%s_%s", app.getLoginUserId(), c.id, c.type.toString());
                return PrefUtil.getBoolean(AppUtils.getAppContext(), key);
            }

            @Override
            public boolean isSecretLocked() {
                final Contact c = getContact();
                if (c == null || c.type == null)
                    return false;
                // A user contact whose id has isMiLiao() set, or a chat with oneself, locks secret
                // mode.
                if (c.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(c.id).isMiLiao()) {
                    return true;
                }
                return isSelfChat();
            }

            // Stores the chosen mode under the per-chat key; outside shows the mode hint for 1500
            // ms.
            @Override
            public void onSecretToggle(boolean isRequest, boolean outside) {
                final Contact c = getContact();
                if (c == null || c.type == null)
                    return;
                String key = String.format("secret_%s_%s_%s", app.getLoginUserId(), c.id, c.type.toString());
                PrefUtil.putBoolean(AppUtils.getAppContext(), key, isRequest);

                if (outside) {
                    showSecretStateHint(isRequest);
                }
            }

            // Exports the selected rows as an email. A row that MessageManager.isShareable rejects
            // stops the export with a dialog. The rows are sorted by opaqueTimestamp, a heading
            // depends on the chat type, and each message adds a day separator when the day
            // changes, a sender-and-time line, and then either an attachment placeholder or its
            // body.
            @Override
            public void onEmailClick() {
                if (!chatAdapter.hasMessages()) {
                    return;
                }
                final ArrayList<Uri> attachments = new ArrayList<>();
                List<Message> selected = new ArrayList<>();
                boolean valid = true;
                for (Message message : chatAdapter.getMessages()) {
                    selected.add(message);
                    // valid holds the result for the last row checked; the loop stops at the first
                    // row that cannot be shared.
                    valid = MessageManager.isShareable(message);
                    if (!valid) {
                        break;
                    }
                }
                if (!valid) {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tips_title)
                            .content(R.string.chat_send_contains_not_download_file)
                            .positiveText(R.string.close)
                            .build()
                            .show();
                    return;
                }

                // 多选时对时间排序
                if (selected.size() > 1) {
                    Collections.sort(selected, new Comparator<Message>() {
                        @Override
                        public int compare(Message chatMsg, Message chatMsg1) {
                            return chatMsg.opaqueTimestamp.compareTo(chatMsg1.opaqueTimestamp);
                        }
                    });
                }

                // The heading and the subject depend on whether this is a user, a group or any
                // other chat type.
                StringBuilder contentBuilder = new StringBuilder();
                Contact contact = getContact();
                if (contact == null || contact.type == null) return;
                final Contact.Type type = contact.type;
                String title;
                if (type == Contact.Type.user) {
                    String username = ContactNameHelper.getUserDisplayName(app.getLoginUserId());
                    String friendUsername = ContactNameHelper.getUserDisplayName(contact.id);
                    contentBuilder.append(getString(R.string.chat_msg_email_chat_with_contact_1, username, friendUsername));
                    title = getString(R.string.chat_msg_email_chat_with_contact_2, username, friendUsername);
                } else if (type == Contact.Type.group) {
                    contentBuilder.append(getString(R.string.chat_msg_email_chat_with_group_1, contact.name));
                    title = getString(R.string.chat_msg_email_chat_with_group_2, contact.name);
                } else {
                    contentBuilder.append(getString(R.string.chat_msg_email_chat_with_discuss_1, contact.name));
                    title = getString(R.string.chat_msg_email_chat_with_discuss_2, contact.name);
                }
                contentBuilder.append("\n").append("\n");

                String day = "";
                for (Message message : selected) {
                    String messageDay = DateTimeUtils.formatTime(message.time(), "yyyy-MM-dd");
                    // A separator is written whenever the date differs from the previous message's
                    // date; day starts empty, so the first message always gets one.
                    if (!TextUtils.equals(day, messageDay)) {
                        contentBuilder.append(String.format("- - - %s - - -", messageDay)).append("\n").append("\n");
                    }
                    contentBuilder.append(String.format("%s %s", ContactNameHelper.getUserDisplayName(message.from), DateTimeUtils.formatTime(message.time(), "HH:mm:ss"))).append("\n").append("\n");
                    // Only the first attachment of a message is described. Its file joins the
                    // stream list only if it exists on disk.
                    if (message.hasAttachments()) {
                        Message.Attachment attachment = message.attachments.get(0);
                        if (attachment.isAutoDisplay()) {
                            contentBuilder.append(getString(R.string.chat_msg_email_picture, attachment.guid + "." + attachment.format));
                        } else {
                            String placeholder = getString(R.string.chat_msg_email_file, attachment.name, attachment.guid + "." + attachment.format);
                            contentBuilder.append(placeholder);
                        }
                        File attachmentFile = new File(attachment.absoluteFile(message));
                        if (attachmentFile.exists()) {
                            Uri uri = Uri.fromFile(attachmentFile);
                            attachments.add(uri);
                        }

                    } else {
                        // The body of a secret message is replaced by a fixed string instead of
                        // its text.
                        contentBuilder
                                .append(message.secret ? getString(R.string.chat_msg_email_secret_msg) : message.body);
                    }
                    contentBuilder.append("\n").append("\n");
                    day = messageDay;
                }
                contentBuilder.append("\n").append("\n");

                // Three fixed compose activities, one of which is chosen below by RomUtil checks
                // or by Build.BRAND.
                String[] defaultComponent = new String[]{"com.android.email", "com.android.email.activity.MessageCompose"};
                String[] kingsoftComponent = new String[]{"com.android.email", "com.kingsoft.mail.compose.ComposeActivity"};
                String[] samsungComponent = new String[]{"com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose"};
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, "");
                    if (!attachments.isEmpty()) {
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
                    } else {
                        intent.setType("plain/text");
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, contentBuilder.toString());

                    if (RomUtil.isEmui()) {
                        intent.setClassName(defaultComponent[0], defaultComponent[1]);
                    } else if (RomUtil.isMiui()) {
                        intent.setClassName(kingsoftComponent[0], kingsoftComponent[1]);
                    } else if (Build.BRAND.toUpperCase().contains("SAMSUNG")) {
                        intent.setClassName(samsungComponent[0], samsungComponent[1]);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享一下"));
                } catch (Exception e) {
                    // If the first attempt throws, a second one uses ACTION_SEND_MULTIPLE without
                    // a fixed component; if that also fails, a toast says no email app was found.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!attachments.isEmpty()) {
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
                    } else {
                        intent.setType("plain/text");
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, contentBuilder.toString());
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.system_send_email)));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ToastUtil.showLongResource(getActivity(), R.string.system_not_found_email_application);
                    }
                }
            }

            // Asks for confirmation in a dialog with a checkbox. On confirm, the selected rows are
            // removed from the adapter and each message is deleted locally; with the box checked,
            // outgoing ones (msg.out()) are also withdrawn. Selection mode then ends and the input
            // state is recomputed.
            @Override
            public void onDeleteClick() {
                if (!chatAdapter.hasMessages()) {
                    return;
                }
                View contentView = LayoutInflater.from(getContext()).inflate(2131493639, null);
                final TextView msgCenterTV = (TextView) contentView.findViewById(R.id.view_text);
                final AppCompatCheckBox checkbox = (AppCompatCheckBox) contentView.findViewById(R.id.view_ck);
                msgCenterTV.setText(R.string.chat_delete_msg_ask_tip);
                checkbox.setText(R.string.chat_delete_msg_on_server_tip);
                new MaterialDialog.Builder(getContext())
                        .title(R.string.tips_title)
                        .customView(contentView, false)
                        .positiveText(R.string.delete)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The selection is read before removeSelected runs, so the loop
                                // still has the messages to delete.
                                List<Message> selected = chatAdapter.getMessages();
                                chatAdapter.removeSelected();
                                for (Message msg : selected) {
                                    AppClient.getInstance().getMessageManager().deleteMessage(msg);
                                    if (checkbox.isChecked() && msg.out()) {
                                        AppClient.getInstance().getMessageManager().withdrawMessage(msg);
                                    }
                                }

                                // Leaving edit mode hides the more panel and restores the input
                                // panel according to the chat's state.
                                chatAdapter.setEditing(false);
                                keyboard.setMorePanelVisible(false);

                                updateInputState();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
            }

            // Opening the plus panel checks for a recently taken picture to offer.
            @Override
            public void onPlugClick() {
                checkRecentPicture();
            }

            @Override
            public void onSecretPicClick() {
                pickPictures();
            }

            @Override
            public boolean canHandleEmptyOperate() {
                return true;
            }
        });
        // The emoticon page set is built on CommonExecutor and handed to the keyboard on the main
        // thread.
        Observable.fromCallable(new Callable<PageSetAdapter>() {
            @Override
            public PageSetAdapter call() throws Exception {
                return EmotionsUtil.createEmoticonPageSetAdapter(AppUtils.getAppContext(), emoticonClickListener);
            }
        })
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PageSetAdapter>() {
                    @Override
                    public void onNext(PageSetAdapter pageSetAdapter) {
                        super.onNext(pageSetAdapter);
                        keyboard.setAdapter(pageSetAdapter);
                    }
                });
        // The tool-menu pager is inflated here, and pageSetAdapter is created ahead of the
        // updateToolMenu call below, which fills it.
        View listTop = getLayoutInflater().inflate(2131493598, null);
        ViewPager pager = (ViewPager) listTop.findViewById(R.id.view_chat_tool_view_page);
        pageIndicator = (CircleIndicator) listTop.findViewById(R.id.view_chat_tool_indicator);
        pager.setAdapter(pageSetAdapter = new PageSetAdapter());
        pageIndicator.setViewPager(pager);
        // The indicator observes the adapter, so its dots follow the number of pages
        // updateToolMenu adds.
        pageSetAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());
        keyboard.addFuncView(7, listTop);
        // Hold-to-record: pressing starts recording unless an RTC call is running. Moving outside
        // the button (isTouchOutside) marks the recording for cancel, and moving back clears the
        // mark. Releasing stops and releases the recorder and runs onRecordStopped. Inside a
        // multi-talk room every event only shows a toast.
        keyboard.getRecordBt().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MultiTalkRoomHelper.isInMultiRoom()) {
                    ToastUtil.showShortResource(getActivity(), R.string.chat_session_multi_talk_in);
                    return false;
                }

                // Every case returns false, so the button still handles the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        if (RTCManager.getInstance().isInCall()) {
                            ToastUtil.showShortResource(getActivity(), R.string.chat_session_can_not_record_voice_msg);
                        } else {
                            keyboard.getRecordBt().setText(R.string.chat_release_to_end_record);
                            startRecordAMsg();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE://移动
                        if (isTouchOutside(v, event)) {
                            LTAudioRecordManager.getInstance(AppUtils.getAppContext()).markCancel();
                        } else {
                            LTAudioRecordManager.getInstance(AppUtils.getAppContext()).unmarkCancel();
                        }

                        break;

                    case MotionEvent.ACTION_UP://松开
                        // 停止语音录制，依赖录制按钮
                        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).stopRecord();
                        LTAudioRecordManager.getInstance(AppUtils.getAppContext()).release();
                        // Releasing also resets the auto-play suspension and the select mode that
                        // pressing set.
                        onRecordStopped();
                        keyboard.getRecordBt().setText(R.string.chat_hold_to_record_voice);
                        break;
                }

                return false;
            }
        });

        // A host activity that listens for function-panel events is attached to the keyboard
        // directly.
        if (getActivity() instanceof FuncLayout.OnFuncKeyBoardListener) {
            keyboard.addOnFuncKeyBoardListener((FuncLayout.OnFuncKeyBoardListener) getActivity());
        }

        initRefreshLayout(view);

        messageList = (RecyclerView) view.findViewById(R.id.pullListView);
        // The list runs top to bottom with the oldest message at index 0; scrolling to
        // getItemCount() - 1 shows the newest.
        chatLayoutManager = new GLLinearLayoutManager(getContext());
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(chatLayoutManager);
        // A transparent divider gives 15 dp between rows, 20 dp above the first row and 10 dp
        // below the last one.
        SimpleItemDecoration divider = new SimpleItemDecoration();
        divider.setColorDrawable(ResourcesUtil.getColor(R.color.transparent));
        divider.setDivideMode(0);
        divider.setStrokeWidth(DimenUtils.dpToPx(15.0F));
        divider.setHeaderWidth(DimenUtils.dpToPx(20.0F));
        divider.setFootWidth(DimenUtils.dpToPx(10.0F));
        divider.showHeaderDecoration(true);
        divider.showFooterDecoration(true);
        divider.setDrawStartPos(true);
        divider.setVerticalHeaderPadding(false);
        divider.setFooterCount(1);

        // 会话界面分割线
        messageList.addItemDecoration(divider);

        // 配置编辑框软键盘弹出的更新事件
        keyboard.addOnResizeListener(new SoftKeyboardSizeWatchLayout.OnResizeListener() {
            @Override
            public void OnSoftPop(int keyboardHeight) {
                Timber.tag("ChatFragment").d("OnSoftPop");
                // When the soft keyboard pops up, the list jumps to the newest row so it is not
                // hidden behind the keyboard.
                chatLayoutManager.scrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void OnSoftClose() {
                Timber.tag("ChatFragment").d("OnSoftClose");
            }
        });

        // 配置功能面板弹出的更新事件
        keyboard.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int height) {
                Timber.tag("ChatFragment").d("OnFuncPop");
                // Opening a function panel scrolls to the newest row, just as the soft keyboard
                // does.
                chatLayoutManager.scrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void OnFuncClose() {
                Timber.tag("ChatFragment").d("OnFuncClose");
            }
        });

        // 不显示条目变化动画
        if (messageList.getItemAnimator() != null)
            ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Called here for the first time, after pageSetAdapter exists; onStart calls it again.
        updateToolMenu();

        // 初始化未读消息提示
        unreadText = (TextView) view.findViewById(R.id.msg_remind_tv);
        // Tapping the unread badge scrolls to the bottom, which also resets the counter and hides
        // the badge.
        unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToBottom();
            }
        });

        // Callbacks that message rows send back to the fragment: re-editing, mentioning a sender,
        // quoting and multi-selection.
        IMessageUiEventHandler messageUiEventHandler = new IMessageUiEventHandler() {
            @Override
            public void onReEdit(Message message) {
                // Puts a message's body back into the input. Mentions parsed from atList and the
                // body are removed from the text, kept in atDataList and inserted again as chips
                // at their positions, and the cursor moves to the original body length.
                String rawAtList = message.body;
                if (!StringUtils.isEmpty(rawAtList)) {
                    message.setAtDatas(ManagerProvider.obtainTextProcessor().parseAtData(message.atList, message.body));
                    if (!CheckUtils.isEmpty(message.getAtDatas())) {
                        atDataList = new ArrayList<AtData>();
                        for (AtData data : message.getAtDatas()) {
                            // Every occurrence of "@name" is removed before the chips are inserted
                            // again at their positions.
                            rawAtList = rawAtList.replace("@" + data.name, "");
                            atDataList.add(data);
                        }
                        keyboard.getEtChat().setText(rawAtList);

                        for (AtData atData : message.getAtDatas()) {
                            insertAtSpan(atData.atPosition, "@" + atData.name);
                        }
                    } else {
                        keyboard.getEtChat().setText(rawAtList);
                    }
                    keyboard.getEtChat().setSelection(message.body.length());
                }
            }

            // Mentioning by tapping a sender works only in group and discussion chats.
            @Override
            public void onAtUser(String contactId) {
                Contact contact = getContact();
                if (contact == null) return;
                if (contact.type != Contact.Type.group && contact.type != Contact.Type.discuss)
                    return;

                insertAtUser(contactId);
            }

            @Override
            public void onMultiSelect() {
                keyboard.setMorePanelVisible(true);

            }

            @Override
            public boolean isQuoteEnabled() {
                return true;
            }

            @Override
            public boolean isMultiSelectEnabled() {
                return true;
            }

            @Override
            public void onSelectedCountChanged(int selectedCount) {
                // The forward, email and delete actions are enabled while at least one row is
                // selected.
                keyboard.setActionsEnabled(selectedCount > 0);
            }

            @Override
            public void onQuote(Message msg) {
                keyboard.setQuoteMsg(msg);
            }
        };

        // Without a contact type no adapter is created, and none of the list setup below runs.
        Contact chatContact = getContact();

        if (chatContact == null || chatContact.type == null) {
            return;
        }

        // The last argument is true for user chats whose id has isMiLiao() set.
        chatAdapter = new ChatAdapter(getActivity(),
                messageList,
                new ArrayList<Message>(),
                messageUiEventHandler,
                getActivity().getSupportFragmentManager(),
                chatContact.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(chatContact.id).isMiLiao());

        // Decides which row is active from the current layout positions as the list scrolls.
        itemActiveCalculator = new RecyclerViewItemActiveCalculator(chatAdapter, new RecyclerViewItemPositionGetter(chatLayoutManager, messageList));
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The state is kept so onScrolled can pass it to the calculator.
                this.scrollState = newState;
                // The calculator is fed only when there are rows to inspect.
                if (chatAdapter.getItemCount() > 0) {
                    itemActiveCalculator.onScrollStateIdle();
                }

                // Stopping on the last row resets the counter; any other state counts new
                // messages as unread.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (chatLayoutManager.findLastVisibleItemPosition() == (chatAdapter.getItemCount() - 1)) {
                        showUnreadCount = false;
                        unreadCounter.set(0);
                        refreshUnreadBadge();
                    } else {
                        //不在底部时显示未读数
                        showUnreadCount = true;
                    }
                } else {
                    showUnreadCount = true;
                }
            }


            @Override
            public void onScrolled(RecyclerView view, final int dx, final int dy) {
                super.onScrolled(view, dx, dy);
                itemActiveCalculator.onScrolled(scrollState);
            }
        });
        // The adapter is attached only after the scroll listener and the calculator are ready.
        messageList.setAdapter(chatAdapter);

        // Watches the input: a single typed '@' in a group or discussion opens the member picker,
        // each keystroke may send a typing tip, and every edit searches for matching emoticons.
        keyboard.getEtChat().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                MyLog.debug("ChatFragment", String.format("beforeTextChanged-s: %s, start:%d, after: %d, count: %d", s.toString(), start, after, count));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyLog.debug("ChatFragment", String.format("onTextChanged-s: %s, start:%d, before: %d, count: %d", s.toString(), start, before, count));
                final Contact contact = getContact();
                // count 1 with before 0 means exactly one character was inserted; pasting several
                // characters, or deleting, does not open the picker.
                if (count == 1 && before == 0) {
                    if (contact == null || contact.type == null) {
                        return;
                    }
                    // 输入@时选择要@的成员
                    if (TextUtils.equals("@", String.valueOf(s.charAt(start)))) {
                        // Only group and discussion chats open SelectReplyActivity; its result
                        // arrives as REQUEST_CODE_CHOOSE_AT_USER and replaces the typed '@' with a
                        // chip.
                        if (contact.type == Contact.Type.group || contact.type == Contact.Type.discuss) {
                            Intent intent = new Intent(getActivity(), SelectReplyActivity.class);
                            intent.putExtra("contact", getContact());
                            startActivityForResult(intent, REQUEST_CODE_CHOOSE_AT_USER);
                            getActivity().overridePendingTransition(2130772032, 0);
                        }
                    }
                }
                // Because afterTextChanged flips draftChanged on each edit, this check passes on
                // alternate edits, and sendTip then drops repeats within its 14 s window.
                if (!draftChanged) {
                    sendTip("input");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 只要有任何改变都需要保存草稿
                draftChanged = !draftChanged;
                // The whole input text is the keyword; searchEmoticons cancels the previous search
                // first.
                searchEmoticons(s.toString());
            }
        });


        // Add-friend, intercom and delete-contact taps are routed to onClick.
        query.find(R.id.add_bt).clicked(this);

        query.find(R.id.inter_phone_rel).clicked(this);

        query.find(R.id.delete_roster_bt).clicked(this);
    }

    /**
     * Dispatches results by request code. Camera video opens the edit screen and the edit result
     * sends the video. A multi-chat member pick opens the meeting dialog, picked pictures are sent
     * on a worker behind a progress bar, and a chosen file is sent with its folder remembered. A
     * picked member becomes a mention chip, and a camera photo opens the preview, whose result
     * comes back as picked pictures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.debug("ChatFragment", "onActivityResult, " + requestCode);
        if (getContact() == null) return;
        // filePath is filled only when the camera did not write the prepared file and a fallback
        // path is needed.
        String filePath = null;
        // Cancelled results match no branch.
        if (requestCode == REQUEST_CODE_TAKE_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {

            Timber.tag("ChatFragment").d("video path " + videoPath);
            // If the camera did not write videoPath, the returned URI is resolved to a path, and a
            // missing or unresolvable file falls back to videoPath. videoPath is set to null
            // afterwards.
            if (!new File(videoPath).exists() && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Log.d("MainActivity", "video record uri " + uri.toString());
                    filePath = TUriParse.parseOwnUri(getActivity(), uri);
                    Timber.tag("ChatFragment").d("resolved path = " + filePath);
                    if (filePath == null || !new File(filePath).exists()) {
                        filePath = videoPath;
                    }
                } else {
                    filePath = videoPath;
                }
                videoPath = null;
            }

            // editPath is the resolved path, or videoPath when the prepared file exists: if the
            // camera wrote to videoPath, filePath stays null and editPath equals videoPath.
            String editPath = filePath == null && videoPath != null && new File(videoPath).exists() ? videoPath : filePath;

            Intent i = new Intent(getContext(), ChatVideoEditActivity.class);
            i.putExtra("extra_path", editPath);
            i.putExtra("extra_title", ContactNameHelper.getDisplayName(getContact().id, getContact().type));

            startActivityForResult(i, REQUEST_CODE_TAKE_VIDEO_EDIT);

        } else if (requestCode == REQUEST_CODE_MULTI_CHAT && resultCode == Activity.RESULT_OK) {

            // The picker returns the member ids comma-separated: "a,b" produces the current user
            // followed by a and b, each as a JSON object with userId and userName.
            String userIds = data.getStringExtra("extra_uids");

            JSONArray array = new JSONArray();

            String[] ids = userIds.split(",");

            JSONObject object = new JSONObject();
            try {
                object.put("userId", PmApp.currentUserId());
                object.put("userName", PmApp.getInstance().getLoginUserName());

                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (String id : ids) {
                JSONObject memberObject = new JSONObject();
                try {
                    memberObject.put("userId", id);
                    memberObject.put("userName", ContactNameHelper.getUserDisplayName(id));
                    array.put(memberObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Default subject built from the login user's name, used when the input is left empty.
            String defaultTitle = String.format("%s的多方通话", PmApp.getInstance().getLoginUserName());
            // The subject input accepts 0 to 15 characters and starts filled with the default
            // subject. Create starts MultiTalkRoomActivity as the creator, with a random room id
            // from 0 to 999999 and this chat's id and type.
            new MaterialDialog.Builder(requireContext())
                    .title(R.string.mutil_talk_meeting)
                    .inputRange(0, 15, Color.RED)
                    .input(R.string.mutil_talk_meeting_input_subject_hint, 0, true, (dialog, input) -> {
                    })
                    .positiveText(R.string.create)
                    .onPositive((dialog, which) -> {
                        final String roomId = String.valueOf(RandomUtils.nextInt(1000000));
                        final String callName = dialog.getInputEditText().getText().toString();
                        new ActivityBuilder(MultiTalkRoomActivity.class)
                                .set("extra_is_creator", Boolean.TRUE)
                                .set("extra_room_id", roomId)
                                .set("extra_user_id", PmApp.currentUserId())
                                .set("extra_subject", !StringUtils.isEmpty(callName) ? callName : defaultTitle)
                                .set("extra_user_name", PmApp.getInstance().getLoginUserName())
                                .set("extra_title", getString(R.string.mutil_talk_meeting))
                                .set("extra_users", array.toString())
                                .set("extra_chat_id", getContact().id)
                                .set("extra_chat_type", getContact().type.toString())
                                .start();
                    })
                    .negativeText(R.string.cancel)
                    .show().getInputEditText().setText(defaultTitle);
        } else if (requestCode == REQUEST_CODE_TAKE_VIDEO_EDIT && resultCode == Activity.RESULT_OK) {

            // The edited video arrives as a URI whose path must name an existing file; otherwise
            // the branch only logs and returns.
            Uri uri = data.getData();
            if (null == uri) {
                Timber.tag("ChatFragment").d("video uri is null");
                return;
            }

            String path = uri.getPath();
            Timber.tag("ChatFragment").d("video path: " + path);
            if (StringUtils.isEmpty(path)) {
                Timber.tag("ChatFragment").d("video path is null");
                return;
            }
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                Timber.tag("ChatFragment").d("video file not exist");
                return;
            }

            sendVideo(path);

        } else if (requestCode == REQUEST_CODE_PICK_PICTURES && resultCode == Activity.RESULT_OK) {
            // sendImages runs inside fromCallable composed with switchSchedulers, so Luban
            // compression happens in the callable; the progress bar shows from onStart until
            // onCompleted.
            Observable
                    .fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // extra_original true sends the picked files uncompressed.
                            sendImages(data.getBooleanExtra("extra_original", false), data.getStringArrayListExtra("extra_selects"));
                            return Boolean.TRUE;
                        }
                    })
                    .compose(Transformers.switchSchedulers())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new SimpleSubscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            dismissProgressBar();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            showProgressBar(R.string.loading_sending_progress);
                        }
                    });
        } else if (requestCode == REQUEST_CODE_CHOOSE_FILE && resultCode == Activity.RESULT_OK) {
            // sendFile returns at once on a null URI, and the folder is remembered only when the
            // URI resolves to a file.
            final Uri uri = data.getData();
            sendFile(uri);
            if (uri != null) {
                File chooserFile = FileUtils.getFile(getActivity(), uri);
                if (chooserFile != null) {
                    // Stored in the static chooserPath, so the next chooseFile opens in the same
                    // folder.
                    chooserPath = chooserFile.getParent();
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_AT_USER && resultCode == Activity.RESULT_OK) {
            String memberId = data.getStringExtra("uid");
            if (TextUtils.isEmpty(memberId)) {
                return;
            }
            // The '@' the user typed sits just before the cursor; it is deleted and replaced by
            // the member's chip. With the cursor at 0 there is no '@' to delete, and nothing is
            // inserted.
            int index = keyboard.getEtChat().getSelectionStart();
            if (index <= 0) {
                return;
            }
            // 删除手动输入的@，替换为@成员
            keyboard.getEtChat().getText().delete(index - 1, index);

            insertAtUser(memberId);
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {

            Timber.tag("ChatFragment").d("picture path " + cameraPhotoPath);
            // The same fallback as for video: the returned URI is used when the prepared file is
            // missing, then cameraPhotoPath is cleared.
            if (!new File(cameraPhotoPath).exists() && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Log.d("MainActivity", "video record uri " + uri.toString());
                    filePath = TUriParse.parseOwnUri(getActivity(), uri);
                    Timber.tag("ChatFragment").d("resolved path = " + filePath);
                    if (filePath == null || !new File(filePath).exists()) {
                        filePath = cameraPhotoPath;
                    }
                } else {
                    filePath = cameraPhotoPath;
                }
                cameraPhotoPath = null;
            }
            // When the camera wrote the prepared file, the first branch is skipped and the
            // prepared path is used directly.
            if (filePath == null && cameraPhotoPath != null && new File(cameraPhotoPath).exists()) {
                filePath = cameraPhotoPath;
            }
            if (StringUtils.isEmpty(filePath)) {
                return;
            }
            ArrayList<String> photos = new ArrayList<>();
            photos.add(filePath);

            // The photo goes through the preview first; sending happens only when the preview
            // returns REQUEST_CODE_PICK_PICTURES.
            Intent intent = new ActivityBuilder(GLPicturePreviewActivity.class)
                    .set("extra_max_selected_pics", Integer.valueOf(1))
                    .set("extra_source", photos)
                    .set("extra_from_picker_home", Boolean.FALSE)
                    .set("extra_selects", photos)
                    .buildIntent();

            startActivityForResult(intent, REQUEST_CODE_PICK_PICTURES);
        }
    }

    /**
     * Always sends the original file: sendImages is called with true whatever compressLevel is.
     */
    public final void sendPhotoPath(boolean compressLevel, String uri) {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(uri);

        sendImages(true, photos);
    }

    /**
     * Messages with direction 1 are marked read and stored with updateMessage before being
     * appended; all other messages are appended unchanged.
     */
    public final void addMessage(Message message) {
        if (message.direction == 1) {
            message.read = true;
            AppClient.getInstance().getMessageManager().updateMessage(message, false);
        }
        chatAdapter.addItemNotify(message);
    }

    /**
     * Resolves the URI to a File and sends it as a COMMON attachment. A missing file is ignored,
     * while an empty file or one over 2 GiB (2 × 1024 × 1024 × 1024 = 2147483648 bytes) gets a
     * dialog instead.
     */
    public final void sendFile(final Uri uri) {
        if (uri == null) return;

        final File file = FileUtils.getFile(getActivity(), uri);

        if (file == null || !file.exists()) return;

        // An empty file is refused before any message is created.
        if (file.length() == 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.tips_title)
                    .content(R.string.can_not_upload_empty_file)
                    .positiveText(R.string.close)
                    .show();
            return;
        }

        if (file.length() > 2 * 1024 * 1024 * 1024L) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.tips_title)
                    .content("文件大小超过2G，不能发送")
                    .positiveText(R.string.close).show();
            return;
        }

        // The extension string includes its leading dot, which substring(1) drops below: ".pdf"
        // becomes "pdf", and an empty result becomes the literal "null".
        String extension = FileUtils.getExtension(file.getName());

        // 发送文件
        Message.Attachment attachments;

        String messageId = UUID.randomUUID().toString();

        attachments = new Message.Attachment();
        attachments.progress = 0;
        attachments.path = file.getParent() + "/";
        attachments.name = file.getName();
        attachments.format = TextUtils.isEmpty(extension) ? "null" : extension.substring(1);
        attachments.size = (int) file.length();
        attachments.guid = messageId;
        attachments.time = 0;
        attachments.ftType = Message.Attachment.FtType.COMMON;
        attachments.ftresult = Message.Attachment.FtResult.INPROGRESS;//消息开始接收或发送，该字段标示说明消息传送开始
        attachments.direction_upload = true;

        sendAttachment(attachments, "");

    }

    /**
     * Sends a typing-tip packet to a one-to-one peer, at most once per 14 s window. Nothing is
     * sent while the draft is being restored, in a chat with oneself, in other chat types or
     * inside a multi-talk room.
     */
    public final void sendTip(String tip) {
        if (suppressLoad || typingTipShown) return;
        if (isSelfChat()) return;
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.user) return;
        if (MultiTalkRoomHelper.isInMultiRoom()) {
            return;
        }

        // The tip names this user as sender and contact.id as receiver, and goes straight out on
        // the socket without being stored.
        TipMessage message = new TipMessage();
        message.setType(tip);
        message.setFrom(app.getLoginUserId());
        message.setTo(contact.id);
        TipMsgNotification.Out out = new TipMsgNotification.Out(message);
        LTSocketManager.getInstance().sendPacket(out);

        typingTipShown = true;

        handler.removeCallbacks(clearTypingTipTask);
        // Resetting the delay means the window restarts from the last tip that was sent.
        handler.postDelayed(clearTypingTipTask, 14000L);
    }

    public final void insertAtSpan(int index, String memberId) {
        TextDrawable avatarDrawable = new TextDrawable(getActivity());
        avatarDrawable.setTextColor(Color.BLACK);
        avatarDrawable.setText(memberId);

        Drawable containerDrawable = ContextCompat.getDrawable(AppUtils.getAppContext(), 2131230856);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = containerDrawable;
        drawables[1] = avatarDrawable;

        final LayerDrawable layerDrawable = new LayerDrawable(drawables);

        // Layer index 1, the text layer, gets id 999; fillAtList calls findDrawableByLayerId(999)
        // to read it.
        layerDrawable.setId(1, 999);

        final int space = getResources().getDimensionPixelOffset(2131165823);
        layerDrawable.setLayerInset(1, space, space, space, space);

        // Bounds come from the intrinsic size of the layers, without which the span would have no
        // size.
        layerDrawable.setBounds(0, 0, layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight());

        SpannableString spannableString = new SpannableString(memberId);
        final ImageSpan imageSpan = new VerticalImageSpan(layerDrawable);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the chip.
        spannableString.setSpan(imageSpan, 0, memberId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        keyboard.getEtChat().getText().insert(index, spannableString);
    }

    public final void insertAtUser(String memberId) {
        final Contact contact = getContact();
        if (contact == null) return;
        String memberName = "";
        if (contact.type == Contact.Type.discuss || contact.type == Contact.Type.group) {
            if (TextUtils.equals(memberId, "All_Members_Id")) {
                memberName = ResourcesUtil.getString(R.string.common_all_members);
            } else {
                memberName = ContactNameHelper.resolveDisplayName(memberId, contact.id, contact.type);
            }
        } else {
            memberName = ContactNameHelper.getUserDisplayName(memberId);
        }

        // A member whose name cannot be resolved is not mentioned at all.
        if (TextUtils.isEmpty(memberName)) {
            return;
        }

        if (null == atDataList) {
            atDataList = new ArrayList<>();
        }

        // The cursor is read before the insert, so atPosition is where the '@' of the chip begins.
        final int selectionStart = keyboard.getEtChat().getSelectionStart();

        String atName = String.format("@%s", memberName);

        insertAtSpan(selectionStart, atName);

        // The space goes right after the chip, at selectionStart plus the length of "@name".
        keyboard.getEtChat().getText().insert(atName.length() + selectionStart, " ");

        AtData atData = new AtData();
        atData.uid = memberId;
        atData.name = memberName;
        atData.atPosition = selectionStart;
        atDataList.add(atData);
    }

    /**
     * Sends each path separately. Videos, recognised by MIME type, go to sendVideo. GIFs, and
     * every image when compressLevel is true, are sent as the original file. Other images are
     * compressed by Luban into PmApp.compressDir; a failed compression skips that image. Each
     * image becomes an AUTODISPLAY attachment with a fresh UUID.
     */
    public final void sendImages(boolean compressLevel, final ArrayList<String> images) {
        if (CheckUtils.isEmpty(images)) return;

        MyLog.debug("ChatFragment", "compressLevel: " + compressLevel);
        for (String picture : images) {
            String imagePath = picture;
            // 视频不压缩
            if (MediaUtils.isVideoMime(MediaUtils.getMimeType(picture))) {
                sendVideo(picture);
                continue;
            }

            MyLog.debug("ChatFragment", "path: " + imagePath);
            String imageName = new File(imagePath).getName();

            String messageId = UUID.randomUUID().toString();
            // The suffix comes from the original name after its last dot ("a.b.jpg" gives "jpg"),
            // or is "null" when the name has no dot; compressed files keep the original's suffix.
            String fileSuffix = imageName.lastIndexOf(".") == -1 ? "null" : imageName.substring(imageName.lastIndexOf(".") + 1);
            String imageDicPath;
            String imageFilePath;

            // The original file is sent when compressLevel or BitmapUtils.isGif holds. Otherwise Luban
            // writes a compressed copy into PmApp.compressDir.
            if (compressLevel || BitmapUtils.isGif(imagePath)) {
                File file = new File(imagePath);
                imageDicPath = file.getParent() + "/";
                imageFilePath = file.getName();
            } else {
                // ignoreBy(300) is Luban's size threshold in KB, below which the image is kept as
                // it is rather than compressed.
                try {
                    File file = Luban.with(getActivity())
                            .setTargetDir(PmApp.compressDir)
                            .ignoreBy(300)
                            .get(imagePath);
                    imageDicPath = file.getParent() + "/";
                    MyLog.debug("ChatFragment", "sendPhoto: path: " + imageDicPath);
                    imageFilePath = file.getName();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
            }

            MyLog.debug("ChatFragment", "sendPhoto(): " + imageDicPath + imageName);

            Message.Attachment attachments = new Message.Attachment();
            attachments.progress = 0;
            attachments.path = imageDicPath;
            attachments.name = imageFilePath;
            attachments.format = fileSuffix;
            // The size is measured on the file actually sent, which is the compressed copy when
            // one was made.
            attachments.size = (int) new File(imageDicPath + imageFilePath).length();
            attachments.guid = messageId;
            attachments.time = 0;
            attachments.ftType = Message.Attachment.FtType.AUTODISPLAY;
            attachments.ftresult = Message.Attachment.FtResult.INPROGRESS;
            attachments.direction_upload = true;

            // The message body is the message id in braces: for id abc it is "{abc}".
            sendAttachment(attachments, "{" + messageId + "}");
        }
    }

    /**
     * Sends an existing, non-empty file as an AUTOVIDEOPLAY attachment; anything else shows the
     * invalid-video dialog.
     */
    public final void sendVideo(String path) {
        File attachmentFile = new File(path);
        String attachmentName = attachmentFile.getName();
        String messageId = UUID.randomUUID().toString();

        if (attachmentFile.exists() && attachmentFile.length() != 0) {
            // The suffix rule is the same as in sendImages: the text after the last dot, or
            // "null".
            String fileSuffix = attachmentName.toString().lastIndexOf(".") == -1 ? "null" : attachmentName.substring(attachmentName.lastIndexOf(".") + 1);

            // 发消息 需要前端自动播放
            Message.Attachment attachments = new Message.Attachment();
            attachments.progress = 0;
            attachments.path = attachmentFile.getParent() + "/";
            attachments.name = attachmentName;
            attachments.format = fileSuffix;
            attachments.size = (int) attachmentFile.length();
            attachments.guid = messageId;
            attachments.time = 0;
            attachments.ftType = Message.Attachment.FtType.AUTOVIDEOPLAY;
            attachments.ftresult = Message.Attachment.FtResult.INPROGRESS;
            attachments.direction_upload = true;

            sendAttachment(attachments, "");
            return;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.tips_title)
                .content(R.string.err_video_send_invalid_file)
                .positiveText(R.string.close)
                .show();
    }

    @AfterPermissionGranted(5001)
    public void onCamera() {
        if (EasyPermissions.hasPermissions(getContext(), "android.permission.CAMERA")) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photo = new File(PmApp.photoDir, System.currentTimeMillis() + ".png");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, TUriParse.getUriForFile(getActivity(), photo));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                }
                // The path is stored before the camera starts, so onActivityResult can look for
                // the file.
                cameraPhotoPath = photo.getAbsolutePath();
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } catch (Exception e) {
                Timber.tag("ChatFragment").e(e);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    PmUtils.getPermissionRequestMessage(getContext(), "android.permission.CAMERA"),
                    5001, "android.permission.CAMERA");
        }
    }

    /**
     * Routes the clicks registered through AQuery to their actions by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bt:
                openInputAuth();
                break;
            case R.id.chat_action_exit_secret:
                showSecretStateHint(false);
                break;
            case R.id.chat_action_secret:
                showSecretStateHint(true);
                break;
            case R.id.chat_action_secret_pic:
                pickPictures();
                break;
            case R.id.delete_roster_bt:
                confirmRemoveContact();
                break;
            case R.id.load_all:
                loadUnreadMessages();
                break;
            case R.id.operate_bt:
                onSendClick();
                break;
            default:
                break;
        }
    }

    /**
     * Non-empty input is sent as text.
     */
    public final void onSendClick() {
        if (!TextUtils.isEmpty(keyboard.getSendText())) {
            sendText();
            return;
        }
        isSelfChat();
    }

    /**
     * Opens the picture picker. In secret mode, under the same per-chat key as isSecretMode, the
     * picker shows pictures only, and captured videos go into PmApp.videoDir.
     */
    public final void pickPictures() {
        Intent intent = new Intent(getContext(), GLPicturePickerActivity.class);
        String key = String.format("secret_%s_%s_%s", PmApp.getInstance().getLoginUserId(), getContact().id, getContact().type.toString());
        intent.putExtra("extra_only_show_picture", PrefUtil.getBoolean(PmApp.getInstance(), key));
        intent.putExtra("extra_video_path", PmApp.videoDir);
        startActivityForResult(intent, REQUEST_CODE_PICK_PICTURES);
    }

    /**
     * Shows the fire or message mode hint for 1500 ms.
     */
    public final void showSecretStateHint(boolean isSecret) {
        query.find(R.id.fire_popup).visible();
        query.find(R.id.mode_image).image(isSecret ? 2131233184 : 2131233185);
        query.find(R.id.mode_text).text(isSecret ? R.string.chat_mode_fire : R.string.chat_mode_message);
        query.find(R.id.fire_popup).getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                query.find(R.id.fire_popup).gone();
            }
        }, 1500L);
    }

    /**
     * Sends the input text. Four exact command strings are handled locally and not sent: they
     * toggle the tab position setting, switch the watermark setting on, switch it off and remove
     * the watermark, and open a join-meeting dialog. Other text is sent in chunks of at most 800
     * characters, each carrying the quote if one is set. The quote is cleared after all chunks.
     */
    public final void sendText() {
        final Contact contact = getContact();
        if (contact == null) return;
        String messageContent = keyboard.getSendText();
        // Empty input sends nothing.
        if (messageContent.length() <= 0) return;

        // Flips the stored tab_on_bottom setting.
        if (TextUtils.equals("*#changetab*#", messageContent)) {
            UserSettingManager userSettingManager = UserSettingManager.getInstance(AppUtils.getAppContext());
            userSettingManager.putBoolean("tab_on_bottom", !userSettingManager.isTabOnBottom());
            keyboard.setText("");
            return;
        }
        if (TextUtils.equals("*#kqsy*#", messageContent)) {
            UserSettingManager.getInstance(AppUtils.getAppContext()).putBoolean("app_shui_yin", true);
            keyboard.setText("");
            toastMessage("开启水印");
            return;
        }
        if (TextUtils.equals("*#gbsy*#", messageContent)) {
            UserSettingManager.getInstance(AppUtils.getAppContext()).putBoolean("app_shui_yin", false);
            keyboard.setText("");
            WaterMarkUtil.removeWaterMark(getActivity());
            toastMessage("关闭水印");
            return;
        }
        // Opens a dialog to join an existing meeting by typing its parameters.
        if (TextUtils.equals("*#muc*#", messageContent)) {
            new MaterialDialog.Builder(getContext())
                    .title("加入会议")
                    .input("加入会议", "", true, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                        }
                    })
                    .positiveText(R.string.create)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            String text = dialog.getInputEditText().getText().toString();

                            if (!StringUtils.isEmpty(text)) {

                                // 格式：房间号-用户id-用户名
                                String[] splits = text.trim().split("-");

                                // The input must split into exactly three parts on "-":
                                // "r1-u2-Ann" joins room r1 as user u2 named Ann, and any other
                                // count of parts shows a toast.
                                if (splits.length == 3) {
                                    new ActivityBuilder(MultiTalkRoomActivity.class)
                                            .set("extra_is_creator", Boolean.FALSE)
                                            .set("extra_room_id", splits[0])
                                            .set("extra_user_id", splits[1])
                                            .set("extra_user_name", splits[2])
                                            .set("extra_title", ResourcesUtil.getString(R.string.mutil_talk_meeting))
                                            .start();
                                } else {
                                    toastMessage("输入参数错误");
                                }
                            }

                        }

                    }).negativeText(R.string.cancel)
                    .show();
            keyboard.setText("");
            return;
        }

        StringBuilder builder = new StringBuilder(messageContent);

        final int MAX_CHARACTER_LIMIT = 800;

        int offset = 0;
        // Chunks follow one another: 1700 characters give [0, 800), [800, 1600) and [1600, 1700).
        while (offset < builder.length()) {
            int end = offset + MAX_CHARACTER_LIMIT;
            String text = (builder.length() >= end) ? builder.substring(offset, end) : builder.substring(offset);

            // Mentions are attached through createMessage, which clears atDataList after the first
            // chunk.
            Message message = createMessage(text, false);

            // Every chunk carries the same quote as JSON under extra_type_quote, and its refUuid
            // points to the quoted message.
            Message quoteMsg = keyboard.getQuoteMsg();
            if (quoteMsg != null) {
                String quoteJson = MessageUtils.toMessageJson(quoteMsg);
                if (!StringUtils.isEmpty(quoteJson)) {
                    message.putExtra("extra_type_quote", quoteJson);
                }
                message.refUuid = quoteMsg.uuid;
            }

            doSendMessage(message);

            offset = end;

            // Sending leaves draftChanged true, so the next keystroke's afterTextChanged flips it
            // to false.
            draftChanged = true;

            // The input is cleared after the first chunk; the remaining chunks come from builder,
            // which still holds the full text.
            keyboard.setText("");

            scrollToBottom();
        }
        // The quote is cleared only after every chunk has been sent.
        keyboard.setQuoteMsg(null);
    }

    public final void doSendMessage(Message message) {
        MessageService.sendMessage(message);
    }

    /**
     * Wraps one attachment in a message without mention handling and sends it. The scroll to the
     * bottom is posted 50 ms later instead of running now.
     */
    public void sendAttachment(Message.Attachment attachments, String msgBody) {
        if (getContact() == null) return;
        Message message = createMessage(msgBody, true);
        message.addAttachment(attachments);
        MessageService.sendMessage(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 50L);
    }

    /**
     * Sends an emoticon as its own message with the body "[content]" and the extra
     * extra_type_emotion set to {"key": iconKey}. For content smile and key k1 the body is
     * "[smile]" and the extra is {"key":"k1"}.
     */
    public final void sendEmoticon(EmoticonEntity emoticon) {
        final Message message = createMessage("[" + emoticon.getContent() + "]", true);
        if (message == null)
            return;

        // A JSONException while building the extra is printed, and the message is sent without
        // that extra.
        JSONObject object = new JSONObject();
        try {
            object.put("key", emoticon.getmIconKey());
            message.putExtra("extra_type_emotion", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageService.sendMessage(message);

        scrollToBottom();
    }

    /**
     * The scroll and hiding the badge run on the UI thread, while the unread state is reset at
     * once on the calling thread.
     */
    public final void scrollToBottom() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                unreadText.setVisibility(View.GONE);
            }
        });
        showUnreadCount = false;
        unreadCounter.set(0);
    }

    /**
     * Marks the loaded messages read in memory. On an empty adapter the rows are swapped in, and
     * the list jumps to the last row, or to scrollPosition when a target timestamp was requested.
     * Otherwise rows already shown are removed from the loaded list and the rest go in at index 0.
     * targetTimestamp is cleared in both cases.
     */
    public final void showMessages(List<Message> messages) {
        if (chatAdapter == null) return;
        for (Message message : messages) {
            if (!message.read) {
                message.read = true;
            }
        }
        boolean empty = chatAdapter.isEmpty();
        int position = 0;
        if (empty) {
            chatAdapter.swapItemsNotify(messages);
            // With a target, the adapter is set on the list again before scrolling to the target
            // row.
            if (!StringUtils.isEmpty(targetTimestamp)) {
                messageList.setAdapter(chatAdapter);
            }
            // With 30 rows and no target the list jumps to 29; with a target found at index 12 it
            // jumps to 12.
            messageList.scrollToPosition(StringUtils.isEmpty(targetTimestamp) ? chatAdapter.getItemCount() - 1 : scrollPosition);
            scrollPosition = 0;
            targetTimestamp = null;
            return;
        }
        // rows that arrived while the load ran are newer: the loaded ones (less those among them) go above
        messages.removeAll(chatAdapter.getItems());
        // position is 0, so the loaded rows go above the ones that arrived while the load was
        // running.
        chatAdapter.addItemsNotify(messages, position);
        messageList.scrollToPosition(StringUtils.isEmpty(targetTimestamp) ? chatAdapter.getItemCount() - 1 : position);
        // The calculator is told the list is idle so it re-evaluates after the rows changed.
        itemActiveCalculator.onScrollStateIdle();
        targetTimestamp = null;
    }

    @AfterPermissionGranted(5002)
    public void onVideoCapture() {
        if (EasyPermissions.hasPermissions(getContext(), "android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Date date = new Date();
            // Locale.US keeps the digits in the file name ASCII whatever the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
            String ext = dateFormat.format(date);
            File videoFile = new File(PmApp.videoDir, "VID_" + ext + ".mp4");
            if (Build.VERSION.SDK_INT >= 24) {
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, TUriParse.getUriForFile(getActivity(), videoFile));
                takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
            }

            // EXTRA_SIZE_LIMIT is given in bytes: 1610612736 is 1.5 × 1024 × 1024 × 1024.
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1610612736L);

            // The path is stored before the camera starts; onActivityResult checks it for the
            // recorded file.
            videoPath = videoFile.getAbsolutePath();
            startActivityForResult(takeVideoIntent, REQUEST_CODE_TAKE_VIDEO_CAPTURE);
        } else {
            EasyPermissions.requestPermissions(this,
                    PmUtils.getPermissionRequestMessage(getContext(), "android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
                    5002, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        }
    }


    @AfterPermissionGranted(5003)
    public void onLocation() {
        if (EasyPermissions.hasPermissions(getContext(), "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
            new ActivityBuilder(LocationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .set("extra_contact", getContact())
                    .start();
            return;
        }
        EasyPermissions.requestPermissions(this,
                PmUtils.getPermissionRequestMessage(getContext(), "android.permission.ACCESS_FINE_LOCATION"),
                5003, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Result of one loadMoreMessages page; only this fragment can create it, through the private
     * constructor.
     */
    public static class MessageBeans {
        /**
         * Number of stored messages older than the page's top row, 0 when nothing was loaded.
         */
        public int remainingCount;
        public String olderTimestamp;
        public List<Message> messages = new ArrayList<>();

        private MessageBeans() {
        }
    }

    /**
     * 底部未读数
     */
    public final void refreshUnreadBadge() {
        // 界面已经销毁，不显示
        if (getActivity() == null) return;
        // The badge shows only while unread messages are being counted and the count is not zero.
        if (showUnreadCount && unreadCounter.get() != 0) {
            unreadText.setText(String.valueOf(unreadCounter.get()));
            unreadText.setVisibility(View.VISIBLE);
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    /**
     * Marker type for setChatEventListener; it declares no callbacks.
     */
    public interface ChatEventListener {
    }

    public final Contact getContact() {
        return contact;
    }

    /**
     * Static accessor that returns the fragment's contact, or null.
     */
    public static Contact contactOf(ChatFragment fragment) {
        return fragment.getContact();
    }

    public void setChatEventListener(ChatEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Must be called before the view is created: initViews creates the adapter only when this
     * contact and its type are set.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Must be set before the first load; showMessages clears it afterwards.
     */
    public void setTargetTimestamp(String targetTimestamp) {
        this.targetTimestamp = targetTimestamp;
    }

    public final void fillAtList(Message message) {
        if (TextUtils.isEmpty(message.body) || !message.body.contains("@")) return;

        final Contact contact = getContact();
        if (contact == null || contact.type == null) return;
        if ((contact.type == Contact.Type.group
                || contact.type == Contact.Type.discuss) == false) return;

        // atList starts empty; each '@' appends one comma-terminated entry below.
        message.atList = "";

        Pattern pattern = Pattern.compile("@");
        Matcher m = pattern.matcher(message.body);

        // All image spans in the input are collected; only those whose drawable is a LayerDrawable
        // are treated as mention chips.
        ImageSpan[] spans = keyboard.getEtChat().getText().getSpans(0, keyboard.getEtChat().length(),
                ImageSpan.class);

        // 以@在文本中的位置为键
        SparseArray<AtData> atDataHashMap = new SparseArray<AtData>();

        for (ImageSpan imageSpan : spans) {
            Drawable drawable = imageSpan.getDrawable();

            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;

                // The layer with id 999 is the TextDrawable that insertAtSpan created; chips
                // without it are skipped.
                TextDrawable textDrawable = (TextDrawable) layerDrawable.findDrawableByLayerId(999);
                if (textDrawable == null) continue;
                CharSequence originText = textDrawable.getText();
                // substring(1) drops the leading '@' to get the display name to match against
                // atDataList.
                String realUserName = originText.toString().substring(1);

                boolean realAtData = false;
                String realUid = null;

                for (AtData atData : atDataList) {
                    if (TextUtils.equals(atData.name, realUserName)) {
                        realAtData = true;
                        realUid = atData.uid;
                        break;
                    }
                }

                // Chips whose name is not in atDataList are not used as mentions.
                if (realAtData) {
                    int start = keyboard.getEtChat().getText().getSpanStart(imageSpan);
                    // When two chips start at the same index, the first one found is kept.
                    if (atDataHashMap.get(start) == null) {

                        AtData atData = new AtData();
                        atData.uid = realUid;
                        atData.name = realUserName;
                        atData.atPosition = start;

                        atDataHashMap.put(start, atData);
                    }
                }

            }
        }


        while (m.find()) {

            AtData atData = atDataHashMap.get(m.start());

            if (atData != null) {
                // The name is Base64-encoded from its bytes in the platform's default charset.
                message.atList += String.format("%s:%s", atData.uid, Base64.encodeBytes(atData.name.getBytes())) + ",";
            } else {
                message.atList += ",";
            }
        }

        // Drops the trailing comma; a single "," becomes neither shorter nor longer, because the
        // length must exceed 1.
        if (message.atList.length() > 1) {
            message.atList = message.atList.substring(0, message.atList.length() - 1);
        }
    }

    /**
     * Shows the peer's tip in the action bar: "input" and "speak" tips each have their own text
     * for 9 s, and any other tip type is ignored. Nothing is shown in a multi-talk room or a chat
     * with oneself.
     */
    public final void showTip(TipMessage msg) {
        final ChatsActivity chatsActivity = getChatsActivity();
        if (chatsActivity == null) return;
        if (MultiTalkRoomHelper.isInMultiRoom()) return;
        if (isSelfChat()) return;
        if (TextUtils.equals("input", msg.getType())) {
            chatsActivity.setActionBarRightText(getString(R.string.chat_tip_input));
        } else if (TextUtils.equals("speak", msg.getType())) {
            chatsActivity.setActionBarRightText(getString(R.string.chat_tip_speak));
        } else {
            return;
        }
        tipVisible = true;
        handler.removeCallbacks(clearTipTask);
        // A new tip restarts the 9 s timer instead of stacking a second clear.
        handler.postDelayed(clearTipTask, 9000L);
    }

    /**
     * Suppresses typing tips for 1200 ms; the flag is cleared by a delayed task on the handler.
     */
    public final void suppressLoadBriefly() {
        // 暂时不发送正在输入提示
        suppressLoad = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressLoad = false;
            }
        }, 1200L);
    }

    /**
     * Fills the tool-menu pager with one page of 2 lines by 4 rows, whose items ChatToolMenu
     * builds for this contact. The indicator is hidden while there is only one page.
     */
    public void updateToolMenu() {
        final Contact contact = getContact();
        if (contact == null) return;

        EmoticonPageSetEntity.Builder builder = new EmoticonPageSetEntity.Builder<>();
        builder.setLine(2);
        builder.setRow(4);
        builder.setEmoticonList((ArrayList) ChatToolMenu.getInstance().buildToolMenu(getActivity(), contact));
        builder.setIPageViewInstantiateItem(new ChatToolMenuPageListener(this, contact));

        pageSetAdapter.clear();
        pageSetAdapter.add(builder.build());
        // pageIndicator is set in initViews; this guard covers a call made before it exists.
        if (pageIndicator != null)
            pageIndicator.setVisibility(pageSetAdapter.getCount() == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for confirmation with a red delete button before removeContact runs.
     */
    public final void confirmRemoveContact() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.tips_title)
                .content(R.string.roster_delete_confirm)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .positiveColor(Color.RED)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        removeContact();
                    }
                })
                .show();
    }

    /**
     * Deletes this contact from the roster over the network, with a progress bar and error toasts.
     * On success it runs leaveChat(true) and finishes the activity; without a network it returns
     * at once.
     */
    public final void removeContact() {

        if (!NetworkUtils.ensureNetworkAvailable(AppUtils.getAppContext().getApplicationContext())) {
            return;
        }

        final Contact contact = getContact();
        if (null == contact) {
            return;
        }

        // The id passed is contact.id as it stands, not the getRealUid form used for the friend
        // checks.
        AppClient.getInstance().getMyContactsManager().deleteRoster2(contact.id)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity object) {
                        super.onNext(object);

                        leaveChat(true);
                        getActivity().finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.roster_delete_progressing);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });

    }

    /**
     * 发送窗口抖动
     */
    public final void sendShake() {

        // Sends a shake message. The socket must be connected, the contact must be online, and at
        // least 10 s must have passed since the last shake; each failed check shows its own
        // message. The message is flagged shake with mType 1.
        final Contact contact = getContact();

        if (null == contact) {
            return;
        }

        if (!PmApp.getInstance().isSocketConnected()) {
            dialogMessage(R.string.chat_shake_offline_tip);
            return;
        }

        if (!AppClient.getInstance().getPresenceManage().isUserOnline(contact.id)) {
            dialogMessage(R.string.chat_shake_contact_offline_tip);
            return;
        }

        // A shake sent at t = 1000 ms refuses another until t = 11000 ms.
        if (System.currentTimeMillis() - lastShakeTime < 10000L) {
            toastMessage(R.string.chat_shake_msg_busy);
            return;
        }

        lastShakeTime = System.currentTimeMillis();

        String content = getString(R.string.chat_shake_msg, ContactNameHelper.getUserDisplayName(PmApp.currentUserId()));

        Message message = MessageService.createMessage(contact, content);
        message.shake = true;
        message.mType = 1;

        MessageService.sendMessage(message);
    }

    /**
     * 加密聊天：开始/结束
     */
    public final void startEncryptedChat() {
        // Starts the activity for the CRYPT action with the extra "with" set to the contact type's
        // string, a colon and the contact id.
        final Contact contact = getContact();
        if (contact == null) return;

        startActivity(new Intent("cn.com.obmenix.pm.intent.action.CRYPT")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("with", contact.type.toString() + ":" + contact.id));
    }

    public final void chooseFile() {
        if (getContact() == null) return;

        Intent filePickerIntent = new Intent(getContext(), FileChooserActivity.class);
        // Starts in the folder of the last chosen file, kept in a static field so it lasts beyond
        // this fragment instance.
        String path = chooserPath;
        if (path != null) {
            filePickerIntent.putExtra("path", path);
        }
        startActivityForResult(filePickerIntent, REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * 提醒成员待办事项
     */
    public final void remindMembers() {

        // 处理异常网络状态
        if (!PmApp.getInstance().isSocketConnected()) {
            // Reminders need the socket connection; offline, a dialog explains why nothing
            // happens.
            dialogMessage(R.string.chat_sms_remind_offline);
            return;
        }

        // This method reads contact.type without a null check, so it expects a contact to be set.
        final Contact contact = getContact();

        // In a one-to-one chat an online contact gets no SMS reminder; an offline one gets it
        // after confirmation.
        if (contact.type == Contact.Type.user) {
            if (AppClient.getInstance().getPresenceManage().isUserOnline(contact.id)) {
                dialogMessage(R.string.chat_sms_remind_online_contact);
                return;
            }
            new MaterialDialog.Builder(getContext())
                    .title(R.string.tips_title)
                    .content(R.string.chat_sms_remind_online_tip)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            sendSmsRemind(contact.id);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();

        } else {
            // Groups and discussions choose the members to remind in SMSRemindMembersActivity.
            new ActivityBuilder(SMSRemindMembersActivity.class)
                    .set("contact", contact)
                    .start();
        }
    }

    public final void sendSmsRemind(String uid) {

        PmApp.getInstance().getRetrofit().create(RemindApi.class)
                .smsRemind(uid, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<SMSRemindResultEntity>() {

                    @Override
                    public void onNext(SMSRemindResultEntity result) {
                        super.onNext(result);
                        // getFailNum() of 0 means every reminder went out; any failure shows the
                        // failure dialog.
                        if (result.getFailNum() == 0) {
                            dialogMessage(R.string.send_sms_remind_success);
                        } else {
                            dialogMessage(R.string.send_sms_remind_failed);
                        }
                    }

                    @Override
                    public void onApiError(int code, String error) {
                        super.onApiError(code, error);
                        toastMessage(R.string.send_sms_remind_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.plz_wait);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }

    public final void openInputAuth() {
        final Contact contact = getContact();
        if (contact == null) return;
        if (contact.type != Contact.Type.user)
            return;

        Intent intent = new Intent(getActivity(), InputAuthActivity.class);
        // The friend request goes to the real uid taken from contact.id.
        intent.putExtra("id", MessageUtils.buildMsgUidAttribute(contact.id).getRealUid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 请求视频通话
     */
    public final void makeVideoCall() {
        // Requests a video call. The checks run in order: API level (deprecatedAtLollipop), socket
        // connection, multi-talk room. If an RTC call with a different peer is running, the user
        // is asked to hang it up first; a running call with this same contact goes straight to
        // startRtcCall.
        if (APILevel.deprecatedAtLollipop()) {
            ToastUtil.showShortResource(getActivity(), R.string.rtc_device_not_support);
            return;
        }

        if (!PmApp.getInstance().isSocketConnected()) {
            dialogMessage(R.string.chat_rtc_offline_tip);
            return;
        }

        getContact();

        if (MultiTalkRoomHelper.isInMultiRoom()) {
            ToastUtil.showShort(getActivity(), getString(R.string.black_list_chat_action_msg, getString(R.string.chat_video_voice)));
            return;
        }

        if (MultiTalkRoomHelper.isInMultiRoom()) {
            ToastUtil.showShortResource(getActivity(), R.string.chat_session_multi_talk_in);
            return;
        }

        if (RTCManager.getInstance().isInCall()) {
            final String busyUser = RTCManager.getInstance().getPeerId();
            // Only a different peer triggers the hang-up dialog.
            if (!TextUtils.equals(busyUser, getContact().id)) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.tips_title)
                        .content(R.string.chat_session_already_exist_confirm_msg, ContactNameHelper.getUserDisplayName(busyUser))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                hangUpAndCall(true);
                            }
                        })
                        .show();
                return;
            }
        }

        startRtcCall(true);
    }

    /**
     * 发起 RTC 通话
     *
     * @param videoCall
     */
    public final void startRtcCall(boolean videoCall) {
        // The peer id and the video flag are passed as extras; RTCCallActivity handles the rest of
        // the call.
        new ActivityBuilder(RTCCallActivity.class)
                .set("org.appspot.apprtc.UID", getContact().id)
                .set("org.appspot.apprtc.VIDEO_CALL", videoCall)
                .start();
    }

    /**
     * 挂断当前通话后再发起 RTC 通话
     *
     * @param videoCall
     */
    public final void hangUpAndCall(boolean videoCall) {
        // The progress bar shows while the current call hangs up; the new call starts in onNext
        // once hangUpAsync reports back.
        RTCManager.getInstance().hangUpAsync(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                startRtcCall(videoCall);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressBar();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(R.string.plz_wait);
            }
        });
    }

    /**
     * 请求音频通话
     */
    public final void makeAudioCall() {
        // The audio call follows the same steps as makeVideoCall, without the API-level check, and
        // passes false as the video flag.
        if (!PmApp.getInstance().isSocketConnected()) {
            dialogMessage(R.string.chat_rtc_offline_tip);
            return;
        }

        getContact();

        if (MultiTalkRoomHelper.isInMultiRoom()) {
            ToastUtil.showShort(getActivity(), getString(R.string.black_list_chat_action_msg, getString(R.string.chat_audio)));
            return;
        }

        if (MultiTalkRoomHelper.isInMultiRoom()) {
            ToastUtil.showShortResource(getActivity(), R.string.chat_session_multi_talk_in);
            return;
        }

        if (RTCManager.getInstance().isInCall()) {
            final String busyUser = RTCManager.getInstance().getPeerId();
            if (!TextUtils.equals(busyUser, getContact().id)) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.tips_title)
                        .content(R.string.chat_session_already_exist_confirm_msg, ContactNameHelper.getUserDisplayName(busyUser))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                hangUpAndCall(false);
                            }
                        })
                        .show();
                return;
            }
        }

        startRtcCall(false);
    }

    /**
     * For one-to-one chats, decides on a worker whether to show account_delete_layout. A contact
     * who is not a friend, or a friend with no person detail, counts as enabled. A friend whose
     * detail has getDisabled() other than 0 shows the layout.
     */
    public final void updateDisabledTip() {

        final Contact contact = getContact();
        if (contact == null || contact.type != Contact.Type.user)
            return;

        Observable.just(contact)
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .map(new Func1<Contact, Boolean>() {
                    @Override
                    public Boolean call(Contact contact) {
                        MsgUidAttribute attribute = MessageUtils.buildMsgUidAttribute(contact.id);
                        // A non-friend counts as enabled, so the disabled-account bar never
                        // appears for strangers.
                        if (!AppClient.getInstance().getMyContactsManager().hasFriend(attribute.getRealUid())) {
                            return Boolean.TRUE;
                        }

                        PersonDetailEntity entity = AppClient.getInstance().getPersonDetailManager().getPersonDetail(attribute.getRealUid());

                        return entity == null || entity.getDisabled() == 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean enable) {
                        super.onNext(enable);
                        if (enable) {
                            query.find(R.id.account_delete_layout).gone();
                        } else {
                            query.find(R.id.account_delete_layout).visible();
                        }
                    }
                });

    }

    /**
     * Hides the add-friend bar when this is a chat with oneself, while the roster is syncing, for
     * non-user chats, or when the contact is a friend. Only a settled roster without this contact
     * shows the bar.
     */
    public final void updateAddFriendTip() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (isSelfChat()) {
                    return Boolean.TRUE;
                }
                // While syncing, the result is treated as a friend so the bar does not flash;
                // onRosterSyncSuccess checks again afterwards.
                if (AppClient.getInstance().getMyContactsManager().getSyncState() == MyContactsManager.SyncState.SYNCING) {
                    return Boolean.TRUE;
                }
                final Contact contact = getContact();
                if (contact != null && contact.type == Contact.Type.user) {
                    MsgUidAttribute attribute = MessageUtils.buildMsgUidAttribute(contact.id);

                    return AppClient.getInstance().getMyContactsManager().hasFriend(attribute.getRealUid());
                }

                return Boolean.TRUE;
            }
        })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isFriend) {
                        super.onNext(isFriend);
                        if (isFriend) {
                            query.find(R.id.add_friend_layout).gone();
                        } else {
                            query.find(R.id.add_friend_layout).visible();
                        }
                    }
                });
    }

    /**
     * Shows or hides the input panel for this chat. User chats, and a null contact, always keep
     * it. A group that is missing or deleted hides it with a tip. A discussion is hidden when
     * missing, disabled, deleted or muted for this user, each with its own tip.
     */
    public final void updateInputState() {
        final Contact contact = getContact();
        if (contact != null && contact.type != Contact.Type.user) {
            if (contact.type == Contact.Type.group) {
                Observable
                        .fromCallable(new Callable<GroupEntity>() {
                            @Override
                            public GroupEntity call() throws Exception {
                                return AppClient.getInstance().getNewGroupManager().getGroup(contact.id);
                            }
                        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR)).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<GroupEntity>() {
                            @Override
                            public void onNext(GroupEntity group) {
                                super.onNext(group);
                                // A group not in local storage is treated as not existing.
                                if (group == null) {
                                    keyboard.setInputPanelVisible(false);
                                    keyboard.setBottomTipText(ResourcesUtil.getString(R.string.group_not_exist));
                                } else if (group.getIsDelete()) {
                                    keyboard.setInputPanelVisible(false);
                                    keyboard.setBottomTipText(ResourcesUtil.getString(R.string.group_already_quit));
                                } else {
                                    keyboard.setInputPanelVisible(true);
                                }
                            }
                        });
                return;
            }
            // 讨论组需要判断发言权限
            Observable
                    .fromCallable(new Callable<DiscussEntity>() {
                        @Override
                        public DiscussEntity call() throws Exception {
                            return AppClient.getInstance().getNewDiscussManager().getDiscuss(contact.id);
                        }
                    }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<DiscussEntity>() {
                        @Override
                        public void onNext(DiscussEntity discuss) {
                            super.onNext(discuss);
                            // The discussion checks run in order: missing, then disabled, then
                            // deleted, then speaking rights.
                            if (discuss == null) {
                                keyboard.setInputPanelVisible(false);
                                keyboard.setBottomTipText(ResourcesUtil.getString(R.string.discuss_not_exist));
                                return;
                            }
                            if (discuss.getDisabled() == 1) {
                                keyboard.setInputPanelVisible(false);
                                keyboard.setBottomTipText(ResourcesUtil.getString(R.string.discuss_notice_delete_2));
                                return;
                            }
                            if (discuss.getDelete()) {
                                keyboard.setInputPanelVisible(false);
                                keyboard.setBottomTipText(ResourcesUtil.getString(R.string.discuss_notice_members_quit_3));
                                return;
                            }
                            // 是否允许发言
                            DiscussMemberEntity discussMember = AppClient.getInstance().getNewDiscussManager().findMember(String.valueOf(discuss.getDiscussId()), PmApp.currentUserId());
                            // When the discussion's isSpeak is 0, only the owner or a member whose
                            // own isSpeak is 1 may type. When it is 1, everyone may except a
                            // member with isSpeak -1. Any other value allows input.
                            if (discuss.getIsSpeak() == 0) {
                                if (discussMember != null && (TextUtils.equals(discuss.getOwner(), PmApp.currentUserId()) || discussMember.getIsSpeak() == 1)) {
                                    keyboard.setInputPanelVisible(true);
                                } else {
                                    keyboard.setInputPanelVisible(false);
                                    keyboard.setBottomTipText(ResourcesUtil.getString(R.string.discuss_all_members_silence));
                                }
                            } else if (discuss.getIsSpeak() == 1) {
                                if (discussMember != null && discussMember.getIsSpeak() == -1) {
                                    keyboard.setInputPanelVisible(false);
                                    keyboard.setBottomTipText(ResourcesUtil.getString(R.string.discuss_disable_speak_by_manager));
                                } else {
                                    keyboard.setInputPanelVisible(true);
                                }
                            } else {
                                keyboard.setInputPanelVisible(true);
                            }
                        }
                    });
            return;
        }
        // User chats and a null contact always show the input panel.
        keyboard.setInputPanelVisible(true);
    }

    public final void updateInputHint() {
        final Contact contact = getContact();
        if (contact == null) return;

        Observable.just(contact)
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .map(new Func1<Contact, Boolean>() {
                    @Override
                    public Boolean call(Contact contact) {

                        // The receipt setting is read on CommonExecutor; when it is on, the input
                        // shows the receipt hint.
                        return AppClient.getInstance().getReceiptMsgManager().isReceiptOn(contact);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean hasSign) {
                        super.onNext(hasSign);
                        if (hasSign) {
                            keyboard.getEtChat().setHint(R.string.chat_receipt_on);
                        } else {
                            keyboard.getEtChat().setHint("");
                        }
                    }
                });
    }

    /**
     * Sets up pull-to-refresh with a material header. The refresh indicator stays for at least
     * 1000 ms and closes in 200 ms. A pull starts only when the message list cannot scroll further
     * up, that is when it is at its top.
     */
    @TargetApi(14)
    public final void initRefreshLayout(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);
        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.chat_pull_refresh)});
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, Utils.dp2px(getActivity(), 15.0F), 0, Utils.dp2px(getActivity(), 10.0F));
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(200);
        refreshLayout.setHeaderView(header);
        // false means a new pull cannot begin until the previous one has completed.
        refreshLayout.setEnabledNextPtrAtOnce(false);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉加载更早的消息
                loadMoreMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, messageList, header);
            }
        });
    }

    /**
     * Searches the default emoticons for the typed text and shows the matches in the preview card,
     * or hides the card when there are none. A new search cancels the previous one, so only the
     * latest keyword's results are shown.
     */
    public final void searchEmoticons(String keyword) {
        Subscription subscription = this.emoticonSearchSubscription;
        if (subscription != null && !subscription.isUnsubscribed()) {
            this.emoticonSearchSubscription.unsubscribe();
        }
        emoticonSearchSubscription = Observable
                .just(keyword)
                .map(new Func1<String, List<EmoticonEntity>>() {
                    @Override
                    public List<EmoticonEntity> call(String keyword) {
                        return DefEmoitions.searchEmoticons(keyword);
                    }
                })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<EmoticonEntity>>() {
                    @Override
                    public void onNext(List<EmoticonEntity> emoticonEntities) {
                        super.onNext(emoticonEntities);
                        emotionsPreviewAdapter.swapItemsNotify(emoticonEntities);

                        // The card is visible only while there are results.
                        if (!CheckUtils.isEmpty(emoticonEntities)) {
                            ViewGroup.LayoutParams params = emotionsPreviewView.getLayoutParams();
                            if (params != null) {
                                // Up to two results wrap their content. More results use a fixed
                                // width from DimenUtils.dpToPx(250.0F).
                                if (emoticonEntities.size() <= 2) {
                                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                } else {
                                    params.width = DimenUtils.dpToPx(250.0F);
                                }
                            }
                            emotionsPreviewView.setVisibility(View.VISIBLE);
                        } else {
                            emotionsPreviewView.setVisibility(View.GONE);
                        }

                    }
                });

    }

    /**
     * Hides the soft keyboard for this fragment; onStop calls it.
     */
    public final void hideKeyboard() {
        KeyboardUtil.hide(this);
    }

    public View getEmotionsPreviewView() {
        return emotionsPreviewView;
    }

    /**
     * Back first leaves multi-select mode and returns true to consume the press; otherwise it
     * returns false and the host handles the press.
     */
    public boolean onBackPressed() {
        if (chatAdapter.isSelecting()) {
            keyboard.setMorePanelVisible(false);
            chatAdapter.setEditing(false);
            updateInputState();
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }


    /**
     * Only permanently denied permissions lead to the settings dialog; a plain denial does nothing
     * here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String[] str = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip_title)
                    .setRationale(PmUtils.getPermissionSettingsMessage(getContext(), perms.toArray(str)))
                    .build()
                    .show();
        }
    }

    /**
     * A change to this one-to-one contact's person detail redraws the whole list; the ids are
     * compared in their getRealUid form.
     */
    @Override
    public void onPersonDetailChange(PersonDetailEntity personDetail) {
        final Contact contact = getContact();
        if (contact != null && contact.type == Contact.Type.user) {
            if (TextUtils.equals(MessageUtils.buildMsgUidAttribute(contact.id).getRealUid(), personDetail.getUserId())) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
}
