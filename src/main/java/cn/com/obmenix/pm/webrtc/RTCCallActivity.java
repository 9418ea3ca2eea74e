package cn.com.obmenix.pm.webrtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * The one-to-one call screen. Extras: org.appspot.apprtc.UID (the peer; without DIRECTION a new
 * outgoing call to it, unless the call with that peer is already running), .VIDEO_CALL and
 * .DIRECTION (11: the incoming call RTCManager is ringing). It shows the remote video full screen
 * and the local one small, hosts RTCManager's ringing fragment (in/out, audio/video) until ICE
 * connects, then RTCControllerFragment (video) or RTCAudioCallFragment (audio). The call goes on
 * in RTCManager; leaving the screen during a call moves it into the floating window.
 */
public class RTCCallActivity extends BaseActivity implements RTCCallBaseFragment.OnCallEvents,
        RTCManager.SignalingEvents {

    public static final String EXTRA_UID = "org.appspot.apprtc.UID";
    public static final String EXTRA_VIDEO_CALL = "org.appspot.apprtc.VIDEO_CALL";
    public static final String EXTRA_DIRECTION = "org.appspot.apprtc.DIRECTION";
    public static final int DIRECTION_INCOMING = 11;

    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;
    public boolean videoCall;
    public boolean inCallFragmentShown = false;
    private boolean inCallFragmentPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_rtc_call);
        localRenderer = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        remoteRenderer = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
        RTCManager.getInstance().addListener(this);
        startCall(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        startCall(intent);
    }

    public void startCall(Intent intent) {
        RTCManager manager = RTCManager.getInstance();
        videoCall = intent.getBooleanExtra(EXTRA_VIDEO_CALL, false);
        boolean incoming = intent.getIntExtra(EXTRA_DIRECTION, 0) == DIRECTION_INCOMING;
        String peerId = intent.getStringExtra(EXTRA_UID);
        if (incoming || peerId == null) {
            peerId = manager.getPeerId();
        }
        if (peerId == null) {
            // No peer and no running call: nothing to show.
            finish();
            return;
        }
        boolean newCall = !incoming && !manager.isInCall();
        int videoVisibility = videoCall ? View.VISIBLE : View.GONE;
        localRenderer.setVisibility(videoVisibility);
        remoteRenderer.setVisibility(videoVisibility);
        manager.startCallWithRenderers(localRenderer, remoteRenderer, peerId, videoCall, newCall);
        if (!newCall && manager.isRemoteReady()) {
            showInCallFragment();
        } else {
            inCallFragmentShown = false;
            inCallFragmentPending = false;
            showFragment(manager.getCallFragment());
        }
    }

    public void showFragment(Fragment fragment) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.call_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void showInCallFragment() {
        if (inCallFragmentShown) {
            return;
        }
        if (getSupportFragmentManager().isStateSaved()) {
            inCallFragmentPending = true;
            return;
        }
        inCallFragmentPending = false;
        inCallFragmentShown = true;
        showFragment(videoCall ? new RTCControllerFragment() : new RTCAudioCallFragment());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (inCallFragmentPending) {
            showInCallFragment();
        }
    }

    @Override
    public void onDestroy() {
        RTCManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Back during a call hands the call to the floating window when overlays are allowed;
     * otherwise the screen stays.
     */
    @Override
    public void onBackPressed() {
        RTCManager manager = RTCManager.getInstance();
        if (!manager.isInCall()) {
            super.onBackPressed();
        } else if (manager.startFloatWindow()) {
            finish();
        }
    }

    @Override
    public void onCallHangUp() {
        RTCManager.getInstance().hangUpCall();
        finish();
    }

    @Override
    public void onCameraSwitch() {
        RTCManager.getInstance().switchCamera();
    }

    @Override
    public void onToggleVideo() {
        RTCManager.getInstance().toggleCamera();
    }

    @Override
    public void onToggleMic() {
        RTCManager.getInstance().toggleMute();
    }

    @Override
    public void onSessionIceConnected() {
        runOnUiThread(this::showInCallFragment);
    }

    @Override
    public void onChannelClose() {
        runOnUiThread(this::finish);
    }

    @Override
    public void onSessionConnectedError(String message) {
        // the session client hangs up with an error bye next: the call is over
        runOnUiThread(() -> {
            toastMessage(message);
            finish();
        });
    }

    @Override
    public void onTurnServersLoad(List<PeerConnection.IceServer> iceServerList) {
    }

    @Override
    public void onPrepareCreateOffer() {
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onSessionAccept() {
    }

    @Override
    public void onTalkingTimeUpdate(String duration) {
    }

    @Override
    public void onSessionIceDisconnected() {
    }
}
