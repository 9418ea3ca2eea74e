/*
 * Shows the control bar of an active call. Each click on hang-up, mute, video or camera switch is
 * forwarded to the host activity through OnCallEvents. Talk-time updates from the base class are
 * written into a text view. onAttach casts the activity to OnCallEvents, so a host that does not
 * implement it throws ClassCastException on attach.
 */
package cn.com.obmenix.pm.webrtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syrorix.im.component.conference.R;

public class RTCControllerFragment extends RTCCallBaseFragment {

    @BindView(R.id.cb_mute)
    public CheckBox muteCk;
    @BindView(R.id.cb_video)
    public CheckBox videoCk;
    @BindView(R.id.tv_talk_time)
    public TextView talkTimeTv;

    public OnCallEvents callEvents;

    public boolean ready = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is the only place callEvents is set. Each click handler below ignores the click
        // while it is null.
        callEvents = (OnCallEvents) activity;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_rtc_controller;
    }

    @OnClick(R.id.btn_hang_up)
    public void onHangUpClick() {
        if (null != callEvents) callEvents.onCallHangUp();
    }

    @OnClick(R.id.cb_mute)
    public void onMuteToggleClick() {
        if (null != callEvents) callEvents.onToggleMic();
    }

    @Override
    public void onTalkingTimeUpdate(String talkingTimeStr) {
        super.onTalkingTimeUpdate(talkingTimeStr);
        // Each update replaces the whole text with the string it is given.
        talkTimeTv.setText(talkingTimeStr);
    }

    @OnClick(R.id.cb_video_switch)
    public void onVideoSwitchClick() {
        if (null != callEvents) callEvents.onCameraSwitch();
    }

    @OnClick(R.id.cb_video)
    public void onVideoToggleClick() {
        if (null != callEvents) callEvents.onToggleVideo();
    }

    /**
     * The initial checkbox states are checked for video off and for mic muted. The click handlers only
     * report events and do not set these states.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The video box is checked when video is off. For example, video enabled leaves it
        // unchecked.
        videoCk.setChecked(!RTCManager.getInstance().isVideoEnabled());
        muteCk.setChecked(RTCManager.getInstance().isMicMuted());
    }
}
