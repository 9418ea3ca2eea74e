/*
 * Plays chat voice messages one at a time on a single worker thread and reports start, end and
 * error to registered listeners on the Android main thread. play() hands a message to an
 * AudioPlayTask, creating the task and its thread when none is running, and startPlayback() stops
 * whatever is playing before it fills the task's queue. The worker's run() loop takes each queued
 * message and, if needed, waits for its attachment download. It then plays the message through one
 * reused MediaPlayer and blocks on a monitor until completion, cancel, an error or a new
 * startPlayback wakes it. stop() ends the worker by cancelling and interrupting it.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.content.msg.MessageManager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.Message.Attachment;
import cn.com.obmenix.pm.content.Message.Attachment.FtResult;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PrefUtil;

import com.syrorix.im.component.webrtc.AppRTCAudioManager;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 聊天消息语音播放类，单例
 *
 */

public class PMVoiceAudioPlayer {
    /**
     * 一个用于触发播放操作的类,因为播放操作是基于线程的
     */
    public AudioPlayTask audioPlayTask;
    /**
     * Thread that runs audioPlayTask. play() replaces it together with the task, and stop()
     * interrupts it.
     */
    public Thread playThread;
    public static PMVoiceAudioPlayer instance;

    /**
     * Added to, removed from and iterated only while lock is held, so the notify callbacks never
     * see the list change during their loop.
     */
    public List<PlaySateListener> listeners = new ArrayList<>();
    public final Object lock = new Object();

    /**
     * Created lazily on the first call. The check repeated inside the class lock skips creating a
     * second player when another caller created one in the meantime.
     */
    public static PMVoiceAudioPlayer getInstance() {
        if (instance == null) {
            synchronized (PMVoiceAudioPlayer.class) {
                if (instance == null) {
                    instance = new PMVoiceAudioPlayer();
                }
            }
        }
        return instance;
    }

