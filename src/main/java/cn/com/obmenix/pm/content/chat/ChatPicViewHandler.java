package cn.com.obmenix.pm.content.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import cn.com.obmenix.pm.GlideApp;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.ui.activity.SecretPicViewActivity;
import cn.com.obmenix.pm.ui.view.RoundProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import timber.log.Timber;

public class ChatPicViewHandler extends ChatViewHandler {

    /**
     * Opens the picture in SecretPicViewActivity, doing nothing while the listener is disabled or
     * read-only or the message is destroyed. It passes the file path, message.opaqueTimestamp as
     * "extra_key", the body with attachment tags removed, and "show_head" set true only when
     * direction is 1.
     */
    public View.OnClickListener openSecretListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener.isDisabled()) { return;}
            if (listener.isReadOnly()) {return;}
            if (message.destroy) {return;}
            // Requires at least one attachment: get(0) throws on an empty list, the same
            // precondition as every other method here that reads attachments.get(0).
            Message.Attachment attachment = message.attachments.get(0);
            Intent intent = new Intent(context, SecretPicViewActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_path", attachment.absoluteFile(message));
            intent.putExtra("extra_key", message.opaqueTimestamp);
            intent.putExtra("extra_body", TextProcessor.stripAttachmentTags(message));
            intent.putExtra("show_head", message.direction == 1);
            context.startActivity(intent);
        }
    };
    public ChatPicViewHandler(View itemView,
                              ChatCompatListener listener) {
        super(itemView, listener);
    }

    /**
     * Rebinds clicks and swaps the text bubble for the picture layout. The tip icon follows
     * openSecret and direction: not opened shows the holder icon; opened with direction 0 shows
     * the secret_pic icon and hides the change-progress view; opened with any other direction
     * hides the tip.
     */
    @Override
    public void updateCountdown() {
        bindClickHandlers();
        query.find(R.id.chat_bubble_content).gone();
        query.find(R.id.message_pic_layout).visible();
        if (!message.openSecret) {
            query.find(R.id.message_pic_tip).image(R.drawable.bga_pp_ic_holder_dark).visible();
        } else {
            if (message.direction == 0) {
                query.find(R.id.message_pic_change_progress).gone();
                query.find(R.id.message_pic_tip).image(R.drawable.secret_pic).visible();
            } else {
                query.find(R.id.message_pic_layout).visible();
                query.find(R.id.message_pic_tip).gone();
            }
        }
    }

    /**
     * Builds a GIF load of the local attachment file, fitted to a 150 dp box with a gray
     * placeholder and error drawable. It serves as the thumbnail while the remote GIF loads.
     */
    public final RequestBuilder<GifDrawable> buildGifRequest(Message.Attachment attachment) {
        return GlideApp.with(query.find(R.id.message_pic).getImageView())
                .asGif()
                .load(Uri.parse("file://" + attachment.absoluteFile(message)))
                .override(DimenUtils.dpToPx(150F), DimenUtils.dpToPx(150F))
                .apply(new RequestOptions().placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray));
    }
    /**
     * Same as buildGifRequest but decodes a still Drawable. It is used directly for unsent
     * pictures and as the thumbnail of the remote still-image load.
     */
    public final RequestBuilder<Drawable> buildImageRequest(Message.Attachment attachment) {
        return Glide.with(query.find(R.id.message_pic).getImageView())
                .load(Uri.parse("file://" + attachment.absoluteFile(message)))
                .apply(new RequestOptions().placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray))
                .override(DimenUtils.dpToPx(150F), DimenUtils.dpToPx(150F));
    }

    /**
     * Loads the 150-box picture for one attachment. Unsent messages use the local file when it is
     * downloaded, otherwise the gray placeholder; sent messages load from the thumbnail base URL,
     * e.g. base "B/" and remotePath "x.jpg" give "B/small/x.jpg", while GIFs use "original/" so
     * they keep their animation. Calling it twice for the same guid returns early the second time.
     */
    public final void loadSmallPicture(final Message.Attachment attachment) {
        // The progress view's tag remembers which attachment is already bound
        if (TextUtils.equals((String) query.find(R.id.message_pic_send_progress).getTag(), attachment.guid)) {
            return;}
        query.find(R.id.message_pic_send_progress).tag(attachment.guid);
        // The view keeps the 150 box of the loads, so the row does not grow when the picture comes
        query.find(R.id.message_pic).width(150, true).height(150, true);
        // sendSuccess() decides local versus remote: until the message has been sent, no remote
        // path is used.
        if (!message.sendSuccess()) {
            if (isAttachmentDownloaded(attachment)) {
                buildImageRequest(attachment)
                        .into(query.find(R.id.message_pic).getImageView());
            } else {
                showPlaceholder(R.drawable.shape_gray);
            }
        } else {
            Timber.tag("ChatPicViewHandler").i("loadSmallPicture: " + attachment.remotePath);
            // The extension test is case-sensitive and accepts only ".gif" and ".GIF"; a name
            // ending in ".Gif" takes the still-image branch.
            if (!attachment.name.endsWith(".gif") && !attachment.name.endsWith(".GIF")) {
                Glide.with(query.find(R.id.message_pic).getImageView())
                        .load(PmApp.getInstance().getConfigValue("thumb_baseurl") + "small/" + attachment.remotePath)
                        .apply(new RequestOptions().placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray))
                        .override(DimenUtils.dpToPx(150F), DimenUtils.dpToPx(150F))
                        .thumbnail(buildImageRequest(attachment))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // smallPicLoad becomes -1 on failure and 1 on success. Returning
                                // false in both callbacks lets Glide still place the error
                                // drawable or the resource into the view.
                                Timber.tag("ChatPicViewHandler").i("loadSmallPicture onLoadFailed: " + model);
                                attachment.smallPicLoad = -1;
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Timber.tag("ChatPicViewHandler").i("loadSmallPicture onResourceReady: " + model);
                                attachment.smallPicLoad = 1;
                                return false;
                            }
                        })
                        .into(query.find(R.id.message_pic).getImageView());
            } else {
                GlideApp.with(query.find(R.id.message_pic).getImageView())
                        .asGif()
                        .load(PmApp.getInstance().getConfigValue("thumb_baseurl") + "original/" + attachment.remotePath)
                        .apply(new RequestOptions().placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray))
                        .override(DimenUtils.dpToPx(150F), DimenUtils.dpToPx(150F))
                        .thumbnail(buildGifRequest(attachment))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                Timber.tag("ChatPicViewHandler").i("loadSmallPicture onLoadFailed: " + model);
                                attachment.smallPicLoad = -1;
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                Timber.tag("ChatPicViewHandler").i("loadSmallPicture onResourceReady: " + model);
                                attachment.smallPicLoad = 1;
                                return false;
                            }
                        })
                        .into(query.find(R.id.message_pic).getImageView());
            }
        }
    }

    /**
     * Tags the bubble and the picture layout with the message and its first attachment so shared
     * listeners can read them, clears the old click, and then chooses the label and click per
     * ftresult. Any state outside the listed ones, for example SUCCESS or INPROGRESS_LOST, falls
     * to default and opens the secret viewer.
     */
    public final void bindClickHandlers() {
        Message.Attachment attachment = message.attachments.get(0);
        query.find(R.id.chat_bubble_view)
                .tag(R.id.tag_message, message)
                .tag(R.id.tag_attachment, attachment);

        query.find(R.id.message_pic_layout)
                .tag(R.id.tag_message, message)
                .tag(R.id.tag_attachment, attachment)
                .clicked(null)
                .longClicked(listener.getDestroyLongClickListener());

        switch (attachment.ftresult) {
            case CANCEL:
            case FAIL:
            case SUCCESS_LOST:
                // Pictures sent from the user's other client get their own label and are always
                // clickable. Otherwise direction 1 gets a resend label with a click, and other
                // directions get a download label with no click.
                if (message.msgSendFromMyOtherClient()) {
                    setStatusText(ResourcesUtil.getString(R.string.chat_offline_msg_send_from_phone));
                    query.find(R.id.message_pic_layout).clicked(attachmentClickListener);
                } else {
                    setStatusText(ResourcesUtil.getString(message.direction == 1
                            ? R.string.chat_resend : R.string.chat_download_attachment));
                    query.find(R.id.message_pic_layout).clicked(message.direction == 1 ? attachmentClickListener : null);
                }
                break;

            case UNSTART:
                if (message.msgSendFromMyOtherClient()) {
                    setStatusText(ResourcesUtil.getString(R.string.chat_offline_msg_send_from_phone_browse_photo));
                    query.find(R.id.message_pic_layout).clicked(attachmentClickListener);
                } else {
                    setStatusText(ResourcesUtil.getString(message.direction == 1
                            ? R.string.chat_send_attachment : R.string.chat_snapshot));
                    query.find(R.id.message_pic_layout).clicked(message.direction == 1 ? attachmentClickListener : listener.getRetryClickListener());
                }
                // When automatic transfer is allowed, the download starts now and the click chosen
                // above stays. Otherwise the click is replaced by attachmentClickListener for
                // every direction, including the retry listener set just before.
                if (shouldAutoTransfer(Message.Attachment.FtType.AUTODISPLAY)) {
                    ChatAttachmentManager.autoDownload(message);
                } else {
                    query.find(R.id.message_pic_layout).clicked(attachmentClickListener);
                }
                break;

            case INPROGRESS:
                if (message.msgSendFromMyOtherClient()) {
                    setStatusText(ResourcesUtil.getString(R.string.chat_offline_msg_send_from_phone_transferring));
                } else {
                    setStatusText(ResourcesUtil.getString(message.direction == 1
                            ? R.string.chat_sending : R.string.chat_downloading));
                }
                // No click while the transfer is running, so a second tap cannot start another
                // transfer.
                query.find(R.id.message_pic_layout).clicked(null);
                break;

            default:
                setStatusText(ResourcesUtil.getString(R.string.chat_snapshot_opened));
                query.find(R.id.message_pic_layout).clicked(openSecretListener);
                break;
        }
    }

    /**
     * Direction 1 puts the icon_ai_pic icon after the text ("text -"); other directions, and every
     * message from the user's other client, put icon_message_pic before it ("- text").
     */
    public final void setStatusText(String text) {
        if (message.msgSendFromMyOtherClient()) {
            query.find(R.id.message_pic_layout).text(createSpannableWithIcon("- " + text, R.drawable.icon_message_pic));
        } else {
            query.find(R.id.message_pic_layout).text(message.direction == 1
                    ? createSpannableWithIcon(text + " -", R.drawable.icon_ai_pic)
                    : createSpannableWithIcon("- " + text, R.drawable.icon_message_pic));
        }
    }

    /**
     * Sets the same 150 box as the real loads, so swapping the placeholder for a loaded picture
     * keeps the row's size.
     */
    public final void showPlaceholder(int resource) {
        query.find(R.id.message_pic).width(150, true).height(150, true);
        query.find(R.id.message_pic).image(resource);
    }

    @Override
    public void setSelectionVisible(boolean isSelected) {
        if (isSelected) {
            query.find(R.id.selected_bubble).visible();
        } else {
            query.find(R.id.selected_bubble).gone();
        }
    }

    /**
     * Mirrors setStatusText's sides for a destroyed snapshot, using a two-space dash and the clear
     * icons: msg_aiclear after the text for direction 1, msg_clear before it otherwise.
     */
    @Override
    public Spannable createDestroyedText() {
        return message.direction == 1
                ? createSpannableWithIcon(ResourcesUtil.getString(R.string.chat_snapshot_destroyed) + "  -", R.drawable.msg_aiclear)
                : createSpannableWithIcon("-  " + ResourcesUtil.getString(R.string.chat_snapshot_destroyed), R.drawable.msg_clear);
    }

    @Override
    public void bindBubble() {
        Message.Attachment attachment = message.attachments.get(0);
        // Direction 0 updates progress before the secret check, so secret pictures also show
        // transfer progress.
        if (message.direction == 0) {
            updateProgress(attachment, (RoundProgressBar) query.find(R.id.message_pic_send_progress).getView());
        }
        // Secret pictures skip picture state. They hide the picture view, which a reused row may
        // show with another message's picture and listeners over message_pic_layout, and only start
        // an automatic transfer that has not begun yet.
        if (message.secret) {
            query.find(R.id.message_pic).gone();
            if (attachment.ftresult == Message.Attachment.FtResult.UNSTART
                    && shouldAutoTransfer(Message.Attachment.FtType.AUTODISPLAY)) {
                ChatAttachmentManager.autoDownload(message);
            }
            return;
        }
        updatePictureState();
        // Runs after updatePictureState so it has the final say on the bar's visibility. For
        // example, UNSTART with automatic transfer leaves the bar untouched in updatePictureState,
        // and this call then hides it.
        updateProgress(attachment, (RoundProgressBar) query.find(R.id.message_pic_send_progress).getView());
    }

    /**
     * The bar is hidden for CANCEL, FAIL, SUCCESS, SUCCESS_LOST and UNSTART. Any other state, such
     * as INPROGRESS or INPROGRESS_LOST, shows it with attachment.progress, which is read as a
     * value for RoundProgressBar.setProgress.
     */
    public final void updateProgress(final Message.Attachment attachment, final RoundProgressBar progressBar) {
        switch (attachment.ftresult) {
            case CANCEL:
            case FAIL:
            case SUCCESS:
            case SUCCESS_LOST:
            case UNSTART:
                progressBar.setVisibility(View.GONE);
                break;

            default:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(attachment.progress);
        }
    }

    /**
     * Chooses the picture source and the click for a non-secret picture from the first
     * attachment's ftresult. A remote thumbnail is attempted only when both remotePath and the
     * thumb_baseurl config value are non-empty; otherwise a placeholder is shown, gray for
     * not-started states and image_tip for finished or failed ones.
     */
    public final void updatePictureState() {
        Message.Attachment attachment = message.attachments.get(0);
        Timber.tag("ChatPicViewHandler").i("message time[%s], remote path[%s], guid[%s]",
                MessageTimeHelper.formatFullDate(message.time()), attachment.remotePath, attachment.guid);

        query.find(R.id.message_pic_send_progress).getProgressBar().setProgress(attachment.progress);

        // Shows the picture without a secret's holder icon (a secret one hid it) and resets its
        // click before the switch sets a new one, because the view is reused across messages.
        query.find(R.id.message_pic_tip).gone();
        query.find(R.id.message_pic).visible().clicked(null).tag(R.id.tag_message, message)
                .tag(R.id.tag_attachment, attachment).longClicked(listener.getDestroyLongClickListener());

        switch (attachment.ftresult) {
            // Direction 1 always gets a thumbnail or placeholder. Other directions get one only if
            // the file is not downloaded yet, so this branch sets no image for a downloaded
            // incoming picture.
            case UNSTART:
            case CANCEL:
                if (message.direction == 1) {
                    if (!StringUtils.isEmpty(attachment.remotePath)
                            && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                        loadSmallPicture(attachment);
                    } else {
                        showPlaceholder(R.drawable.shape_gray);
                    }
                } else if (!isAttachmentDownloaded(attachment)){
                    if (!StringUtils.isEmpty(attachment.remotePath)
                            && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                        loadSmallPicture(attachment);
                    } else {
                        showPlaceholder(R.drawable.shape_gray);
                    }
                }
                // With automatic transfer the download starts only when no remote thumbnail can be
                // built. Both paths use attachmentClickListener; without automatic transfer the
                // progress view is also hidden.
                if (shouldAutoTransfer(Message.Attachment.FtType.AUTODISPLAY)) {
                    if (StringUtils.isEmpty(attachment.remotePath)
                            || StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                        ChatAttachmentManager.autoDownload(message);
                    }
                    query.find(R.id.message_pic).clicked(attachmentClickListener);
                } else {
                    query.find(R.id.message_pic_send_progress).gone();
                    query.find(R.id.message_pic).clicked(attachmentClickListener);
                }
                break;

            case INPROGRESS:
            case INPROGRESS_LOST:
                // Called without the remotePath and base URL checks. For an unsent message
                // loadSmallPicture falls back to the local file or the placeholder.
                loadSmallPicture(attachment);
                query.find(R.id.message_pic).clicked(attachmentClickListener);
                query.find(R.id.message_pic_send_progress).visible();
                break;

            case SUCCESS:
                // Clearing the guard tag makes the next loadSmallPicture reload even if this guid
                // was bound during the transfer. The click goes to the listener's attachment
                // handler rather than the inherited attachmentClickListener.
                query.find(R.id.message_pic_send_progress).tag(null);
                query.find(R.id.message_pic_send_progress).gone();
                query.find(R.id.message_pic).clicked(listener.getAttachmentClickListener());
                loadSmallPicture(attachment);
                break;

            case SUCCESS_LOST:
                // Clears the guard tag like SUCCESS, but keeps attachmentClickListener and falls
                // back to image_tip when no thumbnail can be built.
                query.find(R.id.message_pic_send_progress).tag(null);
                query.find(R.id.message_pic_send_progress).gone();
                query.find(R.id.message_pic).clicked(attachmentClickListener);
                if (!StringUtils.isEmpty(attachment.remotePath)
                        && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                    loadSmallPicture(attachment);
                } else {
                    showPlaceholder(R.drawable.image_tip);
                }
                break;

            case FAIL:
                // Direction 0 messages not from the user's other client: a downloaded file gets
                // the listener's attachment click and no load here, otherwise
                // attachmentClickListener plus a thumbnail or image_tip.
                if (message.direction == 0 && !message.msgSendFromMyOtherClient()) {
                    boolean isDownloaded = isAttachmentDownloaded(attachment);
                    query.find(R.id.message_pic).clicked(isDownloaded ? listener.getAttachmentClickListener() : attachmentClickListener);
                    if (!isDownloaded) {
                        if (!StringUtils.isEmpty(attachment.remotePath)
                                && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                            loadSmallPicture(attachment);
                        } else {
                            showPlaceholder(R.drawable.image_tip);
                        }
                    }
                } else if (message.direction != 1 && !message.msgSendFromMyOtherClient()) {
                    query.find(R.id.message_pic).clicked(listener.getAttachmentClickListener());
                    if (!StringUtils.isEmpty(attachment.remotePath)
                            && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                        loadSmallPicture(attachment);
                    } else {
                        showPlaceholder(R.drawable.image_tip);
                    }
                } else {
                    query.find(R.id.message_pic).clicked(attachmentClickListener);
                    if (!StringUtils.isEmpty(attachment.remotePath)
                            && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                        loadSmallPicture(attachment);
                    } else {
                        showPlaceholder(R.drawable.image_tip);
                    }
                }
                // The progress view is hidden for every FAIL branch.
                query.find(R.id.message_pic_send_progress).gone();
                break;
        }
    }

}
