/*
 * Moves message attachments up and down over file sockets, with one LTFileSocketClient per message
 * id, trying the "host:port" servers of mServers in order. startDownload builds the transfer
 * entity from the message's first attachment on the caller's thread. startUpload builds it on a
 * background scheduler, first rewriting a photo upright when needed. startTransferJob registers
 * the client in clients under lock, and its listener passes start, progress, cancel, failure and
 * completion on to ChatAttachmentManager, storing the real file name and size for downloads. On a
 * failure while the main socket is still connected, the message's IndexCounter retries the same
 * server once and then moves through mServers until none remain.
 */
package cn.com.obmenix.pm.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.LTFileSocketClient;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.util.CommonExecutor;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * 文件传输管理
 * <ul>
 * <li>主要处理Socket IO 附件传输</li>
 * <li>IP列表选择</li>
 * </ul>
 */
public class AttachmentManager extends AppBaseManager {

    /**
     * Static, so every instance shares it; it guards clients and pendingUploads, and each transfer
     * callback takes it before removing its client.
     */
    public static final Object lock = new Object();
    /**
     * Server entries as "host:port", tried in list order; IndexCounter.index points into this
     * list.
     */
    public final List<String> mServers = new ArrayList<>();
    /**
     * Retry position per message, keyed by the message id cast to int; each new transfer replaces
     * the entry.
     */
    public final SparseArray<IndexCounter> indexCounters = new SparseArray<>();
    /**
     * One client per message id while its transfer runs. An entry here makes startDownload and
     * startUpload skip that message, and every listener end state removes it.
     */
    public final Map<Long , LTFileSocketClient> clients = new ArrayMap<>();
    /** Message ids whose upload entity is still being built. Guarded by lock. */
    private final Set<Long> pendingUploads = new HashSet<>();

