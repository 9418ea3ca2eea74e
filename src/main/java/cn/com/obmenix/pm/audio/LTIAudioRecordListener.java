package cn.com.obmenix.pm.audio;

import android.net.Uri;

/**
 * Callbacks of a voice recording, all on the main thread: start, ready, volume, countdown before
 * the length limit, will-cancel/normal while the finger leaves or re-enters the button, too short,
 * dismiss (the recording UI goes) and finish with the recorded file.
 */
public interface LTIAudioRecordListener {
    void onRecordStart();

    void onRecordReady();

    void onVolumeChanged(int volume);

    void onRecordCountdown(int time);

    void onRecordWillCancel();

    void onRecordNormal();

    void onRecordTooShort();

    void onRecordDismiss();

    void onRecordFinish(Uri uri, int second);
}
