/*
 * Base fragment for the call screens that ties each instance to RTCManager's signaling events. It
 * registers itself as a listener in onCreate and removes itself in onDestroy. Every
 * SignalingEvents callback gets an empty body, so a subclass overrides only what it needs; both
 * call screens override onSessionAccept alone. OnCallEvents declares four call control actions
 * that nothing in this class uses.
 */
package cn.com.obmenix.pm.webrtc;

import android.os.Bundle;

import cn.com.obmenix.pm.base.BaseFragment;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public abstract class RTCCallBaseFragment extends BaseFragment implements RTCManager.SignalingEvents {
    public interface OnCallEvents {

        void onCallHangUp();

        void onCameraSwitch();

        void onToggleVideo();

        void onToggleMic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so callbacks can arrive while no view exists,
        // before onViewCreated or after the view is destroyed.
        RTCManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each addListener in onCreate is matched by this single removal.
        RTCManager.getInstance().removeListener(this);
    }

    @Override
    public void onSessionConnectedError(String message) {

    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {

    }

    @Override
    public void onRemoteIceCandidate(IceCandidate iceCandidate) {

    }

    @Override
    public void onSessionAccept() {

    }

    @Override
    public void onPrepareCreateOffer() {

    }

    @Override
    public void onTalkingTimeUpdate(String timeStr) {

    }

    @Override
    public void onTurnServersLoad(List<PeerConnection.IceServer> iceServers) {

    }

    @Override
    public void onSessionIceConnected() {

    }

    @Override
    public void onSessionIceDisconnected() {

    }

    @Override
    public void onChannelClose() {

    }

}
