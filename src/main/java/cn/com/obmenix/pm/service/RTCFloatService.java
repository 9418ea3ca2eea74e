/*
 * Shows a floating overlay for the call that RTCManager is running. The first start command picks
 * a video or audio float depending on RTCManager.isVideoCall(). Tapping the float stops the
 * session client, reopens RTCCallActivity for the same peer, and stops the service. The service
 * listens to RTCManager signaling events from onCreate to onDestroy, updates the audio timer, and
 * stops itself when the channel closes or a session error arrives. onDestroy hides both float
 * types and releases the video renderers.
 */
package cn.com.obmenix.pm.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.obmenix.pm.ui.view.RTCAudioFloatView;
import cn.com.obmenix.pm.ui.view.RTCVideoFloatView;
import cn.com.obmenix.pm.webrtc.RTCCallActivity;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.dalimao.library.util.FloatUtil;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.etc.APILevel;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class RTCFloatService extends Service implements RTCManager.SignalingEvents {

    /**
     * Set only by showAudioFloat; it stays null for video calls, so talking-time updates are
     * ignored then.
     */
    public TextView timerText;
    /**
     * Set only by showVideoFloat; onDestroy uses it to release both of its renderers.
     */
    public RTCVideoFloatView videoFloatView;
    /**
     * Prevents repeated start commands from adding a second float view.
     */
    public boolean started;

    @Override
    public void onCreate() {
        super.onCreate();

        RTCManager.getInstance().addListener(this);
    }

    /**
     * Stops the service through the application context, so it can be called from anywhere.
     */
    public static void stopFloatService() {
        final Intent intent = new Intent(AppUtils.getAppContext(), RTCFloatService.class);
        AppUtils.getAppContext().stopService(intent);
    }

    @Override
    public void onDestroy() {

        // Both classes are hidden because either kind of float may be showing.
        FloatUtil.hideFloatView(this, RTCAudioFloatView.class, false);
        FloatUtil.hideFloatView(this, RTCVideoFloatView.class, false);

        if (videoFloatView != null) {
            if (videoFloatView.getPipViewRenderer() != null) {
                videoFloatView.getPipViewRenderer().release();
            }

            if (videoFloatView.getFullScreenViewRenderer() != null) {
                videoFloatView.getFullScreenViewRenderer().release();
            }
        }

        super.onDestroy();

        RTCManager.getInstance().removeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            if (RTCManager.getInstance().isVideoCall()) {
                showVideoFloat();
            } else {
                showAudioFloat();
            }

            started = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows the audio float with top-left gravity anchored at (screen width, 0). On API 26 and
     * above TYPE_APPLICATION_OVERLAY is used, because TYPE_PHONE is not allowed for overlays
     * there.
     */
    public final void showAudioFloat()
    {
        RTCAudioFloatView audioFloatView = new RTCAudioFloatView(this);
        audioFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session client is stopped before the call screen is reopened; the activity
                // gets the peer id and video flag through the org.appspot.apprtc extras.
                RTCManager.getInstance().stopSessionClient();

                Intent intent2 = new ActivityBuilder(RTCCallActivity.class).
                        set("org.appspot.apprtc.UID", RTCManager.getInstance().getPeerId()).
                        set("org.appspot.apprtc.VIDEO_CALL", RTCManager.getInstance().isVideoCall()).buildIntent();

                // FLAG_ONE_SHOT lets this intent be sent only once; if it was cancelled, the error
                // is only printed.
                PendingIntent pending = PendingIntent.getActivity(RTCFloatService.this,
                        0, intent2, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // The float service ends as soon as the call screen has been requested.
                stopSelf();
            }
        });

        timerText = audioFloatView.getTimerView();

        int type = APILevel.require(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        FloatUtil.showFloatView(audioFloatView, Gravity.TOP | Gravity.LEFT, type, new Point(DimenUtils.getScreenWidth(), 0), null, true);
    }

    public final void showVideoFloat()
    {
        videoFloatView = new RTCVideoFloatView(this);
        videoFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RTCManager.getInstance().stopSessionClient();

                Intent intent2 = new ActivityBuilder(RTCCallActivity.class).
                        set("org.appspot.apprtc.UID", RTCManager.getInstance().getPeerId()).
                        set("org.appspot.apprtc.VIDEO_CALL", RTCManager.getInstance().isVideoCall()).buildIntent();

                PendingIntent pending = PendingIntent.getActivity(RTCFloatService.this,
                        0, intent2, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                stopSelf();
            }
        });

        // Binds the float's pip and full-screen renderers to the current call so video keeps
        // drawing in the overlay; onDestroy releases them.
        RTCManager.getInstance().bindRenderers(videoFloatView.getPipViewRenderer(),
                videoFloatView.getFullScreenViewRenderer(),
                RTCManager.getInstance().getPeerId(),
                RTCManager.getInstance().isVideoCall(),
                RTCManager.getInstance().isCaller());

        int type = APILevel.require(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        FloatUtil.showFloatView(videoFloatView, Gravity.TOP | Gravity.LEFT, type, new Point(DimenUtils.getScreenWidth(), 0), null, true);
    }

    /**
     * Binding is not supported; the service is controlled only by start and stop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTurnServersLoad(List<PeerConnection.IceServer> servers) {
    }

    @Override
    public void onSessionAccept() {

    }

    @Override
    public void onSessionIceConnected() {

    }

    @Override
    public void onSessionIceDisconnected() {

    }

    @Override
    public void onPrepareCreateOffer() {

    }

    /**
     * A closed channel or a session error removes the float through stopSelf and onDestroy.
     */
    @Override
    public void onChannelClose() {
        stopSelf();
    }

    @Override
    public void onSessionConnectedError(String desc) {
        stopSelf();
    }

    @Override
    public void onTalkingTimeUpdate(String time) {
        // This event arrives for both call types, but only the audio float has a timer view.
        if (timerText != null) {
            timerText.setText(time);
        }
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {

    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate) {

    }
}
