package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.view.View;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.util.MyLog;

import java.io.File;

/**
 * Row for a file attachment. updateFileState sets the status text, the progress and the tap action
 * for each transfer state.
 */
public class ChatFileViewHandler extends ChatViewHandler {
    public final void updateFileState(Message.Attachment attachment) {
        MyLog.debug(ChatFileViewHandler.class.getSimpleName(), "progress: " + attachment.progress);
        // Starts from a neutral state. The branches below override the status text, the progress
        // and the click handler, and the last clicked() call wins.
        query.find(2131296609).gone();
        query.find(2131296605).getProgressBar().setProgress(attachment.progress);
        query.find(2131296602).tag(2131298031, message).tag(2131298025, attachment)
                .longClicked(listener.getDestroyLongClickListener());
        // With direction 1 a tap always receives. Otherwise a message sent from the user's other
        // client is received too, and one from this client uses the send action.
        if (message.direction == 1) {
            query.find(2131296602).clicked(attachmentClickListener);
        } else {
            query.find(2131296602).clicked(message.msgSendFromMyOtherClient() ? attachmentClickListener : listener.getRetryClickListener());
            if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
                query.find(2131296602).clicked(null);
            }
        }
        // A finished or locally present file opens on tap. The state branches below can still
        // replace this handler.
        if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS
                || isLocalFileExists(attachment)) {
            query.find(2131296602).clicked(listener.getAttachmentClickListener());
        }
        // Branch order matters. SUCCESS reaches its own branch only when the local file exists;
        // otherwise it falls into the general branch for non-running states.
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        if (ftResult == Message.Attachment.FtResult.UNSTART) {
            if (message.direction == 1) {
                query.find(2131296609).text(2131820848);
                query.find(2131296602).clicked(attachmentClickListener);
            } else {
                query.find(2131296609).text(!message.msgSendFromMyOtherClient() ? 2131821243 : 2131821242);
                query.find(2131296602).clicked(message.msgSendFromMyOtherClient()
                        ? attachmentClickListener : listener.getAttachmentClickListener());
            }
            query.find(2131296609).visible();
            query.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS_LOST) {
            query.find(2131296609).text(2131821253);
            query.find(2131296609).visible();
            query.find(2131296606).gone();
            query.find(2131296602).clicked(attachmentClickListener);
        } else if (ftResult == Message.Attachment.FtResult.CANCEL) {
            if (message.direction == 1) {
                query.find(2131296609).text(2131821252);
                query.find(2131296602).clicked(attachmentClickListener);
            } else {
                query.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821265 : 2131821268);
                // After a successful send, the file opens only if it was sent from this client and
                // still exists locally.
                if (message.sendSuccess()) {
                    query.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                            ? listener.getAttachmentClickListener() : attachmentClickListener);
                } else {
                    // the local file only counts when it is complete
                    File file = new File(attachment.absoluteFile(message));
                    // Example: an attachment of size 2048 with only 1024 bytes on disk gets no tap
                    // action.
                    boolean fileComplete = file.exists() && file.length() == attachment.size;
                    query.find(2131296602).clicked(fileComplete ? listener.getAttachmentClickListener() : null);
                }
            }
            // A cancelled transfer resets the bar to 0, so the old percentage does not come back.
            query.find(2131296605).getProgressBar().setProgress(0);
            query.find(2131296609).visible();
            query.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.FAIL) {
            if (message.direction == 1) {
                query.find(2131296609).text(2131821248);
                query.find(2131296602).clicked(attachmentClickListener);
            } else {
                query.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821266 : 2131821269);
                query.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? listener.getAttachmentClickListener() : attachmentClickListener);
            }
            query.find(2131296609).visible();
            query.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS && isLocalFileExists(attachment)) {
            if (message.direction == 1) {
                query.find(2131296609).text(2131821254);
                query.find(2131296602).clicked(listener.getAttachmentClickListener());
            } else {
                query.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821267 : 2131821255);
                query.find(2131296602).clicked(listener.getAttachmentClickListener());
            }
            query.find(2131296609).visible();
            query.find(2131296606).gone();
        } else if (attachment.ftresult != Message.Attachment.FtResult.INPROGRESS
                && attachment.ftresult != Message.Attachment.FtResult.INPROGRESS_LOST) {
            if (message.direction == 1) {
                query.find(2131296609).text(2131820848);
                query.find(2131296602).clicked(attachmentClickListener);
            } else {
                query.find(2131296609).text(2131821243);
                query.find(2131296609).text(!message.msgSendFromMyOtherClient() ? 2131821243 : 2131821242);
                query.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? listener.getAttachmentClickListener() : attachmentClickListener);
            }
            query.find(2131296609).visible();
            query.find(2131296606).gone();
        } else {
            // transfer running: show the progress instead of the state text
            query.find(2131296602).clicked(null);
            query.find(2131296609).gone();
            query.find(2131296606).visible();
            query.find(2131296605).getProgressBar().setProgress(attachment.progress);
        }
    }

    @Override
    public void bindBubble() {
        // The message must have at least one attachment; only the first is shown. An empty list
        // throws IndexOutOfBoundsException here.
        Message.Attachment attachment = message.attachments.get(0);
        query.find(2131296604).text(attachment.name);
        query.find(2131296610).image(FileOperation.getFileIconResId(attachment.format));
        query.find(2131296608).text(FileOperation.formatSize(attachment.size));
        query.find(2131296603).tag(2131298031, message).tag(2131298025, attachment)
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
        query.find(2131296602).getView().performClick();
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
