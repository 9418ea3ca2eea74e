/*
 * Plays incoming voice attachments automatically for the single contact saved in preferences.
 * startAutoPlay decides whether a new session is needed. startAutoProgram registers this object as
 * a message listener and runs an AutoPlayRunnable on a new thread. onNewMessage passes matching
 * incoming messages to the runnable's queue, which starts their download. The worker takes one
 * message at a time, waits on a shared lock until the download settles (woken through the
 * attachment state listener), plays the file on the voice-call stream, and waits again until
 * playback completes. Suspension puts messages back at the head of the queue; stop ends the loop.
 */
package cn.com.obmenix.pm.content;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.thefinestartist.utils.preferences.PreferencesUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import timber.log.Timber;

public class AutoPlaySpeechManager implements MessageListener {
    public static AutoPlaySpeechManager instance;
    public AutoPlayRunnable playRunnable;

    public static AutoPlaySpeechManager getInstance() {
        if (instance == null) {
            instance = new AutoPlaySpeechManager();
        }
        return instance;
    }

    public boolean isAutoPlayContact(Contact contact) {
        // The setting is stored as "<id>:<type>", so only the one contact whose id and type both
        // match counts as the auto-play contact.
        String currentSettingContact = PreferencesUtil.get("auto_play_voice_contact", null);
        String contactStr = String.format("%s:%s", contact.id, contact.type.toString());
        return TextUtils.equals(contactStr, currentSettingContact);
    }

    public void stopAutoPlay() {
        if (playRunnable != null) {
            playRunnable.stop();
        }
    }


    public void setAutoPlaySuspended(boolean suspended) {
        if (playRunnable != null) {
            playRunnable.setSuspended(suspended);
        }
    }

    public void startAutoPlay(Contact contact) {
        if (contact == null) return;
        if (!isAutoPlayContact(contact)) return;
        if (playRunnable != null) {
            // A different contact stops the old worker and starts a new one. The same contact
            // starts a new worker only if the old one had already stopped.
            if (!contact.equals(playRunnable.contact)) {
                Timber.tag("AutoPlaySpeechManager").d("startAutoProgram: quit");
                playRunnable.stop();
                startAutoProgram(contact);
                return;
            } else if (!playRunnable.stopped) return;
        }
        startAutoProgram(contact);
    }

    public final void startAutoProgram(Contact contact) {
        // Removing first keeps this listener from being registered twice when a worker is
        // restarted.
        AppClient.getInstance().getMessageManager().removeMessageListener(this);
        if (!isAutoPlayContact(contact)) return;
        Timber.tag("AutoPlaySpeechManager").d("startAutoProgram");
        AppClient.getInstance().getMessageManager().addMessageListener(this);
        playRunnable = new AutoPlayRunnable(contact);
        new Thread(playRunnable).start();
    }

    @Override
    public void onOfflineMessage(List<Message> msgs) {

    }

    @Override
    public void onSyncMessage(List<Message> msgs) {

    }

    @Override
    public void onNewMessage(Message msg) {
        // Only incoming messages whose first attachment is auto-download, for the contact of the
        // current worker, are queued.
        if (!msg.in()) return;
        if (!msg.hasAttachments()) return;
        if (msg.attachments.get(0).isAutoDownload() && playRunnable != null) {
            Contact c = Contact.create(msg.contactId(), msg.type);
            if (c.equals(playRunnable.contact)) {
                playRunnable.enqueue(msg);
            }
        }
    }

    @Override
    public void onMsgReSend(Message msg) {

    }

    @Override
    public void onMsgStateChange(Message msg) {

    }

    @Override
    public void onMessageRead(Contact contact) {

    }

    @Override
    public void onMessageRead(Message contact) {

    }

    @Override
    public void onMessageRemove(Message msg) {

    }

    @Override
    public void onAllMessageRemove(Contact contact) {

    }

    @Override
    public void onAllMessageRemove() {

    }

    @Override
    public void onMessageWithdraw(Contact contact, Message msgs) {

    }

    @Override
    public void onRoamingMessage(List<Message> msgs) {

    }

    public static class AutoPlayRunnable implements Runnable, ChatAttachmentManager.ChatAttachmentStateListener {
        public LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();
        public Contact contact;
        /**
         * Set by stop(); the worker loop tests it before taking each message.
         */
        public boolean stopped;
        public Message currentMessage;
        public Message playingMessage;
        /**
         * Held so that stop() can interrupt the thread while it is blocked in take() or wait().
         */
        private volatile Thread worker;

