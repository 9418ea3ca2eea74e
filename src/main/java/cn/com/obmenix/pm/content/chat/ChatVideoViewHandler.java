/*
 * Binds a video message row: thumbnail, download progress and a download/open button, chosen by
 * the first attachment's transfer result. bindBubble stores that attachment in a field so
 * loadThumbnail and the click listeners read the current one. loadThumbnail shows the real
 * thumbnail only when the local file is complete, and keeps the file path in the progress view's
 * tag to detect whether the shown image must change. Taps open the local file through PMJumpUtils
 * once it is on disk, otherwise they go to attachmentClickListener.
 */
package cn.com.obmenix.pm.content.chat;

import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PMJumpUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuyh.library.AppUtils;

import java.io.File;

public class ChatVideoViewHandler extends ChatViewHandler {
    /**
     * First attachment of the bound message, set by bindBubble; listeners read it when clicked,
     * not when created.
     */
    public Message.Attachment attachment;
    public ImageView thumbView;

    public ChatVideoViewHandler(View view, ChatCompatListener listener) {
        super(view, listener);
        thumbView = view.findViewById(R.id.video_thumb);
    }

    @Override
    public void updateCountdown() {

    }

    @Override
    public void bindBubble() {
        // Requires at least one attachment; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        Message.Attachment attachment = this.message.attachments.get(0);
        this.attachment = attachment;
        // loadThumbnail, called below, reads and rewrites this view's tag.
        query.find(R.id.download_progress).tag(attachment.guid);
        query.find(R.id.download_progress).getProgressBar().setProgress(attachment.progress);
        // Tags let a shared click handler reach the message and attachment from the clicked view.
        query.find(R.id.download_state).tag(R.id.tag_message, this.message);
        query.find(R.id.download_state).tag(R.id.tag_attachment, attachment);

        query.find(R.id.bubble_clickable).tag(R.id.tag_message, this.message).longClicked(listener.getDestroyLongClickListener());
        loadThumbnail();

        Message.Attachment.FtResult result = attachment.ftresult;
        // Not started or cancelled: offer the button and hide progress.
        if (result == Message.Attachment.FtResult.UNSTART || result == Message.Attachment.FtResult.CANCEL) {
            query.find(R.id.download_state).clicked(attachmentClickListener).visible();
            query.find(R.id.download_progress).gone();

        } else if (result == Message.Attachment.FtResult.INPROGRESS || result == Message.Attachment.FtResult.INPROGRESS_LOST) {
            // Received messages and ones from the user's other client hide the button while
            // transferring; own uploads still offer it if the local file is not complete.
            if (message.direction != 0 || message.msgSendFromMyOtherClient()) {
                query.find(R.id.download_state).gone();
            } else if (!isAttachmentDownloaded(attachment)) {
                query.find(R.id.download_state).clicked(attachmentClickListener).visible();
            } else {
                query.find(R.id.download_state).gone();
            }

            // Progress is visible in both in-progress states.
            query.find(R.id.download_progress).visibility(View.VISIBLE);
        } else if (result == Message.Attachment.FtResult.FAIL) {
            // For a failed transfer the button is offered unless the sender's local file is
            // already complete.
            if (message.direction != 0 || message.msgSendFromMyOtherClient()) {
                query.find(R.id.download_state).clicked(attachmentClickListener).visible();
            } else if (!isAttachmentDownloaded(attachment)) {
                query.find(R.id.download_state).clicked(attachmentClickListener).visible();
            } else {
                query.find(R.id.download_state).clicked(attachmentClickListener).gone();
            }
            query.find(R.id.download_progress).gone();

        } else if (result == Message.Attachment.FtResult.SUCCESS) {
            query.find(R.id.download_progress).gone();
            query.find(R.id.download_state).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens only when the file is complete, after stopping any voice message that
                    // is playing.
                    if (isAttachmentDownloaded(ChatVideoViewHandler.this.attachment)) {
                        PMVoiceAudioPlayer.getInstance().stop();
                        PMJumpUtils.jumpWithContext(context, ChatVideoViewHandler.this.attachment.absoluteFile(message));
                    }
                }
            });

        } else if (result == Message.Attachment.FtResult.SUCCESS_LOST) {
            query.find(R.id.download_progress).gone();
            query.find(R.id.download_state).clicked(attachmentClickListener).visible();
        }

        // Tapping anywhere on the bubble opens a complete file; otherwise the attachment is tagged
        // onto the tapped view and the tap is forwarded.
        query.find(R.id.bubble_clickable).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttachmentDownloaded(ChatVideoViewHandler.this.attachment)) {
                    PMVoiceAudioPlayer.getInstance().stop();
                    PMJumpUtils.jumpWithContext(context, ChatVideoViewHandler.this.attachment.absoluteFile(message));
                } else {//跳转给协议处理
                    v.setTag(R.id.tag_attachment, ChatVideoViewHandler.this.attachment);
                    attachmentClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns true when the stored tag differs from the file path, meaning the thumbnail must
     * load; either way the tag ends up holding the path. Tag "a.mp4" with path "b.mp4" gives true,
     * the same path twice gives false.
     */
    public final boolean updateFileTag() {
        String tagPath = (String) query.find(R.id.download_progress).getTag();
        if (!TextUtils.equals(attachment.absoluteFile(), tagPath)) {
            query.find(R.id.download_progress).tag(attachment.absoluteFile());
            return true;
        }
        query.find(R.id.download_progress).tag(attachment.absoluteFile());
        return false;
    }

    public final void loadThumbnail() {
        String path = attachment.absoluteFile();
        File file = new File(path);
        // A file counts as ready only when it exists and its length equals attachment.size, so a
        // partial download falls through to the placeholder.
        if (file.exists() && file.length() == attachment.size) {
            // The same file already shown in this row is not reloaded.
            if (!updateFileTag()) {
                return;
            }
            Glide.with(AppUtils.getAppContext()).load(Uri.parse("file://" + attachment.absoluteFile())).apply(new RequestOptions()
                    .placeholder(R.drawable.chat_default_thumb)
                    .error(R.drawable.chat_default_thumb)
                    .dontAnimate())
                    .into(thumbView);
            return;
        }
        GlideUtil.loadImage(R.drawable.chat_default_thumb, thumbView);
        // Clearing the tag makes the next bind with a complete file differ from it and load the
        // real thumbnail.
        query.find(R.id.download_progress).tag(null);
    }

    @Override
    public void setSelectionVisible(boolean visible) {
    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }


}
