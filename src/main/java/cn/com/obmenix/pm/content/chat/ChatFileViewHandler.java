/*
 * Binds a file message: its name, type icon and size, then a tip text, a progress bar and a body
 * tap action that follow the attachment's transfer state. updateFileState sets defaults first and
 * overwrites the body's click listener in later steps, so the last clicked call reached decides
 * what a tap does. Messages with direction 1 use the download texts and others the upload texts,
 * with sync wording when the message was sent from the user's other client. The cancel button
 * replays a tap on the body.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.view.View;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.util.MyLog;

import java.io.File;

public class ChatFileViewHandler extends ChatViewHandler {
    /**
     * Starts by hiding the tip and tagging the body with the message and attachment, so the shared
     * click listeners can find them.
     */
    public final void updateFileState(Message.Attachment attachment) {
        MyLog.debug(ChatFileViewHandler.class.getSimpleName(), "progress: " + attachment.progress);
        query.find(R.id.chat_file_tip_view).gone();
        query.find(R.id.chat_file_progress).getProgressBar().setProgress(attachment.progress);
        query.find(R.id.chat_file_body_view).tag(R.id.tag_message, message).tag(R.id.tag_attachment, attachment)
                .longClicked(listener.getDestroyLongClickListener());
        // This is the default tap action, which the state branches below replace.
        if (message.direction == 1) {
            query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
        } else {
            query.find(R.id.chat_file_body_view).clicked(message.msgSendFromMyOtherClient() ? attachmentClickListener : listener.getRetryClickListener());
            // A sent file whose transfer ended with its copy lost gets no tap action here.
            if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
                query.find(R.id.chat_file_body_view).clicked(null);
            }
        }
        // A finished transfer or an existing local copy opens the file through the listener.
        if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS
                || isLocalFileExists(attachment)) {
            query.find(R.id.chat_file_body_view).clicked(listener.getAttachmentClickListener());
        }
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        // Not started: the tip offers to download, upload or sync.
        if (ftResult == Message.Attachment.FtResult.UNSTART) {
            if (message.direction == 1) {
                query.find(R.id.chat_file_tip_view).text(R.string.click_download);
                query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
            } else {
                query.find(R.id.chat_file_tip_view).text(!message.msgSendFromMyOtherClient() ? R.string.file_click_upload : R.string.file_click_sync);
                query.find(R.id.chat_file_body_view).clicked(message.msgSendFromMyOtherClient()
                        ? attachmentClickListener : listener.getAttachmentClickListener());
            }
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS_LOST) {
            query.find(R.id.chat_file_tip_view).text(R.string.file_has_deleted);
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
            query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
        } else if (ftResult == Message.Attachment.FtResult.CANCEL) {
            if (message.direction == 1) {
                query.find(R.id.chat_file_tip_view).text(R.string.file_has_canceled);
                query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
            } else {
                query.find(R.id.chat_file_tip_view).text(message.msgSendFromMyOtherClient() ? R.string.file_sync_cancel : R.string.file_upload_canceled);
                // A sent message opens the local file only when this client uploaded it and the
                // file exists.
                if (message.sendSuccess()) {
                    query.find(R.id.chat_file_body_view).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                            ? listener.getAttachmentClickListener() : attachmentClickListener);
                } else {
                    // the local file only counts when it is complete
                    File file = new File(attachment.absoluteFile(message));
                    // Example: attachment.size 1000 with 600 bytes on disk leaves the body with no
                    // tap action.
                    boolean fileComplete = file.exists() && file.length() == attachment.size;
                    query.find(R.id.chat_file_body_view).clicked(fileComplete ? listener.getAttachmentClickListener() : null);
                }
            }
            // The bar is zeroed even though its layout is hidden just below.
            query.find(R.id.chat_file_progress).getProgressBar().setProgress(0);
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
        } else if (ftResult == Message.Attachment.FtResult.FAIL) {
            if (message.direction == 1) {
                query.find(R.id.chat_file_tip_view).text(R.string.file_download_failed);
                query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
            } else {
                query.find(R.id.chat_file_tip_view).text(message.msgSendFromMyOtherClient() ? R.string.file_sync_failed : R.string.file_upload_failed);
                query.find(R.id.chat_file_body_view).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? listener.getAttachmentClickListener() : attachmentClickListener);
            }
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS && isLocalFileExists(attachment)) {
            if (message.direction == 1) {
                query.find(R.id.chat_file_tip_view).text(R.string.file_has_downloaded);
                query.find(R.id.chat_file_body_view).clicked(listener.getAttachmentClickListener());
            } else {
                query.find(R.id.chat_file_tip_view).text(message.msgSendFromMyOtherClient() ? R.string.file_sync_finished : R.string.file_has_uploaded);
                query.find(R.id.chat_file_body_view).clicked(listener.getAttachmentClickListener());
            }
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
        } else if (attachment.ftresult != Message.Attachment.FtResult.INPROGRESS
                && attachment.ftresult != Message.Attachment.FtResult.INPROGRESS_LOST) {
            if (message.direction == 1) {
                query.find(R.id.chat_file_tip_view).text(R.string.click_download);
                query.find(R.id.chat_file_body_view).clicked(attachmentClickListener);
            } else {
                query.find(R.id.chat_file_tip_view).text(R.string.file_click_upload);
                // This text replaces the one set on the line above.
                query.find(R.id.chat_file_tip_view).text(!message.msgSendFromMyOtherClient() ? R.string.file_click_upload : R.string.file_click_sync);
                query.find(R.id.chat_file_body_view).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? listener.getAttachmentClickListener() : attachmentClickListener);
            }
            query.find(R.id.chat_file_tip_view).visible();
            query.find(R.id.chat_file_progress_layout).gone();
        } else {
            // transfer running: show the progress instead of the state text
            query.find(R.id.chat_file_body_view).clicked(null);
            query.find(R.id.chat_file_tip_view).gone();
            query.find(R.id.chat_file_progress_layout).visible();
            query.find(R.id.chat_file_progress).getProgressBar().setProgress(attachment.progress);
        }
    }

    @Override
    public void bindBubble() {
        // Only the first attachment is shown, so the list must not be empty.
        Message.Attachment attachment = message.attachments.get(0);
        query.find(R.id.chat_file_name_view).text(attachment.name);
        query.find(R.id.chat_file_type_view).image(FileOperation.getFileIconResId(attachment.format));
        query.find(R.id.chat_file_size_view).text(FileOperation.formatSize(attachment.size));
        // The cancel button is tagged like the body and forwards its tap to the body, so it does
        // whatever the body's current listener does.
        query.find(R.id.chat_file_cancel_bt).tag(R.id.tag_message, message).tag(R.id.tag_attachment, attachment)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatFileViewHandler.this.onContentClick();
                    }
                });
        updateFileState(attachment);
    }

    public ChatFileViewHandler(View view, ChatViewHandler.ChatCompatListener listener) {
        super(view, listener);
    }

    /** A tap on the file's name or icon acts as a tap on the body, whose action follows the state. */
    public void onContentClick() {
        // With no listener on the body, as while a transfer runs, the tap does nothing.
        query.find(R.id.chat_file_body_view).getView().performClick();
    }

    @Override
    public void updateCountdown() {
    }

    @Override
    public void setSelectionVisible(boolean checked) {
    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }
}
