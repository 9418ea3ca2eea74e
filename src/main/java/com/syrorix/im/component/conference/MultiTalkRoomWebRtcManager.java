/*
 * Creates or joins a multi-party WebRTC call room over a WebSocket signalling channel and keeps
 * one peer connection for each remote participant. The constructor opens the socket right away.
 * onWsOpen then builds the shared PeerConnectionManager once and sends createRoom or joinRoom.
 * onWsMessage dispatches on the server's "action" field to handle results, participant lists, SDP
 * offers and answers, ICE candidates, controls and invites, and it updates existUsers (who is in
 * the room now) and allUsers (the whole roster, invitees included). Each remote participant's
 * PeerConnectionClient reports its local SDP and candidates through an EchoPeerConnectionEvent,
 * which sends them to the server with "from" and "to" set. Changes reach the UI through RxBus
 * keys, and release tears down the peer connections, the manager, the socket and audio routing.
 */
package com.syrorix.im.component.conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.syrorix.im.component.conference.util.DeviceUtil;
import com.syrorix.im.component.webrtc.AppRTCAudioManager;
import com.syrorix.im.component.webrtc.PeerConnectionClient;
import com.syrorix.im.component.webrtc.PeerConnectionManager;
import com.syrorix.im.component.websocket.WsChannelClient;
import com.syrorix.im.component.websocket.WsListener;
import com.michaelflisar.rxbus2.RxBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;

/**
 * The tag below is 26 characters, longer than the 23 that Android's LongLogTag lint check accepts,
 * so that warning is suppressed for every Log call here.
 */
@SuppressLint("LongLogTag")
public class MultiTalkRoomWebRtcManager implements WsListener, MultiTalkRoomManager {

    private static final String TAG = "MultiTalkRoomWebRtcManager";

    /**
     * Goes back to false when a createRoomResult or joinRoomResult has a nonzero code. While it is
     * false, onWsFail reports -1000 and onBackPressed releases everything itself.
     */
    private boolean roomStatusInit = false;  // 只要开启了 ws，就置成true
    /**
     * Keeps the PeerConnectionManager from being built a second time when onWsOpen takes its
     * first-open branch again after a rejected create or join.
     */
    private boolean peerconnectionManagerInit = false;

    private PeerConnectionManager peerConnectionManager;
    private WsChannelClient wsClient;
    /**
     * The roster shown to the UI, invitees included. getAllMultiTalkUsers returns this list
     * itself, so callers see later additions and clears.
     */
    private List<MultiTalkUser> allUsers = new ArrayList<>();
    /**
     * Participants currently in the room, keyed by userId, the local user included. Each remote
     * entry owns at most one PeerConnectionClient, and an entry is replaced, with its old client
     * closed, when the same id arrives again.
     */
    private Map<String, MultiTalkUser> existUsers = new ConcurrentHashMap<>();
    private MultiTalkRoomBuilder builder;
    /**
     * Cleared and refilled from every successful create or join result, and handed to each
     * PeerConnectionClient as it is created.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * The local preview view. It is stored only when bindVideoSink binds the local user, and it
     * stays null until then.
     */
    private SurfaceViewRenderer renderer;

    private String userName;
    private String userId;
    private String roomId;
    private Context mContext;
    private boolean isCreator;
    private boolean enableLog;
    private String title;
    private String subject;
    private String allUsersString;
    private String chatId;
    private String chatType;

    private AtomicBoolean disAt = new AtomicBoolean(false);
    private AtomicBoolean netWorkAt = new AtomicBoolean(true);
    /**
     * Makes sure the "create" chat message is published only once, even when createRoomResult
     * arrives again after a reconnect.
     */
    private AtomicBoolean sendChatTipMsg = new AtomicBoolean(false);
    /**
     * Set at the start of release, so that peer connection errors raised during teardown do not
     * start new offers.
     */
    private AtomicBoolean releaseAto = new AtomicBoolean(false);

    /**
     * Only copies the builder's values and then connects. Everything after that, room creation
     * included, starts from the onWsOpen callback.
     */
    public MultiTalkRoomWebRtcManager(MultiTalkRoomBuilder builder) {
        this.builder = builder;
        this.roomId = builder.roomId;
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.isCreator = builder.isCreator;
        this.mContext = builder.context;
        this.enableLog = builder.enableLog;
        this.title = builder.title;
        this.subject = builder.subject;
        this.allUsersString = builder.allUsers;
        this.chatId = builder.chatId;
        this.chatType = builder.chatType;

        startConnectWebSocket();
    }