    public void addListener(PlaySateListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaySateListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * True only while the task has a current message and its MediaPlayer reports playing. The
     * catch covers MediaPlayer.isPlaying(), which throws IllegalStateException in some player
     * states.
     */
    public boolean isPlaying() {
        if (audioPlayTask == null) {
            return false;
        }
        if (audioPlayTask.currentMessage == null) {
            return false;
        }
        try {
            return audioPlayTask.mediaPlayer != null && audioPlayTask.mediaPlayer.isPlaying();
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean isPlayingMessage(Message message) {
        if (audioPlayTask == null) {
            return false;
        }
        if (audioPlayTask.currentMessage == null) {
            return false;
        }
        // Matches by id, so a copy of the message re-read from the database still counts.
        return audioPlayTask.currentMessage.id == message.id;
    }

    /**
     * Routes audio to the speakerphone or the earpiece according to the saved speaker_on_key
     * preference, using the earpiece when the preference is unset.
     */
    public void notifyPlayStart(Message message) {
        boolean speakerOn = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "speaker_on_key", false);
        AppClient.getInstance().getPMPlayerManager().setAudioDevice(speakerOn ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE :
                AppRTCAudioManager.AudioDevice.EARPIECE);

        MessageManager manager = AppClient.getInstance().getMessageManager();
        // Observable.just evaluates queryMessage at once on the calling thread, usually the
        // worker, so only the delivery moves to the main thread. Listeners get the freshly read
        // message, not the object that was passed in.
        Observable.just(manager.queryMessage(message.id)).observeOn(AndroidSchedulers.mainThread()).compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        synchronized (lock) {
                            for (PlaySateListener listener : listeners) {
                                listener.onPlayStart(message);
                            }
                        }
                    }
                });
    }

    public void notifyPlayEnd(final Message message) {
        AppClient.getInstance().getPMPlayerManager().restoreAudioDevice();

        MessageManager manager = AppClient.getInstance().getMessageManager();
        // As in notifyPlayStart, listeners receive the message as re-read from the database at
        // call time.
        Observable.just(manager.queryMessage(message.id)).observeOn(AndroidSchedulers.mainThread()).compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);

                        synchronized (lock) {
                            for (PlaySateListener listener : listeners) {
                                listener.onPlayEnd(message);
                            }
                        }
                    }
                });
    }

    public void notifyPlayError(final Message message, String errMsg) {
        AppClient.getInstance().getPMPlayerManager().restoreAudioDevice();
        // Unlike start and end, the message goes to listeners as given, with no database re-read;
        // only the error text passes through the Observable.
        Observable.just(errMsg).observeOn(AndroidSchedulers.mainThread())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        synchronized (lock) {
                            for (PlaySateListener listener : listeners) {
                                listener.onPlayError(message, s);
                            }
                        }
                    }
                });
    }

    /**
     * Makes a new task and thread when none exists or cancel() stopped the last one. startPlayback
     * runs before start(), so the message is already queued when run() first takes. Otherwise the
     * running task is reused, and startPlayback cuts off whatever it is playing.
     */
    public void play(Message message) {
        if (audioPlayTask == null || audioPlayTask.stopped) {
            audioPlayTask = new AudioPlayTask();
            audioPlayTask.startPlayback(message);
            playThread = new Thread(audioPlayTask);
            playThread.start();
        } else {
            audioPlayTask.startPlayback(message);
        }
    }

    /** The speaker setting was switched: a message that is playing moves to the speaker or the earpiece. */
    public void switchSpeaker(Message message) {
        if (isPlayingMessage(message)) {
            AppClient.getInstance().getPMPlayerManager().setSpeakerphoneOn(cn.com.obmenix.pm.util.PrefUtil
                    .getBooleanWithDefault(com.yuyh.library.AppUtils.getAppContext(), "speaker_on_key", false));
        }
    }

    /**
     * cancel() sets stopped and signals the monitor. interrupt() also breaks a worker that is
     * blocked in queue.take(); the loop catches that exception, sees stopped and exits.
     */
    public void stop() {
        if (audioPlayTask != null) {
            audioPlayTask.cancel();
            playThread.interrupt();
        }
    }

    /**
     * 发生播放消息需要通过AudioPlayTask的startPlayback()方法进行播放分发，如果单条播放，直接分发播放，
     * 如果播放一条之后，就加到队列中，然后，进行后续的播放
     */
    public class AudioPlayTask implements Runnable, ChatAttachmentManager.ChatAttachmentStateListener {

        /**
         * One player is reused for every message. run() resets it before each new data source and
         * releases it only after the loop ends.
         */
        public MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * startPlayback clears the queue before adding to it, so a new request replaces any
         * messages that were still waiting.
         */
        public LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
        public boolean stopped = false;
        public Message currentMessage;
        /**
         * Last message that run() took. It is kept after currentMessage is cleared, and download
         * events and end reports refer to it.
         */
        public Message takenMessage;

        public final Object monitor = new Object();
        /**
         * Set by wakeUp(). Cleared by waitForSignal() or by run() right after each take.
         */
        private boolean signalled = false;

        private AudioPlayTask() {
        }

        /**
         * The queue is emptied and stopped is set before the wake-up, so the woken worker leaves
         * the loop instead of playing more. The end is reported only when a message is current.
         */
        public void cancel() {
            stopped = true;
            queue.clear();
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                Timber.tag("PMVoiceAudioPlayer").e(e);
            }

            if (currentMessage != null) {
                notifyPlayEnd(takenMessage);
            }

            wakeUp();
            currentMessage = null;
        }

        public final void wakeUp() {
            synchronized (monitor) {
                signalled = true;
                // notify() is enough because, in the shown code, only the worker thread in run()
                // waits on monitor.
                monitor.notify();
            }
        }

        /**
         * A wakeUp sent while no thread waits is remembered until the next wait consumes it or
         * the next message is taken.
         */
        public final void waitForSignal() throws InterruptedException {
            synchronized (monitor) {
                while (!signalled) {
                    monitor.wait();
                }
                signalled = false;
            }
        }

        public void startPlayback(final Message message) {

            // A message with no attachment, or whose first attachment is not auto-download, is
            // ignored and leaves the current playback alone.
            if (!message.hasAttachments()) {
                return;
            }

            Attachment attachment = message.attachments.get(0);
            if (!attachment.isAutoDownload()) {
                return;
            }

            queue.clear();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                Timber.tag("PMVoiceAudioPlayer").e(e);
            }

            if (currentMessage != null) {
                notifyPlayEnd(currentMessage);
            }
            currentMessage = null;
            // Releases a worker that is waiting on the old message before the new message or
            // series is queued.
            wakeUp();

            // A playStatus other than 1 queues only this message. A value of 1 also queues the
            // later messages that follow in a series, and that list is built on the computation
            // scheduler.
            if (attachment.playStatus != 1) {
                queue.add(message);
            } else {
                Observable.just(message).compose(PmRxLifecycleSubject.bindUntilLogout()).map(new Func1<Message, List<Message>>() {
                    @Override
                    public List<Message> call(Message message) {
                        List<Message> appendMessages = new ArrayList<>();
                        appendMessages.add(message);
                        MessageManager messageManager = AppClient.getInstance().getMessageManager();
                        // The query result is reversed before the scan. The start message is
                        // skipped by its opaqueTimestamp because it is already first in
                        // appendMessages.
                        List<Message> messages = messageManager.queryMessagesAfter(Contact.create(message.contactId(), message.type), message.opaqueTimestamp);
                        if (!CheckUtils.isEmpty(messages)) {
                            Collections.reverse(messages);
                            for (Message msg : messages) {
                                if (msg.hasAttachments() && !TextUtils.equals(message.opaqueTimestamp, msg.opaqueTimestamp)) {
                                    Attachment attachment = msg.attachments.get(0);
                                    if (attachment.playStatus != 1) {
                                        // The series ends at the first later message whose
                                        // attachment has a playStatus other than 1. Messages
                                        // without attachments are passed over, and playStatus-1
                                        // messages that are not auto-download are skipped.
                                        // Example: statuses 1, 1, 0, 1 queue only the first two.
                                        break;
                                    }
                                    if (attachment.isAutoDownload()) {
                                        appendMessages.add(msg);
                                    }
                                }
                            }
                        }
                        return appendMessages;
                    }
                })
                        .subscribeOn(Schedulers.computation())
                        .subscribe(new SimpleSubscriber<List<Message>>() {
                            @Override
                            public void onNext(List<Message> messages) {
                                super.onNext(messages);
                                queue.addAll(messages);
                            }
                        });
            }
        }

        @Override
        public void onAttachmentStateChange(final Message currentMessage) {
            if (takenMessage == null || takenMessage.id != currentMessage.id) {
                return;
            }
            Attachment attachment = currentMessage.attachments.get(0);
            FtResult ftResult = attachment.ftresult;
            if (ftResult == FtResult.INPROGRESS || ftResult == FtResult.UNSTART) {
                return;
            }
            wakeUp();
        }

        @Override
        public void run() {
            // Registered for the whole loop so that download changes can wake the worker.
            ChatAttachmentManager.addListener(this);
            while (!stopped) {
                try {
                    takenMessage = queue.take();
                    synchronized (monitor) {
                        // Drops any wake-up left from before this take, such as the one
                        // startPlayback sends while the worker is idle. Without this the next
                        // waitForSignal would return at once and cut the new message short.
                        signalled = false;
                    }
                    if (!takenMessage.hasAttachments()) {
                        continue;
                    }
                    final Attachment takenAttachment = takenMessage.attachments.get(0);
                    if (!takenAttachment.isAutoDownload()) {
                        continue;
                    }
                    FtResult ftResult = takenAttachment.ftresult;
                    // A cancelled or unstarted download is started, and the worker blocks until it
                    // is woken. Playback then goes ahead whatever the transfer result was.
                    if (ftResult == FtResult.CANCEL || ftResult == FtResult.UNSTART) {
                        ChatAttachmentManager.autoDownload(takenMessage);
                        waitForSignal();
                    }

                    // Set to 0 and saved before playing, so a later startPlayback on this message
                    // queues it alone.
                    takenAttachment.playStatus = 0;
                    MessageManager messageManager = AppClient.getInstance().getMessageManager();
                    messageManager.updateMessage(takenMessage);
                    AppClient.getInstance().getFireMsgManager().openSecretMessage(takenMessage);

                    currentMessage = takenMessage;
                    notifyPlayStart(currentMessage);

                    // reset() returns the reused player to idle so it accepts a new data source.
                    // The stream type must be set before prepare() to take effect.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                    mediaPlayer.setDataSource(takenAttachment.absoluteFile());

                    mediaPlayer.prepare();
                    // Reports the end and clears currentMessage, which makes isPlaying and
                    // isPlayingMessage return false. It also wakes the wait below.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyPlayEnd(takenMessage);
                            wakeUp();
                            currentMessage = null;
                        }
                    });
                    mediaPlayer.start();

                    // Blocks until completion, cancel() or another startPlayback signals; the loop
                    // then takes the next queued message.
                    waitForSignal();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                    notifyPlayError(takenMessage, "播放失败");
                    currentMessage = null;

                    wakeUp();
                }
            }
            // Released only after the loop ends. This is why play() builds a new task once the old
            // one has stopped.
            mediaPlayer.release();
            ChatAttachmentManager.removeListener(this);
        }
    }

    /**
     * Callbacks run on the main thread while the player's lock is held.
     */
    public interface PlaySateListener {
        void onPlayStart(Message message);

        void onPlayEnd(Message message);

        void onPlayError(Message message, String errMsg);
    }
}
