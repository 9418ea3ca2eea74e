/*
 * Plays the incoming-message prompt and a separate voice-chat sound effect. The constructor reads
 * the saved ringtone, prepares a MediaPlayer for it or for the bundled prompt, loads the effect
 * into a SoundPool and measures how long the prompt lasts. playPrompt uses that length to pause
 * the app's voice player and resume it afterwards. reloadRingtone repeats the ringtone steps after
 * the saved choice changes.
 */
package cn.com.obmenix.pm.content;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RingtoneInfo;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.webrtc.RTCManager;
import cn.com.obmenix.util.MyLog;

import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.yuyh.library.AppUtils;

import java.io.IOException;

public class PromptSoundPlayer {
    public SoundPool soundPool = null;
    public int soundId = 0;
    public final Context context;
    public final AudioManager audioManager;

    public MediaPlayer mediaPlayer;
    public RingtoneInfo ringtoneInfo; //铃声信息

    public long promptDuration = 0; //提示音时长，用于语音播放
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PromptSoundPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool(9, AudioManager.STREAM_RING, 11);
        // The stored ringtone is read before prepareMediaPlayer so a custom ringtone is used.
        // promptDuration is measured from the same sound that will be played.
        ringtoneInfo = PreferencesUtil.getObject("key_ringtone", null);
        prepareMediaPlayer();
        // SoundPool loads in the background, so a playSoundEffect call made before loading
        // finishes plays nothing.
        soundId = soundPool.load(context, R.raw.voicechat, 1);
        // Without a saved ringtone, the length is read from the bundled prompt. Otherwise it is
        // read from the ringtone URI, which gives 0 if the URI cannot be opened.
        promptDuration = ringtoneInfo == null ? getResourceDuration(context, R.raw.im_msg_recvd)
                : getUriDuration(context, Uri.parse(ringtoneInfo.getUri()));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Plays once at normal speed, with both channels set to the ratio from getVolumeRatio.
     */
    public void playSoundEffect() {
        //参数：1 第几个音频文件 2.3 左右声道  4.优先级 5.循环次数 6.播放速率  -1为无限循环，0为不循环
        soundPool.play(soundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
    }

    /**
     * Does nothing during a call. Otherwise it pauses the shared player and posts a resume on the
     * main looper 50 ms after the prompt should end. For example, a 1200 ms prompt resumes at 1250
     * ms.
     */
    public final void pauseVoiceForPrompt(long promptDuration) {
        if (RTCManager.getInstance().isInCall()) {
            return;
        }
        AppClient.getInstance().getPMPlayerManager().pause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppClient.getInstance().getPMPlayerManager().resume();
            }
        }, promptDuration + 50);
    }

    /**
     * 重新加载铃声
     */
    public void reloadRingtone() {
        // With no saved ringtone it returns early and leaves the current player and duration as
        // they were.
        ringtoneInfo = PreferencesUtil.getObject("key_ringtone", null);
        if (ringtoneInfo == null) {
            return;
        }
        promptDuration = getUriDuration(context, Uri.parse(ringtoneInfo.getUri()));
        prepareMediaPlayer();
    }

    /**
     * 获取当前的音量比（0-1）
     */
    public final float getVolumeRatio() {
        // The ratio is current over maximum on the music stream, in the range 0 to 1. For example,
        // volume 6 of 15 gives 0.4.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        MyLog.debug("PromptSoundPlayer", "getCurrentVolume: current = " + currentVolume);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        MyLog.debug("PromptSoundPlayer", "getCurrentVolume: max = " + maxVolume);
        float current = (float) currentVolume / (float) (maxVolume);
        MyLog.debug("PromptSoundPlayer", "getCurrentVolume: " + current);
        return current;
    }

    public final long getResourceDuration(Context context, int resId) {
        // A throwaway player is created only to read the length in milliseconds, and is then
        // released.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    public final long getUriDuration(Context context, Uri uri) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
        // create returns null when the URI cannot be played. The 0 returned then leaves only the
        // 50 ms margin for the voice pause.
        if (mediaPlayer == null) {
            return 0;
        }
        long duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    public final void prepareMediaPlayer() {
        // The old player is stopped and released before it is replaced, so only one prompt player
        // exists at a time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        Uri notification = null;
        if (ringtoneInfo == null) { //未设置铃声时用软件自带提示音
            // The bundled prompt is addressed through an android.resource URI, so one
            // setDataSource path serves both cases.
            notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.im_msg_recvd);
        } else {
            notification = Uri.parse(ringtoneInfo.getUri());
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, notification);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        // Preparation finishes asynchronously. A playPrompt call that comes earlier than that
        // calls start on a player that is not yet prepared.
        mediaPlayer.prepareAsync();
    }

    //播放提示音
    public void playPrompt() {
        if (RTCManager.getInstance().isInCall()) { //通话中不播放提示音
            return;
        }
        if (PMVoiceAudioPlayer.getInstance().isPlaying()) { //语音播放中不播放提示音
            return;
        }
        // The voice pause is scheduled before the player is checked. So even when no prompt plays,
        // the voice player is paused for promptDuration and then resumed.
        pauseVoiceForPrompt(promptDuration);
        if (mediaPlayer == null || mediaPlayer.isPlaying()) {
            return;
        }
        // Rewinding lets a finished prompt play again from the start. A prompt that is still
        // playing is not restarted.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    //用RingtoneManager播放自带铃声
    public void playSystemRingtone() {
        Uri notification = Uri.parse("android.resource://" + AppUtils.getAppContext().getPackageName() + "/2131755019");
        // getRingtone may return null, and the check below skips playback in that case.
        Ringtone ringtone = RingtoneManager.getRingtone(AppUtils.getAppContext(), notification);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static PromptSoundPlayer newInstance(Context context) {
        return new PromptSoundPlayer(context);
    }
}
