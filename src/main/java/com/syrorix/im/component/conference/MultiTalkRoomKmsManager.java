/*
 * Runs the local side of a multi-party video room through a media server over a WebSocket.
 * Construction opens a TLS socket; the first open sends a create or join request, and later opens
 * rejoin. Server messages fill two lists: existUsers for participants present now, each with at
 * most one WebRTC peer connection, and allUsers for the wider member list. The local user gets a
 * send-only connection and every other participant a receive-only one. Offers, answers and ICE
 * candidates for each connection pass through the socket, and EchoPeerConnectionEvent callbacks
 * feed local SDP and candidates back into it. State changes go out on RxBus keys.
 */
package com.syrorix.im.component.conference;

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

import io.reactivex.Observer;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;

/**
 * One instance both listens to socket events and serves the room calls, so the socket callbacks
 * and the public methods share the fields below.
 */
public class MultiTalkRoomKmsManager implements WsListener, MultiTalkRoomManager {

    private static final String TAG = "MultiTalkRoomManager";
    private MultiTalkRoomBuilder builder;
    private Context mContext;
    private String roomId;
    private boolean isCreator;
    private String userId;
    private String userName;
    private PeerConnectionManager peerConnectionManager;
    private WsChannelClient wsClient;
    /**
     * Set true on the first socket open, before the server replies, and reset to false on a
     * nonzero create or join result. It decides whether onWsOpen initializes or only rejoins,
     * whether onBackPressed releases, and whether onWsFail reports anything.
     */
    private boolean roomStatusInit=false;
    /**
     * Member list as the server reports it, through the "all" array or through invites.
     * getAllMultiTalkUsers returns this same list object, so callers see later changes to it.
     */
    private List<MultiTalkUser> allUsers = new ArrayList<>();
    /**
     * Participants currently in the room, including the local user, keyed by userId. Only these
     * entries get peer connections, and only their connections are closed on leave, network loss
     * or release.
     */
    private Map<String, MultiTalkUser> existUsers = new ConcurrentHashMap<>();
    /**
     * Replaced on each successful create or join result and handed to every peer connection
     * created afterwards.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private AtomicBoolean disAt = new AtomicBoolean(false);
    private AtomicBoolean netWorkAt = new AtomicBoolean(true);

    private boolean enableLog;
    /**
     * Mirror flag applied to the local renderer; it starts true and is flipped on each camera
     * switch once a renderer is bound.
     */
    private boolean mirror = true;
    private SurfaceViewRenderer renderer;
    private AtomicBoolean releaseAto = new AtomicBoolean(false);

    private String title;
    private String subject;
    private String allUsersString;
    /**
     * Ensures the chat notification after a successful create or join is published at most once,
     * even when a reconnect triggers a fresh join result.
     */
    private AtomicBoolean sendChatTipMsg = new AtomicBoolean(false);

    /**
     * Connects right away, so the builder's wsUrl and context must be set before construction;
     * room setup continues in onWsOpen.
     */
    public MultiTalkRoomKmsManager(MultiTalkRoomBuilder builder) {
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
        startConnectWebSocket();
    }

