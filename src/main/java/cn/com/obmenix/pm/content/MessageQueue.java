/*
 * Sends chat messages over the core TCP socket and tracks resends for each message id. enqueue
 * posts a message to a dedicated HandlerThread, which calls sendNotification. The packet listener
 * then either records the outcome through updateMessageState, or on cancel or retry hands the
 * message to onSendFailed. onSendFailed keeps a RetryJob in retryJobs, assigns a new seq and
 * resends after ten seconds until the budget is spent, then stores state 2. retryJobs is reached
 * from the handler thread, Rx callbacks, packet callbacks and release, and each access is
 * synchronized on it.
 */
package cn.com.obmenix.pm.content;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppBaseManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.SeqGenerator;
import cn.com.obmenix.pm.protocol.MessageNotification;
import cn.com.obmenix.pm.protocol.MessageResponse;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketPacket;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 消息发送队列
 */
public class MessageQueue extends AppBaseManager {

    /**
     * Resend budget for one message. retryCount is set to 2 on the first failure, and the job is
     * dropped when a failure arrives with the count at 0.
     */
    public static class RetryJob {
        public int retryCount;
        public Message message;

        private RetryJob() {
        }
    }

    private static final int MESSAGE_SEND = 55;
    /**
     * Keyed by the message id narrowed to int.
     */
    public final SparseArray<RetryJob> retryJobs = new SparseArray<>();
    public final Handler handler;
    public HandlerThread handlerThread;

    public MessageQueue(String userId) {
        super(userId);
        SenderWorker worker = new MessageQueue.SenderWorker();
        handlerThread = new HandlerThread("MessageQueueThread") {
            @Override
            public void onLooperPrepared() {
                super.onLooperPrepared();
            }
        };
        handlerThread.start();
        // getLooper waits until the new thread has prepared its looper, so every send handled here
        // runs on MessageQueueThread.
        handler = new Handler(handlerThread.getLooper(), worker);
    }

    @Override
    public void initialize() {
    }

    public class SenderWorker implements Handler.Callback {

        private SenderWorker() {
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            // Other codes are ignored but still reported as handled by returning true.
            switch (msg.what) {
                case MESSAGE_SEND:
                    sendNotification((Message) msg.obj);
                    break;
            }
            return true;
        }
    }

    @Override
    public void release() {
        // quit discards sends that were posted but not yet handled. After that, retry jobs are
        // cleared and resetSendingMessages is called with 2.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        synchronized (retryJobs) {
            retryJobs.clear();
        }