    public AttachmentManager(String sign)
    {
        super(sign);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void release() {
        // Cancels first, so running clients stop before the server list is emptied. After this,
        // setServers has to run again, or startTransferJob returns without starting anything.
        cancelAllTransfers();
        mServers.clear();
        indexCounters.clear();
    }

    public void cancelTransfer(Message message)
    {
        synchronized (lock) {
            LTFileSocketClient client = clients.get(message.id);
            if (client == null) {
                return;
            }
            // Removed here directly rather than left to a listener callback, so the id is free for
            // a new transfer right away.
            client.cancel();
            clients.remove(message.id);
        }
    }

    public void cancelAllTransfers()
    {
        synchronized (lock)
        {
            if (clients.size() <= 0) {
                return;
            }
            for (LTFileSocketClient item : clients.values())
            {
                if (item == null) {
                    return;
                }
                item.cancel();
            }
            clients.clear();
        }
    }

    /**
     * 开始下载
     * @param message 消息 {@link Message}
     * @return 返回下载文件
     */
    public File startDownload(Message message)
    {
        synchronized (lock)
        {
            // An existing client means this message is already transferring, so null is returned
            // and no second job starts.
            LTFileSocketClient task = clients.get(message.id);
            if (task != null) {
                return null;
            }
            //非附件消息 ， 不进行传输
            if (!message.hasAttachments()) {
                return null;
            }

            // Only the first attachment is transferred.
            Message.Attachment attachment = message.attachments.get(0);

            // A blank format becomes the literal text "null" in the remote name.
            String ext = TextUtils.isEmpty(attachment.format) ? "null" : attachment.format;

            LTFileSocketClient.LTFileEntity entity = new LTFileSocketClient.LTFileEntity();
            entity.setFileName(attachment.guid);
            entity.setRemoteId(PmApp.currentUserId());
            if (StringUtils.isBlank(attachment.remotePath)) {
                // With no stored remote path, the name is built as sender.guid.ext: sender "u7",
                // guid "ab12" and format "jpg" give "u7.ab12.jpg".
                entity.setRemotePath(message.from + "." + attachment.guid + "." + ext);
            } else {
                entity.setRemotePath(attachment.remotePath);
            }
            entity.setTotalSize(attachment.size);
            // Resumes from the bytes already moved, and checked is set only for a partial
            // transfer: transferLen 4096 starts at offset 4096 with checked true, while 0 starts
            // fresh.
            entity.setOffset(attachment.transferLen);
            entity.setChecked(attachment.transferLen > 0);
            LTFileSocketClient.LTFJType type = LTFileSocketClient.LTFJType.DOWNLOAD;
            entity.setType(type);
            entity.setTimestamp(message.id);
            entity.setLocalPath(attachment.absoluteFile(message));

            //init index counter
            IndexCounter counter = new IndexCounter();
            counter.index = 0;
            counter.started = false;
            indexCounters.put((int) message.id, counter);
            startTransferJob(counter.index, (int) message.id, entity, type);

            // Returns as soon as the job is launched; the file fills in the background, so it may
            // not exist yet.
            return new File(entity.getLocalPath());
        }
    }

    /** Downloads the message's attachment over the file socket. */
    public void download(Message message) {
        startDownload(message);
    }

    /** Sends the message's attachment over the file socket (the message is queued once it is up). */
    public void removeAttachment(Message message) {
        startUpload(message);
    }

    /** Gives the attachment's local file, starting its download when it is not on the device. */
    public File getAttachmentFile(Message message) {
        File file = new File(message.attachments.get(0).absoluteFile(message));
        if (!file.exists()) {
            startDownload(message);
        }
        return file;
    }

    /**
     * After a new login: the transfers of the sent messages whose attachment was still going up
     * (or stopped by the lost connection) start again; a running one is left alone.
     */
    public void resumeTransfers() {
        List<Message> pending = AppClient.getInstance().getMessageManager().queryMessages(
                "own_uid = ? AND direction = ? AND state = ?",
                new String[]{PmApp.currentUserId(), "0", String.valueOf(Message.MSG_STATE_SENDING)});
        for (Message message : pending) {
            if (message.hasAttachments() && !message.isAttachmentReused()
                    && message.attachments.get(0).ftresult != Message.Attachment.FtResult.SUCCESS) {
                startUpload(message);
            }
        }
    }

    public void stopAll() {
        cancelAllTransfers();
    }

    public void setTransferAddress(String ipList) {
        setServers(ipList);
    }

    /**
     * 设置IP列表
     * @param ipList IP列表 "203.0.113.1:6886;203.0.113.2:7712"
     */
    public void setServers(String ipList){
        String[] idSegs = ipList.split(";");
        this.mServers.clear();
        this.mServers.addAll(Arrays.asList(idSegs));
    }

    public final void startTransferJob(
            final int index,
            final long timestamp,
            LTFileSocketClient.LTFileEntity entity,
            final LTFileSocketClient.LTFJType type
    )
    {
        // An index past the list ends the attempt: no client is registered and no listener runs.
        if (index >= this.mServers.size()) return ;
        String ipPort = this.mServers.get(index);
        String[] segs = ipPort.split(":");
        Timber.tag("AttachmentManager").i("startFileTransferJob: " + ipPort);
        // The part after ":" is the port, parsed with 0 passed as the fallback. The listener
        // closes over type, so every retry keeps the same direction.
        LTFileSocketClient client = new LTFileSocketClient(segs[0], NumberUtils.parseInt(segs[1], 0), entity, new LTFileSocketClient.LTFileListener() {
            @Override
            public void onStart(LTFileSocketClient.LTFileEntity entity) {
                if (type == LTFileSocketClient.LTFJType.DOWNLOAD) {
                    // 不存在的消息 ，忽略状态
                    final Message message = AppClient.getInstance().getMessageManager().getMessage(entity.getTimestamp());
                    if (message == null) {
                        return;
                    }
                    final Message.Attachment attachment = message.attachments.get(0);
                    //更新真实的附件名称
                    attachment.name = new File(entity.getLocalPath()).getName();
                    // At start the size argument stays -1; only onComplete2 sends a real length.
                    AppClient.getInstance().getMessageManager().updateAttachment(message.id, attachment.guid, attachment.path, attachment.name, -1);
                    ChatAttachmentManager.markInProgress(message.id);
                } else {
                    ChatAttachmentManager.markInProgress(entity.getTimestamp());
                }
            }

            @Override
            public void onProgress(LTFileSocketClient.LTFileEntity entity, long currentSize, int progress, long position) {
                ChatAttachmentManager.updateProgress(entity.getTimestamp(), progress, (int) currentSize);
            }

            @Override
            public void onCancelled(LTFileSocketClient.LTFileEntity entity) {
                // Removed before any notification, so a retry or a new transfer for this id is not
                // blocked by the finished client.
                synchronized (lock) {
                    clients.remove(entity.getTimestamp());
                }
                ChatAttachmentManager.cancelTransfer(entity.getTimestamp(), type);
            }

            @Override
            public void onError2(LTFileSocketClient.LTFileEntity entity) {
                synchronized (lock) {
                    clients.remove(entity.getTimestamp());
                }
                //当前socket连接不正常
                boolean connected = PmApp.getInstance().isSocketConnected();
                if (!connected) {
                    ChatAttachmentManager.failTransfer(entity.getTimestamp(), type);
                    return;
                }
                // With two servers, the first failure retries server 0 and sets started, and the
                // next one moves to server 1. A failure there makes index 2, equal to the list
                // size, so the transfer fails.
                IndexCounter counter = indexCounters.get((int) entity.getTimestamp());
                if (counter == null) {
                    ChatAttachmentManager.failTransfer(entity.getTimestamp(), type);
                    return;
                }
                if (!counter.started) {
                    startTransferJob(counter.index, entity.getTimestamp(), entity, type);
                    counter.started = true;
                } else {
                    counter.index++;
                    if (counter.index >= mServers.size()) {
                        ChatAttachmentManager.failTransfer(entity.getTimestamp(), type);
                    } else {
                        startTransferJob(counter.index, entity.getTimestamp(), entity, type);
                    }
                }
            }

            @Override
            public void onConnectFailed(LTFileSocketClient.LTFileEntity entity) {
                // Follows the same retry rule as onError2, for a connection that never opened.
                synchronized (lock) {
                    clients.remove(entity.getTimestamp());
                }
                //当前socket连接不正常
                boolean connected = PmApp.getInstance().isSocketConnected();
                if (!connected) {
                    ChatAttachmentManager.failTransfer(entity.getTimestamp(), type);
                    return;
                }
                IndexCounter counter = indexCounters.get((int) entity.getTimestamp());
                if (counter == null) {
                    ChatAttachmentManager.failTransfer(entity.getTimestamp(), type);
                    return;
                }
                if (!counter.started) {
                    startTransferJob(counter.index, entity.getTimestamp(), entity, type);
                    counter.started = true;
                } else {
                    counter.index++;
                    if (counter.index >= mServers.size()) {
                        ChatAttachmentManager.failTransfer(entity.getTimestamp() , type);
                    } else {
                        startTransferJob(counter.index, entity.getTimestamp(), entity, type);
                    }
                }
            }

            @Override
            public void onComplete2(LTFileSocketClient.LTFileEntity entity) {
                synchronized (lock) {
                    clients.remove(entity.getTimestamp());
                }
                if (type == LTFileSocketClient.LTFJType.DOWNLOAD) {
                    // 不存在的消息 ，忽略状态
                    final Message message = AppClient.getInstance().getMessageManager().getMessage(entity.getTimestamp());
                    if (message == null) {
                        return;
                    }
                    final Message.Attachment attachment = message.attachments.get(0);
                    File file = new File(entity.getLocalPath());
                    //更新真实的附件名称
                    attachment.name = new File(entity.getLocalPath()).getName();
                    // The stored size is corrected only when the written file's length differs
                    // from it; otherwise -1 is sent.
                    AppClient.getInstance().getMessageManager().updateAttachment(message.id, attachment.guid, attachment.path, attachment.name, attachment.size != file.length() ? file.length() : -1);
                }
                // Reached for every upload, and for a download only while its message still
                // exists.
                ChatAttachmentManager.completeTransfer(entity.getTimestamp(), type);
            }
        });

        // Registered before startInBackground, so the id is marked busy before any callback can
        // remove it.
        synchronized (lock) {
            clients.put(timestamp, client);
        }
        client.startInBackground();
    }

    /**
     * 发送消息附件消息
     * @param message 消息
     */
    public void startUpload(final Message message)
    {
        // Skips when a client for this id is already registered or its upload is being prepared.
        synchronized (lock) {
            LTFileSocketClient task = clients.get(message.id);
            // Set.add returns false when the id is already pending, so a second call made during
            // preparation stops here.
            if (task != null || !pendingUploads.add(message.id)) return;
        }
        // The entity is built on CommonExecutor's scheduler, which keeps the decode and rewrite
        // below off the caller's thread.
        Observable.just(message).observeOn(CommonExecutor.scheduler).map(new Func1<Message, LTFileSocketClient.LTFileEntity>() {
            @Override
            public LTFileSocketClient.LTFileEntity call(Message messageTemp) {
                Message.Attachment attachment = message.attachments.get(0);

                String ext = TextUtils.isEmpty(attachment.format) ? "null" : attachment.format;

                LTFileSocketClient.LTFileEntity entity = new LTFileSocketClient.LTFileEntity();
                entity.setFileName(attachment.guid);
                entity.setRemoteId(PmApp.currentUserId());
                // Unlike a download, the remote name always uses the current user's id: user "u7",
                // guid "ab12" and no format give "u7.ab12.null".
                entity.setRemotePath(PmApp.currentUserId() + "." + attachment.guid + "." +
                        ext);
                entity.setTotalSize(attachment.size);
                entity.setOffset(attachment.transferLen);
                entity.setChecked(attachment.transferLen > 0);
                LTFileSocketClient.LTFJType type = LTFileSocketClient.LTFJType.UPLOAD;
                entity.setType(type);
                entity.setTimestamp((int) message.id);
                entity.setLocalPath(attachment.absoluteFile(message));
                // Only auto-displayed images whose orientation BitmapUtils says not to keep, and
                // whose rotation is above 0, are rewritten upright.
                if (attachment.isAutoDisplay() && !BitmapUtils.shouldKeepOrientation(attachment.absoluteFile
                        (message))) {
                    int angle = BitmapUtils.getRotateDegree(attachment.absoluteFile(message));
                    if (angle > 0) {
                        FileOutputStream outputStream = null;
                        // The rotated copy gets a new millisecond-stamped name in the attachment
                        // directory, leaving the original file in place.
                        File savePath = new File(PmApp.attachmentDir, System.currentTimeMillis() + "." + attachment.format);
                        Bitmap bitmap = BitmapFactory.decodeFile(attachment.absoluteFile(message));
                        Matrix matrix = new Matrix();
                        matrix.setRotate(angle);
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // When the rotated copy exists, the original bitmap is recycled and the
                        // copy is the one written.
                        if (bitmap1 != null) {
                            bitmap.recycle();
                            bitmap = bitmap1;
                        }
                        try {
                            FileOperation.createDirectory(savePath.getParentFile());
                            if (!savePath.exists()) {
                                savePath.createNewFile();
                            }
                            outputStream = new FileOutputStream(savePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                            // Name, path and size move to the rotated file and the message is
                            // saved, so later reads and resumes point at the file that is actually
                            // sent.
                            attachment.name = savePath.getName();
                            attachment.path = PmApp.attachmentDir;
                            entity.setTotalSize(attachment.size = (int) savePath.length());
                            entity.setLocalPath(savePath.getAbsolutePath());
                            AppClient.getInstance().getMessageManager().updateMessage(message);
                        } catch (IOException e) {
                            // On failure the entity still points at the original file and size, so
                            // the unrotated image is sent.
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return entity;
            }
        }).subscribe(new SimpleSubscriber<LTFileSocketClient.LTFileEntity>() {

            @Override
            public void onNext(LTFileSocketClient.LTFileEntity entity) {
                super.onNext(entity);
                // Clearing the pending mark and registering the client happen in one hold of lock
                // (Java monitors are reentrant, so startTransferJob can lock again), so a
                // concurrent startUpload cannot slip between them.
                synchronized (lock) {
                    pendingUploads.remove(message.id);
                    IndexCounter counter = new IndexCounter();
                    counter.index = 0;
                    counter.started = false;
                    indexCounters.put((int) message.id, counter);
                    startTransferJob(counter.index, (int) message.id, entity, LTFileSocketClient.LTFJType.UPLOAD);
                }
            }

            @Override
            public void onError(Throwable e) {
                synchronized (lock) {
                    // Clearing the mark lets a later startUpload try again.
                    pendingUploads.remove(message.id);
                }
                super.onError(e);
            }
        });
    }

    /**
     * Retry state for one message: index is the position in mServers, and started tells whether
     * the one retry on that server has been used.
     */
    public static class IndexCounter {
        public int index;
        public boolean started;

        /**
         * Private, yet reachable from the outer class, which creates every counter.
         */
        private IndexCounter() {}
    }
}
