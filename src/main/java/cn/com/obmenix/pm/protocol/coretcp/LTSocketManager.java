/*
 * Tracks packets sent over one socket client by sequence number and routes the client's events
 * back to whoever sent them. Sends go through sendPacketWithListener, which records the packet,
 * its listener and a timeout timer under the packet's seq. Later client callbacks and seq-tagged
 * notifications look up those maps, build a typed response and finish the packet, clearing the
 * entries. sendRequestAndWait adds a blocking path: the caller sleeps on sendCondition and takes
 * its answer from responsePackets, which onNotification fills before waking it. connect and
 * closeSocket likewise block on connectCondition until onSocketConnected or onSocketDisconnected
 * signals it, while unsolicited messages go to workers registered per packet type.
 */
package cn.com.obmenix.pm.protocol.coretcp;

import cn.com.obmenix.pm.protocol.ConfigRequest;
import cn.com.obmenix.pm.protocol.ConfigResponse;
import cn.com.obmenix.pm.protocol.LoginResponse;
import cn.com.obmenix.pm.protocol.LogoutResponse;
import cn.com.obmenix.pm.protocol.MessageResponse;
import cn.com.obmenix.pm.protocol.MsgHistoryResponse;
import cn.com.obmenix.pm.protocol.MsgOfflineResponse;
import cn.com.obmenix.pm.protocol.ReceiptStatusSetResponse;
import cn.com.obmenix.pm.protocol.ReportMsgTimeResponse;
import cn.com.obmenix.pm.protocol.TimesyncResponse;
import cn.com.obmenix.pm.protocol.WithdrawListResponse;
import cn.com.obmenix.pm.protocol.WithdrawResponse;

import com.yuyh.library.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;

import timber.log.Timber;

/**
 * SocketManager
 */
public class LTSocketManager implements LTSocketDataListener, LTSocketClientListener {

    /**
     * Volatile so that double-checked locking in getInstance sees a fully constructed instance.
     */
    public static volatile LTSocketManager instance;
    /**
     * Replaced on every connect call and null before the first one, in which case sends fail at
     * once.
     */
    public LTSocketClient socketClient;

    /**
     * Request packets awaiting a response, keyed by seq; only LTRequestPacket instances are put
     * here, and an entry is removed when a response, a send outcome or the timeout finishes the
     * packet.
     */
    public Map<String, LTSocketPacket> sentPackets = new ConcurrentHashMap<>();
    /**
     * Listener per seq for packets of any kind, removed at the same points as sentPackets entries.
     */
    public Map<String, LTIMPacketListener> packetListeners = new ConcurrentHashMap<>();
    /**
     * Timeout timers from scheduleTimeout keyed by seq, disposed when the packet finishes earlier.
     */
    public Map<String, Disposable> timeoutDisposables = new ConcurrentHashMap<>();

    /**
     * One worker per notification packet type; registering again for a type replaces the earlier
     * worker.
     */
    public Map<Integer, LTNotificationWorker> notificationWorkers = new ConcurrentHashMap<>();

    /**
     * A plain list, so every read and write goes through listenerLock.
     */
    public ArrayList<LTIMClientListener> clientListeners = new ArrayList<>();


    /**
     * Client Listener etc
     **/
    public Lock listenerLock = new ReentrantLock();

    /**
     * 锁和条件信号量
     **/
    public Lock connectLock = new ReentrantLock();
    /**
     * Signalled by onSocketConnected and onSocketDisconnected to release a thread blocked in
     * connect or closeSocket.
     */
    public Condition connectCondition = connectLock.newCondition();
    // 报文的发送和发送结果返回的锁
    public Lock sendLock = new ReentrantLock();
    /**
     * Signalled for all waiters by notifySendWaiters; each sendRequestAndWait caller waits on it
     * and then rechecks its own seq.
     */
    public Condition sendCondition = sendLock.newCondition();
    /**
     * Hand-off from onNotification to sendRequestAndWait: the response is stored here before
     * waiters are woken, so the waiter finds it after waking and removes it.
     */
    public Map<String, LTResponsePacket> responsePackets = new ConcurrentHashMap<>();