    /**
     * Sent only on the first open by the creator. The optional "data" array is parsed from
     * allUsersString before sending, so if that string is not a valid JSON array the exception
     * skips sendMessage and no request goes out.
     */
    private void createRoom() {
        // 收到消息连接后，要进行一组对话
        JSONObject o = new JSONObject();
        try {
            o.put("action", "createRoom");
            o.put("userId", userId);
            o.put("userName", userName);
            o.put("room", roomId);
            if (!TextUtils.isEmpty(allUsersString)) {
                o.put("data", new JSONArray(allUsersString));
            }
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single media manager, shared by every PeerConnectionClient, is created on the first open:
     * 640x480 video at 25 fps with VP8, and Opus audio. The hardware-acceleration flag comes from
     * whether the device supports H.265 hardware decoding.
     */
    private void initPeerConnectionClient() {
        peerConnectionManager = new PeerConnectionManager.Builder()
                .setVideoWidth(640)
                .setVideoHeight(480)
                .setVideoFps(25)
                .setVideoCodecHwAcceleration(DeviceUtil.isH265HWDecoderSupport())
                .setAudioCodec("OPUS")
                .setContext(mContext)
                .setVideoCodec("VP8").build();

    }

    /**
     * Sends a joinRoom request. Non-creators use it on the first open, and every user uses it on
     * each later open, so a creator who reconnects rejoins rather than creating the room again.
     */
    private void johnRoom() {
        // 收到消息连接后，要进行一组对话
        JSONObject o = new JSONObject();
        try {
            o.put("action", "joinRoom");
            o.put("userId", userId);
            o.put("userName", userName);
            o.put("room", roomId);
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first so it holds only servers from the latest reply. getJSONArray
     * throws if "iceServers" is missing, and the caller's catch handles that. Entries without a
     * non-null "url" are skipped.
     */
    private void parseIceServers(JSONObject result) throws Exception {

        iceServers.clear();
        // 解析iceServers
        JSONArray iceServersO = result.getJSONArray("iceServers");
        if (iceServersO != null) {
            // 解析iceServers
            for (int i = 0; i < iceServersO.length(); i++) {
                JSONObject iceJ = iceServersO.getJSONObject(i);
                if (iceJ.isNull("url") == false) {
                    PeerConnection.IceServer ice = new PeerConnection.IceServer(iceJ.optString("url"),
                            iceJ.optString("username"),
                            iceJ.optString("password"));
                    iceServers.add(ice);
                }
            }
        }
    }

    /**
     * Builds, or reuses, the participant's connection and then always asks it for an offer. The
     * offer comes back asynchronously through onLocalDescription. Unknown ids are ignored.
     */
    private void prepareOffer(String thatUserId) {

        MultiTalkUser thatUser = existUsers.get(thatUserId);
        if (thatUser == null) {
            return;
        }

        PeerConnectionClient client = thatUser.getPeerConnectionClient();
        if (client == null) {
            PeerConnectionClient.PeerConnectionParameters parameters =
                    new PeerConnectionClient.PeerConnectionParameters(true, false, false, false, false,
                            null, thatUserId);
            // Direction follows the id comparison. Example: local user "u1" in a room with "u1"
            // and "u2" gets a SENDONLY client for "u1" and a RECEONLY client for "u2".
            if (TextUtils.equals(this.userId, thatUser.getUserId())) {
                // 自己发给别人
                client = new PeerConnectionClient(mContext, parameters, PeerConnectionClient.PeerConnectionType.SENDONLY,
                        new EchoPeerConnectionEvent(thatUser), peerConnectionManager);
            } else {
                // 别人发给自己
                client = new PeerConnectionClient(mContext, parameters, PeerConnectionClient.PeerConnectionType.RECEONLY,
                        new EchoPeerConnectionEvent(thatUser), peerConnectionManager);
            }
            thatUser.setPeerConnectionClient(client);
            // State CONNECTING is published before the connection is created, so listeners see it
            // ahead of any ICE callback.
            thatUser.setState(MultiTalkState.CONNECTING);
            RxBus.get().withKey("tag_room_user_state_change").send(thatUser);
            client.createPeerConnection(null, null, iceServers);
        }
        // Also runs for a reused client, as when the participant already had a connection.
        client.createOffer();

    }

    /**
     * The candidate is labeled with the participant's userId, the same field the server's
     * iceCandidate messages carry back to pick the matching connection.
     */
    private void sendIceCandidate(final IceCandidate candidate, final MultiTalkUser multiTalkUser) {
        JSONObject o = new JSONObject();
        try {
            o.put("action", "onIceCandidate");
            o.put("userId", multiTalkUser.getUserId());

            JSONObject iceJ = new JSONObject();
            iceJ.put("candidate", candidate.sdp);
            iceJ.put("sdpMid", candidate.sdpMid);
            iceJ.put("sdpMLineIndex", candidate.sdpMLineIndex);
            o.put("candidate", iceJ);
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each connection's offer goes out as receiveVideoFrom, with the participant as sender. This
     * includes the send-only offer for the local user. The reply arrives as receiveVideoAnswer.
     */
    private void sendOfferSdp(SessionDescription sdp, MultiTalkUser thatUser) {
        JSONObject o = new JSONObject();
        try {
            o.put("action", "receiveVideoFrom");
            o.put("sender", thatUser.getUserId());
            o.put("sdpOffer", sdp.description);
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a trust manager from one certificate read from the kms raw resource. The certificate
     * is stored under alias "anchor" in an otherwise empty key store, and the first
     * X509TrustManager the default factory yields is returned. On any exception it prints the
     * trace and returns null. startConnectWebSocket reaches it twice, directly and through
     * sslFactory, so the resource is read twice per connect.
     */
    private X509TrustManager kmsTrustManager() {
        try {
            // Loading CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = mContext.getResources().openRawResource(R.raw.kms);
            Certificate ca = cf.generateCertificate(caInput);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initializes an empty store, which setCertificateEntry requires.
            keyStore.load(null);
            keyStore.setCertificateEntry("anchor", ca);

            // Create a TrustManager that trusts the CAs KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf;
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            for (TrustManager trustManager : tmf.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TLS context using that single trust manager, with default key managers and randomness from
     * the null arguments. Returns null when the trust manager could not be built or setup throws.
     */
    private SSLSocketFactory sslFactory() {
        try {
            X509TrustManager trustManager = kmsTrustManager();
            if (trustManager == null) {
                return null;
            }

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = new TrustManager[]{trustManager};
            sslContext.init(null, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new client on every call and replaces the field. It auto-reconnects after 30
     * seconds, pings with spacing 60, and builds fresh TLS objects each time.
     */
    private void startConnectWebSocket() {
        wsClient = new WsChannelClient.Builder()
                .wsListener(this)
                .url(builder.wsUrl)
                .autoReconnect(true)
                .enableLog(builder.enableLog)
                .autoReconnectTime(30 * 1000L)
                .context(builder.context)
                .sslSocketFactory(sslFactory(), kmsTrustManager())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                })
                .pingSpace(60)
                .build();
        // Success leads to onWsOpen; failure leads to onWsFail.
        wsClient.connect();
    }

    /**
     * Acts only for participants present in existUsers who already have a connection. For the
     * local user it keeps the renderer and applies the current mirror flag, so switchCamera can
     * flip it later. The sink is attached with openVideo in either direction.
     */
    @Override
    public boolean bindVideoSink(MultiTalkUser multiTalkUser, VideoSink videoSink, SurfaceViewRenderer surfaceViewRenderer) {

        MultiTalkUser existMultiTalkUser = existUsers.get(multiTalkUser.getUserId());
        if (existMultiTalkUser == null) {
            return false;
        }

        if (existMultiTalkUser.getPeerConnectionClient() != null) {
            if (TextUtils.equals(userId, multiTalkUser.getUserId())) {
                // 自己的渲染器
                renderer = surfaceViewRenderer;
                renderer.setMirror(mirror);
            }
            existMultiTalkUser.getPeerConnectionClient().openVideo(videoSink);
        }
        return false;
    }

    /**
     * Serializes allUsers as objects holding only userId and userName. Example: one member "u1"
     * named "A" gives [{"userId":"u1","userName":"A"}]. If a put throws, the array built so far is
     * returned.
     */
    @Override
    public String getAllUsersAsJsonString() {

        JSONArray jsonArray = new JSONArray();

        try {
            for (MultiTalkUser user : allUsers) {
                JSONObject userJson = new JSONObject();
                userJson.put("userId", user.getUserId());
                userJson.put("userName", user.getUserName());
                jsonArray.put(userJson);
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
    public String getChatId() {
        return null;
    }

    @Override
    public String getChatType() {
        return null;
    }

    /**
     * The argument must parse as a JSON array, or nothing is sent. The server's answer comes as
     * inviteUsersResult, and the invited users arrive as newInviteUsers.
     */
    @Override
    public void inviteNewUsers(String inviteUsersJsonString) {
        try {
            JSONArray inviteUsers = new JSONArray(inviteUsersJsonString);
            JSONObject o = new JSONObject();
            o.put("action", "inviteUsers");
            o.put("data", inviteUsers);
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until the local user appears in existUsers, which happens with the
     * participants message.
     */
    @Override
    public boolean isVideoOn() {
        MultiTalkUser selfUser = existUsers.get(userId);
        if (selfUser == null) {
            return false;
        }

        return selfUser.isVideo();
    }

    @Override
    public boolean isAudioOn() {
        // Before the peer connection manager exists (the socket not yet open), audio counts as on.
        if (peerConnectionManager == null) {
            return true;
        }

        return peerConnectionManager.isAudioEnabled();
    }

    /**
     * Sends leaveRoom, then blocks the calling thread for 800 ms before release closes the socket,
     * so the message has time to go out first.
     */
    @Override
    public void leaveRoom(Observer<Boolean> callback) {
        JSONObject o = new JSONObject();
        try {
            o.put("action", "leaveRoom");
            wsClient.sendMessage(o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SystemClock.sleep(800);
        release();
    }

    /**
     * Before the first socket open it releases everything and reports the press as handled. Once
     * the room is initialized it returns false and leaves the room running.
     */
    @Override
    public boolean onBackPressed() {

        if (roomStatusInit) {
            return false;
        } else {
            release();
            return true;
        }
    }

    /**
     * Losing the network after initialization closes and drops every peer connection and publishes
     * each user as DISCONNECTED. Nothing is rebuilt here. New connections come from the
     * participants message after the socket reconnects and rejoins, and a restored network alone
     * does nothing in this method.
     */
    @Override
    public void onNetworkChanged(boolean isAvailable) {
        netWorkAt.set(isAvailable);
        if (!isAvailable && roomStatusInit) {
            disAt.set(true);
            for (MultiTalkUser item : existUsers.values()) {
                item.setState(MultiTalkState.DISCONNECTED);
                if (item.getPeerConnectionClient() != null) {
                    item.getPeerConnectionClient().close();
                    item.setPeerConnectionClient(null);
                }
                RxBus.get().withKey("tag_room_user_state_change").send(item);
            }
        }
    }

    /**
     * Only close code 1011, the WebSocket internal-error code, leads to closing this client and
     * building and connecting a new one.
     */
    @Override
    public void onWsClosed(int code, String reason) {
        if (enableLog) {
            Log.d(TAG, "onWsClosed: " + code + ", reason:" + reason);
        }
        if (code == 1011) {
            wsClient.close();
            startConnectWebSocket();
        }
    }

    /**
     * Ignored once initialized. Before that, a failure publishes -1000 on the same result key that
     * create or join replies use, picked by isCreator.
     */
    @Override
    public void onWsFail(Throwable throwable, Response response) {
        if (roomStatusInit) {
            return;
        }
        // 连接失败,并且还没有连接上
        if (isCreator) {
            RxBus.get().withKey("tag_room_create_result").send(-1000);
        } else {
            RxBus.get().withKey("tag_room_join_result").send(-1000);
        }
    }

    /**
     * Dispatches on the "action" field, and unknown actions are ignored. A JSONException anywhere
     * drops the rest of that message's handling.
     */
    @Override
    public void onWsMessage(String txt) {
        try {
            JSONObject o = new JSONObject(txt);
            String action = o.optString("action");
            if (TextUtils.equals("createRoomResult", action)) {
                // optInt yields 0 when "code" is absent, which counts as success below.
                int code = o.optInt("code");
                RxBus.get().withKey("tag_room_create_result").send(code);
                if (0 != code) {
                    // 初始化失败
                    roomStatusInit = false;
                    // 初始化失败，需要关闭
                    if (wsClient != null) {
                        wsClient.close();
                    }
                } else {
                    try {
                        // ICE parsing and the chat notice share one try block. If parsing throws,
                        // no notice is sent and the flag stays false, so a later successful result
                        // can still send it. If allUsersString is not a valid JSON array, the flag
                        // is already set when the parse throws, so no notice is ever sent.
                        parseIceServers(o);
                        if (!sendChatTipMsg.get()) {
                            sendChatTipMsg.set(true);
                            JSONObject chatMsg = new JSONObject();
                            chatMsg.put("room", roomId);
                            chatMsg.put("users", new JSONArray(allUsersString));
                            RxBus.get().withKey("tag_room_user_send_msg").send(chatMsg.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals("joinRoomResult", action)) {
                int code = o.optInt("code");
                RxBus.get().withKey("tag_room_join_result").send(code);
                if (0 != code) {
                    // 初始化失败
                    roomStatusInit = false;
                    // 初始化失败，需要关闭
                    if (wsClient != null) {
                        wsClient.close();
                    }
                } else {
                    try {
                        parseIceServers(o);
                        if (!sendChatTipMsg.get()) {
                            sendChatTipMsg.set(true);
                            JSONObject chatMsg = new JSONObject();
                            chatMsg.put("room", roomId);
                            chatMsg.put("users", new JSONArray(allUsersString));
                            RxBus.get().withKey("tag_room_user_send_msg").send(chatMsg.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals("participants", action)) {
                // 成功进入房间的之后，服务器回复当前房间的成员
                JSONArray exits = o.optJSONArray("exist");
                // isNull is true when "all" is missing or null, and then present users are
                // appended to allUsers. Example: exist [u1,u2] with no "all" appends u1 and u2.
                // exist [u1] with all [u1,u2,u3] clears allUsers and fills it with those three.
                boolean all = o.isNull("all");
                List<String> existUsersId = new ArrayList<>();
                for (int i = 0; i < exits.length(); i++) {
                    JSONObject j = exits.getJSONObject(i);
                    MultiTalkUser user = new MultiTalkUser();
                    user.setUserId(j.optString("userId"));
                    user.setUserName(j.optString("userName"));
                    user.setVideo(j.optBoolean("video", false));
                    if (all) {
                        allUsers.add(user);
                    }
                    // Each listed participant becomes a fresh MultiTalkUser that replaces any map
                    // entry with the same id.
                    existUsers.put(user.getUserId(), user);
                    existUsersId.add(user.getUserId());
                }
                JSONArray allt = o.optJSONArray("all");
                if (allt != null) {
                    allUsers.clear();
                    for (int i = 0; i < allt.length(); i++) {
                        JSONObject j = allt.getJSONObject(i);
                        MultiTalkUser user = new MultiTalkUser();
                        user.setUserId(j.optString("userId"));
                        user.setUserName(j.optString("userName"));
                        allUsers.add(user);
                    }
                }

                // The member list is published before any offer is prepared, so the UI has its
                // users before connection state changes arrive.
                RxBus.get().withKey("tag_room_init_users").send(getAllMultiTalkUsers());
                //准备所有人的PeerConnectioClient
                for (String id : existUsersId) {
                    prepareOffer(id);
                }
                // Audio is switched to call mode once the offers are started.
                AppRTCAudioManager.create(mContext.getApplicationContext()).startForRealAudioCall();
            } else if (TextUtils.equals("receiveVideoAnswer", action)) {
                String sdpAnswer = o.optString("sdpAnswer");
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer);
                String thatUserId = o.optString("userId");
                MultiTalkUser user = existUsers.get(thatUserId);
                if (user != null) {
                    // Marking the offer handled stops onLocalDescription from sending further
                    // local descriptions for this user as offers. Answers for unknown users, or
                    // for users without a connection, are dropped.
                    user.setHandlerOffer(true);
                    PeerConnectionClient client = user.getPeerConnectionClient();
                    if (client != null) {
                        if (enableLog) {
                            Log.d(TAG, "setRemoteDescription: " + thatUserId);
                        }
                        client.setRemoteDescription(sdp);
                    }
                }
            } else if (TextUtils.equals("newParticipantArrived", action)) {
                String thatUserId = o.optString("userId");
                // 新人进来
                MultiTalkUser user = new MultiTalkUser();
                user.setUserId(thatUserId);
                user.setUserName(o.optString("userName"));
                // A newcomer enters existUsers only, not allUsers, and at once gets a receive-only
                // connection and an offer.
                existUsers.put(user.getUserId(), user);
                prepareOffer(user.getUserId());
            } else if (TextUtils.equals("participantLeft", action)) {
                // 有人离开
                String thatUserId = o.optString("userId");
                MultiTalkUser user = existUsers.get(thatUserId);
                if (user != null && user.getPeerConnectionClient() != null) {
                    // The connection is closed before the user is removed, so no open connection
                    // is left without a map entry. The user stays in allUsers.
                    user.getPeerConnectionClient().close();
                    user.setPeerConnectionClient(null);
                }
                if (user != null) {
                    user.setState(MultiTalkState.DISCONNECTED);
                    RxBus.get().withKey("tag_room_user_leave").send(user);
                    existUsers.remove(thatUserId);
                }
            } else if (TextUtils.equals("iceCandidate", action)) {
                // 别人发过来的ice，请添加到本地RemoteIce
                JSONObject ice = o.getJSONObject("candidate");
                // Missing candidate fields fall back to opt defaults. The candidate is applied
                // only when the sender has a live connection and is otherwise discarded.
                IceCandidate candidate = new IceCandidate(ice.optString("sdpMid"), ice.optInt("sdpMLineIndex"), ice.optString("candidate"));
                String thatUserId = o.optString("userId");
                MultiTalkUser user = existUsers.get(thatUserId);
                PeerConnectionClient client = user == null ? null : user.getPeerConnectionClient();
                if (client != null) {
                    if (enableLog) {
                        Log.d(TAG, "addRemoteIce: " + thatUserId);
                    }
                    client.addRemoteIceCandidate(candidate);
                }
            } else if (TextUtils.equals("control", action)) {
                // 控制
                String thatUserId = o.optString("userId");
                // Echoes about the local user are skipped, since openSelfVideo already updated
                // that state.
                if (TextUtils.equals(thatUserId, userId)) {
                    // 当前用户
                    return;
                }
                // Only the video flag is applied. Other control fields, such as audio, are not
                // handled here.
                if (!o.isNull("video")) {
                    boolean video = o.optBoolean("video");
                    MultiTalkUser user = existUsers.get(thatUserId);
                    if (user != null) {
                        user.setVideo(video);
                        RxBus.get().withKey("tag_room_user_state_change").send(user);
                    }
                }
            } else if (TextUtils.equals("inviteUsersResult", action)) {
                int code = o.optInt("code");
                RxBus.get().withKey("tag_room_user_invite_result").send(code);
                // On success a chat notice goes out with the server's "data" array as the invited
                // users.
                if (0 == code) {
                    // 发送聊天
                    JSONObject chatMsg = new JSONObject();
                    chatMsg.put("room", roomId);
                    chatMsg.put("users", o.optJSONArray("data"));
                    RxBus.get().withKey("tag_room_user_send_msg").send(chatMsg.toString());
                }
            } else if (TextUtils.equals("newInviteUsers", action)) {
                // 服务器回复，新人进来
                JSONArray inviteUsers = o.optJSONArray("data");
                List<MultiTalkUser> multiTalkUsers = new ArrayList<>();
                for (int i = 0; i < inviteUsers.length(); i++) {
                    JSONObject j = inviteUsers.getJSONObject(i);
                    MultiTalkUser user = new MultiTalkUser();
                    user.setUserId(j.optString("userId"));
                    user.setUserName(j.optString("userName"));
                    multiTalkUsers.add(user);
                    allUsers.add(user);
                }
                RxBus.get().withKey("tag_room_user_invite").send(multiTalkUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binary frames are not handled.
     */
    @Override
    public void onWsMessage(ByteString bytes) {

    }

    /**
     * Requires the local user in existUsers. The control message is sent, then the local flag is
     * set and published even when no connection exists yet. Turning video off also stops the
     * shared video source. Returns false only when the user is absent or building the JSON fails.
     */
    @Override
    public boolean openSelfVideo(boolean isOpen) {
        MultiTalkUser selfUser = existUsers.get(userId);
        if (selfUser == null) {
            return false;
        }

        JSONObject o = new JSONObject();
        try {
            o.put("action", "control");
            o.put("video", isOpen);
            wsClient.sendMessage(o.toString());
            selfUser.setVideo(isOpen);
            RxBus.get().withKey("tag_room_user_state_change").send(selfUser);
            if (selfUser.getPeerConnectionClient() != null) {
                selfUser.getPeerConnectionClient().setLocalVideoEnable(isOpen);
                if (!isOpen) {
                    peerConnectionManager.stopVideoSource();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * On the first open, the shared media manager is created and roomStatusInit set before the
     * request is sent, so any later open only rejoins and reuses that manager. Example: a
     * creator's first open sends createRoom, and after a drop and reconnect the next open sends
     * joinRoom.
     */
    @Override
    public void onWsOpen() {
        if (enableLog) {
            Log.d(TAG, "onWsOpen");
        }
        if (!roomStatusInit) {
            initPeerConnectionClient();
            roomStatusInit = true;
            if (isCreator) {
                createRoom();
            } else {
                johnRoom();
            }
        } else {
            johnRoom();
        }
    }

    @Override
    public void onWsReconnecting() {

    }

    /**
     * Closes and detaches every present participant's connection, empties existUsers, then
     * releases the media manager and socket and takes audio out of call mode. allUsers is left as
     * it is.
     */
    @Override
    public void release() {

        releaseAto.set(true);
        for (MultiTalkUser item : existUsers.values()) {
            if (item.getPeerConnectionClient() != null) {
                item.getPeerConnectionClient().close();
                item.setPeerConnectionClient(null);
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

    /**
     * Applies only to remote participants: their incoming video is disabled and the sink detached.
     * The local user's sink and a null sink leave everything unchanged.
     */
    @Override
    public void removeSink(MultiTalkUser multiTalkUser, VideoSink videoSink) {
        MultiTalkUser existUser = existUsers.get(multiTalkUser.getUserId());
        if (existUser == null) {
            return;
        }

        if (videoSink == null) {
            return;
        }

        if (!TextUtils.equals(userId, multiTalkUser.getUserId())) {
            // 不是自己的画面
            if (existUser.getPeerConnectionClient() != null) {
                existUser.getPeerConnectionClient().setRemoteVideoEnable(false);
            }
            if (existUser.getPeerConnectionClient() != null) {
                existUser.getPeerConnectionClient().removeRemoteSink(videoSink);
            }

        }
    }

    @Override
    public void setSpeakOn(boolean isOn) {

    }

    /**
     * Needs the local user's connection. The local audio track is toggled first and the control
     * message sent after it. Before that connection exists, it returns false and sends nothing.
     */
    @Override
    public boolean setAudio(boolean isAudioOn) {
        MultiTalkUser selfUser = existUsers.get(userId);
        if (selfUser == null) {
            return false;
        }

        if (selfUser.getPeerConnectionClient() != null) {
            selfUser.getPeerConnectionClient().setAudioEnabled(isAudioOn);

            JSONObject o = new JSONObject();
            try {
                o.put("action", "control");
                o.put("audio", isAudioOn);
                wsClient.sendMessage(o.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Acts only when local video is on and the local connection exists. The renderer's mirror flag
     * is flipped with each switch only if a renderer was bound through bindVideoSink.
     */
    @Override
    public void switchCamera() {
        MultiTalkUser user = existUsers.get(userId);
        if (user == null) {
            return;
        }

        if (!user.isVideo()) {
            // 只有在打开视频后，才能切换前后摄像头
            return;
        }

        if (user.getPeerConnectionClient() == null) {
            return;
        }

        if (renderer != null) {
            renderer.setMirror(!mirror);
            mirror = !mirror;
        }

        user.getPeerConnectionClient().switchCamera();
    }

    /**
     * Returns the allUsers field itself, not a copy.
     */
    @Override
    public List<MultiTalkUser> getAllMultiTalkUsers() {
        return allUsers;
    }

    @Override
    public PeerConnectionManager getPeerConnectionManager() {
        return peerConnectionManager;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Finds only participants currently present, not invited members who have not arrived.
     */
    @Override
    public MultiTalkUser getUser(String userId) {
        return existUsers.get(userId);
    }

    /**
     * One instance per peer connection, bound to its participant object; despite its name, the
     * field holds that MultiTalkUser, not an id. Callbacks turn WebRTC events into socket messages
     * and state publications for that participant.
     */
    public class EchoPeerConnectionEvent implements PeerConnectionClient.PeerConnectionEvents {

        private MultiTalkUser oppositePartyUserId;

        public EchoPeerConnectionEvent(MultiTalkUser oppositePartyUserId) {
            this.oppositePartyUserId = oppositePartyUserId;
        }

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            // 生成了本地SDP,发送到对方
            if (enableLog) {
                Log.d(TAG, "onLocalDescription: " + sdp.description);
            }
            // The local description goes out as an offer only until an answer has been handled for
            // this participant.
            if (!oppositePartyUserId.isHandlerOffer()) {
                sendOfferSdp(sdp, oppositePartyUserId);
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // 生成了一个本地Ice ，发给对方
            if (enableLog) {
                Log.d(TAG, "onIceCandidate");
            }
            // Every local candidate is forwarded as soon as it is produced, with no buffering.
            sendIceCandidate(candidate, oppositePartyUserId);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            // 删除了ICE候选
            if (enableLog) {
                Log.d(TAG, "onIceCandidatesRemoved: " + oppositePartyUserId.getUserId());
            }
        }

        @Override
        public void onIceConnected() {
            // 连接建立了
            if (enableLog) {
                Log.d(TAG, "onIceConnected: " + oppositePartyUserId.getUserId());
            }
            // Connected, disconnected and closed callbacks each set the participant's state and
            // republish the same user object.
            oppositePartyUserId.setState(MultiTalkState.CONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(oppositePartyUserId);
        }

        @Override
        public void onIceDisconnected() {
            if (enableLog) {
                Log.d(TAG, "onIceDisconnected: " + oppositePartyUserId.getUserId());
            }
            oppositePartyUserId.setState(MultiTalkState.DISCONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(oppositePartyUserId);
        }

        @Override
        public void onPeerConnectionClosed() {
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionClosed: " + oppositePartyUserId.getUserId());
            }
            oppositePartyUserId.setState(MultiTalkState.DISCONNECTED);
            RxBus.get().withKey("tag_room_user_state_change").send(oppositePartyUserId);

        }

        @Override
        public void onPeerConnectionError(final String description) {
            // 一些错误处理 , 可以关闭当前连接，重连
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionError: " + oppositePartyUserId.getUserId() + ", description:" + description);
            }
            // Recovers by tearing down and rebuilding. The old client is closed and cleared, and
            // the handled-offer flag is reset so the next description is sent again. Because the
            // client field is now null, prepareOffer creates a new connection. Example: an error
            // on "u2" publishes DISCONNECTED, then builds a new RECEONLY client, publishes
            // CONNECTING and sends a new offer.
            oppositePartyUserId.setState(MultiTalkState.DISCONNECTED);
            PeerConnectionClient client = oppositePartyUserId.getPeerConnectionClient();
            if (client != null) {
                client.close();
                oppositePartyUserId.setPeerConnectionClient(null);
            }
            RxBus.get().withKey("tag_room_user_state_change").send(oppositePartyUserId);
            // 尝试重连
            oppositePartyUserId.setHandlerOffer(false);
            prepareOffer(oppositePartyUserId.getUserId());
        }

        /**
         * Stats reports are only logged.
         */
        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
            // webrtc返回的RTC统计报告，目前ui未显示这些统计信息
            if (enableLog) {
                Log.d(TAG, "onPeerConnectionStatsReady: " + oppositePartyUserId.getUserId());
            }
        }

    }
}