        AppClient.getInstance().getMessageManager().resetSendingMessages(2);
    }

    public final void updateMessageState(Message message, String ts, boolean success) {
        // Any final outcome ends retrying for this id.
        synchronized (retryJobs) {
            retryJobs.remove((int) message.id);
        }
        // Success stores 0 and failure stores 2, and seq is cleared once an outcome is recorded.
        message.state = success ? 0 : 2;
        message.opaqueTimestamp = ts;
        message.seq = "";

        boolean executeResult = AppClient.getInstance().getMessageManager().updateMessage(message);
        Timber.tag("MessageQueue").d("executeResult:id[%d], result[%s]", message.id, executeResult);
        // A failed database update is tried once more after 800 ms, unless logout ends the timer
        // first; the second result is not checked.
        if (!executeResult) {
            Observable.timer(800L, TimeUnit.MILLISECONDS)
                    .compose(PmRxLifecycleSubject.bindUntilLogout())
                    .subscribe(new SimpleSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            super.onNext(aLong);
                            AppClient.getInstance().getMessageManager().updateMessage(message);
                        }
                    });
        }
    }

    public final void onSendFailed(final Message message) {
        Timber.tag("MessageQueue").d("onSendFailed:" + message.id);

        synchronized (retryJobs) {
            RetryJob retryJob = retryJobs.get((int) message.id);
            // With the count at 0 the message fails here. Otherwise the first failure creates a
            // job with 2 and each later one subtracts one. Traced: failures 1, 2 and 3 each resend
            // (2, 1, 0), and failure 4 stores state 2, so a message is resent at most three times.
            if (retryJob != null && retryJob.retryCount == 0) { // 达到重试次数
                Timber.tag("MessageQueue").d("onSendFailed retry count is 0:" + message.id);
                message.state = 2;
                AppClient.getInstance().getMessageManager().updateMessage(message);
                retryJobs.remove((int) message.id);
                return;
            }

            if (retryJob == null) {
                retryJob = new RetryJob();
                retryJob.message = message;
                retryJob.retryCount = 2;
                retryJobs.put((int) message.id, retryJob);
            } else {
                retryJob.retryCount -= 1;
            }
        }

        // The fresh seq, state 1 and incremented retrans are saved before the wait, so the stored
        // record shows the message as sending while it waits.
        message.seq = SeqGenerator.getInstance().nextId().toString();
        message.state = 1;
        message.retrans++;
        AppClient.getInstance().getMessageManager().updateMessage(message);

        // The resend runs 10 s later on the computation scheduler, not the handler thread, and is
        // dropped on logout.
        Observable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);

                        // 群或讨论组消息需要检查群或讨论组是否存在，若不存在，则直接标志为发送失败
                        if (message.type == Contact.Type.discuss) {
                            DiscussEntity entity = AppClient.getInstance().getNewDiscussManager().getDiscuss(message.contactId());
                            // A discussion marked deleted counts as gone, while a group counts as
                            // gone only when it is absent.
                            if (entity == null || entity.getDelete()) {
                                //mark message failed and stop retry
                                message.state = 2;
                                AppClient.getInstance().getMessageManager().updateMessage(message);
                                synchronized (retryJobs) {
                                    retryJobs.remove((int) message.id);
                                }
                                return;
                            }
                        } else if (message.type == Contact.Type.group) {
                            GroupEntity entity = AppClient.getInstance().getNewGroupManager().getGroup(message.contactId());
                            if (entity == null) {
                                //mark message failed and stop retry
                                message.state = 2;
                                AppClient.getInstance().getMessageManager().updateMessage(message);
                                synchronized (retryJobs) {
                                    retryJobs.remove((int) message.id);
                                }
                                return;
                            }
                        }
                        // The resend goes straight to the socket instead of through the handler
                        // queue.
                        sendNotification(message);
                    }
                });
    }

    public void enqueue(Message msg) {
        if (handler != null) {
            // The wrapper is taken from the android.os.Message pool and carries the chat message
            // in obj.
            android.os.Message message = android.os.Message.obtain();
            message.what = MESSAGE_SEND;
            message.obj = msg;
            if (handler != null) handler.sendMessage(message);
        }
    }

    /**
     * Null messages are ignored. The begin, start, progress and finish callbacks do nothing. An
     * error records failure at once without resending, while cancel and retry go through the
     * resend budget.
     */
    public final void sendNotification(final Message message) {
        if (message == null) {
            return;
        }

        MessageNotification.Out out = new MessageNotification.Out(message);
        LTSocketManager.getInstance().sendPacketWithListener(out, new LTIMPacketListener() {
            @Override
            public void onPacketBegin(LTSocketPacket packet) {

            }

            @Override
            public void onPacketStart(LTSocketPacket packet) {

            }

            @Override
            public void onPacketProgress(LTSocketPacket packet, float percent, int totalReceive) {

            }

            @Override
            public void onPacketFinish(LTSocketPacket packet) {

            }

            @Override
            public void onRequestError(LTRequestPacket in, String errorCode, String errorMessage) {
                updateMessageState(message, message.opaqueTimestamp, false);
            }

            @Override
            public void onRequestComplete(LTRequestPacket in, LTResponsePacket out) {
                // The response must be a MessageResponse. Its timestamp replaces the message's,
                // and a response flagged as failed is stored as a failure without a resend.
                MessageResponse response = (MessageResponse) out;
                updateMessageState(message, response.getTimestamp(), !response.isFailed());
            }

            @Override
            public void onPacketCancel(LTSocketPacket packet) {
                onSendFailed(message);
            }

            @Override
            public void onPacketRetry(LTSocketPacket packet) {
                onSendFailed(message);
            }
        });
    }
}
