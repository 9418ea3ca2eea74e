/*
 * Runs a single MediaRecorder through a start, tick and stop cycle and reports each stage to the
 * listener. startRecord creates a new file and recorder. While recording is set, ticker reposts
 * itself every 100 ms to report the volume or the countdown, and it calls stopRecord at 60 s.
 * markCancel and unmarkCancel only flip cancelMarked, which stopRecord reads to choose between
 * deleting the file and handing it over. The ticker and dismiss runnables run on the main looper
 * through the shared handler.
 */
package cn.com.obmenix.pm.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.UUID;

import timber.log.Timber;

/**
 * Records one voice message at a time as AMR into the output directory. The recording ends when
 * stopRecord is called or at the length limit; a recording marked as cancelled, or shorter than a
 * second, is deleted instead of being handed to the listener.
 */
public class LTAudioRecordManager {
    /** Longest recording, in seconds; the countdown is shown for the last ten. */
    public static final int MAX_SECONDS = 60;
    /**
     * The countdown starts when ten seconds remain, that is, from an elapsed time of 50 s.
     */
    public static final int COUNTDOWN_SECONDS = 10;
    public static final long MIN_MILLIS = 1000;
    public static final long TICK_MILLIS = 100;

    public static LTAudioRecordManager instance;

    public final Context context;
    /**
     * Uses the main looper, so ticker and dismiss run on the main thread whichever thread called
     * startRecord.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LTIAudioRecordListener listener;
    public String outputDir;
    public MediaRecorder recorder;
    public File outputFile;
    public long startTime;
    public boolean recording;
    public boolean cancelMarked;

    public static synchronized LTAudioRecordManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance holds no reference to an
            // activity.
            instance = new LTAudioRecordManager(context.getApplicationContext());
        }
        return instance;
    }

    public LTAudioRecordManager(Context context) {
        this.context = context;
    }

    public void setRecordListener(LTIAudioRecordListener listener) {
        this.listener = listener;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public void startRecord() {
        // A second start during a recording is ignored and leaves the current file and recorder
        // alone.
        if (recording) {
            return;
        }
        cancelMarked = false;
        // This fires before the recorder exists, so a failed setup is reported as onRecordStart
        // followed by onRecordDismiss.
        if (listener != null) listener.onRecordStart();
        // A null output directory falls back to the cache directory. The result of mkdirs is
        // ignored, so a directory that already exists is fine.
        File dir = new File(outputDir != null ? outputDir : context.getCacheDir().getAbsolutePath());
        dir.mkdirs();
        // Each recording gets a random UUID file name, so a new recording never overwrites an
        // earlier file.
        outputFile = new File(dir, UUID.randomUUID().toString() + ".amr");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs its source, format, encoder and file set before prepare and
            // start, in this order; a different order makes it throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Timber.tag("LTAudioRecordManager").e(e);
            // recording is still false here, so release really frees the recorder, and the partial
            // file is deleted.
            release();
            outputFile.delete();
            if (listener != null) listener.onRecordDismiss();
            return;
        }
        // recording and startTime are set only after start succeeds, so the duration is measured
        // from here, not from onRecordStart.
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) listener.onRecordReady();
        handler.postDelayed(ticker, TICK_MILLIS);
    }

    /** The finger left the button: releasing now cancels. */
    public void markCancel() {
        // Repeated calls are ignored, so the listener hears each transition only once.
        if (recording && !cancelMarked) {
            cancelMarked = true;
            if (listener != null) listener.onRecordWillCancel();
        }
    }

    public void unmarkCancel() {
        if (recording && cancelMarked) {
            cancelMarked = false;
            if (listener != null) listener.onRecordNormal();
        }
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        // recording is cleared first for two reasons. release below does nothing while it is set,
        // and a ticker already queued returns at once.
        recording = false;
        handler.removeCallbacks(ticker);
        // The duration is taken before recorder.stop, so time spent stopping is not counted.
        long millis = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured yet
            stopped = false;
        }
        release();
        // A cancelled recording, or a failed stop, deletes the file and only dismisses the UI.
        if (cancelMarked || !stopped) {
            outputFile.delete();
            if (listener != null) listener.onRecordDismiss();
            return;
        }
        // For example, a 700 ms recording is deleted and reported as too short, and the UI is
        // dismissed 800 ms later.
        if (millis < MIN_MILLIS) {
            outputFile.delete();
            if (listener != null) listener.onRecordTooShort();
            handler.postDelayed(dismiss, 800);
            return;
        }
        if (listener != null) {
            listener.onRecordDismiss();
            // The length is rounded to the nearest second and capped at 60. For example, 1499 ms
            // gives 1999 / 1000 = 1 and 1500 ms gives 2. Because of the 1000 ms minimum, the
            // length is never 0.
            listener.onRecordFinish(Uri.fromFile(outputFile), (int) Math.min(MAX_SECONDS, (millis + 500) / 1000));
        }
    }

    /** Frees the recorder; a running recording must be stopped first. */
    public void release() {
        // Does nothing while a recording runs, so a recording must go through stopRecord before
        // its recorder is freed.
        if (recording) {
            return;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            // Checks recording so that a dismiss queued after a too-short recording does not close
            // the UI of a new recording started within those 800 ms.
            if (!recording && listener != null) listener.onRecordDismiss();
        }
    };

    /** Reports the volume (0..35) and the countdown, and ends the recording at the limit. */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            // Counts whole seconds; for example, 59.9 s counts as 59.
            int elapsed = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (elapsed >= MAX_SECONDS) {
                stopRecord();
                return;
            }
            if (listener != null && !cancelMarked) {
                // Elapsed 50 reports 10, elapsed 59 reports 1, and elapsed 60 stops the recording
                // above.
                if (MAX_SECONDS - elapsed <= COUNTDOWN_SECONDS) {
                    listener.onRecordCountdown(MAX_SECONDS - elapsed);
                } else {
                    // max(1, …) keeps log10 away from 0. Amplitude 1000 gives 20 × 3 × 35 / 90 ≈
                    // 23, and 32767 gives about 35.
                    int amplitude = Math.max(1, recorder.getMaxAmplitude());
                    listener.onVolumeChanged((int) (20 * Math.log10(amplitude) * 35 / 90));
                }
            }
            // Reposts itself only while recording is set; once stopped, the chain of ticks ends.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };
}
