/*
 * Runs the WebRTC media side of one call. The client registers itself with RTCManager as a
 * signaling listener on construction and serves as the PeerConnectionClient event callback. Local
 * SDP and ICE candidates go out through RTCManager, and remote SDP and candidates from RTCManager
 * are applied to the peer connection. Most callbacks switch to the main thread with
 * Observable.just(...).observeOn before touching state. Expected order: the two-renderer
 * constructor, then createPeerConnectionClient, then onTurnServersLoad to build the connection,
 * then disposeAll to tear everything down and unregister.
 */
package cn.com.obmenix.pm.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.rtc.RTCReason;

import com.syrorix.im.component.webrtc.PeerConnectionClient;
import com.syrorix.im.component.webrtc.PeerConnectionManager;
import com.yuyh.library.AppUtils;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class RTCSessionClient implements PeerConnectionClient.PeerConnectionEvents, RTCManager.SignalingEvents {

    /**
     * Set only by the two-renderer constructor. initRenderers and disposeAll dereference it, so
     * with the no-argument constructor it must be assigned before they run.
     */
    public PeerConnectionManager peerConnectionManager;

    public SurfaceViewRenderer localRenderer, remoteRenderer;

    /**
     * The peer connection always writes into these two proxies. setSwappedFeeds retargets them, so
     * feeds can swap or renderers be released without recreating the connection.
     */
    public final ProxyVideoSink remoteSink = new ProxyVideoSink();
    public final ProxyVideoSink localSink = new ProxyVideoSink();

    public PeerConnectionClient peerConnectionClient = null;
    public PeerConnectionClient.PeerConnectionParameters connectionParams;

    /**
     * iceConnected follows the current ICE state. connectedOnce makes the first-connect work run
     * once until reset.
     */
    public boolean iceConnected = false;
    public boolean connectedOnce = false;

    /**
     * Holds the last value passed to setAudioEnabled. It starts true, so isMicMuted is false until
     * changed.
     */
    public boolean audioEnabled = true;
    public boolean swappedFeeds;
    public boolean videoCall;

    /**
     * Names starting with "OMX.google." or "c2.android." count as software, other "OMX." and "c2."
     * names as hardware, and every other name as software. For example, "OMX.x.hevc" is hardware.
     */
    public static boolean isSoftwareCodec(String codecName) {
        // The two prefixes checked here are software implementations even though they share the
        // hardware prefixes checked below.
        if (codecName.startsWith("OMX.google.") || codecName.startsWith("c2.android.")) {
            return true;
        } else {
            return !codecName.startsWith("OMX.") && !codecName.startsWith("c2.");
        }
    }

    public static boolean hasHardwareHevcDecoder() {
        // REGULAR_CODECS lists the codecs meant for normal playback. Only decoders count, and only
        // if the name contains lowercase "hevc" and isSoftwareCodec rejects it. For example,
        // "OMX.vendor.hevc.decoder" returns true, while "OMX.google.hevc.decoder" is skipped.
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();

        for (int i = 0; i < codecInfos.length; ++i) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (!codecInfo.isEncoder()) {
                String name = codecInfo.getName();
                if (name.contains("hevc") && !isSoftwareCodec(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void switchCamera() {
        // Ignored until createPeerConnectionClient has run or after disposeAll.
        if (null == peerConnectionClient) return;
        peerConnectionClient.switchCamera();
    }

    public void swapFeeds() {
        // Logs the value before the flip, then inverts it.
        Timber.tag("RTCSessionClient").d("setSwappedFeeds: " + swappedFeeds);
        this.setSwappedFeeds(!this.swappedFeeds);
    }

    public void initRenderers(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;
        // Both renderers are initialised on the manager's shared root EGL context.
        this.localRenderer.init(this.peerConnectionManager.getRootEglBase().getEglBaseContext(), null);
        this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        this.remoteRenderer.init(this.peerConnectionManager.getRootEglBase().getEglBaseContext(), null);
        this.remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // The local renderer is drawn as a media overlay above the remote one.
        this.localRenderer.setZOrderMediaOverlay(true);
        this.localRenderer.setEnableHardwareScaler(true);
        this.remoteRenderer.setEnableHardwareScaler(true);
        // Reapplies the current swap state so the proxies point at the newly set renderers.
        this.setSwappedFeeds(this.swappedFeeds);
    }

    public void releaseRenderers() {
        // The proxies are cleared before the renderers are released, so no frame is forwarded into
        // a released renderer.
        localSink.setSink(null);
        remoteSink.setSink(null);
        if (null != this.localRenderer) {
            this.localRenderer.release();
            this.localRenderer = null;
        }
        if (null != this.remoteRenderer) {
            this.remoteRenderer.release();
            this.remoteRenderer = null;
        }
    }

    @Override
    public void onChannelClose() {

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Each locally gathered candidate is signalled to the peer as soon as it arrives.
        RTCManager.getInstance().sendIceCandidate(candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onIceConnected() {
        // The player manager is notified on the calling thread. The flag updates happen later on
        // the main thread.
        AppClient.getInstance().getPMPlayerManager().onRtcConnected();
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);

                        iceConnected = true;
                        // Only the first connection after construction or reset unswaps the feeds
                        // and calls handleIceConnected. For example, connect, disconnect, connect
                        // calls handleIceConnected once, while iceConnected toggles each time.
                        if (!connectedOnce) {
                            setSwappedFeeds(false);
                            RTCManager.getInstance().handleIceConnected(true);
                            connectedOnce = true;
                        }
                    }
                });
    }

    public boolean isIceConnected() {
        return iceConnected;
    }

    @Override
    public void onIceDisconnected() {
        AppClient.getInstance().getPMPlayerManager().onRtcDisconnected();
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);
                        iceConnected = false;
                    }
                });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onLocalDescription(final SessionDescription desc) {
        Observable.just(desc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<SessionDescription>() {
                    @Override
                    public void onNext(SessionDescription sessionDescription) {
                        super.onNext(sessionDescription);
                        // Every local description, whatever its type, is sent through sendOffer on
                        // the main thread.
                        RTCManager.getInstance().sendOffer(sessionDescription);
                    }
                });
    }

    @Override
    public void onPeerConnectionClosed() {
        // A closed peer connection ends the RTCManager session directly, without a main-thread
        // hop.
        RTCManager.getInstance().endSession();
    }

    @Override
    public void onPeerConnectionError(final String s) {
        Observable.just(s)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // The error is reported to listeners first, then the call is hung up with
                        // the ERROR reason.
                        RTCManager.getInstance().notifySessionConnectedError(s);
                        RTCManager.getInstance().hangUpWithReason(RTCReason.ERROR);
                    }
                });
    }

    public boolean isLocalVideoShown() {
        // This and the other setters that go to peerConnectionClient have no null check. They need
        // createPeerConnectionClient to have run and must not run after disposeAll.
        return this.peerConnectionClient.isLocalRenderVideo();
    }

    public void setLocalVideoEnabled(boolean localVideoEnabled) {
        this.peerConnectionClient.setLocalVideoEnable(localVideoEnabled);
    }

    public boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public boolean isMicMuted() {
        // Derived from the local flag, not read back from the peer connection.
        return !this.audioEnabled;
    }

    public void setMicMuted(boolean micMuted) {
        setAudioEnabled(!micMuted);
    }

    /**
     * Forgets the ICE state of the last connection, so the next connect counts as the first.
     */
    public void reset() {
        this.iceConnected = false;
        this.connectedOnce = false;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        // The flag is stored before the peer connection is updated.
        this.audioEnabled = audioEnabled;
        this.peerConnectionClient.setAudioEnabled(audioEnabled);
    }

    public void setRemoteVideoEnabled(boolean remoteVideoEnabled) {
        this.peerConnectionClient.setRemoteVideoEnable(remoteVideoEnabled);
    }

    @Override
    public void onTalkingTimeUpdate(String talkingTime) {

    }

    @Override
    public void onSessionIceConnected() {

    }

    @Override
    public void onSessionIceDisconnected() {

    }

    @Override
    public void onSessionConnectedError(String error) {

    }

    @Override
    public void onSessionAccept() {

    }

    @Override
    public void onPrepareCreateOffer() {
        // Without a client the request to create an offer is dropped silently.
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.createOffer();
        }
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        // The client is checked here on the calling thread and again on the main thread, because
        // disposeAll may null it in between.
        if (this.peerConnectionClient == null) {
            Timber.tag("RTCSessionClient").e("Received remote SDP for non-initilized peer connection.");
            return;
        }
        Timber.tag("RTCSessionClient").d("Received remote " + sdp.type);
        Observable.just(sdp)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<SessionDescription>() {
                    @Override
                    public void onNext(SessionDescription sessionDescription) {
                        super.onNext(sessionDescription);

                        if (peerConnectionClient == null) {
                            Timber.tag("RTCSessionClient").e("Received remote SDP for non-initilized peer connection.");
                            return;
                        }
                        peerConnectionClient.setRemoteDescription(sessionDescription);
                        // Only the non-initiator answers. The initiator just applies the remote
                        // answer.
                        if (!peerConnectionClient.isInitiator()) {
                            peerConnectionClient.createAnswer();
                        }
                    }
                });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        Observable.just(candidate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<IceCandidate>() {
                    @Override
                    public void onNext(IceCandidate iceCandidate) {
                        super.onNext(iceCandidate);
                        if (peerConnectionClient == null) {
                            Timber.tag("RTCSessionClient").e("Received remote IceCandidate for non-initilized peer connection.");
                            return;
                        }
                        peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                    }
                });
    }

    @Override
    public void onTurnServersLoad(List<PeerConnection.IceServer> turnServers) {
        // The connection is built only when both connectionParams and the client exist, which
        // means after createPeerConnectionClient. Otherwise the server list is ignored.
        if (connectionParams != null) {
            if (this.peerConnectionClient != null) {
                this.peerConnectionClient.createPeerConnection(
                        localSink,
                        remoteSink,
                        turnServers
                );
            }
        }
    }

    public RTCSessionClient() {
        // Both constructors register here. disposeAll is the only place that removes the listener.
        RTCManager.getInstance().addListener(RTCSessionClient.this);
    }

    public void createPeerConnectionClient(boolean videoCall) {
        this.videoCall = videoCall;
        // Only the first argument varies, following videoCall. The rest are fixed.
        this.connectionParams = new PeerConnectionClient.PeerConnectionParameters(
                videoCall,
                true,
                false,
                false,
                false,
                null
        );
        this.peerConnectionClient = new PeerConnectionClient(
                AppUtils.getAppContext(),
                connectionParams,
                PeerConnectionClient.PeerConnectionType.ALL,
                this,
                this.peerConnectionManager
        );
    }

    public void disposeAll() {
        // Teardown runs on the main thread in this order: clear the proxies, close the connection,
        // release the renderers, release the manager, unregister. A second call skips the nulled
        // client and renderers but releases the manager again.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);

                        remoteSink.setSink(null);
                        localSink.setSink(null);
                        if (peerConnectionClient != null) {
                            peerConnectionClient.close();
                            peerConnectionClient = null;
                        }
                        if (localRenderer != null) {
                            localRenderer.release();
                            localRenderer = null;
                        }
                        if(remoteRenderer != null) {
                            remoteRenderer.release();
                            remoteRenderer = null;
                        }
                        peerConnectionManager.release();
                        RTCManager.getInstance().removeListener(RTCSessionClient.this);
                    }
                });
    }

    public final void setSwappedFeeds(boolean swappedFeeds) {
        Timber.tag("RTCSessionClient").d("setSwappedFeeds: " + swappedFeeds);
        this.swappedFeeds = swappedFeeds;
        // With swappedFeeds true, local frames go to remoteRenderer and remote frames to the
        // overlay renderer. false restores the direct pairing.
        this.localSink.setSink(swappedFeeds ? this.remoteRenderer : this.localRenderer);
        this.remoteSink.setSink(swappedFeeds ? this.localRenderer : this.remoteRenderer);
        // Mirroring follows whichever renderer shows the local camera. Both renderers are
        // dereferenced, so they must be set, for example not after releaseRenderers.
        this.remoteRenderer.setMirror(swappedFeeds);
        this.localRenderer.setMirror(!swappedFeeds);
    }

    public RTCSessionClient(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        this();

        // Hardware video codec acceleration is on only when the device has a hardware HEVC
        // decoder.
        boolean hwCodec = hasHardwareHevcDecoder();
        // Captures 640x480 at 25 fps, using OPUS for audio and VP8 for video.
        peerConnectionManager = new PeerConnectionManager.Builder()
                .setVideoWidth(640)
                .setVideoHeight(480)
                .setVideoFps(25)
                .setVideoCodecHwAcceleration(hwCodec)
                .setAudioCodec("OPUS")
                .setContext(AppUtils.getAppContext())
                .setVideoCodec("VP8").build();

        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;
        this.localRenderer.init(this.peerConnectionManager.getRootEglBase().getEglBaseContext(), null);
        this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        this.remoteRenderer.init(this.peerConnectionManager.getRootEglBase().getEglBaseContext(), null);
        this.remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        this.localRenderer.setZOrderMediaOverlay(true);
        this.localRenderer.setEnableHardwareScaler(true);
        this.remoteRenderer.setEnableHardwareScaler(true);
        // Starts swapped, so the local camera fills the main renderer until the first ICE
        // connection sets swap to false.
        this.setSwappedFeeds(true);
    }

    //Helpers
    public class ProxyVideoSink implements VideoSink {
        /**
         * The current target. While it is null, frames are logged and dropped rather than queued.
         */
        public VideoSink sink;

        private ProxyVideoSink() {
        }

        /**
         * Synchronized with onFrame, so a retarget waits until any frame being delivered has
         * finished.
         */
        synchronized public void setSink(VideoSink sink) {
            this.sink = sink;
        }

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (this.sink == null) {
                Logging.d("RTCSessionClient", "Dropping frame in proxy because target is null.");
            } else {
                this.sink.onFrame(frame);
            }
        }
    }
}