    /**
     * When allUsersString is not empty it must hold a JSON array, which is sent as "data". It is
     * parsed before sending, so an unparsable string means the createRoom message is never sent.
     */
    private void createRoom() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "createRoom");
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("room", roomId);
            if (!TextUtils.isEmpty(allUsersString)) {
                JSONArray docs = new JSONArray(allUsersString);
                jsonObject.put("data", docs);
            }
            wsClient.sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the manager shared by all peer connections: 640x480 video at 25 fps, OPUS audio and
     * VP8 video, with the hardware acceleration flag taken from
     * DeviceUtil.isH265HWDecoderSupport(). The camera callbacks only log, apart from
     * onCameraOpening.
     */
    private void initPeerConnectionClient() {
        peerConnectionManager = new PeerConnectionManager.Builder().setVideoWidth(640)
                .setVideoHeight(480).setVideoFps(25).setVideoCodecHwAcceleration(DeviceUtil.isH265HWDecoderSupport())
                .setAudioCodec("OPUS").setContext(mContext).setCameraEventsHandler(new CameraVideoCapturer.CameraEventsHandler() {
                    @Override
                    public void onCameraError(String s) {
                        if (enableLog) {
                            Log.d(TAG, "onCameraError " + s);
                        }
                    }

                    @Override
                    public void onCameraDisconnected() {
                        if (enableLog) {
                            Log.d(TAG, "onCameraDisconnected ");
                        }
                    }

                    @Override
                    public void onCameraFreezed(String s) {
                        if (enableLog) {
                            Log.d(TAG, "onCameraFreezed " + s);
                        }
                    }

                    @Override
                    public void onCameraOpening(String s) {
                        if (enableLog) {
                            Log.d(TAG, "onCameraOpening " + s);
                        }
                        // The preview is mirrored for the front camera and left unmirrored for any
                        // other camera, so it is set again on every opening, including after
                        // switchCamera. Nothing happens until bindVideoSink has stored a renderer.
                        if (renderer != null) {
                            if (peerConnectionManager.isFontCamera(s)) {
                                renderer.setMirror(true);
                            } else {
                                renderer.setMirror(false);
                            }
                        }
                    }

                    @Override
                    public void onFirstFrameAvailable() {
                        if (enableLog) {
                            Log.d(TAG, "onFirstFrameAvailable ");
                        }
                    }

                    @Override
                    public void onCameraClosed() {
                        if (enableLog) {
                            Log.d(TAG, "onCameraClosed");
                        }
                    }
                }).setVideoCodec("VP8").build();
        // Read only in onWsOpen to skip rebuilding the manager.
        peerconnectionManagerInit = true;
    }

    /**
     * Used by a non-creator on the first open and by every user, creator included, on each
     * reconnect.
     */
    private void johnRoom() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "joinRoom");
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("room", roomId);
            wsClient.sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getJSONArray throws when "iceServers" is absent. The list has already been cleared by then,
     * so it stays empty, and the exception reaches the caller's catch. Entries without a non-null
     * "url" are skipped, and a missing username or password becomes an empty string through
     * optString.
     */
    private void parseIceServers(JSONObject jsonObject) throws Exception {
        iceServers.clear();
        //解析turn server
        JSONArray iceServerArray = jsonObject.getJSONArray("iceServers");
        if (iceServerArray != null) {
            for (int i = 0; i < iceServerArray.length(); i++) {
                JSONObject iceServer = iceServerArray.getJSONObject(i);
                if (!iceServer.isNull("url")) {
                    iceServers.add(new PeerConnection.IceServer(iceServer.optString("url"),
                            iceServer.optString("username"),
                            iceServer.optString("password")));
                }
            }
        }
    }

    /**
     * Does nothing for the local user or an id not in existUsers. A client is created only if the
     * user has none yet; otherwise the existing one is reused. For example, if A is in the room
     * and B joins, B gets A in "participants" with initiator false and waits, while A gets
     * "newParticipantArrived" for B with initiator true and sends the offer.
     */
    private void preparePeerConnection(String joinUserId) {
        if (TextUtils.equals(joinUserId, userId)) { // 不对自己就行处理
            return;
        }

        MultiTalkUser user = existUsers.get(joinUserId);

        if (user == null) {
            return;
        }

        PeerConnectionClient peerConnectionClient = user.getPeerConnectionClient();
        if (peerConnectionClient == null) {
            PeerConnectionClient.PeerConnectionParameters parameters = new PeerConnectionClient.PeerConnectionParameters(true,
                    false, false, false, false,
                    null, joinUserId);
            peerConnectionClient = new PeerConnectionClient(mContext, parameters, PeerConnectionClient.PeerConnectionType.ALL,
                    new EchoPeerConnectionEvent(user), peerConnectionManager);
            user.setPeerConnectionClient(peerConnectionClient);
            // The state is published before the connection is created, so the UI can show
            // CONNECTING while ICE runs. onIceConnected or onIceDisconnected changes it later.
            user.setState(MultiTalkState.CONNECTING);
            RxBus.get().withKey("tag_room_user_state_change").send(user);
            peerConnectionClient.createPeerConnection(null, null, iceServers);
        }

        // The offer SDP comes back asynchronously through
        // EchoPeerConnectionEvent.onLocalDescription, which sends it as an "offer" message.
        if (user.isInitiator()) {
            // create offer. check PeerConnection.PeerConnectionEvents to receive session description
            peerConnectionClient.createOffer();
        }

    }

    /**
     * Reaches the server only through onLocalDescription when this side is not the initiator for
     * that user. The peer reads "sdpAnswer" in the "answer" branch of onWsMessage.
     */
    private void sendAnswerSdp(SessionDescription sessionDescription, MultiTalkUser user) {
        JSONObject sendJsonObject = new JSONObject();
        try {
            sendJsonObject.put("action", "answer");
            sendJsonObject.put("from", userId);
            sendJsonObject.put("to", user.getUserId());
            sendJsonObject.put("sdpAnswer", sessionDescription.description);
            wsClient.sendMessage(sendJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each local candidate as soon as WebRTC reports it. The nested keys match those
     * the "iceCandidate" branch of onWsMessage reads back on the other side.
     */
    private void sendIceCandidate(IceCandidate candidate,
                                  MultiTalkUser user) {
        JSONObject message = new JSONObject();

        try {
            message.put("action", "iceCandidate");
            message.put("from", userId);
            message.put("to", user.getUserId());

            JSONObject jsonObject = new JSONObject();{
                jsonObject.put("candidate", candidate.sdp);
                jsonObject.put("sdpMid", candidate.sdpMid);
                jsonObject.put("sdpMLineIndex", candidate.sdpMLineIndex);
            }
            message.put("candidate", jsonObject);
            wsClient.sendMessage(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent when this side is the initiator. The receiving side sets it as the remote description
     * and answers only if it is not the initiator itself.
     */
    private void sendOfferSdp(SessionDescription sessionDescription, MultiTalkUser user) {
        JSONObject sendJsonObject = new JSONObject();
        try {
            sendJsonObject.put("action", "offer");
            sendJsonObject.put("from", userId);
            sendJsonObject.put("to", user.getUserId());
            sendJsonObject.put("sdpOffer", sessionDescription.description);
            wsClient.sendMessage(sendJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With autoReconnect the client retries every 30 * 1000 ms, which is 30 seconds. Each new open
     * calls onWsOpen again, and because roomStatusInit is then true it rejoins the room.
     */
    private void startConnectWebSocket() {
        wsClient = new WsChannelClient.Builder()
                .wsListener(this).
                        url(builder.wsUrl).autoReconnect(true).
                        enableLog(builder.enableLog).autoReconnectTime(30 * 1000L)
                .context(builder.context).pingSpace(60).build();
        wsClient.connect();
    }


    //    ====  MultiTalkRoomManager 接口实现

    @Override
    public boolean bindVideoSink(MultiTalkUser user, VideoSink videoSink, SurfaceViewRenderer renderer) {
        // The user must already be in existUsers. For the local user, the sink gets the local
        // track, the camera source is started and the renderer is kept for mirroring. For a remote
        // user, false comes back until preparePeerConnection has given that user a client.
        MultiTalkUser user01 = existUsers.get(user.getUserId());

        if (user01 == null) {
            return false;
        }

        if (TextUtils.equals(userId, user.getUserId())) { // 自己
            peerConnectionManager.getVideoTrack(videoSink, false);
            peerConnectionManager.startVideoSource();
            peerConnectionManager.setLocalVideoEnable(true);
            this.renderer = renderer;
            return true;
        } else {
            if (user01.getPeerConnectionClient() != null) {
                user01.getPeerConnectionClient().openVideoForRemote(videoSink);
                return true;
            }
            return false;
        }
    }

    @Override
    public String getAllUsersAsJsonString() {
        // Serialises allUsers as an array of {"userId","userName"} objects. The list is read as it
        // is at call time, so users added by later invites appear on later calls.
        JSONArray jsonArray = new JSONArray();
        try {
            for (MultiTalkUser user : allUsers) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", user.getUserId());
                jsonObject.put("userName", user.getUserName());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (enableLog) {
            Log.d(TAG, "getAllUsersAsJsonString:" + jsonArray.toString());
        }
        return jsonArray.toString();
    }

    @Override
    public void inviteNewUsers(String users) {
        // Keeps only entries whose "userId" is not already in allUsers. For example, with allUsers
        // holding a and b and an input of [a, c], only [c] is sent. If nothing new remains, no
        // message goes out. A malformed array keeps the entries read before the exception.
        Map<String, MultiTalkUser> tempMap = new HashMap<>();
        for (MultiTalkUser user : allUsers) {
            tempMap.put(user.getUserId(), user);
        }
        JSONArray jsonArray = new JSONArray();
        try {
            JSONArray array = new JSONArray(users);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MultiTalkUser user = tempMap.get(object.optString("userId"));
                if (user == null) {
                    jsonArray.put(object);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (jsonArray.length() <= 0) { //没有新加入的用户
            return;
        }
        try {
            JSONObject sendJsonObject = new JSONObject();
            sendJsonObject.put("action", "inviteUsers");
            sendJsonObject.put("data", jsonArray);
            wsClient.sendMessage(sendJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAudioOn() {
        // Until the socket has opened and the manager exists, audio is reported as on.
        if (peerConnectionManager == null) { // 默认是打开
            return true;
        }

        return peerConnectionManager.isAudioEnabled();
    }

    @Override
    public boolean isVideoOn() {
        // Reads the local user's own entry, which exists only after a "participants" message has
        // listed this user. Before that the answer is false.
        MultiTalkUser user = existUsers.get(userId);

        if (user == null) {
            return false;
        }

        return user.isVideo();
    }

    @Override
    public void leaveRoom(Observer<Boolean> observer) {
        // Runs on the computation scheduler. The message is sent first, then a one-second sleep
        // gives the socket time to send it before release closes it. The result reaches the
        // observer on the main thread, and a null observer is allowed.
        Observable<Boolean> closeWebSocketObservable = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "leaveRoom");
                    wsClient.sendMessage(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(1000);
                release();
                return true;
            }
        });

        closeWebSocketObservable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (observer != null) {
                    observer.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (observer != null) {
                    observer.onNext(aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (observer != null) {
                    observer.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (observer != null) {
                    observer.onComplete();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Handles the back press only while the room was never set up, meaning the socket never
        // opened or create or join was rejected. In that case it releases and returns true.
        // Otherwise it returns false and leaves leaving to the caller, for example through
        // leaveRoom. Errors from release go to an empty subscriber and are dropped.
        if (!roomStatusInit) {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    release();
                    return true;
                }
            }).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean aBoolean) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onWsClosed(int code, String reason) {
        if (enableLog) {
            Log.d(TAG, "onWsClosed: " + code + ", reason:" + reason);
        }
    }


    @Override
    public void onWsFail(Throwable t, Response response) {
        // Failures after the first open are ignored, since the client reconnects by itself and
        // onWsOpen rejoins.
        if (roomStatusInit) {
            return;
        }

        // -1000 goes out on the same key as the server's result codes, so a listener handles it
        // like any other nonzero, failing code.
        if (isCreator) {
            RxBus.get().withKey("tag_room_create_result").send(-1000);
        } else {
            RxBus.get().withKey("tag_room_join_result").send(-1000);
        }
    }

    @Override
    public void onWsMessage(String msg) {
        // Any JSONException, including a missing required field read with getString or
        // getJSONObject, ends handling of this message quietly.
        try {

            JSONObject jsonObject = new JSONObject(msg);

            String action = jsonObject.optString("action");

            if (TextUtils.equals("createRoomResult", action)) {
                int code = jsonObject.optInt("code");

                // Listeners get every code. Zero means success; any other value resets
                // roomStatusInit and closes the socket.
                RxBus.get().withKey("tag_room_create_result").send(code);

                if (code != 0) {
                    roomStatusInit = false;
                    if (wsClient != null) {
                        wsClient.close();
                    }
                    return;
                }

                try {
                    // If parsing the ICE servers throws, the chat message below is skipped for
                    // this result. The flag is still unset then, so a later result tries again.
                    parseIceServers(jsonObject);
                    if (!sendChatTipMsg.get()) {
                        // The flag is set before allUsersString is parsed, so if that parse fails
                        // the chat message is not attempted again.
                        sendChatTipMsg.set(true);
                        JSONObject object = new JSONObject();
                        object.put("room", roomId);
                        JSONArray array = new JSONArray(allUsersString);
                        object.put("users", array);
                        // chatId and chatType are added only as a pair, and only when both are
                        // present.
                        if (chatId != null && chatType != null) {
                            object.put("chatId", chatId);
                            object.put("chatType", chatType);
                        }
                        object.put("action", "create");
                        object.put("subject", subject);
                        RxBus.get().withKey("tag_room_user_send_msg").send(object.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals("joinRoomResult", action)) {
                int code = jsonObject.optInt("code");

                RxBus.get().withKey("tag_room_join_result").send(code);
                if (code != 0) {
                    roomStatusInit = false;
                    if (wsClient != null) {
                        wsClient.close();
                    }
                    return;
                }
                try {
                    parseIceServers(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals("participants", action)) {
                //room已经存在的人，自己也在其中
                JSONArray existUsersArray = jsonObject.optJSONArray("exist");
                // True when "all" is absent or null. In that case the existing users are appended
                // to allUsers. Otherwise allUsers is rebuilt from "all" further down, and this
                // local name hides the field inside the loop.
                boolean allUsers = jsonObject.isNull("all");
                for (int i = 0; i < existUsersArray.length(); i++) {
                    JSONObject userObject = existUsersArray.getJSONObject(i);
                    MultiTalkUser user = new MultiTalkUser();
                    user.setUserId(userObject.optString("userId"));
                    user.setUserName(userObject.optString("userName"));
                    user.setVideo(userObject.optBoolean("video", false));
                    if (allUsers) {
                        this.allUsers.add(user);
                    }
                    //标记为不是主动创建
                    user.setInitiator(false);
                    MultiTalkUser oldUser = existUsers.get(user.getUserId());
                    if (oldUser != null && oldUser.getPeerConnectionClient() != null) {
                        oldUser.getPeerConnectionClient().close();
                        oldUser.setPeerConnectionClient(null);
                    }
                    existUsers.put(user.getUserId(), user);
                    // The local user's own entry gets no peer connection and is marked CONNECTED
                    // at once.
                    if (TextUtils.equals(user.getUserId(), userId)) {
                        user.setState(MultiTalkState.CONNECTED);
                        continue;
                    }
                    preparePeerConnection(user.getUserId());
                }

                JSONArray allUsersArray = jsonObject.optJSONArray("all");

                if (allUsersArray != null) {
                    this.allUsers.clear();
                    for (int i = 0; i < allUsersArray.length(); i++) {
                        JSONObject allUserObject = allUsersArray.getJSONObject(i);
                        MultiTalkUser user = new MultiTalkUser();
                        user.setUserId(allUserObject.optString("userId"));
                        user.setUserName(allUserObject.optString("userName"));
                        this.allUsers.add(user);
                    }
                }
                // Publishes allUsers as it stands after this message, then starts call audio
                // routing. This happens again for every "participants" message.
                RxBus.get().withKey("tag_room_init_users").send(getAllMultiTalkUsers());
                AppRTCAudioManager.create(mContext.getApplicationContext()).startForRealAudioCall();
            } else if (TextUtils.equals("offer", action)) {
                String from = jsonObject.optString("from");
                // A missing "sdpOffer" throws and ends handling. A missing "from" becomes an empty
                // string and finds no user.
                String sdpOffer = jsonObject.getString("sdpOffer");

                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdpOffer);
                // Offers from unknown users, or from users without a client yet, are dropped.
                MultiTalkUser user = existUsers.get(from);

                if (user == null) {
                    return;
                }

                PeerConnectionClient peerConnectionClient = user.getPeerConnectionClient();
                if (peerConnectionClient == null) {
                    return;
                }
                if (enableLog) {
                    Log.d(TAG, "setRemoteDescription: " + from);
                }
                peerConnectionClient.setRemoteDescription(sessionDescription);

                // The answer SDP comes back through onLocalDescription, which sends it with
                // sendAnswerSdp.
                if (!user.isInitiator()) {
                    peerConnectionClient.createAnswer();
                }
            } else if (TextUtils.equals("answer", action)) {
                String from = jsonObject.optString("from");
                String sdpAnswer = jsonObject.getString("sdpAnswer");

                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer);
                MultiTalkUser user = existUsers.get(from);
                if (user == null) {
                    return;
                }

                PeerConnectionClient peerConnectionClient = user.getPeerConnectionClient();

                if (peerConnectionClient == null) {
                    return;
                }
                if (enableLog) {
                    Log.d(TAG, "setRemoteDescription: " + from);
                }
                // Completes the exchange this side started with createOffer. No reply is sent.
                peerConnectionClient.setRemoteDescription(sessionDescription);
            } else if (TextUtils.equals("newParticipantArrived", action)) {
                //进入room的新用户
                String userId = jsonObject.optString("userId");
                // This local userId hides the field, which is why the comparison uses this.userId.
                if (TextUtils.equals(userId, this.userId)) { // 不对自己就行处理
                    return;
                }

                MultiTalkUser user = new MultiTalkUser();
                user.setUserId(userId);
                user.setUserName(jsonObject.optString("userName"));

                MultiTalkUser oldUser = existUsers.get(user.getUserId());
                if (oldUser != null && oldUser.getPeerConnectionClient() != null) {
                    oldUser.getPeerConnectionClient().close();
                    oldUser.setPeerConnectionClient(null);
                }
                existUsers.put(user.getUserId(), user);

                // Must be set before preparePeerConnection, which reads it to decide whether to
                // create the offer.
                user.setInitiator(true);

                preparePeerConnection(user.getUserId());
            } else if (TextUtils.equals("participantLeft", action)) { //用户离开room
                //有用户离开了room
                String  userId = jsonObject.optString("userId");
                // Unknown ids are ignored. The user stays in allUsers, so the roster still lists
                // people who have left.
                MultiTalkUser user = existUsers.get(userId);
                if (user != null) {
                    if (user.getPeerConnectionClient() != null) {
                        user.getPeerConnectionClient().close();
                        user.setPeerConnectionClient(null);
                    }
                }

                if (user != null) {
                    user.setState(MultiTalkState.DISCONNECTED);
                    RxBus.get().withKey("tag_room_user_leave").send(user);
                    // Removed only after the DISCONNECTED event has been sent, so listeners still
                    // get the user object.
                    existUsers.remove(userId);
                }
            } else if (TextUtils.equals("iceCandidate", action)) {

                JSONObject candidateJson = jsonObject.getJSONObject("candidate");

                // The argument order is sdpMid, sdpMLineIndex, sdp, matching the keys
                // sendIceCandidate writes. A missing "sdpMLineIndex" becomes 0 through optInt.
                IceCandidate candidate = new IceCandidate(candidateJson.optString("sdpMid"), candidateJson.optInt("sdpMLineIndex"), candidateJson.optString("candidate"));

                String from = jsonObject.optString("from");
                MultiTalkUser fromUser = existUsers.get(from);
                if (fromUser == null) {
                    return;
                }
                PeerConnectionClient peerConnectionClient = fromUser.getPeerConnectionClient();
                // Candidates that arrive before the user has a client are dropped.
                if (peerConnectionClient != null) {
                    if (enableLog) {
                        Log.d(TAG, "addRemoteIce: " + from);
                    }
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                }
            } else if (TextUtils.equals("control", action)) {

                String userId = jsonObject.optString("userId");

                // 不给自己传递事件
                if (TextUtils.equals(userId, this.userId)) {
                    return;
                }

                // Only the "video" field is acted on. Control messages carrying just "audio", as
                // setAudio sends, change nothing here.
                if (!jsonObject.isNull("video")) {
                    boolean video = jsonObject.optBoolean("video");
                    MultiTalkUser user = existUsers.get(userId);

                    if (user == null) {
                        return;
                    }

                    user.setVideo(video);

                    RxBus.get().withKey("tag_room_user_state_change").send(user);
                }
            } else if (TextUtils.equals("inviteUsersResult", action)) {
                int code = jsonObject.optInt("code");

                // Listeners get every code. Only zero leads to the "invite" chat message, built
                // from the user list the server returns.
                RxBus.get().withKey("tag_room_user_invite_result").send(code);

                if (code == 0) {
                    JSONObject object = new JSONObject();
                    object.put("room", roomId);
                    object.put("users", jsonObject.optJSONArray("data"));
                    if (chatId != null && chatType != null) {
                        object.put("chatId", chatId);
                        object.put("chatType", chatType);
                    }
                    object.put("action", "invite");
                    object.put("subject", subject);
                    RxBus.get().withKey("tag_room_user_send_msg").send(object.toString());
                }
            } else if (TextUtils.equals("newInviteUsers", action)) {
                JSONArray docs = jsonObject.optJSONArray("data");
                List<MultiTalkUser> newUsers = new ArrayList<>();
                // New users are appended to allUsers without checking for ids already there. Only
                // this batch is published, on the invite key.
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject object = docs.getJSONObject(i);
                    MultiTalkUser user = new MultiTalkUser();
                    user.setUserId(object.optString("userId"));
                    user.setUserName(object.optString("userName"));
                    newUsers.add(user);
                    allUsers.add(user);
                }
                RxBus.get().withKey("tag_room_user_invite").send(newUsers);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWsMessage(ByteString bytes) {

    }

    /**
     * On the first open, or again after a rejected create or join, the manager is built if needed
     * and createRoom or joinRoom is sent depending on isCreator. On every later open, that is a
     * reconnect, joinRoom is sent even by the creator, since the room already exists on the
     * server.
     */
    @Override
    public void onWsOpen() {
        if (enableLog) {
            Log.d(TAG, "onWsOpen");
        }

        if (!roomStatusInit) {
            if (!peerconnectionManagerInit) {
                initPeerConnectionClient();
            }
            roomStatusInit = true;

            if (isCreator) {  // 只有第一次初始化进来需要这样做
                createRoom();
            } else {
                johnRoom();
            }
        } else { // 是重连

            johnRoom();
        }

    }

    @Override
    public boolean openSelfVideo(boolean open) {
        // Does nothing without the local user's own entry. The control message tells the other
        // participants, and the local flag and UI event follow.
        MultiTalkUser user = existUsers.get(userId);
        if (user == null) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "control");
            jsonObject.put("video", open);

            wsClient.sendMessage(jsonObject.toString());
            user.setVideo(open);
            RxBus.get().withKey("tag_room_user_state_change").send(user);
            peerConnectionManager.setLocalVideoEnable(open);
            // Turning video off also stops the camera source. Turning it on only enables the track
            // again; the source is started in bindVideoSink.
            if (!open) {
                peerConnectionManager.stopVideoSource();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {

    }

    @Override
    public void onWsReconnecting() {

    }

    /**
     * releaseAto is set first so that errors raised while clients close do not trigger offers.
     * existUsers is emptied, but allUsers is kept. Called from leaveRoom and onBackPressed off the
     * main thread.
     */
    @Override
    public void release() {
        releaseAto.set(true);
        for (MultiTalkUser user : existUsers.values()) {
            if (user.getPeerConnectionClient() != null) {
                user.getPeerConnectionClient().close();
                user.setPeerConnectionClient(null);
            }
        }

        existUsers.clear();

        if (peerConnectionManager != null) {
            peerConnectionManager.release();
        }

        if (wsClient != null) {
            wsClient.close();
        }
        AppRTCAudioManager.create(mContext.getApplicationContext()).stopForRealAudioCall();
    }

    @Override
    public void removeSink(MultiTalkUser user, VideoSink videoSink) {
        MultiTalkUser user01 = existUsers.get(user.getUserId());

        if (user01 == null) {
            return;
        }

        // A null sink is ignored. For the local user nothing is detached here.
        if (videoSink == null) {
            return;
        }
        if (TextUtils.equals(userId, user.getUserId())) { // 自己

        } else {
            // Remote video is disabled before the sink is detached. Both calls check the client
            // again because either one may be missing.
            if (user01.getPeerConnectionClient() != null) {
                user01.getPeerConnectionClient().setRemoteVideoEnable(false);
            }
            if (user01.getPeerConnectionClient() != null) {
                user01.getPeerConnectionClient().removeRemoteSink(videoSink);
            }
        }
    }

    @Override
    public boolean setAudio(boolean mute) {
        MultiTalkUser user = existUsers.get(userId);

        if (user == null) {
            return false;
        }
        peerConnectionManager.setAudioEnabled(!mute);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", "control");
            jsonObject.put("audio", !mute);

            wsClient.sendMessage(jsonObject.toString());

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call routes call audio to the loudspeaker for true or to the earpiece for false,
     * through AppRTCAudioManager.
     */
    @Override
    public void setSpeakOn(boolean speaker) {
        if (speaker) {
            AppRTCAudioManager.create(mContext.getApplicationContext()).selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            AppRTCAudioManager.create(mContext.getApplicationContext()).selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
    }

    @Override
    public void switchCamera() {
        // Switching happens only while the local user's own entry exists with video on.
        MultiTalkUser user = existUsers.get(userId);

        if (user == null) {
            return;
        }

        if (!user.isVideo()) {
            return;
        }
        peerConnectionManager.switchCamera();
    }

    @Override
    public List<MultiTalkUser> getAllMultiTalkUsers() {
        // Returns the live field, not a copy, so changes made by the callbacks show up in it.
        return allUsers;
    }

    @Override
    public String getChatId() {
        return this.chatId;
    }

    @Override
    public String getChatType() {
        return this.chatType;
    }

    @Override
    public PeerConnectionManager getPeerConnectionManager() {
        return peerConnectionManager;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public MultiTalkUser getUser(String userId) {
        // Only finds users currently in the room. After participantLeft or release it returns
        // null.
        MultiTalkUser user = existUsers.get(userId);
        return user;
    }

    /**
     * One instance per remote user, bound to the MultiTalkUser object it was created with. If that
     * user's entry is later replaced in existUsers, callbacks from the old client still update the
     * old object.
     */
    public class EchoPeerConnectionEvent implements PeerConnectionClient.PeerConnectionEvents {

        private MultiTalkUser user;

        public EchoPeerConnectionEvent(MultiTalkUser user) {
            this.user = user;
        }

        @Override
        public void onLocalDescription(SessionDescription sdp) {

            if (enableLog) {
                Log.d(TAG, "onLocalDescription: " + sdp.description);
            }
            // Whether this side offered or answered is fixed by the initiator flag set when the
            // user was added.
            if (user.isInitiator()) {
                sendOfferSdp(sdp, user);
            } else {
                sendAnswerSdp(sdp, user);
            }

        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            if (enableLog) {
                Log.d(TAG, "onIceCandidate");
            }
            // Sends each candidate as it is found. The peer adds it in the "iceCandidate" branch
            // of onWsMessage.
            sendIceCandidate(candidate, user);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            if (enableLog) {
                Log.d(TAG, "onIceCandidatesRemoved: " + user.getUserId());
            }
        }

        @Override
        public void onIceConnected() {
            if (enableLog) {
                Log.d(TAG, "onIceConnected: " + user.getUserId());
            }
            // The user shows as connected only once ICE connects, not when the SDP exchange ends.
            user.setState(MultiTalkState.CONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(user);

        }

        @Override
        public void onIceDisconnected() {
            if (enableLog) {
                Log.d(TAG, "onIceDisconnected: " + user.getUserId());
            }
            user.setState(MultiTalkState.DISCONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(user);
        }

        @Override
        public void onPeerConnectionClosed() {
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionClosed: " + user.getUserId());
            }
            user.setState(MultiTalkState.DISCONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(user);
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionStatsReady: " + user.getUserId());
            }
        }

        @Override
        public void onPeerConnectionError(String description) {
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionError: " + user.getUserId()
                        + ", description:" + description);
            }
            // The state changes without an RxBus event, so the UI sees it only at the next
            // published change.
            user.setState(MultiTalkState.DISCONNECTED);


            // After release, errors are only logged and recorded.
            if (releaseAto.get()) {
                return;
            }

            // 自动重连
            if (user.getPeerConnectionClient() != null && user.isInitiator()) {
                user.getPeerConnectionClient().createOffer();
            }
        }
    }
}
