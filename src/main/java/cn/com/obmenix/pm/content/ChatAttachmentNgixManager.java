/*
 * Downloads the first attachment of a chat message over HTTP with the FileDownloader library and
 * reports each stage of the transfer to ChatAttachmentManager by message id. startDownload gets
 * its task from createDownloadTask. Under a shared lock, that method re-reads the message, marks
 * the attachment in progress, saves a local file name the first time, and chooses a URL through
 * buildDownloadUrl. The listener attached to each task forwards connect, progress, pause, error
 * and completion events. cancelDownload builds an equivalent task without writing anything and
 * pauses the task whose id the library derives from that URL and path.
 */
package cn.com.obmenix.pm.content;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.LTFileSocketClient;
import cn.com.obmenix.pm.util.FileOperation;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.Utils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;

import timber.log.Timber;

/**
 * 聊天消息附件管理器
 */
public class ChatAttachmentNgixManager {
    /**
     * Serializes createDownloadTask across callers, so the in-progress check on the stored message
     * and the writes that mark it in progress are not interleaved between two starts.
     */
    public static final Object lock = new Object();

    /**
     * Bound to one message. totalBytes starts as the attachment's recorded size and is replaced
     * only when the library reports a positive length.
     */
    public static class AttachmentFileDownloadListener extends FileDownloadSampleListener {

        public Message message;
        public int totalBytes;

        public AttachmentFileDownloadListener(Message message) {
            this.message = message;
            // The message must have at least one attachment, or get(0) throws. The stored size is
            // the fallback whenever the library reports the total as -1.
            this.totalBytes = this.message.attachments.get(0).size;
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Timber.tag("ChatAttachmentNgixManager").d("connected totalBytes:" + totalBytes);
            // A reported length of zero or -1 keeps the size already held.
            if (totalBytes > 0) {
                this.totalBytes = totalBytes;
            }
            ChatAttachmentManager.markInProgress(message.id);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        public void warn(BaseDownloadTask task) {
            super.warn(task);
            ChatAttachmentManager.markInProgress(message.id);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (totalBytes > 0) {
                this.totalBytes = totalBytes;
            }
            // When the reported total is -1, the percentage is measured against the held size. For
            // example, 512000 bytes with an unknown total and a stored size of 1024000 is computed
            // as 512000 of 1024000.
            ChatAttachmentManager.updateProgress(message.id,
                    (int) Utils.getProgressPercent(soFarBytes, totalBytes == -1 ? this.totalBytes : totalBytes), soFarBytes);
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            // A pause, including one triggered by cancelDownload, is reported as a cancelled
            // download rather than a failure.
            ChatAttachmentManager.cancelTransfer(message.id, LTFileSocketClient.LTFJType.DOWNLOAD);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            ChatAttachmentManager.failTransfer(message.id, LTFileSocketClient.LTFJType.DOWNLOAD);
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            ChatAttachmentManager.completeTransfer(message.id, LTFileSocketClient.LTFJType.DOWNLOAD);
        }
    }

    /**
     * Does nothing for messages without attachments or whose record can no longer be queried. It
     * passes false so that nothing is written to the database and the in-progress check does not
     * block it. Only the in-memory attachment's result is changed.
     */
    public static void cancelDownload(Message message) {
        if (!message.hasAttachments()) {
            return;
        }
        BaseDownloadTask downloadTask = createDownloadTask(message.attachments.get(0), false);
        if (downloadTask == null) {
            return;
        }
        FileDownloader.getImpl().pause(downloadTask.getId());
    }

