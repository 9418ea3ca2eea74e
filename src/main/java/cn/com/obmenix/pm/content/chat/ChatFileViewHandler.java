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
        aq.find(2131296609).gone();
        aq.find(2131296605).getProgressBar().setProgress(attachment.progress);
        aq.find(2131296602).tag(2131298031, message).tag(2131298025, attachment)
                .longClicked(compatListener.getLongClickListener());
        // With direction 1 a tap always receives. Otherwise a message sent from the user's other
        // client is received too, and one from this client uses the send action.
        if (message.direction == 1) {
            aq.find(2131296602).clicked(receiveClickListener);
        } else {
            aq.find(2131296602).clicked(message.msgSendFromMyOtherClient() ? receiveClickListener : sendClickListener);
            if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
                aq.find(2131296602).clicked(null);
            }
        }
        // A finished or locally present file opens on tap. The state branches below can still
        // replace this handler.
        if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS
                || FileOperation.isFileExist(attachment.absoluteFile(message))) {
            aq.find(2131296602).clicked(compatListener.getFileClickListener());
        }
        // Branch order matters. SUCCESS reaches its own branch only when the local file exists;
        // otherwise it falls into the general branch for non-running states.
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        if (ftResult == Message.Attachment.FtResult.UNSTART) {
            if (message.direction == 1) {
                aq.find(2131296609).text(2131820848);
                aq.find(2131296602).clicked(receiveClickListener);
            } else {
                aq.find(2131296609).text(!message.msgSendFromMyOtherClient() ? 2131821243 : 2131821242);
                aq.find(2131296602).clicked(message.msgSendFromMyOtherClient()
                        ? receiveClickListener : compatListener.getFileClickListener());
            }
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS_LOST) {
            aq.find(2131296609).text(2131821253);
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
            aq.find(2131296602).clicked(receiveClickListener);
        } else if (ftResult == Message.Attachment.FtResult.CANCEL) {
            if (message.direction == 1) {
                aq.find(2131296609).text(2131821252);
                aq.find(2131296602).clicked(receiveClickListener);
            } else {
                aq.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821265 : 2131821268);
                // After a successful send, the file opens only if it was sent from this client and
                // still exists locally.
                if (message.sendSuccess()) {
                    aq.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                            ? compatListener.getFileClickListener() : receiveClickListener);
                } else {
                    // the local file only counts when it is complete
                    File file = new File(attachment.absoluteFile(message));
                    // Example: an attachment of size 2048 with only 1024 bytes on disk gets no tap
                    // action.
                    boolean fileComplete = file.exists() && file.length() == attachment.size;
                    aq.find(2131296602).clicked(fileComplete ? compatListener.getFileClickListener() : null);
                }
            }
            // A cancelled transfer resets the bar to 0, so the old percentage does not come back.
            aq.find(2131296605).getProgressBar().setProgress(0);
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.FAIL) {
            if (message.direction == 1) {
                aq.find(2131296609).text(2131821248);
                aq.find(2131296602).clicked(receiveClickListener);
            } else {
                aq.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821266 : 2131821269);
                aq.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? compatListener.getFileClickListener() : receiveClickListener);
            }
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS && isLocalFileExists(attachment)) {
            if (message.direction == 1) {
                aq.find(2131296609).text(2131821254);
                aq.find(2131296602).clicked(compatListener.getFileClickListener());
            } else {
                aq.find(2131296609).text(message.msgSendFromMyOtherClient() ? 2131821267 : 2131821255);
                aq.find(2131296602).clicked(compatListener.getFileClickListener());
            }
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
        } else if (attachment.ftresult != Message.Attachment.FtResult.INPROGRESS
                && attachment.ftresult != Message.Attachment.FtResult.INPROGRESS_LOST) {
            if (message.direction == 1) {
                aq.find(2131296609).text(2131820848);
                aq.find(2131296602).clicked(receiveClickListener);
            } else {
                aq.find(2131296609).text(2131821243);
                aq.find(2131296609).text(!message.msgSendFromMyOtherClient() ? 2131821243 : 2131821242);
                aq.find(2131296602).clicked(!message.msgSendFromMyOtherClient() && isLocalFileExists(attachment)
                        ? compatListener.getFileClickListener() : receiveClickListener);
            }
            aq.find(2131296609).visible();
            aq.find(2131296606).gone();
        } else {
            // transfer running: show the progress instead of the state text
            aq.find(2131296602).clicked(null);
            aq.find(2131296609).gone();
            aq.find(2131296606).visible();
            aq.find(2131296605).getProgressBar().setProgress(attachment.progress);
        }
    }

    @Override
    public void bindContent() {
        // The message must have at least one attachment; only the first is shown. An empty list
        // throws IndexOutOfBoundsException here.
        Message.Attachment attachment = message.attachments.get(0);
        aq.find(2131296604).text(attachment.name);
        aq.find(2131296610).image(FileOperation.getFileIconRes(attachment.format));
        aq.find(2131296608).text(FileOperation.formatFileSize(attachment.size));
        aq.find(2131296603).tag(2131298031, message).tag(2131298025, attachment)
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

    @Override
    public void onRecycle() {
    }

    @Override
    public void onCheckChanged(boolean checked) {
    }

    @Override
    public Spannable getContentSpannable() {
        return null;
    }
}
