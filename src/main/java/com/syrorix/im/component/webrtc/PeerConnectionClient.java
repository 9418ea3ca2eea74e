/*
 * Runs one WebRTC peer connection from creation to close on a single-thread executor, and the
 * SDPObserver and PCObserver callbacks move back onto that executor before they touch state or
 * raise events. createPeerConnection builds the connection and starts holding remote candidates.
 * Negotiation then goes through createOffer, or through setRemoteDescription followed by
 * createAnswer, and onSetSuccess decides when to send the local description and release the held
 * candidates. Each description has its codec order rewritten before it is set. After the first
 * error the negotiation steps do nothing, and close disposes the connection and shuts the
 * executor.
 */
package com.syrorix.im.component.webrtc;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One peer connection to one remote party. The factory, the local audio/video tracks and the
 * camera belong to the shared PeerConnectionManager; this client adds them to its connection
 * (unless it only receives), negotiates offer/answer and ICE, and shows the remote video in the
 * sinks given. Every operation runs in order on the client's own thread; the events are reported
 * from that thread.
 */
public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";
    /**
     * Every added track shares this stream id, so the other side sees them grouped in one stream.
     */
    private static final String STREAM_ID = "ARDAMS";
    /**
     * Codec name passed to preferCodec as an audio codec when the manager prefers it.
     */
    private static final String AUDIO_CODEC_ISAC = "ISAC";

    /**
     * Which way media flows: both, only local media out (SENDONLY), or only remote media in
     * (RECEONLY, nothing local is added).
     */
    public enum PeerConnectionType {
        ALL, SENDONLY, RECEONLY
    }

    /**
     * Results of the negotiation and state of the connection.
     */
    public interface PeerConnectionEvents {
        /**
         * The local offer or answer is set and must be sent to the other party.
         */
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /**
     * videoCallEnabled: video is sent and received; localRenderVideo: the camera starts at once;
     * loopback: DTLS off (a call to oneself); tracing / enableRtcEventLog are kept for the log;
     * sdpConstraints: extra constraints for offers and answers (null: none); userId: the remote
     * party, for the log.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean localRenderVideo;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean enableRtcEventLog;
        public final MediaConstraints sdpConstraints;
        public final String userId;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean localRenderVideo, boolean loopback,
                                        boolean tracing, boolean enableRtcEventLog, MediaConstraints sdpConstraints) {
            this(videoCallEnabled, localRenderVideo, loopback, tracing, enableRtcEventLog, sdpConstraints, null);
        }

        public PeerConnectionParameters(boolean videoCallEnabled, boolean localRenderVideo, boolean loopback,
                                        boolean tracing, boolean enableRtcEventLog, MediaConstraints sdpConstraints,
                                        String userId) {
            this.videoCallEnabled = videoCallEnabled;
            this.localRenderVideo = localRenderVideo;
            this.loopback = loopback;
            this.tracing = tracing;
            this.enableRtcEventLog = enableRtcEventLog;
            this.sdpConstraints = sdpConstraints;
            this.userId = userId;
        }
    }

    private final PeerConnectionParameters parameters;
    private final PeerConnectionType type;
    private final PeerConnectionEvents events;
    private final PeerConnectionManager manager;
    /**
     * Fields such as peerConnection, queuedRemoteCandidates and isError are read and changed only
     * inside tasks run here, so two threads never touch them at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SDPObserver sdpObserver = new SDPObserver();
    private final PCObserver pcObserver = new PCObserver();
    /**
     * Sinks are kept here even before the remote track exists, so onAddTrack can attach them
     * later; each add checks contains first, so a sink is never listed twice.
     */
    private final List<VideoSink> remoteSinks = Collections.synchronizedList(new ArrayList<VideoSink>());

    private PeerConnection peerConnection;
    private MediaConstraints sdpMediaConstraints;
    private VideoSink localSink;
    /**
     * Sinks given through openVideo on a SENDONLY client, remembered so close can take each one
     * off the manager.
     */
    private final List<VideoSink> openedLocalSinks = new ArrayList<>();
    private VideoTrack remoteVideoTrack;
    /**
     * Kept so that a remote track arriving after setRemoteVideoEnable(false) starts disabled.
     */
    private boolean renderRemoteVideo = true;
    /**
     * Non-null means candidates are still being held; null after drainCandidates means new ones go
     * straight into the connection.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * Last local description created, after the codec rewrite; onSetSuccess sends it once it is
     * set.
     */
    private SessionDescription localSdp;
    /**
     * Volatile because isInitiator() reads it on the caller's thread while executor tasks write
     * it.
     */
    private volatile boolean isInitiator;
    /**
     * Set once by reportError and never cleared.
     */
    private boolean isError;

    public PeerConnectionClient(Context context, PeerConnectionParameters parameters, PeerConnectionType type,
                                PeerConnectionEvents events, PeerConnectionManager manager) {
        this.parameters = parameters;
        // A null type is treated as ALL.
        this.type = type == null ? PeerConnectionType.ALL : type;
        this.events = events;
        this.manager = manager;
    }

    /**
     * Builds the connection with these ICE servers. localSink shows the local camera (video calls
     * that send), remoteSink the other party's video once it arrives; both may be null.
     */
    public void createPeerConnection(final VideoSink localSink, final VideoSink remoteSink,
                                     final List<PeerConnection.IceServer> iceServers) {
        runOnExecutor(() -> {
            // Without a factory peerConnection stays null, so every later negotiation call returns
            // at once.
            if (manager == null || manager.getFactory() == null) {
                reportError("Peer connection factory is not created");
                return;
            }
            this.localSink = localSink;
            if (remoteSink != null && !remoteSinks.contains(remoteSink)) {
                remoteSinks.add(remoteSink);
            }
            // Candidates that arrive from now on are held until onSetSuccess sees the description
            // exchange finished.
            queuedRemoteCandidates = new ArrayList<>();
            createMediaConstraints();

            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
                    iceServers == null ? new ArrayList<PeerConnection.IceServer>() : iceServers);
            // Only UDP candidates, all media bundled on one transport with RTCP muxed, and
            // gathering that goes on after the first pass, so onIceCandidate and
            // onIceCandidatesRemoved can fire during the call.
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            // Unified Plan is why local tracks go in with addTrack and remote media arrives
            // through onAddTrack, while onAddStream stays empty.
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            // DTLS-SRTP is turned off only for loopback.
            rtcConfig.enableDtlsSrtp = !parameters.loopback;
            peerConnection = manager.getFactory().createPeerConnection(rtcConfig, pcObserver);
            if (peerConnection == null) {
                reportError("Failed to create the peer connection");
                return;
            }
            isInitiator = false;

            // ALL and SENDONLY add the audio track, plus the video track when videoCallEnabled;
            // RECEONLY adds nothing.
            if (type != PeerConnectionType.RECEONLY) {
                List<String> streamIds = Collections.singletonList(STREAM_ID);
                peerConnection.addTrack(manager.getAudioTrack(), streamIds);
                if (parameters.videoCallEnabled) {
                    // The manager is handed the local sink and the localRenderVideo flag along
                    // with the request for its video track.
                    peerConnection.addTrack(manager.getVideoTrack(localSink, parameters.localRenderVideo), streamIds);
                }
            }
            log("Peer connection created for " + parameters.userId + " (" + type + ")");
        });
    }

    /**
     * The receive flags come from the type. SENDONLY gives false and false; RECEONLY on an
     * audio-only call gives true and false. The caller's extra constraints are then appended to
     * both the mandatory and the optional lists.
     */
    private void createMediaConstraints() {
        sdpMediaConstraints = new MediaConstraints();
        boolean receive = type != PeerConnectionType.SENDONLY;
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", String.valueOf(receive)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", String.valueOf(receive && parameters.videoCallEnabled)));
        if (parameters.sdpConstraints != null) {
            sdpMediaConstraints.mandatory.addAll(parameters.sdpConstraints.mandatory);
            sdpMediaConstraints.optional.addAll(parameters.sdpConstraints.optional);
        }
    }

    /**
     * True once this side has made the offer of the current negotiation.
     */
    public boolean isInitiator() {
        // Read without going through the executor, so right after createOffer it can still be
        // false until the queued task runs.
        return isInitiator;
    }

    public boolean isLocalRenderVideo() {
        // False without a manager; otherwise the manager's flag, read on the caller's thread.
        return manager != null && manager.isLocalRenderVideo();
    }

    public void createOffer() {
        runOnExecutor(() -> {
            if (peerConnection != null && !isError) {
                log("Create offer");
                // Set before the offer is created so that onSetSuccess treats the next local
                // description it sees as an offer to send.
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void createAnswer() {
        runOnExecutor(() -> {
            if (peerConnection != null && !isError) {
                log("Create answer");
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    /**
     * The other party's offer or answer. The preferred codecs are moved to the front and the
     * audio start bitrate applied before it is set.
     */
    public void setRemoteDescription(final SessionDescription sdp) {
        runOnExecutor(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Rewritten in order: ISAC to the front of the audio codecs when preferred, the
            // manager's video codec to the front on video calls, then the opus start bitrate,
            // which is skipped when the bitrate is 0 or less.
            String sdpDescription = sdp.description;
            if (manager.isPreferIsac()) {
                sdpDescription = PeerConnectionManager.preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
            }
            if (parameters.videoCallEnabled) {
                sdpDescription = PeerConnectionManager.preferCodec(sdpDescription, manager.getSdpVideoCodecName(), false);
            }
            if (manager.getAudioStartBitrate() > 0) {
                sdpDescription = PeerConnectionManager.setStartBitrate("opus", true, sdpDescription,
                        manager.getAudioStartBitrate());
            }
            log("Set remote SDP " + sdp.type);
            // On success an initiator releases its held candidates; an answerer waits for the
            // caller to call createAnswer.
            peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(sdp.type, sdpDescription));
        });
    }

    /**
     * Candidates that arrive before the remote description is set are kept and added after it.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        runOnExecutor(() -> {
            // Before createPeerConnection the connection is null, so a candidate sent this early
            // is dropped, not held.
            if (peerConnection == null || isError) {
                return;
            }
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    /**
     * Adds the held candidates in arrival order, then clears the list to null so a second call
     * does nothing and later candidates skip the queue.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    public void setAudioEnabled(boolean enable) {
        runOnExecutor(() -> manager.setAudioEnabled(enable));
    }

    /**
     * Turns the local camera track on or off; turning it on starts the camera if it was stopped.
     */
    public void setLocalVideoEnable(boolean enable) {
        runOnExecutor(() -> {
            // The track is enabled first, then the source is started.
            manager.setLocalVideoEnable(enable);
            if (enable) {
                manager.startVideoSource();
            }
        });
    }

    public void setRemoteVideoEnable(boolean enable) {
        runOnExecutor(() -> {
            // The flag is stored even while no remote track exists yet.
            renderRemoteVideo = enable;
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(enable);
            }
        });
    }

    public void switchCamera() {
        runOnExecutor(manager::switchCamera);
    }

    /**
     * Shows this client's video in the sink: the local camera for a client that only sends, the
     * other party's video otherwise.
     */
    public void openVideo(VideoSink videoSink) {
        // type is final, so this branch is chosen on the caller's thread; only the work is queued.
        if (type == PeerConnectionType.SENDONLY) {
            runOnExecutor(() -> {
                manager.getVideoTrack(videoSink, true);
                if (videoSink != null && !openedLocalSinks.contains(videoSink)) {
                    openedLocalSinks.add(videoSink);
                }
                manager.startVideoSource();
            });
        } else {
            openVideoForRemote(videoSink);
        }
    }

    /**
     * Shows the other party's video in the sink, now or as soon as it arrives.
     */
    public void openVideoForRemote(VideoSink videoSink) {
        runOnExecutor(() -> {
            // Null sinks and sinks already listed are ignored, so repeated calls never attach a
            // sink twice.
            if (videoSink == null || remoteSinks.contains(videoSink)) {
                return;
            }
            remoteSinks.add(videoSink);
            // If the track has not arrived yet, the sink waits in remoteSinks for onAddTrack.
            if (remoteVideoTrack != null) {
                remoteVideoTrack.addSink(videoSink);
            }
        });
    }

    public void removeRemoteSink(VideoSink videoSink) {
        runOnExecutor(() -> {
            remoteSinks.remove(videoSink);
            if (remoteVideoTrack != null) {
                remoteVideoTrack.removeSink(videoSink);
            }
        });
    }

    /**
     * Ends the connection and reports onPeerConnectionClosed. The shared manager (camera, tracks,
     * factory) stays for the other clients; only this client's local sink is taken off it.
     */
    public void close() {
        runOnExecutor(() -> {
            if (remoteVideoTrack != null) {
                // Iterates over a copy of the shared list while sinks are taken off the track.
                for (VideoSink sink : new ArrayList<>(remoteSinks)) {
                    remoteVideoTrack.removeSink(sink);
                }
            }
            remoteSinks.clear();
            remoteVideoTrack = null;
            // The local sink given to createPeerConnection comes off the shared manager too, so
            // the camera stops drawing into it.
            if (localSink != null && manager != null) {
                manager.removeVideoSink(localSink);
                localSink = null;
            }
            if (manager != null) {
                for (VideoSink sink : openedLocalSinks) {
                    manager.removeVideoSink(sink);
                }
            }
            openedLocalSinks.clear();
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            log("Peer connection closed: " + parameters.userId);
            if (events != null) {
                events.onPeerConnectionClosed();
            }
        });
        // Shutdown lets this task and every task queued before it run; afterwards runOnExecutor
        // drops everything, observer callbacks included, so a second close does nothing.
        executor.shutdown();
    }

    /**
     * Each error is logged, but only the first reaches the events: an ICE failure after a
     * createSDP error is logged and not reported.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peer connection error: " + errorMessage);
        if (!isError) {
            isError = true;
            if (events != null) {
                events.onPeerConnectionError(errorMessage);
            }
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    private void runOnExecutor(Runnable runnable) {
        // Once the executor is shut down the task is dropped silently.
        if (!executor.isShutdown()) {
            executor.execute(runnable);
        }
    }

    /**
     * Callbacks come in on WebRTC's threads; the ones acted on are moved to the executor, and the
     * rest are ignored.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // The candidate is handed on for the caller to send to the other party.
            runOnExecutor(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            runOnExecutor(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            runOnExecutor(() -> {
                log("IceConnectionState: " + newState);
                // Only CONNECTED, DISCONNECTED and FAILED lead to an event; other states are only
                // logged. FAILED goes through reportError, which also stops further negotiation.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] streams) {
            runOnExecutor(() -> {
                MediaStreamTrack track = receiver.track();
                // A video track is stored, enabled according to renderRemoteVideo, and given every
                // sink collected so far; audio tracks are enabled; other kinds are ignored.
                if (track instanceof VideoTrack) {
                    remoteVideoTrack = (VideoTrack) track;
                    remoteVideoTrack.setEnabled(renderRemoteVideo);
                    for (VideoSink sink : new ArrayList<>(remoteSinks)) {
                        remoteVideoTrack.addSink(sink);
                    }
                } else if (track instanceof AudioTrack) {
                    track.setEnabled(true);
                }
            });
        }
    }

    /**
     * One observer serves both the create and the set calls, so onSetSuccess works out which step
     * finished from isInitiator and which descriptions are present.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Runs on WebRTC's thread. Only the codec order is rewritten here, with no start
            // bitrate, and localSdp is stored before setLocalDescription is queued.
            String sdpDescription = origSdp.description;
            if (manager.isPreferIsac()) {
                sdpDescription = PeerConnectionManager.preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
            }
            if (parameters.videoCallEnabled) {
                sdpDescription = PeerConnectionManager.preferCodec(sdpDescription, manager.getSdpVideoCodecName(), false);
            }
            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
            localSdp = sdp;
            runOnExecutor(() -> {
                if (peerConnection != null && !isError) {
                    log("Set local SDP from " + sdp.type);
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            runOnExecutor(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Caller path: the offer is set while there is no remote description yet, so it is
                // sent; later the answer is set, a remote description is present, and the held
                // candidates go in.
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) {
                        // Our offer is set: send it.
                        events.onLocalDescription(localSdp);
                    } else {
                        // The answer is set: the queued candidates can go in now.
                        drainCandidates();
                    }
                } else {
                    if (peerConnection.getLocalDescription() != null) {
                        // Our answer is set: send it, then add the queued candidates.
                        events.onLocalDescription(localSdp);
                        drainCandidates();
                    }
                    // Otherwise the remote offer is set and the caller creates the answer.
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            // Both failures go through reportError, so only the first reaches the events and later
            // negotiation steps stop.
            runOnExecutor(() -> reportError("createSDP error: " + error));
        }

        @Override
        public void onSetFailure(final String error) {
            runOnExecutor(() -> reportError("setSDP error: " + error));
        }
    }
}