        public void enqueue(Message message) {
            // The download starts as soon as the message is queued, so it may already be finished
            // when the worker reaches it.
            AppClient.getInstance().getAttachmentManager().download(message);
            Timber.tag("AutoPlaySpeechManager").d("AutoPlayRunnable addToDeque()");
            messageQueue.add(message);
        }

        public AutoPlayRunnable(Contact contact) {
            this.contact = contact;
        }

        /**
         * The flag is set before notifying so the woken worker leaves its loop. The interrupt
         * frees a thread blocked in take() or wait(). Clearing contact stops onNewMessage and
         * startAutoPlay from matching this worker.
         */
        public void stop() {
            stopped = true;
            synchronized (lock) {
                lock.notify();
                suspended = false;
            }
            Thread t = worker;
            if (t != null) t.interrupt();
            messageQueue.clear();
            contact = null;
        }

        public final void wakeUp() {
            synchronized (lock) {
                lock.notify();
            }
        }

        public final void waitForWake() throws InterruptedException {
            synchronized (lock) {
                lock.wait();
            }
        }

        /**
         * Shared monitor: the worker waits on it for a download result or playback end, and wakeUp
         * and stop notify it.
         */
        public final Object lock = new Object();
        public boolean suspended;

        public void setSuspended(boolean suspended) {
            synchronized (lock) {
                this.suspended = suspended;
            }
        }

        public MediaPlayer mediaPlayer = new MediaPlayer();

        @Override
        public void onAttachmentStateChange(Message msg) {
            if (playingMessage == null) return;
            if (playingMessage.id != msg.id) return;
            Message.Attachment.FtResult fr = msg.attachments.get(0).ftresult;
            if (fr != Message.Attachment.FtResult.INPROGRESS && fr != Message.Attachment.FtResult.UNSTART) {
                wakeUp();
            }
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            ChatAttachmentManager.addListener(this);
            while (!stopped) {
                try {
                    currentMessage = messageQueue.take();
                    if (!currentMessage.hasAttachments()) continue;
                    Message.Attachment a = currentMessage.attachments.get(0);
                    if (!a.isAutoDownload()) continue;
                    synchronized (lock) {
                        // While suspended, the message goes back to the head of the queue so it
                        // keeps its place when playback resumes.
                        if (suspended) {
                            Timber.tag("AutoPlaySpeechManager").d("AutoPlayRunnable run() suspend");
                            messageQueue.addFirst(currentMessage);
                            continue;
                        }
                    }
                    playingMessage = currentMessage;
                    Message.Attachment.FtResult fr = a.ftresult;
                    // Only a cancelled or never-started transfer is restarted and waited for. Any
                    // other state goes straight on to playback.
                    if (fr == Message.Attachment.FtResult.CANCEL || fr == Message.Attachment.FtResult.UNSTART) {
                        ChatAttachmentManager.autoDownload(currentMessage);
                        waitForWake();
                    }
                    // The play status is reset and stored, and the secret-message manager is told
                    // the message was opened, before the file is played.
                    a.playStatus = 0;
                    AppClient.getInstance().getMessageManager().updateMessage(currentMessage);
                    AppClient.getInstance().getFireMsgManager().openSecretMessage(currentMessage);

                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    mediaPlayer.setDataSource(a.absoluteFile());
                    mediaPlayer.prepare();
                    // On completion the player notifies the end and wakes the worker blocked
                    // below, which then takes the next message.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            PMVoiceAudioPlayer.getInstance().notifyPlayEnd(currentMessage);
                            wakeUp();
                            playingMessage = null;
                        }
                    });
                    mediaPlayer.start();
                    PMVoiceAudioPlayer.getInstance().notifyPlayStart(currentMessage);
                    waitForWake();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // A file that cannot be prepared is reported as a play failure, and the loop
                    // moves on to the next message.
                    e.printStackTrace();
                    PMVoiceAudioPlayer.getInstance().notifyPlayError(currentMessage, "播放失败");
                    wakeUp();
                }
            }
            // The player and listener are released only after the loop ends, so the runnable
            // cannot be restarted.
            mediaPlayer.release();
            ChatAttachmentManager.removeListener(this);
        }
    }
}
