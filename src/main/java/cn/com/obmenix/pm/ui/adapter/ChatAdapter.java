/*
 * Shows a conversation's messages in a RecyclerView and keeps a separate multi-selection of them.
 * getItemViewType sorts each message into a numeric view type by its msgType, extras, first
 * attachment and direction. onCreateViewHolder turns that number into a row handler built on a
 * sent or received layout. Every handler gets this adapter as its ChatCompatListener, so rows read
 * the edit, select-mode and selection state from it and use its shared click listeners. Selected
 * messages live in messages and messageMap, which are filled by onMessageSelected and emptied by
 * clearData. A long press builds a per-message action menu, and one callback carries out the
 * chosen action.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.chat.ChatDiscussApplyViewHandler;
import cn.com.obmenix.pm.content.chat.ChatEmojiViewHandler;
import cn.com.obmenix.pm.content.chat.ChatFileViewHandler;
import cn.com.obmenix.pm.content.chat.ChatHttpPicViewHandler;
import cn.com.obmenix.pm.content.chat.ChatLocViewHandler;
import cn.com.obmenix.pm.content.chat.ChatMergeForwardViewHandler;
import cn.com.obmenix.pm.content.chat.ChatMomentViewHandler;
import cn.com.obmenix.pm.content.chat.ChatMucViewHandler;
import cn.com.obmenix.pm.content.chat.ChatNoticeViewHandler;
import cn.com.obmenix.pm.content.chat.ChatPicViewHandler;
import cn.com.obmenix.pm.content.chat.ChatRedPacketViewHandler;
import cn.com.obmenix.pm.content.chat.ChatShareViewHandler;
import cn.com.obmenix.pm.content.chat.ChatTextViewHandler;
import cn.com.obmenix.pm.content.chat.ChatVideoViewHandler;
import cn.com.obmenix.pm.content.chat.ChatViewBaseHandler;
import cn.com.obmenix.pm.content.chat.ChatViewHandler;
import cn.com.obmenix.pm.content.chat.ChatVoiceViewHandler;
import cn.com.obmenix.pm.content.chat.ChatVoteViewHandler;
import cn.com.obmenix.pm.content.emoitions.FavoriteManager;
import cn.com.obmenix.pm.content.msg.AttachmentChecker;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.ui.ActionItem;
import cn.com.obmenix.pm.ui.activity.AttachmentsActivity;
import cn.com.obmenix.pm.ui.activity.FileSaveActivity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.ShareActivity;
import cn.com.obmenix.pm.ui.activity.WifiShareFileActivity;
import cn.com.obmenix.pm.ui.util.IMessageUiEventHandler;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.NetworkUtils;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements ChatViewHandler.ChatCompatListener for the row handlers, and ItemsProvider so that a
 * visibility tracker can look up on-screen rows by adapter position through getListItem.
 */
public class ChatAdapter extends BaseViewAdapter<Message> implements ChatViewHandler.ChatCompatListener, ItemsProvider {


    /**
     * When true, the item, attachment and avatar listeners return without acting, and isDisabled
     * reports true; it changes only through setSelectMode.
     */
    public boolean selectMode;

    /**
     * Host activity, which getContext returns and on which the dialogs are built; destroy sets it
     * to null.
     */
    public Activity activity = null;
    /**
     * Receives selection counts, multi-forward, multi-select and message-action events; destroy
     * sets it to null.
     */
    public IMessageUiEventHandler uiEventHandler;
    public FragmentManager fragmentManager;
    /**
     * Set after itemLongClickListener opens the menu and cleared by the menu dialog's dismiss
     * listener; isReadOnly returns this flag.
     */
    public boolean longPressing = false;
    /**
     * When true, showMenu leaves out copy, share, save, favorite, forward, related files, wifi
     * send, to-do, multi forward and multi-choice; it is also passed to the image browser.
     */
    public boolean readOnly;
    public RecyclerView recyclerView;
    /**
     * Multi-select state returned by isSelecting; it is set by setEditing and by choosing
     * multi-choice from the menu.
     */
    public boolean editing = false;
    /**
     * Selected messages in the order they were picked; the size of this list is what
     * onSelectedCountChanged reports. addMessage does not check for duplicates, so selecting the
     * same message twice adds it twice here but keeps one map entry.
     */
    public List<Message> messages = new ArrayList<>();
    /**
     * Selected messages keyed by String.valueOf(id); isMessageSelected looks up here, so another
     * Message object with the same id also counts as selected.
     */
    public Map<String, Message> messageMap = new HashMap<>();
    /**
     * Returned by isShowTimeAlways; it changes only through setShowAvatars.
     */
    public boolean showAvatars;

    /**
     * data becomes the displayed rows in the base adapter, separate from the selection list;
     * recyclerView is used only by getListItem to find laid-out holders.
     */
    public ChatAdapter(Activity activity, RecyclerView recyclerView,
                       List<Message> data,
                       IMessageUiEventHandler eventHandler, FragmentManager fragmentManager, boolean readOnly) {
        super(activity, data);
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.uiEventHandler = eventHandler;
        this.fragmentManager = fragmentManager;
        this.readOnly = readOnly;
    }

