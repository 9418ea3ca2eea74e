/*
 * Handles secret user messages that are destroyed some time after they are read. Opening an
 * incoming secret message computes a reading time, reports the read to the server, and starts a
 * one-second countdown. Each tick writes the remaining time back to the message store, and the
 * countdown's subscription is held in destroyTimers until it reaches zero. syncAll brings local
 * rows in line with the server: it asks for the state of each undestroyed secret message and
 * destroys those the server answers for, then resends read reports for destroyed incoming messages
 * that still lack an acknowledgement. Server pipelines stop at logout.
 */
package cn.com.obmenix.pm.manager;

import android.util.ArrayMap;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FireMsgReadEntity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.michaelflisar.rxbus2.RxBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FireMsgManager extends AppBaseManager {

    /**
     * Countdown subscriptions keyed by message opaqueTimestamp. startCountdown adds an entry, the
     * tick handler removes it once the message is destroyed, and release cancels and clears
     * whatever is left.
     */
    private final Map<String, Subscription> destroyTimers = new ArrayMap<>();

    /**
     * Both calls only build and subscribe their pipelines and then return, so the state sync and
     * the acknowledgement resend run concurrently with no ordering between them.
     */
    public void syncAll() {
        syncUnreadFireMsgStates();
        reportSecretAcks();
    }
    public FireMsgManager(String name) {
        super(name);
    }
    @Override
    public void initialize() {


    }

    /**
     * Stopping a timer leaves the message's fireTime at the last value persisted by the tick
     * handler; the message is not marked destroyed here.
     */
    @Override
    public void release() {
        for (Subscription s : destroyTimers.values()) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        destroyTimers.clear();
    }
    /**
     * Selects this user's undestroyed secret messages with user contacts, then asks the server
     * about each one in parallel through flatMap. A null or empty query result becomes an empty
     * list, so the stream completes without sending any request.
     */
    public void syncUnreadFireMsgStates(){
        Observable.fromCallable(new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                List<Message> list =
                        AppClient.getInstance()
                                .getMessageManager()
                                .queryMessages("type = ? and own_uid = ? and secret = 1 and destroy = 0"
                                        , new String[]{
                                                Contact.Type.user.toString()
                                                , PmApp.getInstance().getLoginUserId()});
                if (list == null || list.isEmpty()) {
                    list = new ArrayList<>();
                }
                return list;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .flatMap(new Func1<List<Message>, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(List<Message> messages) {
                        return Observable.from(messages);
                    }
                })
                .flatMap(new Func1<Message, Observable<FireMsgReadEntity>>() {
                    @Override
                    public Observable<FireMsgReadEntity> call(final Message message) {
                        // The peer id sent is the contact for a direction 0 message and the
                        // current user for any other direction.
                        return PmApp.getInstance().getRetrofit().create(PmApi.class).
                                getFireMsgState(
                                        message.opaqueTimestamp,
                                        message.direction == 0 ? message.contactId() : PmApp.currentUserId())
                                .compose(Transformers.<FireMsgReadEntity>sTransformer())
                                .compose(PmRxLifecycleSubject.<FireMsgReadEntity>bindUntilLogout())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<FireMsgReadEntity, FireMsgReadEntity>() {
                                    @Override
                                    public FireMsgReadEntity call(FireMsgReadEntity fireMsgReadEntity) {
                                        // Only a non-null reply changes local state: the row is
                                        // marked destroyed and read, and its first attachment file
                                        // is deleted, before the item reaches the subscriber.
                                        if (fireMsgReadEntity != null) {
                                            AppClient.getInstance().getMessageManager()
                                                    .markDestroyed(fireMsgReadEntity.getTs());
                                            AppClient.getInstance().getMessageManager().markFireMsgRead(fireMsgReadEntity.getTs());
                                            deleteAttachments(fireMsgReadEntity.getTs());
                                        }
                                        return fireMsgReadEntity;
                                    }
                                });
                    }
                })
                .compose(PmRxLifecycleSubject.<FireMsgReadEntity>bindUntilLogout())
                .subscribe(
                        new RxHttpSubscriber<FireMsgReadEntity>() {
                            // An error in any inner request terminates the merged stream, so
                            // messages not yet processed are left for the next sync.
                            @Override
                            public boolean toastError() {
                                return false;
                            }
                        }
                );
    }
    /**
     * Resends read reports for incoming messages already destroyed here whose send_secret_ack is 0
     * or null. The seven arguments fill the placeholders in order: user type, login uid, secret 1,
     * destroy 1, to_uid as the login uid, direction 1, ack 0.
     */
    public void reportSecretAcks(){
        Observable.fromCallable(new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                List<Message> list =
                        AppClient.getInstance()
                                .getMessageManager()
                                .queryMessages("type = ? and own_uid = ? and secret = ? and destroy = ? and to_uid = ? and direction = ? and (send_secret_ack = ? or send_secret_ack is null)"
                                        , new String[]{
                                                Contact.Type.user.toString()
                                                , PmApp.getInstance().getLoginUserId()
                                                , String.valueOf(1)
                                                , String.valueOf(1)
                                                , PmApp.getInstance().getLoginUserId()
                                                , String.valueOf(1)
                                                , String.valueOf(0)});
                if (list == null || list.isEmpty()) {
                    list = new ArrayList<>();
                }
                return list;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .flatMap(new Func1<List<Message>, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(List<Message> messages) {
                        return Observable.from(messages);
                    }
                })
                .flatMap(new Func1<Message, Observable<NoBodyEntity>>() {
                    @Override
                    public Observable<NoBodyEntity> call(final Message message) {
                        return PmApp.getInstance().getRetrofit().create(PmApi.class).
                                setFireMsgRead(message.opaqueTimestamp, PmApp.currentUserId(), message.contactId())
                                .compose(Transformers.<NoBodyEntity>sTransformer())
                                .compose(PmRxLifecycleSubject.<NoBodyEntity>bindUntilLogout())
                                .subscribeOn(Schedulers.io())
                                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                                    @Override
                                    public NoBodyEntity call(NoBodyEntity noBodyEntity) {
                                        // map only sees onNext items, so markFireMsgRead runs only
                                        // after a successful response, and a failed report leaves
                                        // the row untouched locally.
                                        AppClient.getInstance().getMessageManager().markFireMsgRead(message.opaqueTimestamp);
                                        return noBodyEntity;
                                    }
                                });
                    }
                })
                .compose(PmRxLifecycleSubject.<NoBodyEntity>bindUntilLogout())
                .subscribe(
                        new RxHttpSubscriber<NoBodyEntity>() {
                            @Override
                            public boolean toastError() {
                                return false;
                            }
                        }
                );
    }
    /**
     * Deletes only the file of the first attachment, resolved against the message. A missing row,
     * no attachments or an absent file does nothing, and an IOException is printed and swallowed
     * so callers continue.
     */
    private void deleteAttachments(String timeStamp) {
        Message message = AppClient.getInstance().getMessageManager().findMessage(timeStamp);

        if (message != null && message.hasAttachments()) {
            try {
                File file = new File(message.attachments.get(0).absoluteFile(message));
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 接收者标记消息 销毁
     */
    public void destroyMessage(final String timeStamp) {
        // Marks the row destroyed and read and removes the attachment file. It then re-reads the
        // message, so the subscriber saves and broadcasts the stored state rather than the
        // caller's copy.
        Observable.just(timeStamp).map(new Func1<String, Message>() {
            @Override
            public Message call(String s) {
                AppClient.getInstance().getMessageManager().markDestroyed(timeStamp);
                AppClient.getInstance().getMessageManager().markFireMsgRead(timeStamp);
                deleteAttachments(timeStamp);
                return AppClient.getInstance().getMessageManager().findMessage(timeStamp);
            }
        })
                .compose(Transformers.<Message>switchSchedulers())
                .compose(PmRxLifecycleSubject.<Message>bindUntilLogout())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        AppClient.getInstance().getMessageManager().saveMessage(message);
                        // Listeners on tag_msg_destory receive the timestamp, not the message
                        // object.
                        RxBus.get().withKey("tag_msg_destory").send(message.opaqueTimestamp);
                    }
                });

    }
    /**
     * 接收者创建的 启动计时器
     */
    private void startCountdown(final Message message) {
        // Emits at once and then every second; each tick decrements fireTime and persists it. With
        // fireTime 30, the tick at 0 s leaves 29 and the tick at 29 s reaches 0, which sets
        // destroy.
        Subscription subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Long, Message>() {
                    @Override
                    public Message call(Long aLong) {
                        if(--message.fireTime==0) message.destroy = true;
                        AppClient.getInstance().getMessageManager().updateMessage(message);
                        return message;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        // Once destroyed, the stored subscription is cancelled so no more ticks
                        // arrive. It is looked up through the map because the subscription
                        // variable is not visible inside this subscriber.
                        if (message.destroy) {
                            Subscription es = destroyTimers.get(message.opaqueTimestamp);

                            if (es != null && !es.isUnsubscribed()) {
                                es.unsubscribe();
                            }
                            // 移除计时器
                            destroyTimers.remove(message.opaqueTimestamp);
                        }

                        // Saved on every tick, destroyed or not, so the last save carries destroy
                        // set to true.
                        AppClient.getInstance().getMessageManager().saveMessage(message);
                    }
                });

        // Registered after subscribe returns. This runs on the main thread, as do the removals in
        // the tick handler, because openSecretMessage calls startCountdown from a main-thread
        // onNext.
        destroyTimers.put(message.opaqueTimestamp, subscription);

    }
    /**
     * Returns a reading time in seconds, counted down by startCountdown. A message with an
     * attachment gets 10, plus the attachment time when it auto-downloads. Text gets 10 per
     * started block of 50 characters: length 120 gives (2+1)*10 = 30, length 100 gives 2*10 = 20,
     * and an empty body gives (0+1)*10 = 10.
     */
    public int computeFireTime(Message message){

        int time = 10;
        if(message.hasAttachments()){
            Message.Attachment attachment = message.attachments.get(0);
            if(attachment.isAutoDownload()){
                time += attachment.time;
            }
        }else{
            int length = message.body.length();
            time = ((length % 50 ==0&&length>0) ? length / 50 :length / 50 +1) * 10;
        }
        return time;
    }
    /**
     * Non-secret and already destroyed messages are ignored. The sender's own message only toggles
     * openSecret and persists it, with no timer and no report. An incoming message opens once:
     * openSecret is set before the async work so a repeated call returns early; then the reading
     * time is stored, the read is reported and the countdown starts on the main thread.
     */
    public void openSecretMessage(final Message message) {
        if (!message.secret) {
            return;
        }
        if (message.destroy) {
            return;
        }

        // 本人发的离屏消息 直接点开
        if (!message.in()) {
            message.openSecret = !message.openSecret;
            Observable.just(message).map(new Func1<Message, Message>() {
                @Override
                public Message call(Message message) {
                    AppClient.getInstance().getMessageManager().updateMessage(message);

                    return message;
                }
            })
                    .subscribeOn(CommonExecutor.executorScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Message>() {
                        @Override
                        public void onNext(Message message) {
                            super.onNext(message);
                            AppClient.getInstance().getMessageManager().saveMessage(message);
                        }
                    });
            return;
        }

        if (message.openSecret) {
            return;
        }
        message.openSecret = true;
        Observable.just(message).map(new Func1<Message, Message>() {
            @Override
            public Message call(Message message) {
                // 此处计算阅读时间
                message.fireTime = computeFireTime(message);
                AppClient.getInstance().getMessageManager().updateMessage(message);

                // Called on the executor thread. It subscribes on io itself, so this step does not
                // wait for the response.
                sendFireMsgRead(message);
                return message;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        // 接收者开始 启动计时器
                        startCountdown(message);
                    }
                });
    }

    /**
     * Unlike the sync pipelines, this one uses the default RxHttpSubscriber. The local read flag
     * is set only after a successful response.
     */
    private void sendFireMsgRead(final Message message) {
        PmApp.getInstance().getRetrofit().create(PmApi.class).
                setFireMsgRead(message.opaqueTimestamp,
                        PmApp.currentUserId(),
                        message.contactId())
                .compose(Transformers.<NoBodyEntity>sTransformer())
                .compose(PmRxLifecycleSubject.<NoBodyEntity>bindUntilLogout())
                .subscribeOn(Schedulers.io())
                .map(new Func1<NoBodyEntity,NoBodyEntity>(){
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        AppClient.getInstance().getMessageManager().markFireMsgRead(message.opaqueTimestamp);
                        return entity;
                    }
                })
                .subscribe(new RxHttpSubscriber<NoBodyEntity>());
    }


}
