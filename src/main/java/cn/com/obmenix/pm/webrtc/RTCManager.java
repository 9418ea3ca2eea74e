/*
 * Runs one-to-one voice and video calls. Outgoing signaling packets (invite, ringing, ok, ack,
 * sdp, ICE candidate, modify, reject and bye) are built here and sent through LTSocketManager, and
 * the matching incoming packets arrive through the on...Received methods. All call state lives in
 * the shared instance: the current RTCSession and its status (INVITE, CONNECTED or END), the
 * RTCSessionClient that owns the media, the ICE server list, the looping ringtone and three Rx
 * timers. Remote descriptions, candidates, TURN servers and call events are passed to the
 * registered SignalingEvents listeners while holding LOCK. Every call ends in endSession, and most
 * end paths first write a chat-history entry through addCallMessage, which needs the session to
 * still be set.
 */
package cn.com.obmenix.pm.webrtc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageBuilder;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.api.RemindApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.rtc.RTCAck;
import cn.com.obmenix.pm.protocol.rtc.RTCAckNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCAudioParam;
import cn.com.obmenix.pm.protocol.rtc.RTCBye;
import cn.com.obmenix.pm.protocol.rtc.RTCByeNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCIceCandidate;
import cn.com.obmenix.pm.protocol.rtc.RTCIceCandidateNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCInvite;
import cn.com.obmenix.pm.protocol.rtc.RTCInviteNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCModify;
import cn.com.obmenix.pm.protocol.rtc.RTCModifyNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCOk;
import cn.com.obmenix.pm.protocol.rtc.RTCOkNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCReason;
import cn.com.obmenix.pm.protocol.rtc.RTCReject;
import cn.com.obmenix.pm.protocol.rtc.RTCRejectNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCRinging;
import cn.com.obmenix.pm.protocol.rtc.RTCRingingNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSdp;
import cn.com.obmenix.pm.protocol.rtc.RTCSdpNotification;
import cn.com.obmenix.pm.protocol.rtc.RTCSessionNotify;
import cn.com.obmenix.pm.protocol.rtc.RTCVideoParam;
import cn.com.obmenix.pm.service.RTCFloatService;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.TimeHelper;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.notify.NotifyUtil;
import com.common.setting.SettingsCompat;
import com.common.util.CommonExecutor;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.thefinestartist.utils.service.ServiceUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class RTCManager {

    /**
     * Every add, remove and notification loop over listeners synchronizes on this static lock, so
     * registration from a screen cannot overlap a notification pass from a socket or timer
     * callback.
     */
    public static final Object LOCK = new Object();

    /**
     * Filled lazily by getInstance; the constructor is public as well, so other instances can
     * exist but share LOCK.
     */
    public static RTCManager instance;

    /**
     * A HashSet, so a listener added twice is notified once, and the order of notification is
     * unspecified.
     */
    public Set<SignalingEvents> listeners = new HashSet<>();

    /**
     * Replaced by the list carried in an incoming invite or an ok, emptied by endSession, and
     * filled from the "rtc" session config by loadTurnServers only while it is empty.
     */
    public List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    /**
     * Duration messages subtract this from the current time. It is set at construction and reset
     * when the talking timer starts in handleIceConnected, separately from the session's own start
     * time set by setCallStartTime.
     */
    public long callStartTime = System.currentTimeMillis();

    /**
     * Null when no call exists; sendInvite and onInviteReceived replace it, and endSession sets it
     * back to null as its last step.
     */
    public RTCSession session;

    public SGManager sgManager = SGManager.getInstance();

    /**
     * Created by startCallWithRenderers and disposed and nulled by releaseClient, so it exists
     * only between starting the media and ending the call.
     */
    public RTCSessionClient sessionClient;

    /**
     * Ticks once a second from the first swapped ICE connection until endSession cancels it.
     */
    public Subscription talkingTimer;

    /**
     * Sixty-second limit for the media to connect after ok is sent or received; ICE connection or
     * endSession cancels it.
     */
    public Subscription connectTimeout;

    /**
     * Sixty-second no-answer limit on an outgoing invite; stopRingtone cancels it, so answering
     * the call also disarms it.
     */
    public Subscription inviteTimeout;

    /**
     * Paused rather than stopped, so playRingtone can restart the same player with seekTo(0).
     */
    public MediaPlayer ringtone;

    public static RTCManager getInstance() {
        if (instance == null) {
            instance = new RTCManager();
        }
        return instance;
    }

    /**
     * The player is built once per instance from a raw resource and reused for every call, on the
     * voice-call stream and looping until paused.
     */
    public RTCManager() {
        ringtone = MediaPlayer.create(AppUtils.getAppContext(), 2131755020);
        ringtone.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        ringtone.setLooping(true);
    }

    public void addListener(SignalingEvents listener) {
        synchronized(LOCK) {
            listeners.add(listener);
        }
    }

    public void removeListener(SignalingEvents listener) {
        synchronized(LOCK) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns whichever party is not the login user. Example: login "a", session from "a" to "b"
     * gives "b", and an incoming session from "b" to "a" also gives "b". If the login user matches
     * neither party, from is returned.
     */
    public String getPeerId() {
        if (session == null) {
            return null;
        }
        if (TextUtils.equals(PmApp.getLoginUid(), session.getFrom()))
            return session.getTo();
        else
            return session.getFrom();
    }

    /**
     * Callee side: the caller sends ack after receiving our ok, so this is where the answering
     * device marks the call connected and stamps the session start time.
     */
    public void onAckReceived(RTCAck ack) {
        Timber.tag("RTCManager").d("on receive ack");

        if (session == null) {
            return;
        }

        synchronized(LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onSessionAccept();
            }
        }

        session.setStatus(RTCStatus.CONNECTED);

        setCallStartTime();
    }

    /**
     * A bye for any other call id is ignored, so a late bye from an earlier call cannot end the
     * current one.
     */
    public void onByeReceived(RTCBye bye) {
        Timber.tag("RTCManager").d("on receive bye");

        if (session == null) {
            return;
        }
        if (!TextUtils.equals(bye.getId(), session.getCallId())) {
            return;
        }

        ringtone.pause();

        synchronized (LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onChannelClose();
            }
        }

        // INVITE status means the peer hung up before the call was answered. The text is chosen by
        // reason: no-answer first, then timeout, else plain cancel. It is stored unread (read
        // false) so it shows as a missed call.
        if (session.getStatus() == RTCStatus.INVITE) {
            int strId = R.string.call_in_cancel;
            if (bye.isNoAnswer()) {
                strId = R.string.call_in_no_answer;
            } else if (bye.isTimeout()) {
                strId = R.string.call_connect_failed;
            }
            addCallMessage(ResourcesUtil.getString(strId), false, getCallTypeCode());
        } else if (session.getStatus() == RTCStatus.CONNECTED) {
            // A timeout bye skips the duration entry because the media never connected. Otherwise
            // the elapsed milliseconds since callStartTime, cast to int, are formatted.
            if (!bye.isTimeout()) {
                String duration = MessageTimeHelper.formatDuration((int) (System.currentTimeMillis() - callStartTime));
                addCallMessage(ResourcesUtil.getString(R.string.call_duration, duration), true, getCallTypeCode());
            }

            AppClient.getInstance().getPMPlayerManager().onCallEnd();
        }

        endSession();
    }

    /**
     * Parses the JSON written by the peer's sendIceCandidate: "id" becomes sdpMid, "label" the
     * m-line index and "candidate" the SDP line. Example: {"id":"0","label":0,"candidate":"..."}
     * becomes IceCandidate("0", 0, "..."). Malformed JSON is logged and the candidate dropped.
     */
    public void onIceCandidateReceived(RTCIceCandidate iceCandidate) {
        Timber.tag("RTCManager").d("on receive ice candidate");

        try {
            JSONObject json = new JSONObject(iceCandidate.getCandidate());

            String candidate = json.getString("candidate");
            String sdpMid = json.getString("id");
            int sdpMLineIndex = json.getInt("label");
            IceCandidate candidate1 = new IceCandidate(sdpMid, sdpMLineIndex, candidate);

            synchronized (LOCK) {
                for (SignalingEvents listener : listeners) {
                    listener.onRemoteIceCandidate(candidate1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onInviteReceived(RTCInvite invite) {
        // reject as busy when already in another call
        if (session != null && session.getStatus() != RTCStatus.END &&
                !TextUtils.equals(session.getCallId(), invite.getId())) {
            // Rejects with endAfter false, so the call already in progress keeps its session. A
            // repeated invite with the same call id skips this check and is handled again.
            rejectWithReasonAndRecord(RTCReason.BUSY, invite.getId(), invite.getFrom(), invite.getTo(),
                    invite.getOrigin(), invite.isAudioOnly(), false);
            return;
        }

        // When APILevel.deprecatedAtLollipop() is true the invite is rejected as UNSUPPORT, and
        // endAfter true ends any session left over.
        if (APILevel.deprecatedAtLollipop()) {
            rejectWithReasonAndRecord(RTCReason.UNSUPPORT, invite.getId(), invite.getFrom(), invite.getTo(),
                    invite.getOrigin(), invite.isAudioOnly(), true);
            return;
        }

        // A running multi-party room counts as busy, and the existing session is left as it is.
        if (MultiTalkRoomHelper.isInMultiRoom()) {
            rejectWithReasonAndRecord(RTCReason.BUSY, invite.getId(), invite.getFrom(), invite.getTo(),
                    invite.getOrigin(), invite.isAudioOnly(), false);
            return;
        }

        // The invite's ICE servers replace the list here. endSession clears it again, and
        // loadTurnServers reads the server config only when CheckUtils.isEmpty accepts the current list.
        iceServers = invite.getIceServers();

        // Built with the invite's own from and to, so from is the peer and to is the login user,
        // which is what getPeerId and the callee checks rely on.
        session = new RTCSession(invite.getId(), invite.getFrom(), invite.getTo());
        session.setRemoteResource(invite.getOrigin());
        session.setAudioParam(invite.getAudio());
        session.setVideoParam(invite.getVideo());

        // send ringing
        RTCRinging ringing = new RTCRinging(invite.getId(), invite.getFrom(), invite.getTo());
        // Ringing goes back to the resource the invite came from, the same target later packets
        // use through the session's remote resource.
        RTCRingingNotification.Out out = new RTCRingingNotification.Out(ringing, invite.getOrigin());
        LTSocketManager.getInstance().sendPacket(out);

        // The call screen is opened through a one-shot PendingIntent. intent2 repeats the same
        // extras as the fill-in intent passed to send.
        ActivityBuilder builder = new ActivityBuilder(RTCCallActivity.class)
                .set("org.appspot.apprtc.DIRECTION", 11)
                .set("org.appspot.apprtc.VIDEO_CALL", !session.isAudioOnly());
        Intent intent = builder.buildIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        try {
            Intent intent2 = new Intent();
            intent2.putExtra("org.appspot.apprtc.DIRECTION", 11);
            intent2.putExtra("org.appspot.apprtc.VIDEO_CALL", !session.isAudioOnly());
            pendingIntent.send(AppUtils.getAppContext(), 0, intent2);

            // Reached only when send succeeds; a cancelled PendingIntent leaves the session
            // ringing silently with no call screen.
            playRingtone();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the video part of a modify is applied here, turning the remote video on or off; the
     * audio part is not read.
     */
    public void onModifyReceived(RTCModify modify) {
        if (session == null) {
            return;
        }
        if (!TextUtils.equals(modify.getId(), session.getCallId())) {
            return;
        }

        RTCVideoParam video = modify.getVideo();
        if (video != null) {
            sessionClient.setRemoteVideoEnabled(video.getVideoEnabled());
        }
    }

    /**
     * The JSON "type" is upper-cased to pick the enum, so "offer" becomes OFFER and "answer"
     * becomes ANSWER, mirroring the lower-casing in sendOffer.
     */
    public void onSdpReceived(RTCSdp sdp) {
        Timber.tag("RTCManager").d("on receive offer");

        try {
            JSONObject json = new JSONObject(sdp.getSdp());

            String type = json.getString("type");
            String description = json.getString("sdp");

            SessionDescription descrip = new SessionDescription(
                    SessionDescription.Type.valueOf(type.toUpperCase()), description);

            synchronized (LOCK) {
                for (SignalingEvents listener : listeners) {
                    listener.onRemoteDescription(descrip);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller side, when the callee answers. The ICE servers from the ok are stored and sent to
     * listeners before onPrepareCreateOffer, so the peer connection has them when the offer is
     * created.
     */
    public void onOkReceived(RTCOk ok) {
        Timber.tag("RTCManager").d("on receive ok");

        if (session == null) {
            return;
        }

        iceServers = ok.getIceServers();
        synchronized(LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onTurnServersLoad(ok.getIceServers());
            }
        }

        // From here on packets go to the device that answered, because the ok's origin replaces
        // the remote resource before the ack is built.
        session.setRemoteResource(ok.getOrigin());
        RTCAck ack = new RTCAck(session.getCallId(), session.getFrom(), session.getTo());
        RTCAckNotification.Out out = new RTCAckNotification.Out(ack, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        // Also cancels the 60-second invite timeout, so it cannot send a no-answer bye for a call
        // that was answered.
        stopRingtone();

        synchronized(LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onPrepareCreateOffer();
                listener.onSessionAccept();
            }
        }

        // The connect timeout starts before the status becomes CONNECTED; only ICE connection or
        // endSession stops it.
        startConnectTimeout();

        setCallStartTime();

        session.setStatus(RTCStatus.CONNECTED);
    }

    public void onRejectReceived(RTCReject reject) {
        Timber.tag("RTCManager").d("on receive reject");

        if (session == null) {
            return;
        }

        if (!TextUtils.equals(reject.getId(), session.getCallId())) {
            return;
        }

        // For BUSY and UNSUPPORT the toast is shown at once and the call is ended two seconds
        // later on the main thread; the timer subscription is not kept, so nothing can cancel it.
        // Any other reason, null included, ends the call at once.
        if (reject.getReason() != null && reject.getReason() == RTCReason.BUSY) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongResource(AppUtils.getAppContext(), R.string.call_out_reject_busy);
                }
            });
            Observable.timer(2L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            super.onNext(aLong);
                            endCallWithTip(R.string.call_out_reject_busy);
                        }
                    });
        } else if (reject.getReason() != null && reject.getReason() == RTCReason.UNSUPPORT) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongResource(AppUtils.getAppContext(), R.string.call_out_reject_device_not_support);
                }
            });
            Observable.timer(2L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            super.onNext(aLong);
                            endCallWithTip(R.string.call_out_reject_device_not_support);
                        }
                    });
        } else {
            endCallWithTip(R.string.call_out_reject);
        }
    }

    /**
     * Tells this device that another device of the same user has answered. A notice whose sender
     * is this device's own "<uid>/phone" resource is skipped, e.g. "42/phone" for login "42".
     */
    public void onSessionNotifyReceived(RTCSessionNotify sessionNotify) {
        if (TextUtils.equals(sessionNotify.from,
                String.format("%s/%s", PmApp.getLoginUid(), "phone"))) {
            return;
        }

        if (session == null) {
            return;
        }

        // The three checks require this call id, a responder equal to the login user, and the
        // login user being the callee, so the caller's own sessions are never closed here.
        if (!TextUtils.equals(sessionNotify.getId(), session.getCallId())) {
            return;
        }
        if (!TextUtils.equals(sessionNotify.getResponseUid(), PmApp.getLoginUid())) {
            return;
        }
        if (!TextUtils.equals(sessionNotify.getResponseUid(), session.getTo())) {
            return;
        }

        // Recorded as received and read with direction 1, before endSession clears the session
        // that addCallMessage reads.
        addCallMessage(ResourcesUtil.getString(R.string.call_in_process_by_other_device), true, 1);

        endSession();

        synchronized(LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onChannelClose();
            }
        }
    }

    /**
     * Stopping the ringtone and clearing the ICE list run even with no session. Timers are
     * cancelled before the client is released, and session is nulled last, so any call message
     * must be written before this method runs.
     */
    public void endSession() {
        Timber.tag("RTCManager").d("onSessionEnd");

        stopRingtone();

        iceServers.clear();

        if (session == null) {
            return;
        }

        if (talkingTimer != null && !talkingTimer.isUnsubscribed()) {
            talkingTimer.unsubscribe();
        }

        if (connectTimeout != null && !connectTimeout.isUnsubscribed()) {
            connectTimeout.unsubscribe();
        }

        releaseClient();

        session.setStatus(RTCStatus.END);

        AppClient.getInstance().getPMPlayerManager().onCallEnd();

        session = null;
    }

    /**
     * Writes the start time into the session only; the callStartTime field used for durations is
     * separate.
     */
    public final void setCallStartTime() {
        if (session == null) {
            return;
        }

        session.setStartTime(System.currentTimeMillis());
    }

    public void sendBye() {
        if (session == null) {
            return;
        }

        // An unanswered incoming call is turned into a reject instead of a bye.
        if (session.getStatus() == RTCStatus.INVITE && session.isIncoming()) {
            rejectCall();
            return;
        }

        RTCBye bye = new RTCBye(session.getCallId(), session.getFrom(), session.getTo());

        RTCByeNotification.Out out = new RTCByeNotification.Out(bye, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        // add call message
        if (session.getStatus() == RTCStatus.INVITE) {
            addCallMessage(ResourcesUtil.getString(R.string.call_out_cancel), true, 0);
        } else if (session.getStatus() == RTCStatus.CONNECTED) {
            String duration = MessageTimeHelper.formatDuration((int) (System.currentTimeMillis() - callStartTime));
            addCallMessage(ResourcesUtil.getString(R.string.call_duration, duration),
                    true, getCallTypeCode());

            AppClient.getInstance().getPMPlayerManager().onCallEnd();
        }

        endSession();
    }

    /**
     * Writes the JSON that onIceCandidateReceived reads on the peer. Example: sdpMid "0", index 0
     * gives {"type":"candidate","id":"0","label":0,"candidate":"..."}. If a put fails, the partly
     * filled object is still sent.
     */
    public void sendIceCandidate(IceCandidate candidate) {
        Timber.tag("RTCManager").d("send ice candidate");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "candidate");
            jsonObject.put("id", candidate.sdpMid);
            jsonObject.put("label", candidate.sdpMLineIndex);
            jsonObject.put("candidate", candidate.sdp);

            Timber.tag("RTCManager").d("ice candidate: " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RTCIceCandidate iceCandidate = new RTCIceCandidate(session.getCallId(), session.getFrom(), session.getTo());
        iceCandidate.setCandidate(jsonObject.toString());

        RTCIceCandidateNotification.Out out =
                new RTCIceCandidateNotification.Out(iceCandidate, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);
    }

    /**
     * Each call gets a fresh UUID call id. A null audio argument puts RTCAudioParam.create(true,
     * true) into the invite.
     */
    public final void sendInvite(String toUser, RTCAudioParam audio, RTCVideoParam video) {
        Timber.tag("RTCManager").d("send invite to %s",
                ContactNameHelper.getUserDisplayName(toUser));

        String fromUser = PmApp.getLoginUid();
        String callId = UUID.randomUUID().toString();
        RTCInvite invite = new RTCInvite(callId, fromUser, toUser);
        if (audio == null) {
            invite.setAudio(RTCAudioParam.create(true, true));
        } else {
            invite.setAudio(audio);
        }
        invite.setVideo(video);

        RTCInviteNotification.Out out = new RTCInviteNotification.Out(invite);
        // With the socket disconnected nothing is sent and no session is created, so the caller
        // gets no feedback from this method.
        if (PmApp.getInstance().isSocketConnected()) {
            LTSocketManager.getInstance().sendPacket(out);
            session = new RTCSession(callId, fromUser, toUser);
            session.setAudioParam(audio);
            session.setVideoParam(video);

            AppClient.getInstance().getPMPlayerManager().onCallStart();

            playRingtone();

            // If the call is still INVITE after 60 seconds, a NO_ANSWER bye is sent, a no-answer
            // entry is written, an SMS reminder is requested, and the session is ended before
            // listeners are closed.
            inviteTimeout = Observable.timer(60L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            super.onNext(aLong);
                            if (session == null) {
                                return;
                            }

                            if (session.getStatus() == RTCStatus.INVITE) {
                                RTCBye bye = new RTCBye(session.getCallId(), session.getFrom(),
                                        session.getTo(), RTCReason.NO_ANSWER);
                                RTCByeNotification.Out out = new RTCByeNotification.Out(bye, session.getRemoteResource());
                                LTSocketManager.getInstance().sendPacket(out);

                                addCallMessage(
                                        ResourcesUtil.getString(R.string.call_out_no_answer),
                                        true, 0);

                                // Errors from the reminder request are not toasted; its result is
                                // not used.
                                remindBySms(session.getTo()).subscribe(new RxHttpSubscriber<SMSRemindResultEntity>() {
                                    @Override
                                    public boolean toastError() {
                                        return false;
                                    }
                                });

                                endSession();

                                synchronized (LOCK) {
                                    for (SignalingEvents listener : listeners) {
                                        listener.onChannelClose();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The session's audio param gets the new send flag before the socket check, so it holds that
     * flag even when false is returned. True means the modify packet was handed to the socket.
     */
    public final boolean sendMediaModify(boolean enableVoice) {
        if (session == null) {
            return false;
        }

        RTCModify modify = new RTCModify(session.getCallId(), session.getFrom(), session.getTo());
        modify.setVideo(session.getVideoParam());

        session.getAudioParam().setSend(enableVoice);
        modify.setAudio(session.getAudioParam());

        RTCModifyNotification.Out out = new RTCModifyNotification.Out(modify, session.getRemoteResource());
        if (PmApp.getInstance().isSocketConnected()) {
            LTSocketManager.getInstance().sendPacket(out);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends any local description, not only offers: the type is lower-cased from the enum, so an
     * ANSWER goes out as "answer" in the same RTCSdp packet.
     */
    public void sendOffer(final SessionDescription sessionDescription) {
        if (session == null) {
            return;
        }

        Timber.tag("RTCManager").d("send offer");

        RTCSdp offer = new RTCSdp(session.getCallId(), session.getFrom(), session.getTo());

        JSONObject json = new JSONObject();
        try {
            json.put("sdp", sessionDescription.description);
            json.put("type", sessionDescription.type.toString().toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.tag("RTCManager").d("offer sdp: " + json.toString());

        offer.setSdp(json.toString());

        RTCSdpNotification.Out out = new RTCSdpNotification.Out(offer, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);
    }

    /**
     * Callee answers. The status stays INVITE until the caller's ack arrives in onAckReceived, but
     * the connect timeout starts now.
     */
    public void sendOk(RTCAudioParam audio, RTCVideoParam video) {
        if (session == null) {
            return;
        }

        Timber.tag("RTCManager").d("send ok");

        RTCOk ok = new RTCOk(session.getCallId(), session.getFrom(), session.getTo());
        ok.setAudio(audio);
        ok.setVideo(video);

        RTCOkNotification.Out out = new RTCOkNotification.Out(ok, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        startConnectTimeout();

        stopRingtone();
    }

    public boolean isVideoEnabled() {
        if (sessionClient == null) {
            return false;
        } else {
            return sessionClient.isLocalVideoShown();
        }
    }

    public boolean isVideoCall() {
        if (session == null) {
            return false;
        } else {
            return !session.isAudioOnly();
        }
    }

    public boolean isRemoteReady() {
        if (sessionClient == null) {
            return false;
        } else {
            return sessionClient.isIceConnected();
        }
    }

    /**
     * With no client the microphone is reported as muted.
     */
    public boolean isMicMuted() {
        if (sessionClient == null) {
            return true;
        } else {
            return sessionClient.isMicMuted();
        }
    }

    /**
     * Counts a ringing call as well as a connected one; an ended session or none is false.
     */
    public boolean isInCall() {
        if (session == null) {
            return false;
        } else {
            return (session.getStatus() == RTCStatus.CONNECTED ||
                    session.getStatus() == RTCStatus.INVITE);
        }
    }

    public boolean isCaller() {
        if (session == null) {
            return false;
        } else {
            return TextUtils.equals(PmApp.getLoginUid(), session.getFrom());
        }
    }

    /**
     * Also removes the ongoing-call notification and stops the float service, so no call UI
     * outlives the media.
     */
    public void releaseClient() {
        if (sessionClient != null) {
            sessionClient.disposeAll();
            sessionClient = null;
        }
        if (session != null) {
            session.setStatus(RTCStatus.END);
        }
        dismissCallNotification();
    }

    public void resetSessionClient() {
        if (sessionClient == null) {
            return;
        }
        sessionClient.reset();
    }

    /**
     * Asks the server to text the callee about the missed call, with the login uid as sender. The
     * request is bound until logout.
     */
    public Observable<SMSRemindResultEntity> remindBySms(String to) {
        return PmApp.getInstance().getRetrofit()
                .create(RemindApi.class)
                .smsRemind(to, PmApp.getLoginUid())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(PmRxLifecycleSubject.bindUntilLogout());
    }

    public final void loadTurnServers() {
        // The "rtc" server config is read only when CheckUtils.isEmpty accepts the current list.
        // Otherwise the list from an invite, an ok or an earlier load is pushed as is.
        if (CheckUtils.isEmpty(iceServers)) {
            // The config is nested maps: "rtc" holds "urls", "username" and "credential", each
            // holding a key of the same name (url, username, credential). A missing or empty "rtc"
            // entry returns without notifying any listener.
            HashMap<String, HashMap<String, String>> rtcone = sgManager.getSessionData().get("rtc");

            if (CheckUtils.isEmptyMap(rtcone)) {
                return;
            }

            HashMap<String, String> mapUrl = rtcone.get("urls");
            HashMap<String, String> mapAccout = rtcone.get("username");
            HashMap<String, String> mapPass = rtcone.get("credential");

            String urlstr = mapUrl.get("url");
            // a locally configured turn url takes precedence over the server one
            String turnUrl = PmApp.getInstance().getConfigValue("rtc_turn");
            if (!StringUtils.isEmpty(turnUrl)) {
                urlstr = turnUrl;
            }
            String username = mapAccout.get("username");
            String pass = mapPass.get("credential");

            // A new single-entry list is assigned, so the next call sees a non-empty list and
            // skips the config until endSession clears it.
            iceServers = new ArrayList<>();
            iceServers.add(new PeerConnection.IceServer(urlstr, username, pass));
        }

        synchronized(LOCK) {
            for (SignalingEvents listener: listeners) {
                listener.onTurnServersLoad(iceServers);
            }
        }
    }

    public void startCallWithRenderers(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender,
                                       String peerId, boolean videoStart, boolean newCall) {
        // Reopening the screen for the same connected peer only rebinds the views to the existing
        // client, so the running media is not rebuilt.
        if (session != null && session.getStatus() == RTCStatus.CONNECTED) {
            if (TextUtils.equals(getPeerId(), peerId)) {
                if (sessionClient != null) {
                    sessionClient.initRenderers(localRender, remoteRender);
                    return;
                }
            }
        }

        // Any earlier client in this field is replaced without being disposed here.
        sessionClient = new RTCSessionClient(localRender, remoteRender);
        sessionClient.createPeerConnectionClient(videoStart);

        loadTurnServers();

        // newCall false is the answering side, which only builds its media here. A video param is
        // sent only when videoStart is true.
        if (newCall) {
            sendInvite(peerId, RTCAudioParam.create(true, true),
                    videoStart ? RTCVideoParam.create(true, true) : null);
        }
    }

    /**
     * The running call's video is drawn in other views (the float window); the client keeps running
     * and reapplies its swap state, so the caller flag needs nothing more. Nothing is bound without
     * a client, for another peer or for a call without video.
     */
    public void bindRenderers(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender,
                              String peerId, boolean videoCall, boolean caller) {
        if (sessionClient == null || !videoCall || !TextUtils.equals(getPeerId(), peerId)) {
            return;
        }
        sessionClient.initRenderers(localRender, remoteRender);
    }

    /**
     * Detaches the views but keeps the client and its media running.
     */
    public void stopSessionClient() {
        if (sessionClient == null) {
            return;
        }

        sessionClient.releaseRenderers();
    }

    /**
     * Needs overlay permission; without it false is returned and the renderers stay bound. With it
     * the renderers are released before the float service starts, so the service can bind its own.
     */
    public boolean startFloatWindow() {
        boolean isCanDraw = SettingsCompat.canDrawOverlays(AppUtils.getAppContext());

        if (isCanDraw) {
            stopSessionClient();

            Intent intent = new Intent(AppUtils.getAppContext(), RTCFloatService.class);
            AppUtils.getAppContext().startService(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The notification id 10003 is the one dismissCallNotification cancels. The flags bring an
     * existing call screen to the front instead of stacking a new one.
     */
    public void showCallNotification() {
        if (session == null) {
            return;
        }
        if (session.getStatus() == RTCStatus.END) {
            return;
        }

        Intent intent = new Intent(AppUtils.getAppContext(), RTCCallActivity.class);
        intent.putExtra("org.appspot.apprtc.UID", getPeerId());
        intent.putExtra("org.appspot.apprtc.VIDEO_CALL", !session.isAudioOnly());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(NotifyUtil.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String content = session.isAudioOnly() ? ResourcesUtil.getString(R.string.voice_chat) :
                ResourcesUtil.getString(R.string.video_chat);
        String toUser = ContactNameHelper.getUserDisplayName(getPeerId());
        PMNotificationManager.showNotification(content, ResourcesUtil.getString(R.string.chat_with_format, toUser),
                contentIntent, 10003);
    }

    public void dismissCallNotification() {
        PMNotificationManager.cancelNotification(10003);
        RTCFloatService.stopFloatService();
    }

    /**
     * Any earlier timeout is cancelled first, so at most one is pending. When it fires it sends a
     * TIMEOUT bye, records a failed connection, ends the session and closes the listeners in that
     * order.
     */
    public final void startConnectTimeout() {
        if (connectTimeout != null && !connectTimeout.isUnsubscribed()) {
            connectTimeout.unsubscribe();
        }
        connectTimeout = Observable.timer(60L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        if (session == null) {
                            return;
                        }

                        RTCBye bye = new RTCBye(session.getCallId(), session.getFrom(),
                                session.getTo(), RTCReason.TIMEOUT);
                        RTCByeNotification.Out out = new RTCByeNotification.Out(bye, session.getRemoteResource());
                        LTSocketManager.getInstance().sendPacket(out);

                        addCallMessage(ResourcesUtil.getString(R.string.call_connect_failed),
                                true, getCallTypeCode());

                        endSession();

                        synchronized (LOCK) {
                            for (SignalingEvents listener : listeners) {
                                listener.onChannelClose();
                            }
                        }
                    }
                });
    }

    /**
     * Also cancels the invite timeout; answering, rejecting or ending therefore disarms the
     * no-answer bye. onCallEnd is sent only when the ringtone was actually playing.
     */
    public final void stopRingtone() {
        if (inviteTimeout != null && !inviteTimeout.isUnsubscribed()) {
            inviteTimeout.unsubscribe();
            inviteTimeout = null;
        }

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.pause();
            AppClient.getInstance().getPMPlayerManager().onCallEnd();
        }
    }

    /**
     * Plays only in normal ringer mode, with message notifications enabled and no phone call
     * active; otherwise the call proceeds silently. Each start begins at position 0.
     */
    public final void playRingtone() {
        AudioManager am = (AudioManager) AppUtils.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL &&
                PmUtils.isMsgNotificationOnWithSetting() &&
                ServiceUtil.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            ringtone.seekTo(0);
            ringtone.start();

            AppClient.getInstance().getPMPlayerManager().onCallStart();
        }
    }

    public static void showBusyToast() {
        ToastUtil.showLongResource(AppUtils.getAppContext(), R.string.call_in_reject_busy_toast);
    }

    public void switchCamera() {
        if (sessionClient == null) {
            return;
        }

        sessionClient.switchCamera();
    }

    /**
     * The current mute state doubles as the new send flag: muted true sends true and then unmutes.
     * The local microphone changes only when the modify packet was sent.
     */
    public void toggleMute() {
        boolean isEnabled = sessionClient.isMicMuted();
        boolean result = sendMediaModify(isEnabled);

        if (result) {
            sessionClient.setMicMuted(!isEnabled);
        }
    }

    /**
     * Flips the video flag in the session's video param, sends the modify whatever the socket
     * state, then sets the local video to match.
     */
    public void toggleCamera() {
        boolean isEnabled = sessionClient.isLocalVideoShown();

        RTCModify modify = new RTCModify(session.getCallId(), session.getFrom(), session.getTo());
        modify.setAudio(session.getAudioParam());
        RTCVideoParam video = session.getVideoParam();
        video.setVideoEnabled(!isEnabled);
        modify.setVideo(video);

        RTCModifyNotification.Out out = new RTCModifyNotification.Out(modify, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        sessionClient.setLocalVideoEnabled(!isEnabled);
    }

    /**
     * Picks one of four screens by call direction (caller or callee) and by audio-only. A plain
     * empty Fragment is returned when there is no session or the login user is neither party.
     */
    public Fragment getCallFragment() {
        if (session == null) {
            return new Fragment();
        }

        String uid = PmApp.getInstance().getLoginUserId();
        if (TextUtils.equals(uid, session.getFrom())) {
            if (session.isAudioOnly()) {
                return new RTCAudioCallOutFragment();
            } else {
                return new RTCCallOutFragment();
            }
        } else if (TextUtils.equals(uid, session.getTo())) {
            if (session.isAudioOnly()) {
                return new RTCAudioCallInFragment();
            } else {
                return new RTCCallInFragment();
            }
        } else {
            return new Fragment();
        }
    }

    /**
     * Only the callee rejects; on the caller's side this does nothing.
     */
    public void rejectIfCallee() {
        if (session == null) {
            return;
        }

        if (TextUtils.equals(session.getTo(), PmApp.getLoginUid())) {
            rejectCall();
        }
    }

    public void hangUpCall() {
        if (session == null) {
            return;
        }
        if (session.getStatus() == RTCStatus.END) {
            return;
        }

        // While ringing, the caller cancels with a bye and the callee rejects; a connected call
        // always gets a bye.
        if (session.getStatus() == RTCStatus.INVITE) {
            if (TextUtils.equals(session.getFrom(), PmApp.getLoginUid())) {
                sendBye();
            } else {
                rejectCall();
            }
        } else {
            sendBye();
        }

        // Listeners hear of the ICE disconnect after the session has already ended, and the dialog
        // is shown last.
        handleIceDisconnected();

        LTDialogActivity.showPhoneCallRTC(AppUtils.getAppContext());
    }

    public void hangUpWithReason(RTCReason reason) {
        if (session == null) {
            return;
        }

        // An unanswered incoming call is rejected with the reason, recorded and ended.
        if (session.getStatus() == RTCStatus.INVITE && session.isIncoming()) {
            rejectWithReasonAndRecord(reason, session.getCallId(), session.getFrom(), session.getTo(),
                    session.getRemoteResource(), session.isAudioOnly(), true);
            return;
        }

        RTCBye bye = new RTCBye(session.getCallId(), session.getFrom(), session.getTo());
        bye.setReason(reason);

        RTCByeNotification.Out out = new RTCByeNotification.Out(bye, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        // While INVITE the entry uses direction 1, with the init-error text for ERROR and the
        // cancel text otherwise. While CONNECTED the duration is recorded instead.
        if (session.getStatus() == RTCStatus.INVITE) {
            if (reason == RTCReason.ERROR) {
                addCallMessage(ResourcesUtil.getString(R.string.call_in_cancel_init_error), true, 1);
            } else {
                addCallMessage(ResourcesUtil.getString(R.string.call_in_cancel), true, 1);
            }
        } else if (session.getStatus() == RTCStatus.CONNECTED) {
            String duration = MessageTimeHelper.formatDuration((int) (System.currentTimeMillis() - callStartTime));
            addCallMessage(ResourcesUtil.getString(R.string.call_duration, duration),
                    true, getCallTypeCode());
        }

        endSession();
    }

    public void notifySessionConnectedError(String reason) {
        synchronized(LOCK) {
            for (SignalingEvents listener: listeners) {
                listener.onSessionConnectedError(reason);
            }
        }
    }

    /**
     * Sent to the session's remote resource and recorded as read with direction 1 before the
     * session is ended.
     */
    public void rejectCall() {
        if (session == null) {
            return;
        }

        RTCReject reject = new RTCReject(session.getCallId(), session.getFrom(), session.getTo());
        RTCRejectNotification.Out out = new RTCRejectNotification.Out(reject, session.getRemoteResource());
        LTSocketManager.getInstance().sendPacket(out);

        // record call message
        addCallMessage(ResourcesUtil.getString(R.string.call_in_reject), true, 1);

        endSession();
    }

    /**
     * Listeners are closed before the entry is written and the session ended. The entry is always
     * direction 0 and read.
     */
    public final void endCallWithTip(int tipResId) {
        synchronized (LOCK) {
            for (SignalingEvents listener : listeners) {
                listener.onChannelClose();
            }
        }

        addCallMessage(ResourcesUtil.getString(tipResId), true, 0);

        endSession();
    }

    /**
     * Works only from its arguments, not from the session, so a second call can be rejected while
     * another is active. The entry is written from the caller to the callee as received (direction
     * 1) and unread.
     */
    public final void rejectWithReasonAndRecord(RTCReason reason, String callId, String from, String to,
                                                String resource, boolean audioOnly, boolean endAfter) {
        RTCReject reject = new RTCReject(callId, from, to);
        reject.setReason(reason);
        RTCRejectNotification.Out out = new RTCRejectNotification.Out(reject, resource);
        LTSocketManager.getInstance().sendPacket(out);

        // record the rejected call as a received, unread message
        MessageBuilder builder = new MessageBuilder();
        builder.setFrom(from);
        builder.setTo(to);
        builder.setDirection(1);
        builder.setType(Contact.Type.user);
        builder.setTime(TimeHelper.getInstance().getCurrentTime());
        builder.setName(ContactNameHelper.getUserDisplayName(from));
        if (reason == RTCReason.UNSUPPORT) {
            builder.setBody(ResourcesUtil.getString(R.string.call_in_reject_device_not_support));
        } else if (reason == RTCReason.ERROR) {
            builder.setBody(ResourcesUtil.getString(R.string.call_in_reject_audio_error));
        } else if (reason == RTCReason.BUSY) {
            builder.setBody(ResourcesUtil.getString(R.string.call_in_reject_busy));
            // The toast is posted to the UI thread because this can run on the socket's thread.
            AppUtils.runOnUiThread(() -> showBusyToast());
        } else {
            builder.setBody(ResourcesUtil.getString(R.string.call_in_reject));
        }

        Message msgObj = builder.build();
        msgObj.read = false;
        msgObj.state = 0;
        if (audioOnly) {
            msgObj.setVoiceCallTag();
        } else {
            msgObj.setVideCallTag();
        }
        AppClient.getInstance().getMessageManager().addMessage(msgObj);

        // endAfter false leaves the current session alone, as for a busy reject of a second call.
        if (endAfter) {
            endSession();
        }
    }

    /**
     * sendBye runs on a CommonExecutor thread. The subscriber gets true about one second after the
     * bye is sent, and an exception from sleep or sendBye reaches its onError.
     */
    public void hangUpAsync(Subscriber<Boolean> subscriber) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                sendBye();

                Thread.sleep(1000L);
                return true;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .subscribe(subscriber);
    }

    public boolean showFloatWindow() {
        return startFloatWindow();
    }

    /**
     * Only the swapped case starts the talking timer, and only once, since a live timer is kept.
     * callStartTime is reset at that moment. Example: 65 seconds later each tick passes 65000 to
     * formatDuration. Both cases cancel the connect timeout and notify listeners.
     */
    public void handleIceConnected(boolean isSwap) {
        if (isSwap) {
            if (talkingTimer == null || talkingTimer.isUnsubscribed()) {
                callStartTime = System.currentTimeMillis();
                talkingTimer = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                                super.onNext(aLong);

                                Timber.tag("RTCManager").d("onTalkingTimeUpdate");

                                synchronized(LOCK) {
                                    String duration = MessageTimeHelper.formatDuration((int) (System.currentTimeMillis() - callStartTime));
                                    for (SignalingEvents listener: listeners) {
                                        listener.onTalkingTimeUpdate(duration);
                                    }
                                }
                            }
                        });
            }
        }

        if (connectTimeout != null && !connectTimeout.isUnsubscribed()) {
            connectTimeout.unsubscribe();
        }

        synchronized(LOCK) {
            for (SignalingEvents listener: listeners) {
                listener.onSessionIceConnected();
            }
        }
    }

    public void handleIceDisconnected() {
        synchronized(LOCK) {
            for (SignalingEvents listener: listeners) {
                listener.onSessionIceDisconnected();
            }
        }
    }

    // 1 records the call message as received from the peer, 0 as sent to the peer
    public final int getCallTypeCode() {
        return session.isIncoming() ? 1 : 0;
    }

    /**
     * Direction 0 writes the entry from the login user to the peer; any other value writes it from
     * the peer to the login user. Example: login "a", peer "b", type 1 gives from "b" to "a". The
     * entry is tagged voice or video by the session's audio-only flag.
     */
    public final void addCallMessage(String msg, boolean read, int type) {
        if (session == null) {
            return;
        }

        String peerId = getPeerId();

        MessageBuilder builder = new MessageBuilder();
        builder.setFrom(PmApp.getLoginUid());
        builder.setDirection(type);
        builder.setType(Contact.Type.user);
        builder.setTime(TimeHelper.getInstance().getCurrentTime());
        builder.setName(ContactNameHelper.getUserDisplayName(peerId));
        builder.setBody(msg);
        if (type == 0) {
            builder.setTo(peerId);
        } else {
            builder.setFrom(peerId);
            builder.setTo(PmApp.getLoginUid());
        }

        Message msgObj = builder.build();
        msgObj.read = read;
        msgObj.state = 0;
        if (session.isAudioOnly()) {
            msgObj.setVoiceCallTag();
        } else {
            msgObj.setVideCallTag();
        }
        AppClient.getInstance().getMessageManager().addMessage(msgObj);
    }

    /**
     * Every callback runs on the caller's thread inside a loop over listeners holding LOCK, so a
     * callback must not add or remove listeners.
     */
    public interface SignalingEvents {
        void onTurnServersLoad(List<PeerConnection.IceServer> iceServerList);

        void onPrepareCreateOffer();

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onSessionAccept();

        void onTalkingTimeUpdate(String duration);

        void onSessionConnectedError(String message);

        void onSessionIceConnected();

        void onSessionIceDisconnected();

        void onChannelClose();
    }
}
