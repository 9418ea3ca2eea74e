package com.syrorix.im.component.webrtc;

import android.os.Environment;

import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

import timber.log.Timber;

/**
 * Saves the microphone samples WebRTC records into a raw PCM file on external storage
 * (recorded_audio_16bits_<rate>Hz_<mono|stereo>.pcm), written on the given executor. Recording
 * stops when the file would pass about 58 minutes of 48 kHz stereo.
 */
public class RecordedAudioToFileController implements JavaAudioDeviceModule.SamplesReadyCallback {

    private static final String TAG = "RecordedAudioToFile";
    private static final long MAX_FILE_SIZE_IN_BYTES = 58348800L;

    private final ExecutorService executor;
    private OutputStream rawAudioFileOutputStream;
    private long fileSizeInBytes = 0;

    public RecordedAudioToFileController(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(final JavaAudioDeviceModule.AudioSamples samples) {
        executor.execute(() -> {
            if (rawAudioFileOutputStream == null) {
                openRawAudioOutputFile(samples.getSampleRate(), samples.getChannelCount());
            }
            if (rawAudioFileOutputStream == null || fileSizeInBytes >= MAX_FILE_SIZE_IN_BYTES) {
                return;
            }
            try {
                rawAudioFileOutputStream.write(samples.getData());
                fileSizeInBytes += samples.getData().length;
                if (fileSizeInBytes >= MAX_FILE_SIZE_IN_BYTES) {
                    rawAudioFileOutputStream.close();
                }
            } catch (IOException e) {
                Timber.tag(TAG).e("Failed to write audio to file: " + e.getMessage());
            }
        });
    }

    /**
     * Closes the file once the samples queued before it are written; called when the manager is
     * released.
     */
    public void stop() {
        executor.execute(() -> {
            // Marked full, so samples that still come are not written.
            fileSizeInBytes = MAX_FILE_SIZE_IN_BYTES;
            try {
                if (rawAudioFileOutputStream != null) {
                    rawAudioFileOutputStream.close();
                }
            } catch (IOException e) {
                Timber.tag(TAG).e("Failed to close audio file: " + e.getMessage());
            }
        });
    }

    private void openRawAudioOutputFile(int sampleRate, int channelCount) {
        String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "recorded_audio_16bits_" + sampleRate + "Hz" + (channelCount == 1 ? "_mono" : "_stereo") + ".pcm";
        try {
            rawAudioFileOutputStream = new FileOutputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            Timber.tag(TAG).e("Failed to open audio output file: " + e.getMessage());
        }
    }
}