    /**
     * The unlocked check skips synchronization once the instance exists; the locked recheck stops
     * two racing threads from each building one.
     */
    public static LTSocketManager getInstance() {
        if (instance == null) {
            synchronized (LTSocketManager.class) {
                if (instance == null) {
                    instance = new LTSocketManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNotification(LTSocketClient client, Element notification) {

        // Responses carry the seq of the request they answer; elements without one are ignored
        // here.
        String seq = notification.attributeValue("seq");

        if (StringUtils.isBlank(seq)) {
            return;
        }

        // 删除超时等待
        Disposable disposable = this.timeoutDisposables.remove(seq);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // An unknown seq, for example one already finished by the timeout timer, drops the
        // notification.
        LTSocketPacket sentPacket = this.sentPackets.get(seq);

        if (null == sentPacket) {
            return;
        }

        // Only requests expect a typed response; any other packet with this seq is just forgotten.
        if (!(sentPacket instanceof LTRequestPacket)) {
            this.sentPackets.remove(sentPacket.getSeq());
            this.packetListeners.remove(sentPacket.getSeq());
            return;
        }
        LTRequestPacket requestPacket = (LTRequestPacket) sentPacket;

        // 根据请求报文的类型解析响应
        LTResponsePacket response = null;
        // The response class is chosen by the request's packet type code, so the same element is
        // parsed differently per request; a type with no case leaves response null, and the packet
        // is then cleared without any listener callback.
        switch (requestPacket.getPacketType()) {
            case 1:
                response = new LoginResponse(notification);
                break;

            case 16:
                response = new LogoutResponse(notification);
                break;

            case 2:
                response = new TimesyncResponse(notification);
                break;

            case 9:
                response = new MessageResponse(notification);
                break;

            case 10:
                response = new MsgOfflineResponse(notification);
                break;

            case 11:
                response = new MsgHistoryResponse(notification);
                break;

            case 13:
                response = new ReportMsgTimeResponse(notification);
                break;
            case 15:
                response = new WithdrawResponse(notification);
                break;
            case 22:
                response = new WithdrawListResponse(notification);
                break;
            case 21:
                response = new ReceiptStatusSetResponse(notification);
                break;

            case 20:
                // Config responses also need the config type the request asked for, so this case
                // reads it from the ConfigRequest.
                ConfigRequest cr = (ConfigRequest) requestPacket;
                response = new ConfigResponse(cr.getConfigType(), notification);
                break;

            default:
                break;
        }
        if (null != response) {
            // Parsing happens once here, before the response is handed to a waiter or a listener.
            response.parse();
        }

        // 唤醒同步通知
        if (requestPacket.isEnabled()) {
            // isEnabled is set by sendRequestAndWait; the response is stored and the seq removed
            // before signalling, so the woken waiter's loop ends on either check.
            if (null != response) {
                this.responsePackets.put(requestPacket.getSeq(), response);
            }
            this.sentPackets.remove(seq);
            notifySendWaiters();
        }

        // Both the waiting and the listener paths end here; with the entries gone, a second
        // notification with the same seq stops at the sentPackets lookup.
        this.sentPackets.remove(seq);
        LTIMPacketListener IMPacketListener = this.packetListeners.remove(seq);

        if (null == response) {
            return;
        }

        if (null != IMPacketListener) {
            // Only a failed response that is retryable goes to onRequestError; a failed
            // non-retryable one is delivered through onRequestComplete like a success, so the
            // receiver must check isFailed itself.
            if (response.isFailed() && response.isRetryable()) {
                IMPacketListener.onRequestError(requestPacket, response.getErrorCode(), response.getErrorMessage());
            } else {
                IMPacketListener.onRequestComplete(requestPacket, response);
            }
        }
    }

    /**
     * SocketClientListener
     **/
    @Override
    public void onSocketConnected(LTSocketClient client) {
        try {
            Timber.tag("LTSocketManager").d("onConnected");
            // connectLock must be held to signal connectCondition; it is free here because connect
            // and closeSocket release it while awaiting.
            this.connectLock.lock();
            this.connectCondition.signal();
            Timber.tag("LTSocketManager").d("onConnected signal");
            // listenerLock keeps add and remove calls from changing clientListeners during the
            // loop.
            this.listenerLock.lock();
            for (LTIMClientListener clientListener : this.clientListeners) {
                clientListener.onClientConnected();
            }
        } finally {
            this.connectLock.unlock();
            this.listenerLock.unlock();
        }
    }

    @Override
    public void onPacketSent(LTSocketClient client, LTSocketPacket packet) {
        // Treated as a final outcome: the listener gets onPacketRetry, all three seq entries are
        // cleared, and a waiter in sendRequestAndWait is woken and returns null because no
        // response was stored.
        Timber.tag("LTSocketManager").d("onSendPacketFailed, seq[%s]", packet.getSeq());
        LTIMPacketListener packetListener = this.packetListeners.get(packet.getSeq());
        if (packetListener != null) {
            packetListener.onPacketRetry(packet);
        }
        this.sentPackets.remove(packet.getSeq());
        this.packetListeners.remove(packet.getSeq());

        // 删除超时等待
        Disposable disposable = this.timeoutDisposables.remove(packet.getSeq());
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (packet instanceof LTRequestPacket && ((LTRequestPacket) packet).isEnabled()) {
            notifySendWaiters();
        }
    }

    @Override
    public void onPacketFailed(LTSocketClient client, LTSocketPacket packet) {
        // Only forwards onPacketStart; the packet stays tracked, unlike in onPacketSent and
        // onPacketTimeout.
        Timber.tag("LTSocketManager").d("onSendPacketBegin, seq[%s]", packet.getSeq());
        LTIMPacketListener packetListener = this.packetListeners.get(packet.getSeq());
        if (packetListener != null) {
            packetListener.onPacketStart(packet);
        }
    }

    @Override
    public void onPacketProgress(LTSocketClient client, LTSocketPacket packet, float total, int current) {
        // total and current are passed to the listener unchanged.
        Timber.tag("LTSocketManager").d("onSendingPacketInProgress, seq[%s]", packet.getSeq());
        LTIMPacketListener packetListener = this.packetListeners.get(packet.getSeq());
        if (packetListener != null) {
            packetListener.onPacketProgress(packet, total, current);
        }
    }

    @Override
    public void onSocketDisconnected(LTSocketClient client) {
        try {
            Timber.tag("LTSocketManager").d("onDisconnected");
            this.connectLock.lock();
            this.connectCondition.signal();
            Timber.tag("LTSocketManager").d("onDisconnected signal");
            this.listenerLock.lock();
            for (LTIMClientListener clientListener : this.clientListeners) {
                // Listeners receive whatever disconnect type is set on the client, such as the one
                // closeSocket sets before disconnecting.
                clientListener.onClientDisconnected(client.getDisconnectType());
            }
            // Cleared after use so a later disconnect of the same client does not report a stale
            // type; waiters in sendRequestAndWait are then woken, and their loop ends once the
            // client reports it is no longer connected.
            client.setDisconnectType(null);

            // 唤醒发送等待
            notifySendWaiters();
        } finally {
            this.connectLock.unlock();
            this.listenerLock.unlock();
        }
    }

    @Override
    public void onMessage(LTSocketClient client, Element notification) {
        // Unlike onNotification responses, these messages are not matched to a sent seq; a null
        // from the factory drops the message, as does a type with no registered worker.
        LTNotificationPacket packet = LTNotificationFactory.create(notification);
        if (null == packet) {
            return;
        }

        // 根据类型获取对应的处理者
        LTNotificationWorker worker = this.notificationWorkers.get(packet.getPacketType());

        if (null != worker) {
            worker.handle(packet);
        }
    }

    @Override
    public void onPacketReceived(LTSocketClient client, LTSocketPacket packet) {
        // For a non-request packet sending is the end of its life, so its entries go here;
        // requests stay tracked until a response, onPacketSent, onPacketTimeout or the timer
        // finishes them.
        Timber.tag("LTSocketManager").d("onSendPacketSuccess, seq[%s]", packet.getSeq());
        LTIMPacketListener packetListener = this.packetListeners.get(packet.getSeq());
        if (packetListener != null) {
            packetListener.onPacketBegin(packet);
        }

        if (!(packet instanceof LTRequestPacket)) {
            this.sentPackets.remove(packet.getSeq());
            this.packetListeners.remove(packet.getSeq());
        }
    }

    @Override
    public void onPacketTimeout(LTSocketClient client, LTSocketPacket packet) {
        // Same cleanup as onPacketSent, but the listener gets onPacketFinish.
        Timber.tag("LTSocketManager").d("onSendPacketCancel, seq[%s]", packet.getSeq());
        LTIMPacketListener packetListener = this.packetListeners.get(packet.getSeq());
        if (packetListener != null) {
            packetListener.onPacketFinish(packet);
        }
        this.sentPackets.remove(packet.getSeq());
        this.packetListeners.remove(packet.getSeq());

        // 删除超时等待
        Disposable disposable = this.timeoutDisposables.remove(packet.getSeq());
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (packet instanceof LTRequestPacket && ((LTRequestPacket) packet).isEnabled()) {
            notifySendWaiters();
        }
    }

    /**
     * addListener
     **/
    public void addClientListener(LTIMClientListener clientListener) {
        try {
            this.listenerLock.lock();
            // Duplicates are ignored, so a listener added twice is notified once and a single
            // removeClientListener removes it.
            if (!this.clientListeners.contains(clientListener)) {
                this.clientListeners.add(clientListener);
            }
        } finally {
            this.listenerLock.unlock();
        }
    }

    /**
     * closeSocket
     **/
    public void closeSocket(LTSocketClient.LTDisconnectType disconnectType) {
        // Does nothing unless a client exists and is connected, so it does not block when already
        // disconnected.
        if (null != this.socketClient && this.socketClient.isConnected()) {
            Timber.tag("LTSocketManager").d("closeSocket");
            try {
                // The lock is taken before disconnect so onSocketDisconnected cannot signal before
                // this thread starts awaiting; await then releases the lock and waits with no time
                // limit.
                this.connectLock.lock();
                this.socketClient.setDisconnectType(disconnectType);
                this.socketClient.disconnect();
                Timber.tag("LTSocketManager").d("closeSocket await");

                // An interrupt is printed and the method returns without waiting further.
                this.connectCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.connectLock.unlock();
            }
        }
    }

    /**
     * Start Connect Socket - 为什么连接写成阻塞？
     *
     * @return 是否链接成功
     */
    public boolean connect(String host, int port, boolean ssl, String proto) {

        Timber.tag("LTSocketManager").d("start connect to %s:%d, ssl:%s, protocal:%s", host, port, ssl, proto);

        try {
            // Holding connectLock through connect2 makes the connected or disconnected callback's
            // signal land after this thread awaits, not before.
            this.connectLock.lock();

            if (null != this.socketClient) {
                // The old client's listeners are removed before its disconnect, so its disconnect
                // callback neither signals the await below nor reaches client listeners.
                socketClient.removeClientListener(this);
                socketClient.removeDataListener(this);

                socketClient.disconnect();
            }

            this.socketClient = new LTSocketClient(host, port, ssl, proto);

            this.socketClient.addClientListener(this);
            this.socketClient.addDataListener(this);

            this.socketClient.connect2();

            Timber.tag("LTSocketManager").d("start connect mCondition await");

            try {
                // Waits with no time limit for onSocketConnected or onSocketDisconnected; the
                // result comes from isConnected, so a disconnect signal gives false.
                this.connectCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Timber.tag("LTSocketManager").d("start connect result:%s", socketClient.isConnected());
            return socketClient.isConnected();
        } finally {
            this.connectLock.unlock();
        }
    }

    /**
     * Wakes the threads waiting in sendRequestAndWait
     **/
    public final void notifySendWaiters() {
        try {
            sendLock.lock();
            // signalAll() requires sendLock to be held, which is why the lock is taken even for this
            // single call.
            sendCondition.signalAll();

        } finally {
            sendLock.unlock();
        }
    }

    /**
     * removeListener
     **/
    public void removeClientListener(LTIMClientListener clientListener) {
        try {
            this.listenerLock.lock();
            this.clientListeners.remove(clientListener);
        } finally {
            this.listenerLock.unlock();
        }
    }

    /**
     * SendPacketWithListener
     **/
    public void sendPacketWithListener(final LTSocketPacket packet, final LTIMPacketListener packetListener) {
        // Only request packets are tracked for a response; other packets still get a listener
        // entry, which onPacketReceived clears after sending.
        if (packet instanceof LTRequestPacket) {
            this.sentPackets.put(packet.getSeq(), packet);
        }
        if (null != packetListener) {
            this.packetListeners.put(packet.getSeq(), packetListener);
        }

        // Scheduled before sending, so a response arriving at once can find and dispose the timer.
        this.scheduleTimeout(packet);

        if (null != this.socketClient) {
            this.socketClient.send(packet);
        } else { // 没有连接时在主线程通知发送失败
            if (null != packetListener) {
                // With no client the failure is reported asynchronously through onPacketRetry on
                // the Android main thread, since subscribeOn makes the callable run there; without
                // a listener nothing is reported.
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        packetListener.onPacketRetry(packet);
                        if (packet instanceof LTRequestPacket) {
                            // The listener entry and the scheduled timer are cleared too, so the
                            // packet is finished only once.
                            LTSocketManager.this.sentPackets.remove(packet.getSeq());
                            LTSocketManager.this.packetListeners.remove(packet.getSeq());
                            Disposable disposable = LTSocketManager.this.timeoutDisposables.remove(packet.getSeq());
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                            }
                        }
                        return true;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Boolean value) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }


        }
    }

    /**
     * sendRequestAndWait
     **/
    public LTResponsePacket sendRequestAndWait(LTRequestPacket packet) {
        try {
            // The lock is held from send to await so a signal for this request cannot arrive
            // before the wait begins; awaitNanos releases it while waiting, letting other callers
            // and notifySendWaiters take it.
            sendLock.lock();

            if (null == this.socketClient) {
                // With no client, null is returned at once and nothing is recorded or sent.
                return null;
            }

            LTResponsePacket responsePacket;
            // Marks the request so onNotification stores its response in responsePackets and wakes
            // waiters as well as calling any listener.
            packet.setEnabled(true);
            this.sentPackets.put(packet.getSeq(), packet);
            this.scheduleTimeout(packet);
            this.socketClient.send(packet);

            try {
                // Waits up to getTimeout() seconds in total, waiting again while this request is
                // still pending after a wake-up meant for another one. The result is whatever
                // response was stored. If nothing was stored, the result is null, for example
                // after a timeout, a disconnect or a failed send.
                long nanos = TimeUnit.SECONDS.toNanos(packet.getTimeout());
                do {
                    // Example: a timeout of 10 gives 10,000,000,000 ns; a wake after 3 s for
                    // another request leaves about 7,000,000,000 ns and the loop waits again,
                    // while 0 or less ends it.
                    nanos = this.sendCondition.awaitNanos(nanos);
                } while (nanos > 0 && !this.responsePackets.containsKey(packet.getSeq())
                        && this.sentPackets.containsKey(packet.getSeq()) && this.socketClient.isConnected());
                // Removing reads and clears the slot in one step, so responsePackets keeps no
                // answers after they are taken.
                responsePacket = this.responsePackets.remove(packet.getSeq());
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            return responsePacket;
        } finally {
            sendLock.unlock();
        }
    }

    public final void scheduleTimeout(LTSocketPacket packet) {
        // Only retryable requests get a timer; other packets are finished by send callbacks or a
        // response.
        if (!(packet instanceof LTRequestPacket)) {
            return;
        }
        final LTRequestPacket request = (LTRequestPacket) packet;
        if (!request.isRetryable()) {
            return;
        }

        // The timer ticks on RxJava's computation scheduler and observeOn moves the callbacks to
        // the main thread, so the cleanup and onPacketCancel run there.
        Observable.timer(request.getTimeout(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs during subscribe, so the disposable is stored before
                        // scheduleTimeout returns and before the packet is sent.
                        LTSocketManager.this.timeoutDisposables.put(request.getSeq(), d);
                    }

                    @Override
                    public void onNext(Long value) {
                        // Firing finishes the packet: its entries are cleared first, so a late
                        // response for this seq is ignored by onNotification.
                        LTSocketManager.this.timeoutDisposables.remove(request.getSeq());
                        LTSocketManager.this.sentPackets.remove(packet.getSeq());
                        LTIMPacketListener listener = LTSocketManager.this.packetListeners.remove(packet.getSeq());
                        request.setAckRequired(true);
                        if (null != listener) {
                            listener.onPacketCancel(request);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same cleanup as onNext, so the packet is finished whether the timer
                        // fires or errors.
                        LTSocketManager.this.timeoutDisposables.remove(request.getSeq());
                        LTSocketManager.this.sentPackets.remove(packet.getSeq());
                        LTIMPacketListener listener = LTSocketManager.this.packetListeners.remove(packet.getSeq());
                        request.setAckRequired(true);
                        if (null != listener) {
                            listener.onPacketCancel(request);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onHeartbeat(LTHBType type) {
        Timber.tag("LTSocketManager").d("onHeartBeat: " + type.toString());
    }

    /**
     * 调用注册
     *
     * @param packetType LTIMPacket
     * @param worker     LTNotificationWorker
     */
    public void registerNotificationWorker(int packetType, LTNotificationWorker worker) {
        // onMessage looks workers up by the type of the packet built from each incoming message.
        this.notificationWorkers.put(packetType, worker);
    }

    /**
     * 检查现在socket是否连接成功
     *
     * @return 当前的 socket 是否连接成功
     */
    public boolean isConnected() {
        // False before the first connect as well as after a disconnect.
        return null != this.socketClient && this.socketClient.isConnected();
    }


    /**
     * 只发送报文，不监听报文结果
     *
     * @param packet LTSocketPacket
     */
    public void sendPacket(LTSocketPacket packet) {
        // Without a listener, a request packet is still tracked and timed out, but no callback is
        // made.
        this.sendPacketWithListener(packet, null);
    }

}
