package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.webrtc.RTCManager;

import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.webrtc.AppRTCAudioManager;
import com.yuyh.library.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Wraps a single AppRTCAudioManager created in initialize. Every method dereferences it, so
 * initialize must come first.
 */
public class PMPlayerManager extends AppBaseManager {
    
    public interface PlayerModeListener {
        void onPlayerModeChanged(AppRTCAudioManager.AudioDevice audioDevice);
    }
    
    public AppRTCAudioManager audioManager;
    /**
     * Held weakly so this manager does not keep the listener alive. The caller must keep its own
     * reference, or callbacks silently stop.
     */
    public WeakReference<PlayerModeListener> listenerRef;
    
    @Override public void release() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }
    
    /**
     * Audio is stopped only when there is no call, no voice playback and no multi-talk room.
     */
    public void stopAudioIfIdle() {
        if (!((RTCManager.getInstance().isInCall() || PMVoiceAudioPlayer
                .getInstance()
                .isPlaying()) || MultiTalkRoomHelper.isInMultiRoom())) {
            audioManager.stop();
        }
    }
    
    /**
     * Passing false always selects the earpiece, not whichever device was in use before.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (on) {
            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
    }
    
    /** Before a prompt sound: the audio routing is given up unless a call or playback holds it. */
    public void pause() {
        stopAudioIfIdle();
    }

    /** After a prompt sound: a voice message still playing gets its audio routing back. */
    public void resume() {
        if (PMVoiceAudioPlayer.getInstance().isPlaying()) {
            startAudio();
        }
    }

    /** The audio is taken by a call or a multi-talk room, so voice messages cannot play. */
    public boolean isPlaying() {
        return RTCManager.getInstance().isInCall() || MultiTalkRoomHelper.isInMultiRoom();
    }

    /** A voice message starts: its sound is routed to the given device. */
    public void setAudioDevice(AppRTCAudioManager.AudioDevice audioDevice) {
        startAudio(audioDevice);
    }

    /** A voice message ended: the routing is given up unless something else still plays. */
    public void restoreAudioDevice() {
        stopAudioIfIdle();
    }

    /** Voice messages play through the earpiece unless the speaker setting is on. */
    public boolean isEarpieceMode() {
        return !cn.com.obmenix.pm.util.PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "speaker_on_key", false);
    }

    /** A voice recording starts: the audio routing is released unless a call still holds it. */
    public void startRecordMode() {
        stopAudioIfIdle();
    }

    /** The recording ended: playback that is still going gets its routing back. */
    public void stopRecordMode() {
        resume();
    }

    public PMPlayerManager(String pathDatabase) {
        super(pathDatabase);
    }
    
    @Override public void initialize() {
        audioManager = AppRTCAudioManager.create(AppUtils.getAppContext());
    }
    
    public boolean isBluetoothDeviceSelected() {
        return audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.BLUETOOTH;
    }
    
    public boolean isSpeakerphoneSelected() {
        return audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    }
    
    public void startAudio() {
        startAudio(AppRTCAudioManager.AudioDevice.NONE);
    }
    
    public void startAudio(AppRTCAudioManager.AudioDevice audioDevice) {
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            // Reports the currently selected device to the listener
            @Override public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices
            ) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPlayerModeChanged(audioManager.getSelectedAudioDevice());
                }
            }
        }, audioDevice);
    }
    
    public void startRealAudioCall() {
        startRealAudioCall(AppRTCAudioManager.AudioDevice.NONE);
    }
    
    public void startRealAudioCall(AppRTCAudioManager.AudioDevice audioDevice) {
        
        audioManager.startForRealAudioCall(new AppRTCAudioManager.AudioManagerEvents() {
            // Reports the currently selected device to the listener
            @Override public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices
            ) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onPlayerModeChanged(audioManager.getSelectedAudioDevice());
                }
            }
        }, audioDevice);
    }
    
    public void stopRealAudioCall() {
        audioManager.stopForRealAudioCall();
    }

    /** A call rings or is placed: its sound takes the audio routing. */
    public void onCallStart() {
        startAudio();
    }

    /** The ringing stopped or the call ended: the routing is given up unless something still plays. */
    public void onCallEnd() {
        if (!isPlaying() && !PMVoiceAudioPlayer.getInstance().isPlaying()) {
            stopRealAudioCall();
        }
    }

    /** The call's media is connected: the routing switches to voice-call mode. */
    public void onRtcConnected() {
        startRealAudioCall();
    }

    /** The call's media is lost: the routing is kept while the call lasts, else given up. */
    public void onRtcDisconnected() {
        onCallEnd();
    }
    
    /**
     * Replaces any earlier listener; only one is notified at a time.
     */
    public void setListener(PlayerModeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