    /**
     * Returns an unstarted task, or null when the message cannot be queried. With checkAssert it
     * also returns null when the stored first attachment is already in progress. With checkAssert
     * true the state change is saved to the database; with false only the passed attachment object
     * is changed.
     */
    public static BaseDownloadTask createDownloadTask(Message.Attachment attachment, boolean checkAssert) {
        synchronized (lock) {
            BaseDownloadTask downloadTask;
            Message message = AppClient.getInstance().getMessageManager().queryMessage(attachment.msgId);
            if (message == null) {
                return null;
            }
            // The check reads the freshly queried message, not the passed attachment, so a second
            // start for a download already in progress gets null.
            if (checkAssert && message.hasAttachments() &&
                    message.attachments.get(0).ftresult == Message.Attachment.FtResult.INPROGRESS) {
                return null;
            }

            File sourceFile = new File(attachment.absoluteFile(message));
            String filePath = sourceFile.getAbsolutePath();
            // On the first start of an attachment that has never been transferred, the file name
            // comes from getCopyFileName applied to the intended path. The directory and that name
            // are saved, with size -1, before the result is saved as in progress. Later task
            // builds, including cancel's, then resolve to the same path.
            if (attachment.ftresult == Message.Attachment.FtResult.UNSTART && checkAssert) {
                String fileName = FileOperation.getCopyFileName(filePath);
                attachment.name = fileName;
                attachment.path = sourceFile.getParent() + "/";
                attachment.ftresult = Message.Attachment.FtResult.INPROGRESS;
                filePath = attachment.path + attachment.name;
                AppClient.getInstance().getMessageManager().updateAttachmentFile(message.id, attachment.guid, attachment.path, attachment.name, -1L);
                AppClient.getInstance().getMessageManager().updateAttachmentResult(message.id, attachment.guid, attachment.ftresult);
            }
            attachment.ftresult = Message.Attachment.FtResult.INPROGRESS;
            if (checkAssert) {
                AppClient.getInstance().getMessageManager().updateAttachmentResult(message.id, attachment.guid, attachment.ftresult);
            }
            // setPath with false treats the path as a file rather than a directory. Progress is
            // called back at most 100 times, and speed is recomputed no more often than every 800
            // ms.
            downloadTask = FileDownloader.getImpl().create(buildDownloadUrl(message, attachment))
                    .setPath(filePath, false)
                    .setCallbackProgressTimes(100)
                    .setMinIntervalUpdateSpeed(800)
                    .setListener(new AttachmentFileDownloadListener(message));
            return downloadTask;
        }
    }

    public static void startDownload(Message message) {
        if (!message.hasAttachments()) {
            return;
        }

        BaseDownloadTask downloadTask = createDownloadTask(message.attachments.get(0), true);
        if (downloadTask == null) {
            return;
        }
        downloadTask.start();
    }

    public static String buildDownloadUrl(Message message, Message.Attachment attachment) {
        if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("interflow_enabled"))
                && attachment.remotePath != null && attachment.remotePath.contains("@")) {
            return "http://" + ServerProfileManager.getInstance().getSelectedProfile().fullAddress
                    + "/api/interflow/attachment?source=" + attachment.remotePath;
        }
        if (attachment.isAutoDisplay() &&
                (!StringUtils.isEmpty(attachment.remotePath)) &&
                (!StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl")))) {
            return PmApp.getInstance().getConfigValue("thumb_baseurl") + "original/" + attachment.remotePath;
        }
        if (!StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
            StringBuilder url = new StringBuilder();
            url.append(PmApp.getInstance().getConfigValue("thumb_baseurl")).append("original/");
            if (StringUtils.isEmpty(attachment.remotePath)) {
                url.append(message.from).append(".").append(attachment.guid).append(".").append(attachment.format);
            } else {
                url.append(attachment.remotePath);
            }
            return url.toString();
        }

        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
        StringBuilder url = new StringBuilder("http://");
        url.append(profile.fullAddress)
                .append("/fserver/");
        if (StringUtils.isEmpty(attachment.remotePath)) {
            url.append(message.from)
                    .append("/").append(message.from).append(".").append(attachment.guid)
                    .append(".").append(attachment.format);
        } else {
            // The text before the first dot becomes the directory: "abc.jpg" gives "abc/abc.jpg",
            // and "abc" with no dot gives "abc/abc".
            url.append(attachment.remotePath.split("\\.")[0]).append("/").append(attachment.remotePath);
        }
        return url.toString();
    }

    /**
     * Pauses every task in the library, and each attachment task reports the pause as a cancel
     * through its listener.
     */
    public static void pauseAllDownloads() {
        FileDownloader.getImpl().pauseAll();
    }

    public static void init() {
    }
}