    /**
     * On confirm, the message is removed from the rows and deleted locally, any playback of it is
     * stopped, the list is redrawn, and only if the box is checked is a remote delete also
     * requested.
     */
    public final void showDeleteDialog(final Message message) {
        // The "delete for the other side" option is offered only for a message the current user
        // sent that succeeded; for a received message, from differs from currentUserId and the
        // checkbox is hidden.
        boolean canDeleteForAll = message.sendSuccess() && TextUtils.equals(message.from, PmApp.currentUserId());
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_msg_delete, null);
        TextView tvDeleteTip = (TextView) root.findViewById(R.id.tv_delete_tip);
        final AppCompatCheckBox cbDeleteAll = (AppCompatCheckBox) root.findViewById(R.id.cb_delete_same_facade);
        tvDeleteTip.setText(R.string.tip_delete_msg);
        cbDeleteAll.setText(R.string.hint_delete_opposite);
        if (!canDeleteForAll) {
            cbDeleteAll.setVisibility(View.GONE);
        }

        new MaterialDialog.Builder(getContext())
                .title(R.string.info_title)
                .customView(root, false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        remove(message);
                        AppClient.getInstance().getMessageManager().deleteMessage(message);
                        // Auto-download attachments are the ones drawn by ChatVoiceViewHandler
                        // (types 2 and 3), so this stops the player only when it reports that it
                        // is playing this very message.
                        if (message.hasAttachments()
                                && message.attachments.get(0).ftType == Message.Attachment.FtType.AUTODOWNLOAD
                                && PMVoiceAudioPlayer.getInstance().isPlayingMessage(message)) {
                            PMVoiceAudioPlayer.getInstance().stop();
                        }
                        notifyDataSetChanged();
                        // The checkbox is read when the button is pressed, so ticking it after the
                        // dialog opens still counts; the remote delete runs after the local one.
                        if (cbDeleteAll.isChecked()) {
                            AppClient.getInstance().getMessageManager().deleteRemoteMessage(message);
                        }

                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Returns null once destroy has run.
     */
    public final Context getContext() {
        return activity;
    }

    /**
     * Releases the activity, fragment manager and UI handler references when the screen goes away.
     */
    public void destroy() {
        if (activity != null) {
            activity = null;
        }
        if (fragmentManager != null) {
            fragmentManager = null;
        }
        if (uiEventHandler != null) {
            uiEventHandler = null;
        }
    }

    /**
     * Switching edit mode on or off empties the selection and redraws every row, so each handler
     * re-reads isSelecting and isMessageSelected.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        clearData();
        notifyDataSetChanged();
    }

    /**
     * Returns a CopyOnWriteArrayList snapshot of the selection, so a caller can loop over it while
     * adapter methods change messages.
     */
    public List<Message> getMessages() {
        return new CopyOnWriteArrayList<>(messages);
    }

    /**
     * True when at least one message is selected.
     */
    public boolean hasMessages() {
        return messages.size() > 0;
    }

    /** Takes the selected messages out of the list and empties the selection. */
    public void removeSelected() {
        // Iterates the snapshot from getMessages and passes each selected message to the base
        // adapter's remove.
        for (Message message : getMessages()) {
            remove(message);
        }
        clearData();
        notifyDataSetChanged();
    }

    /**
     * Builds the long-press menu for the message tagged on the row view. Each ActionItem carries
     * an order code that the callback switches on: 1 copy, 2 delete, 3 share, 4 save as, 5 related
     * files, 6 target app, 7 favorite, 8 resend, 9 multi-choice, 10 forward, 11 wifi send, 12
     * speaker, 13 multi forward, 14 to-do. Items show in the order they are added, so the dialog's
     * which index maps straight back into actions.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showMenu(View v) {
        // Views bound by onBindViewHolder carry this tag; a view without it gets no menu.
        final Message message = (Message) v.getTag(R.id.tag_message);
        if (message == null) {
            return;
        }
        MaterialDialog.ListCallback longPressCallback;
        final List<ActionItem> actions = new ArrayList<>();
        // Secret, red packet and emotion messages get a short fixed menu. The checks run in that
        // order, so a secret emotion message gets only the secret entries.
        if (message.secret || message.isRedPacketMsg() || message.isEmotions()) {//阅后即焚，红包消息，表情
            if (message.secret) {
                // Direction 0 selects the sent layouts in getItemViewType, so resend is offered
                // only for the user's own messages that reported sendSuccess.
                if (message.direction == 0 && message.sendSuccess()) {
                    actions.add(new ActionItem(8, ResourcesUtil.getString(R.string.resend)));
                }
                actions.add(new ActionItem(2, ResourcesUtil.getString(R.string.delete)));
            } else if (message.isRedPacketMsg()) {
                actions.add(new ActionItem(2, ResourcesUtil.getString(R.string.delete)));
            } else if (message.isEmotions()) {
                if (!readOnly) {
                    actions.add(new ActionItem(3, ResourcesUtil.getString(R.string.share)));
                }
                if (message.direction == 0 && message.sendSuccess()) {
                    actions.add(new ActionItem(8, ResourcesUtil.getString(R.string.resend)));
                }
                actions.add(new ActionItem(2, ResourcesUtil.getString(R.string.delete)));
            }
        } else {//一般的附件或文本
            if (message.hasAttachments()) {//带文件消息
                Message.Attachment att = message.attachments.get(0);
                boolean autoDisplay = att.isAutoDisplay();
                // The speaker label shows the opposite of the stored preference: when
                // speaker_on_key is true the item offers speaker_off, and choosing it flips the
                // key.
                if (att.isAutoDownload()) {
                    int res = PrefUtil.getBooleanWithDefault(getContext(), "speaker_on_key", false) ? R.string.speaker_off : R.string.speaker_on;
                    actions.add(new ActionItem(12, ResourcesUtil.getString(res)));
                }
                if (!readOnly) {
                    actions.add(new ActionItem(3, ResourcesUtil.getString(R.string.share)));
                    actions.add(new ActionItem(4, ResourcesUtil.getString(R.string.save_as)));
                }
                // Favorite is limited to auto-display attachments, which getItemViewType draws as
                // pictures (types 4 and 5).
                if (autoDisplay && !readOnly) {
                    actions.add(new ActionItem(7, ResourcesUtil.getString(R.string.str_favorite)));
                }
            }
            if (message.hasAttachments()) {
                if (message.direction == 0 && message.sendSuccess()) {
                    actions.add(new ActionItem(8, ResourcesUtil.getString(R.string.resend)));
                }
                // Only the first attachment is consulted, which matches how getItemViewType picks
                // the row type.
                Message.Attachment att = message.attachments.get(0);
                // Forward appears only when AttachmentChecker accepts the attachment for this
                // message.
                if (AttachmentChecker.isAttachmentValid(att, message) && !readOnly) {
                    actions.add(new ActionItem(10, ResourcesUtil.getString(R.string.msg_forward)));
                }
                actions.add(new ActionItem(2, ResourcesUtil.getString(R.string.delete)));
                if (!readOnly)
                    actions.add(new ActionItem(5, ResourcesUtil.getString(R.string.relative_file)));
                // Wifi send depends on the file existing on disk now, so an attachment that has
                // not been downloaded yet does not offer it.
                String fullPath = att.absoluteFile(message);
                File attachment = new File(fullPath);
                if (attachment.exists() && !readOnly) {
                    actions.add(new ActionItem(11, ResourcesUtil.getString(R.string.wifi_send)));
                }
            } else {// 文本消息
                // A text counts as normal only if it has neither a location extra nor a muc extra;
                // only normal text can be copied.
                boolean isNormalText = StringUtils.isEmpty(message.getExtra("extra_type_location")) &&
                        StringUtils.isEmpty(message.getExtra("extra_type_muc"));
                // 复制
                if (isNormalText && !readOnly) {
                    actions.add(new ActionItem(1, ResourcesUtil.getString(R.string.copy)));
                }
                // The to-do entry is left out for withdrawn, emotion, location, merge-forward, red
                // packet and share messages, and in read-only mode.
                if (!message.isWithDrawMsg() && !message.isEmotions()
                        && !message.isLocationMsg() && !message.isMergeForward()
                        && !message.isRedPacketMsg() && !message.isShareMsg()
                        && !readOnly) {
                    actions.add(new ActionItem(14, "待办"));
                }
                if (StringUtils.isEmpty(message.getExtra("extra_type_muc")) && !readOnly) {
                    actions.add(new ActionItem(3, ResourcesUtil.getString(R.string.share)));
                }
                if (message.direction == 0 && message.sendSuccess()) {
                    actions.add(new ActionItem(8, ResourcesUtil.getString(R.string.resend)));
                }
                // Forward requires the location extra to be absent (null), while isNormalText only
                // requires it to be empty; an empty-string location extra therefore allows copy
                // but not forward.
                if (message.getExtra("extra_type_location") == null && StringUtils.isEmpty(message.getExtra("extra_type_muc"))
                        && !readOnly) {
                    actions.add(new ActionItem(10, ResourcesUtil.getString(R.string.msg_forward)));
                }
                actions.add(new ActionItem(2, ResourcesUtil.getString(R.string.delete)));
            }
            // The target-app entry is added only outside the secret, red packet and emotion
            // branch, and its label comes from the resolved ApplicationInfo.
            ApplicationInfo appInfo = message.getTargetApp(getContext());
            if (appInfo != null) {
                TextProcessor processor = new TextProcessor(getContext());
                actions.add(new ActionItem(6, processor.getAppLabel(appInfo)));
            }
        }

        // Multi forward also depends on chat type. A group must not be deleted. A discuss must be
        // neither deleted nor have disabled equal to 1. A single chat needs only the shared
        // checks: forwardable, canMultiForward and not read-only.
        if (message.type == Contact.Type.group) {
            if (!AppClient.getInstance().getNewGroupManager().getGroup(message.contactId()).getIsDelete()
                    && MessageUtils.isForwardable(message) && uiEventHandler.canMultiForward() && !readOnly) {
                actions.add(new ActionItem(13, ResourcesUtil.getString(R.string.msg_multi_forward)));
            }
        } else if (message.type == Contact.Type.discuss) {
            DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().getDiscuss(
                    message.contactId());
            if (!discuss.getDelete() && discuss.getDisabled() != 1 && MessageUtils.isForwardable(message)
                    && uiEventHandler.canMultiForward() && !readOnly) {
                actions.add(new ActionItem(13, ResourcesUtil.getString(R.string.msg_multi_forward)));
            }
        } else {
            // 单聊
            if (MessageUtils.isForwardable(message) && uiEventHandler.canMultiForward() && !readOnly) {
                actions.add(new ActionItem(13, ResourcesUtil.getString(R.string.msg_multi_forward)));
            }
        }

        // 非红包
        if (!message.isRedPacketMsg()) {
            if (uiEventHandler.canMultiSelect() && !readOnly) {
                actions.add(new ActionItem(9, ResourcesUtil.getString(R.string.multi_choice)));
            }
        }

        longPressCallback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // which is the position in the shown list; the stored order code, not the
                // position, decides the action, so the branches work however many items were left
                // out.
                int order = actions.get(which).getOrder();
                if (order == 1) {// 复制
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", message.body);
                    cm.setPrimaryClip(clip);
                    Toast.makeText(activity, R.string.tip_copy_ok, Toast.LENGTH_LONG).show();
                } else if (order == 12) {// 扬声器
                    // The current value is read first and its negation stored, then the player is
                    // told to switch outputs for this message.
                    boolean speakOff = PrefUtil.getBooleanWithDefault(getContext(), "speaker_on_key", false);
                    PrefUtil.putBoolean(getContext(), "speaker_on_key", !speakOff);
                    PMVoiceAudioPlayer.getInstance().switchSpeaker(message);
                } else if (order == 2) {// 删除聊天消息
                    showDeleteDialog(message);
                } else if (order == 13) {// 多条转发
                    if (uiEventHandler != null) {
                        uiEventHandler.onMultiForward(message);
                    }
                } else if (order == 4) {//另存为
                    // The save screen is started from the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added; Android requires it for starts from a
                    // non-Activity context.
                    if (MessageManager.hasLocalFile(message)) {
                        if (message.hasAttachments()) {
                            Message.Attachment att = message.attachments.get(0);
                            Intent it2 = new Intent(AppUtils.getAppContext(), FileSaveActivity.class);
                            it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it2.putExtra("file_path", att.absoluteFile(message));
                            it2.putExtra("file_name", att.name);
                            it2.putExtra("show_type", 1);
                            AppUtils.getAppContext().startActivity(it2);
                        }
                    } else {
                        new MaterialDialog.Builder(activity)
                                .title(R.string.info_title)
                                .content(R.string.no_file_find)
                                .positiveText(R.string.ok)
                                .build()
                                .show();
                    }
                } else if (order == 3) {//分享
                    // Sharing is allowed with a local file, or when thumb_baseurl is configured;
                    // otherwise a "file deleted" dialog is shown.
                    if (MessageManager.hasLocalFile(message) || !StringUtils.isEmpty(PmApp.getInstance().
                            getConfigValue("thumb_baseurl"))) {
                        Intent it2 = new Intent(AppUtils.getAppContext(), ShareActivity.class);
                        it2.putExtra("share_internal", true);
                        ArrayList<Parcelable> list = new ArrayList<>();
                        list.add(message);
                        it2.putParcelableArrayListExtra("msg", list);
                        it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.getAppContext().startActivity(it2);
                    } else {
                        new MaterialDialog.Builder(activity)
                                .title(R.string.info_title)
                                .content(R.string.file_has_deleted)
                                .positiveText(R.string.ok)
                                .build()
                                .show();
                    }
                } else if (order == 5) {//相关文件
                    Intent it2 = new Intent(AppUtils.getAppContext(), AttachmentsActivity.class);
                    if (message.hasAttachments()) {
                        it2.putExtra("EXTRA_GOTO", message.attachments.get(0).guid);
                    }
                    it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(it2);
                } else if (order == 6) {//应用菜单
                    // The target component's class name decides how it is started: a name ending
                    // in "Service" is started as a service, any other as an activity.
                    if (message.getTargetComponent().getClassName().endsWith("Service")) {
                        getContext().startService(PmApp.createShareIntent(message, true));
                    } else {
                        getContext().startActivity(PmApp.createShareIntent(message, true));
                    }
                } else if (order == 7) {//收藏
                    // With a local file the favorite is added from disk. Without one, only a gif
                    // can still be saved, and only when thumb_baseurl is set: Glide fetches the
                    // file to its cache, and saveFavorite stores that path when the download
                    // succeeds. Other cases show a "not downloaded" dialog.
                    if (MessageManager.hasLocalFile(message)) {
                        if (message.hasAttachments()) {
                            Message.Attachment att = message.attachments.get(0);
                            FavoriteManager.getInstance().addFavorite(getContext(), att.absoluteFile(message));
                        }
                    } else {
                        Message.Attachment att = message.attachments.get(0);
                        if (!StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))
                                && "gif".equalsIgnoreCase(att.format)) {
                            Glide.with(getContext())
                                    .downloadOnly()
                                    .load(ChatAttachmentNgixManager.buildDownloadUrl(message, att))
                                    .into(new SimpleTarget<File>() {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            ToastUtil.showLongResource(getContext(), R.string.save_favorite_failed);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                            FavoriteManager.getInstance().saveFavorite(
                                                    getContext(), resource.getAbsolutePath(), true, "gif");
                                        }
                                    });
                        } else {
                            new MaterialDialog.Builder(activity)
                                    .title(R.string.info_title)
                                    .content(R.string.attachment_not_download)
                                    .positiveText(R.string.ok)
                                    .build()
                                    .show();
                        }
                    }
                } else if (order == 8) {//重发信息
                    // Resend first checks MessageManager.canResend, then network connectivity. If
                    // canResend refuses, the dialog text has the resend limit formatted into
                    // str_resend_file_disabled.
                    if (MessageManager.canResend(message)) {
                        if (com.yuyh.library.utils.network.NetworkUtils.isConnected(activity)) {
                            MessageManager.resend(message);
                        } else {
                            ToastUtil.showShortResource(activity, R.string.network_unavailable);
                        }
                    } else {
                        String prompt = ResourcesUtil.getString(R.string.str_resend_file_disabled,
                                MessageManager.getResendLimit());
                        new MaterialDialog.Builder(activity)
                                .title(R.string.info_title)
                                .content(prompt)
                                .positiveText(R.string.ok)
                                .show();
                    }
                } else if (order == 9) {//多选
                    // Multi-choice starts the selection with the long-pressed message already in
                    // it; addMessage is called without redraw, so the notifyDataSetChanged that
                    // follows is what shows the checkmarks.
                    if (uiEventHandler != null) {
                        uiEventHandler.onEnterMultiSelect();
                    }
                    editing = true;
                    onMessageSelected(message);
                    notifyDataSetChanged();
                } else if (order == 11) {
                    // Only offered when the attachment file exists, so the path handed to the wifi
                    // share screen points at a real file.
                    Message.Attachment att = message.attachments.get(0);
                    new ActivityBuilder(WifiShareFileActivity.class)
                            .set("extra_path", att.absoluteFile(message))
                            .start();
                } else if (order == 10) {
                    if (message.hasAttachments()) {
                        Message.Attachment att = message.attachments.get(0);
                        String path = att.absoluteFile();
                        Intent outIntent = new Intent(Intent.ACTION_SEND)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(new File(path)));

                        if (FileOperation.isSupportedFileType(path)) {
                            outIntent.setType("image/*");
                        } else {
                            outIntent.setType("*/*");
                        }
                        outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(outIntent);

                    } else {
                        Intent outIntent = new Intent(Intent.ACTION_SEND)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Intent.EXTRA_TEXT, message.body);
                        outIntent.setType("text/plain");
                        outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(outIntent);
                    }
                } else if (order == 14) {
                    // Uri.encode keeps the content from breaking the route's query string; for
                    // example, "a&b c" becomes "a%26b%20c", so the whole text stays one content
                    // value.
                    String route = "/create?content=" + Uri.encode(message.getContent());
                    AppUtils.getAppContext().startActivity(PmFlutterActivity
                            .withNewEngine()
                            .initialRoute(route)
                            .build(getContext())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };

        // The dismiss listener runs on every dismissal, whether an item was picked or the dialog
        // was cancelled, so longPressing always falls back to false.
        new MaterialDialog.Builder(activity)
                .items(actions.toArray(new ActionItem[actions.size()]))
                .itemsCallback(longPressCallback)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        longPressing = false;
                    }
                })
                .build()
                .show();
    }

    /**
     * A time header shows for a position past the end, for the first row, or when a row's time()
     * is more than 60000 greater than the previous row's. For example, 170000 after 100000 gives
     * 70000 and shows the header; a gap of exactly 60000 does not.
     */
    @Override
    public boolean isTimeShown(int position) {
        if (position >= getItemCount())
            return true;
        Message item = getItem(position);
        return position == 0
                || item.time() - getItem(position - 1).time() > 1000 * 60;
    }

    /**
     * The first matching rule wins. msgType 1 gives notice-style rows: 22 for a discuss apply, 25
     * for a vote, else 12. Withdrawn messages also give 12. Types mostly come in pairs, with the
     * odd number for direction 0 (sent) and the even one for direction 1 (received); emotions are
     * the exception, with 17 sent and 18 received, matching the layouts in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Message msg = getItem(position);
        if (msg.msgType() == 1) {
            if (!TextUtils.isEmpty(msg.getExtra("extra_type_discuss_apply"))) {
                return 22;
            } else if (!StringUtils.isEmpty(msg.getExtra("extra_vote"))) {
                return 25;
            } else {
                return 12;
            }
        } else {
            if (!TextUtils.isEmpty(msg.getExtra("extra_type_with_draw"))) {
                return 12;
            }
            // Merge-forward is checked before the attachment test, so it wins whether or not the
            // message has attachments.
            if (msg.isMergeForward()) {
                if (msg.direction == 0) {
                    return 29;
                } else if (msg.direction == 1) {
                    return 28;
                }
            }
            if (!msg.hasAttachments()) {
                if (!TextUtils.isEmpty(msg.getExtra("redpacket"))) {
                    if (msg.direction == 0) {
                        return 14;
                    } else if (msg.direction == 1) {
                        return 13;
                    }
                }
                if (!TextUtils.isEmpty(msg.getExtra("moment"))) {
                    return 19;
                }
                // The muc extra is a JSON object whose action defaults to "create". A create by
                // the current user always gives a muc row. Otherwise a comma-separated members
                // list decides: with members "u1,u2,u3" and current user u2 the row is a muc row,
                // but if u2 is not listed it becomes notice 12. With no members key, it is a muc
                // row.
                final String extraStr = msg.getExtra("extra_type_muc");
                if (!TextUtils.isEmpty(extraStr)) {
                    try {
                        JSONObject extra = new JSONObject(extraStr);
                        String action = extra.optString("action", "create");
                        if (TextUtils.equals(action, "create")
                                && TextUtils.equals(msg.from, PmApp.currentUserId())) {
                            if (msg.direction == 0) {
                                return 27;
                            } else if (msg.direction == 1) {
                                return 26;
                            }
                        } else {
                            String members = extra.optString("members", null);
                            if (members != null) {
                                boolean related = false;
                                String[] array = members.split(",");
                                for (String p : array) {
                                    if (TextUtils.equals(p, PmApp.currentUserId())) {
                                        related = true;
                                        break;
                                    }
                                }
                                if (related) {
                                    if (msg.direction == 0) {
                                        return 27;
                                    } else if (msg.direction == 1) {
                                        return 26;
                                    }
                                } else {
                                    return 12;
                                }
                            } else {
                                if (msg.direction == 0) {
                                    return 27;
                                } else if (msg.direction == 1) {
                                    return 26;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!StringUtils.isEmpty(msg.getExtra("extra_type_share"))) {
                    if (msg.direction == 0) {
                        return 16;
                    } else if (msg.direction == 1) {
                        return 15;
                    }
                }
                if (!TextUtils.isEmpty(msg.getExtra("extra_type_emotion"))) {
                    if (msg.direction == 0) {
                        return 17;
                    } else if (msg.direction == 1) {
                        return 18;
                    }
                }
                if (!TextUtils.isEmpty(msg.getExtra("extra_type_location"))) {
                    if (msg.direction == 0) {
                        return 21;
                    } else if (msg.direction == 1) {
                        return 20;
                    }
                }
                // A message with none of the recognised extras and no attachments is plain text: 1
                // when sent, 0 when received.
                if (msg.direction == 0) {
                    return 1;
                } else if (msg.direction == 1) {
                    return 0;
                }
            }
            // Only the first attachment decides the type: auto-display gives pictures (5/4),
            // auto-download gives voice (3/2), and auto-video-play gives video (9/8) but only when
            // Utils.isAutoPlaySupported. Everything else becomes a file row (7/6).
            Message.Attachment att = msg.attachments.get(0);
            if (att.isAutoDisplay() && msg.direction == 0) {
                return 5;
            } else if (att.isAutoDisplay() && msg.direction == 1) {
                return 4;
            } else if (att.isAutoDownload() && msg.direction == 0) {
                return 3;
            } else if (att.isAutoDownload() && msg.direction == 1) {
                return 2;
            } else if (Utils.isAutoPlaySupported()) {
                if (att.isAutoVideoPlay() && msg.direction == 0) {
                    return 9;
                } else if (att.isAutoVideoPlay() && msg.direction == 1) {
                    return 8;
                }
            }
            if (msg.direction == 0) {
                return 7;
            } else if (msg.direction == 1) {
                return 6;
            }
            // Reached only for an attachment message whose direction is neither 0 nor 1.
            return 0;
        }
    }

    /**
     * Appends to the selection and reports the new count. updateNow decides whether to redraw at
     * once; onMessageSelected passes false and leaves the redraw to the caller.
     */
    public final void addMessage(Message msg, boolean updateNow) {
        messages.add(msg);
        messageMap.put(String.valueOf(msg.id), msg);
        if (uiEventHandler != null) {
            uiEventHandler.onSelectedCountChanged(messages.size());
        }
        if (updateNow) {
            notifyDataSetChanged();
        }
    }


    /**
     * Empties the selection without reporting a count and without redrawing; setEditing and
     * removeSelected call notifyDataSetChanged afterwards.
     */
    public void clearData() {
        messages.clear();
        messageMap.clear();
    }


    /**
     * The row view is tagged with its message and position, which showMenu and the click listeners
     * later read back. The time bindMessage takes, in milliseconds, is logged for each position.
     */
    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        ChatViewBaseHandler mesHolder = (ChatViewBaseHandler) holder;
        Message msg = getItem(position);
        mesHolder.itemView.setTag(R.id.tag_message, msg);
        mesHolder.itemView.setTag(R.id.tag_message_position, position);
        long mesureTImg = System.currentTimeMillis();
        mesHolder.bindMessage(position, msg);
        long timg = System.currentTimeMillis() - mesureTImg;
        Timber.tag("ChatAdapter").d("onBindViewHolder: %d, %s", position, timg);
    }

    /**
     * Each case pairs a handler class with a sent or received layout for the numbers
     * getItemViewType returns; a number with no case gets null.
     */
    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        switch (viewType) {
            case 0: {
                return new ChatTextViewHandler(createView(group, R.layout.item_msg_text_rcv), this);
            }
            case 1: {
                return new ChatTextViewHandler(createView(group, R.layout.item_msg_text_sent), this);
            }
            case 2://语音
                return new ChatVoiceViewHandler(createView(group, R.layout.item_voice_rcv), this);
            case 3: {
                return new ChatVoiceViewHandler(createView(group, R.layout.item_voice_sent), this);
            }
            case 4: {//图片
                return new ChatPicViewHandler(createView(group, R.layout.item_pic_rcv), this);
            }
            case 5: {
                return new ChatPicViewHandler(createView(group, R.layout.item_pic_sent), this);
            }
            case 6: {//文件
                return new ChatFileViewHandler(createView(group, R.layout.item_file_rcv), this);
            }
            case 7: {
                return new ChatFileViewHandler(createView(group, R.layout.item_file_sent), this);
            }
            case 8: {//视频
                return new ChatVideoViewHandler(createView(group, R.layout.item_video_rcv), this);
            }
            case 9: {
                return new ChatVideoViewHandler(createView(group, R.layout.item_video_sent), this);
            }
            case 12: {
                return new ChatNoticeViewHandler(createView(group, R.layout.chat_notifier), this);
            }
            case 13: {
                return new ChatRedPacketViewHandler(createView(group, R.layout.item_red_packet_received), this);
            }
            case 14: {
                return new ChatRedPacketViewHandler(createView(group, R.layout.item_red_packet_sent), this);
            }
            case 15: {
                return new ChatShareViewHandler(createView(group, R.layout.item_msg_share_rcv), this);
            }
            case 16: {
                return new ChatShareViewHandler(createView(group, R.layout.item_msg_share_sent), this);
            }
            case 17: {
                return new ChatEmojiViewHandler(createView(group, R.layout.item_emoji_sent), this);
            }
            case 18: {
                return new ChatEmojiViewHandler(createView(group, R.layout.item_emoji_rcv), this);
            }
            case 19: {
                return new ChatMomentViewHandler(createView(group, R.layout.item_moment), this);
            }
            case 20: {
                return new ChatLocViewHandler(createView(group, R.layout.item_location_rcv), this);
            }
            case 21: {
                return new ChatLocViewHandler(createView(group, R.layout.item_location_sent), this);
            }
            case 22: {
                return new ChatDiscussApplyViewHandler(createView(group, R.layout.item_discuss_apply), this);
            }
            case 23: {
                return new ChatHttpPicViewHandler(createView(group, R.layout.item_pic_rcv), this);
            }
            case 24: {
                return new ChatHttpPicViewHandler(createView(group, R.layout.item_pic_sent), this);
            }
            case 25: {
                return new ChatVoteViewHandler(createView(group, R.layout.item_vote), this);
            }
            case 26: {
                return new ChatMucViewHandler(createView(group, R.layout.item_muc_received), this);
            }
            case 27: {
                return new ChatMucViewHandler(createView(group, R.layout.item_muc_sent), this);
            }
            case 28: {
                return new ChatMergeForwardViewHandler(createView(group, R.layout.item_merge_forward_rcv), this);
            }
            case 29: {
                return new ChatMergeForwardViewHandler(createView(group, R.layout.item_merge_forward_sent), this);
            }
        }

        return null;
    }

    /**
     * The long press is always consumed by returning true. The menu opens only when neither edit
     * mode nor select mode is on, and longPressing is set after showMenu builds the dialog.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (isSelecting()) {
                return true;
            }

            if (selectMode) {
                return true;
            }
            showMenu(v);
            longPressing = true;
            return true;
        }
    };

    /**
     * Also served as the retry listener: it asks for confirmation before resending. If the socket
     * is down, the user gets a toast; when a network is still active, the login flag is cleared
     * before relogin is called. If the socket is connected, the message goes to
     * MessageService.prepareAndSend.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectMode) {
                return;
            }
            final Message message = (Message) v.getTag(R.id.tag_message);
            if (message == null) {
                return;
            }
            new MaterialDialog.Builder(activity)
                    .title(R.string.info_title)
                    .content(R.string.tip_resend_msg)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (!PmApp.getInstance().isSocketConnected()) {
                                ToastUtil.showShortResource(AppUtils.getAppContext(), R.string.network_not_ok);
                                if (NetworkUtils.isActiveNetworkAvailable(getContext())) {
                                    SGManager.getInstance().setLoginSgFlag(false);
                                    SGManager.getInstance().relogin();
                                }
                            } else {
                                MessageService.prepareAndSend(message);
                            }
                        }
                    })
                    .show();

        }
    };

    /**
     * Checks run in order: select mode, the attachment tag, then a tag_file_url, which when
     * non-empty opens in an ACTION_VIEW viewer and skips everything else. After that it needs the
     * message tag; auto-display attachments open the image browser, a missing local file triggers
     * a download, and any other file is opened in place.
     */
    public View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectMode) {
                return;
            }

            Message.Attachment attachment = (Message.Attachment) v.getTag(R.id.tag_attachment);
            if (attachment == null) {
                return;
            }

            Object objUrl = v.getTag(R.id.tag_file_url);
            if (null != objUrl) {
                String url = objUrl.toString();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.getAppContext().startActivity(intent);
                    return;
                }
            }

            final Message message = (Message) v.getTag(R.id.tag_message);

            if (message == null) {
                return;
            }

            File fp = new File(attachment.absoluteFile(message));
            final String path = fp.getAbsolutePath();
            if (attachment.isAutoDisplay()) {
                // Builds the browser's list from all rows, skipping secret, withdrawn and
                // attachment-free messages, and keeping only auto-display first attachments.
                // selectedIndex is where the first attachment with the tapped guid lands: for rows
                // picture A, text, picture B (tapped), urls holds A and B and the index is 1. If
                // nothing matches, the index stays -1.
                final ArrayList<String> urls = new ArrayList<>();
                int selectedIndex = -1;
                for (int i = 0, size = getItemCount(); i < size; i++) {
                    Message item = getItem(i);
                    if (!item.secret && !item.isWithDrawMsg() && item.hasAttachments()) {
                        Message.Attachment att = item.attachments.get(0);
                        att.absoluteFile(item);
                        if (att.isAutoDisplay()) {
                            if (selectedIndex == -1 && TextUtils.equals(attachment.guid, att.guid)) {
                                selectedIndex = urls.size();
                            }
                            urls.add(MessageUtils.getAttachmentUrl(item));
                        }
                    }
                }
                FileOperation.openSecretImageBrowser(urls, selectedIndex, AppUtils.getAppContext(), readOnly);
                return;
            }
            // Without a local file the tap starts an automatic download instead of opening; a
            // later tap opens the file once it exists.
            if (!fp.exists()) {
                ChatAttachmentManager.autoDownload(message);
                return;
            }

            FileOperation.openFile(path, activity);
        }
    };

    /**
     * Long-pressing an avatar passes the account stored in tag_uid to the UI handler, unless edit
     * or select mode is on; the press is consumed either way.
     */
    public View.OnLongClickListener textLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectMode || isSelecting()) {
                return true;
            }
            String account = (String) v.getTag(R.id.tag_uid);
            uiEventHandler.onAvatarLongClick(account);
            return true;
        }
    };


    /**
     * Rows treat edit mode as selection mode, so editing is the single source for this answer.
     */
    @Override
    public boolean isSelecting() {
        return editing;
    }

    @Override
    public View.OnClickListener getRetryClickListener() {
        return itemClickListener;
    }

    @Override
    public boolean isShowTimeAlways() {
        return showAvatars;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowAvatars(boolean showAvatars) {
        this.showAvatars = showAvatars;
    }

    @Override
    public void clear() {
        clearNotify();
    }

    @Override
    public View.OnLongClickListener getDestroyLongClickListener() {
        return itemLongClickListener;
    }


    @Override
    public View.OnLongClickListener getAvatarLongClickListener() {
        return textLongClickListener;
    }

    @Override
    public boolean isDisabled() {
        return selectMode;
    }

    @Override
    public boolean isReadOnly() {
        return longPressing;
    }

    @Override
    public boolean isMessageSelected(Message message) {
        return messageMap.get(String.valueOf(message.id)) != null;
    }

    @Override
    public View.OnClickListener getAttachmentClickListener() {
        return attachmentClickListener;
    }

    @Override
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * An action on a discuss message is dropped when the current user is no longer a member of
     * that discuss; other chat types are passed straight to the UI handler.
     */
    @Override
    public void onMessageAction(Message message) {
        if (message.type == Contact.Type.discuss) {
            if (AppClient.getInstance().getNewDiscussManager().findMember(message.contactId(), PmApp.currentUserId()) == null) {
                return;
            }
        }
        if (uiEventHandler != null) {
            uiEventHandler.onMessageAction(message);
        }
    }

    @Override
    public void onMessageSelected(Message message) {
        addMessage(message, false);
    }

    /**
     * The list removes by equals while the map removes by id key; each call removes one list
     * entry, so a message added twice needs two deselects to leave the list.
     */
    @Override
    public void onMessageDeselected(Message message) {
        messages.remove(message);
        messageMap.remove(String.valueOf(message.id));

        if (uiEventHandler != null) {
            uiEventHandler.onSelectedCountChanged(messages.size());
        }
    }

    /**
     * Returns a holder only for a position currently laid out whose handler implements ListItem;
     * rows off screen or of other types give null.
     */
    @Override
    public ListItem getListItem(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ListItem) {
            return (ListItem) holder;
        }
        return null;
    }

    /**
     * Changes the displayed rows, not the selection, unlike addMessage.
     */
    public void insertMessage(Message msg, int pos) {
        addItemNotify(msg, pos);
    }

    public void addMessages(int pos, List<Message> msgs) {
        addItemsNotify(msgs, pos);
    }

    /**
     * Searches the displayed rows with the base adapter's indexOfItem; the selection is not
     * consulted.
     */
    public boolean containsMessage(Message msg) {
        return indexOfItem(msg) >= 0;
    }
}
