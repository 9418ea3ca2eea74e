/*
 * Static hub for chat attachment transfers. It chooses between the HTTP downloader and AppClient's
 * attachment manager based on config values. It also records transfer results on a message's first
 * attachment, stores them, and hands the message to registered listeners on the Android main
 * thread. Every transfer callback looks up the message by id and does nothing if the id is
 * unknown. All listener access goes through listenersLock.
 */
package cn.com.obmenix.pm.content;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.LTFileSocketClient;

import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatAttachmentManager {
    /**
     * Registered listeners; registration skips duplicates, and the list is read under
     * listenersLock while dispatching.
     */
    public static List<ChatAttachmentStateListener> listeners = new ArrayList<>();
    public final static Object listenersLock = new Object();

    public static void addListener(ChatAttachmentStateListener listener) {
        synchronized (listenersLock) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public static void removeListener(ChatAttachmentStateListener listener) {
        synchronized (listenersLock) {
            listeners.remove(listener);
        }
    }

    public static void startDownload(Message msg) {
        // When HTTP download is enabled ("1"), any HTTP download of the message is cancelled
        // first, so the two paths do not both fetch it; either way the attachment manager starts
        // the download.
        if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("http_download_enabled"))) {
            ChatAttachmentNgixManager.cancelDownload(msg);
            AppClient.getInstance().getAttachmentManager().startDownload(msg);
        } else {
            AppClient.getInstance().getAttachmentManager().startDownload(msg);
        }
    }

    public static void resumeTransfers() {
        // HTTP downloads are paused, when that path is enabled, before the attachment manager
        // resumes its transfers.
        if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("http_download_enabled"))) {
            ChatAttachmentNgixManager.pauseAllDownloads();
        }
        AppClient.getInstance().getAttachmentManager().resumeTransfers();
    }

    /** A chat screen closed: the HTTP downloads it started are paused. */
    public static void clear() {
        ChatAttachmentNgixManager.pauseAllDownloads();
    }

    public static void stopNginxServer() {
        ChatAttachmentNgixManager.init();
    }


    public static void autoDownload(Message msg) {
        Message.Attachment a = msg.attachments.get(0);
        // Order of choice: interflow enabled with an "@" in the remote path uses HTTP; otherwise
        // HTTP download enabled uses HTTP; otherwise an auto-display attachment with a remote path
        // and a thumbnail base URL uses HTTP; anything else goes to the attachment manager.
        if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("interflow_enabled")) && a.remotePath != null && a.remotePath.contains("@")) {
            ChatAttachmentNgixManager.startDownload(msg);
        } else if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("http_download_enabled"))) {
            // 如果开启，都用http去下载
            ChatAttachmentNgixManager.startDownload(msg);
        } else {
            if (a.isAutoDisplay() && !StringUtils.isEmpty(a.remotePath) && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                ChatAttachmentNgixManager.startDownload(msg);
            } else {
                AppClient.getInstance().getAttachmentManager().download(msg);
            }
        }
    }

    public static void removeAttachment(Message msg) {
        AppClient.getInstance().getAttachmentManager().removeAttachment(msg);
    }

    public interface ChatAttachmentStateListener {
        /**
         * 收到文件传输状态变化
         */
        void onAttachmentStateChange(Message msg);
    }

    public static List getListeners() {
        return listeners;
    }

    public static Object getListenersLock() {
        return listenersLock;
    }

    /**
     * 分发消息
     */
    public static void dispatchStateChange(Message msg) {
        // Callers may be on any thread; observeOn moves listener calls to the main thread.
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Message>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Message value) {
                        // Holding the lock while iterating makes addListener and removeListener on
                        // other threads wait until dispatch ends.
                        synchronized (getListenersLock()) {
                            for (ChatAttachmentStateListener listener : (List<ChatAttachmentStateListener>) getListeners()) {
                                listener.onAttachmentStateChange(value);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void cancelTransfer(long id, LTFileSocketClient.LTFJType type) {
        Message msg = AppClient.getInstance().getMessageManager().getMessage(id);
        if (msg == null) return;
        Message.Attachment a = msg.attachments.get(0);
        a.ftresult = Message.Attachment.FtResult.CANCEL;
        if (type == LTFileSocketClient.LTFJType.UPLOAD) {
            // A cancelled or failed upload also sets the message state to 2, so the message itself
            // is marked along with its attachment.
            msg.state = 2;
        }
        AppClient.getInstance().getMessageManager().updateMessage(msg);
        dispatchStateChange(msg);
    }

    public static void failTransfer(long id, LTFileSocketClient.LTFJType type) {
        Message msg = AppClient.getInstance().getMessageManager().getMessage(id);
        if (msg == null) return;
        Message.Attachment a = msg.attachments.get(0);
        a.ftresult = Message.Attachment.FtResult.FAIL;
        if (type == LTFileSocketClient.LTFJType.UPLOAD) {
            msg.state = 2;
            a.transferLen = 0;
        }
        AppClient.getInstance().getMessageManager().updateMessage(msg);
        dispatchStateChange(msg);
    }

    public static void updateProgress(long id, int progress, int fileLength) {
        Message msg = AppClient.getInstance().getMessageManager().getMessage(id);
        if (msg == null) return;
        Message.Attachment a = msg.attachments.get(0);
        a.ftresult = Message.Attachment.FtResult.INPROGRESS;
        // Progress updates write only the attachment row, not the whole message.
        a.progress = progress;
        a.transferLen = fileLength;
        AppClient.getInstance().getMessageManager().updateAttachment(a);
        dispatchStateChange(msg);
    }

    public static void markInProgress(long id) {
        Message msg = AppClient.getInstance().getMessageManager().getMessage(id);
        if (msg == null) return;
        Message.Attachment a = msg.attachments.get(0);
        a.ftresult = Message.Attachment.FtResult.INPROGRESS;
        AppClient.getInstance().getMessageManager().updateAttachment(a);
        dispatchStateChange(msg);
    }

    public static void completeTransfer(long id, LTFileSocketClient.LTFJType type) {
        Message msg = AppClient.getInstance().getMessageManager().getMessage(id);
        if (msg == null) return;
        Message.Attachment a = msg.attachments.get(0);
        a.ftresult = Message.Attachment.FtResult.SUCCESS;
        a.progress = 100;
        // The transferred length is set to the full size so progress shows as complete.
        a.transferLen = a.size;

        String fname = a.absoluteFile(msg);
        // Auto-display images in WebP or BMP are re-encoded as PNG next to the original
        // ("x/pic.webp" gives "x/pic.png"), and the attachment's name and size are changed to the
        // new file.
        if (a.isAutoDisplay() && (BitmapUtils.isWebp(fname) || BitmapUtils.isBmp(fname))) {
            // 自动解码的下载图片修改扩展名
            String finalName = fname.substring(0, fname.lastIndexOf(".")) + ".png";
            BitmapUtils.saveBitmap(BitmapFactory.decodeFile(fname), finalName);
            File file = new File(finalName);
            a.name = file.getName();
            a.size = (int) file.length();
        }

        AppClient.getInstance().getMessageManager().updateAttachment(a);
        if (type == LTFileSocketClient.LTFJType.UPLOAD) {
            // A finished upload puts the message into the send queue, so it is sent only after its
            // file is on the server.
            AppClient.getInstance().getMessageQueue().enqueue(msg);
        }

        // Listeners are told one second after completion, through an RxJava 1 timer, not at once.
        rx.Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new SimpleSubscriber<Long>() {
            @Override
            public void onNext(Long number) {
                super.onNext(number);
                notifyStateChange(msg);
            }
        });
    }

    public static void notifyStateChange(Message msg) {
        dispatchStateChange(msg);
    }
}
