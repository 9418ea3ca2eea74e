/*
 * Lets the user play or pause the video, toggle mute and pick a quality before sending it. The
 * processing flag locks these actions while an edit runs. Send returns the source file unchanged
 * when nothing was altered. Otherwise VideoEditor runs on a background executor and writes a new
 * MP4 under the cache folder "video_edit", and its file URI becomes the result. VideoEditor takes
 * the first video and audio tracks and chooses between copying and re-encoding the video from an
 * estimated source bit rate. It then feeds an MPEG-4 muxer that keeps the source rotation.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.SimpleSubscriber;

import com.common.util.CommonExecutor;
import com.common.view.SimpleGSYVideoPlayer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Last step before a recorded or picked video is sent in a chat: the video ("extra_path") can be
 * played, muted, and made smaller (re-encoded at a lower bit rate, same picture size). "Send"
 * writes the edited copy, when anything was changed, and returns its file URI as the result data;
 * the title is "extra_title" (the chat's name).
 */
public class ChatVideoEditActivity extends BaseActivity {

    public static final int QUALITY_ORIGINAL = 0;
    public static final int QUALITY_HIGH = 1;
    public static final int QUALITY_STANDARD = 2;
    /**
     * Indexed by the QUALITY_ constants: QUALITY_STANDARD (2) gives 1,000,000 bit/s, and the 0 for
     * QUALITY_ORIGINAL means no re-encoding.
     */
    public static final int[] BITRATES = {0, 2000000, 1000000};

    public SimpleGSYVideoPlayer playerView;
    public ImageView compressItem;
    public ImageView muteItem;
    public FrameLayout videoFrameLayout;
    public View qualityView;
    public RelativeLayout actionView;
    public MaterialProgressBar progressBar;
    public FrameLayout qualityFrame;
    public Toolbar mToolbar;

    public String path;
    public boolean muted;
    public int quality = QUALITY_ORIGINAL;
    /**
     * True while this screen has started playback; updateItems uses it to hide the player frame
     * overlay.
     */
    public boolean playing;
    /**
     * Set from the start of an edit in send until it succeeds or fails; playVideo, muteVideo,
     * changeCompression and send all return at once while it is true.
     */
    public boolean processing;
    public RadioGroup qualityGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_video_edit);
        ButterKnife.bind(this);

        path = getIntent().getStringExtra("extra_path");
        // With no path, or a file that no longer exists, the screen closes before the toolbar and
        // player are set up.
        if (path == null || !new File(path).exists()) {
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra("extra_title"));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qualityGroup = (RadioGroup) findViewById(R.id.video_quality_group);
        playerView.setUp(path);
        // Brings the icons in line with the defaults: original quality, sound on, not playing.
        updateItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send item reuses the id R.id.view_quality_confirm, which onOptionsItemSelected
        // matches.
        MenuItem send = menu.add(Menu.NONE, R.id.view_quality_confirm, Menu.NONE, R.string.ui_video_send);
        send.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.view_quality_confirm) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground and clears playing, so the overlay shows
        // again on return.
        if (playing) {
            playerView.onVideoPause();
            playing = false;
            updateItems();
        }
    }

    @Override
    public void onDestroy() {
        if (playerView != null) {
            playerView.release();
        }
        super.onDestroy();
    }

    public final void updateItems() {
        // The compress icon is dimmed to 0.6 alpha while original quality is chosen; the player
        // frame overlay is fully transparent during playback.
        compressItem.setAlpha(quality == QUALITY_ORIGINAL ? 0.6f : 1f);
        muteItem.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        findViewById(R.id.view_player_frame).setAlpha(playing ? 0f : 1f);
    }

    public void playVideo() {
        if (processing) return;
        if (playing) {
            playerView.onVideoPause();
        } else {
            playerView.startPlayLogic();
        }
        // Toggled after the player call, so the flag always matches the call just made.
        playing = !playing;
        updateItems();
    }

    public void muteVideo() {
        if (processing) return;
        muted = !muted;
        updateItems();
    }

    /** Opens the quality choice over the action bar. */
    public void changeCompression() {
        if (processing) return;
        // Preselects the radio button for the current quality; any other value falls back to the
        // original button.
        qualityGroup.check(quality == QUALITY_HIGH ? R.id.video_quality_high
                : quality == QUALITY_STANDARD ? R.id.video_quality_standard : R.id.video_quality_original);
        actionView.setVisibility(View.GONE);
        qualityFrame.setVisibility(View.VISIBLE);
    }

    public void cancelChangeCompression() {
        qualityFrame.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    public void confirmChangeCompression() {
        int checked = qualityGroup.getCheckedRadioButtonId();
        // With no button checked (-1) or an unknown id, quality falls back to QUALITY_ORIGINAL.
        quality = checked == R.id.video_quality_high ? QUALITY_HIGH
                : checked == R.id.video_quality_standard ? QUALITY_STANDARD : QUALITY_ORIGINAL;
        cancelChangeCompression();
        updateItems();
    }

    public final void send() {
        if (processing) return;
        // Nothing to change, so the source file itself is returned with no copy made.
        if (!muted && quality == QUALITY_ORIGINAL) {
            finishWith(new File(path));
            return;
        }
        if (playing) {
            // processing is still false here, so playVideo is not blocked and pauses playback
            // before the edit starts.
            playVideo();
        }
        processing = true;
        progressBar.setVisibility(View.VISIBLE);
        // Mute and bit rate are captured now, so the background task works from the choices made
        // at send time.
        final boolean keepAudio = !muted;
        final int bitrate = BITRATES[quality];
        // The edit runs on CommonExecutor, its result arrives on the main thread, and the
        // subscription ends on DESTROY, so no callback reaches a destroyed screen.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                File dir = new File(getCacheDir(), "video_edit");
                // A folder that can be neither found nor created ends in onError via the
                // IOException.
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("no folder " + dir);
                }
                String name = new File(path).getName();
                int dot = name.lastIndexOf('.');
                // The base name without its extension gets "_", the current millis and ".mp4":
                // "clip.3gp" becomes "clip_<millis>.mp4". With dot > 0, a name that starts with
                // its only dot stays whole.
                File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".mp4");
                try {
                    VideoEditor.edit(path, out.getAbsolutePath(), bitrate, keepAudio);
                } catch (Exception e) {
                    // A partly written output is deleted before the error goes on to onError.
                    out.delete();
                    throw e;
                }
                return out;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        super.onNext(file);
                        processing = false;
                        progressBar.setVisibility(View.GONE);
                        // Any earlier failed attempt has already been reported, so this closes the
                        // screen with the new file.
                        finishWith(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        processing = false;
                        progressBar.setVisibility(View.GONE);
                        // The screen stays open with its choices kept, so send can be tried again.
                        Toast.makeText(ChatVideoEditActivity.this, R.string.ui_video_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public final void finishWith(File file) {
        Intent data = new Intent();
        // The result is a file URI; callers read it with getData().
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Writes an edited MP4 copy: the video track re-encoded at the given bit rate (0: copied as it
     * is, also when the source is already at or below it), the first audio track copied or left
     * out.
     */
    public static class VideoEditor {

        /**
         * Each dequeue waits at most 10,000 µs (10 ms) before the loop moves on.
         */
        public static final long TIMEOUT_US = 10000;

        public static void edit(String src, String dst, int bitrate, boolean keepAudio) throws IOException {
            MediaExtractor probe = new MediaExtractor();
            probe.setDataSource(src);
            int videoTrack = -1;
            int audioTrack = -1;
            // Only the first video and first audio track are used; tracks without a mime type are
            // skipped.
            for (int i = 0; i < probe.getTrackCount(); i++) {
                String mime = probe.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (videoTrack < 0 && mime.startsWith("video/")) videoTrack = i;
                if (audioTrack < 0 && mime.startsWith("audio/")) audioTrack = i;
            }
            // The probe is released before throwing, since no later cleanup covers it.
            if (videoTrack < 0) {
                probe.release();
                throw new IOException("no video track in " + src);
            }
            MediaFormat videoFormat = probe.getTrackFormat(videoTrack);
            // Null when muted or when the source has no audio; every later audio step checks for
            // this.
            MediaFormat audioFormat = keepAudio && audioTrack >= 0 ? probe.getTrackFormat(audioTrack) : null;
            probe.release();

            int rotation = 0;
            // A missing duration gives 0, which the bit-rate estimate treats as unknown.
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION) ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(src);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A bad rotation value or a retriever failure is ignored, leaving rotation at 0.
                if (value != null) rotation = Integer.parseInt(value);
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }

            // Re-encoding to a higher rate than the source has makes nothing smaller.
            long sourceBitrate = durationUs > 0 ? new File(src).length() * 8L * 1000000L / durationUs : Long.MAX_VALUE;
            // The estimate uses the whole file, audio included. A 10,000,000-byte file lasting
            // 20,000,000 µs gives 10,000,000 × 8 × 1,000,000 / 20,000,000 = 4,000,000 bit/s, above
            // HIGH's 2,000,000, so it is re-encoded. An unknown duration gives Long.MAX_VALUE, so
            // any nonzero target re-encodes.
            boolean reencode = bitrate > 0 && sourceBitrate > bitrate;

            MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The hint is set before the muxer starts, which MediaMuxer requires, and carries the
            // source rotation into the output.
            muxer.setOrientationHint(rotation);
            try {
                int muxVideo;
                int muxAudio = -1;
                if (reencode) {
                    // In this branch transcodeVideo adds the tracks and starts the muxer itself,
                    // because the encoder's output format is known only once encoding has begun.
                    int[] tracks = transcodeVideo(src, videoTrack, videoFormat, bitrate, muxer, audioFormat);
                    muxVideo = tracks[0];
                    muxAudio = tracks[1];
                } else {
                    // In this branch both tracks must be added before start(), after which no
                    // track can be added.
                    muxVideo = muxer.addTrack(videoFormat);
                    if (audioFormat != null) muxAudio = muxer.addTrack(audioFormat);
                    muxer.start();
                    copyTrack(src, videoTrack, muxer, muxVideo);
                }
                // In both branches audio is copied only after all video has been written, into
                // whichever track index the branch returned.
                if (audioFormat != null) {
                    copyTrack(src, audioTrack, muxer, muxAudio);
                }
                // stop() finishes the MP4; release in the finally block also runs on failure, and
                // the caller then deletes the file.
                muxer.stop();
            } finally {
                muxer.release();
            }
        }

        /** Copies one track's samples unchanged. */
        public static void copyTrack(String src, int track, MediaMuxer muxer, int muxTrack) throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(src);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            // The buffer takes the track's maximum sample size, or 1 MiB when that is not given,
            // and is never below 64 KiB.
            int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(capacity, 1 << 16));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) break;
                    // The extractor's sync flag becomes the muxer's key-frame flag, so seek points
                    // survive the copy.
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    info.set(0, size, extractor.getSampleTime(), flags);
                    muxer.writeSampleData(muxTrack, buffer, info);
                    extractor.advance();
                }
            } finally {
                extractor.release();
            }
        }

        /**
         * Decodes the video straight onto the encoder's input surface (same size) and writes the
         * encoder's output. The muxer is started once the encoder's format is known, with the
         * audio track (if any) added at the same time. Returns {video track, audio track}.
         */
        public static int[] transcodeVideo(String src, int track, MediaFormat inputFormat, int bitrate,
                                           MediaMuxer muxer, MediaFormat audioFormat) throws IOException {
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The output keeps the source width and height; a missing frame rate is taken as 30.
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;

            MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Surface colour format means frames enter through createInputSurface rather than byte
            // buffers; the I-frame interval is 1 second.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(src);
            extractor.selectTrack(track);
            MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodec decoder;
            // This code is outside the try below, so a failed decoder creation has to release the
            // extractor and encoder itself.
            try {
                decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException | RuntimeException e) {
                extractor.release();
                encoder.release();
                throw e;
            }
            Surface surface = null;
            int[] tracks = {-1, -1};
            try {
                // The input surface can only be created between the encoder's configure and start;
                // the decoder is then configured to render onto it.
                encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                surface = encoder.createInputSurface();
                encoder.start();
                decoder.configure(inputFormat, surface, null, 0);
                decoder.start();

                MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
                MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                boolean decodeDone = false;
                boolean encodeDone = false;
                boolean muxing = false;
                // Each pass feeds one extractor sample to the decoder, drains one decoded frame
                // onto the surface and drains one encoder buffer to the muxer. The loop ends only
                // when the encoder reports end of stream.
                while (!encodeDone) {
                    if (!inputDone) {
                        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                        if (index >= 0) {
                            int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                            if (size < 0) {
                                // With no samples left, an empty end-of-stream buffer is queued so
                                // the decoder can flush.
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    if (!decodeDone) {
                        int index = decoder.dequeueOutputBuffer(decodeInfo, TIMEOUT_US);
                        if (index >= 0) {
                            boolean render = decodeInfo.size > 0;
                            if (render) {
                                // The µs presentation time becomes the ns render timestamp, so
                                // 33,333 µs becomes 33,333,000 ns; frames with no data are
                                // dropped.
                                decoder.releaseOutputBuffer(index, decodeInfo.presentationTimeUs * 1000L);
                            } else {
                                decoder.releaseOutputBuffer(index, false);
                            }
                            if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Decoder end of stream is forwarded to the encoder, which makes
                                // it eventually emit its own end of stream and end the loop.
                                encoder.signalEndOfInputStream();
                                decodeDone = true;
                            }
                        }
                    }
                    int index = encoder.dequeueOutputBuffer(encodeInfo, TIMEOUT_US);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Video and audio tracks are added together here, because the muxer takes
                        // no tracks after start().
                        tracks[0] = muxer.addTrack(encoder.getOutputFormat());
                        if (audioFormat != null) tracks[1] = muxer.addTrack(audioFormat);
                        muxer.start();
                        muxing = true;
                    } else if (index >= 0) {
                        ByteBuffer data = encoder.getOutputBuffer(index);
                        boolean config = (encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                        // Codec config buffers are skipped, as their contents are already in the
                        // output format given to addTrack. Data arriving before the muxer started
                        // is skipped too.
                        if (!config && encodeInfo.size > 0 && muxing && data != null) {
                            muxer.writeSampleData(tracks[0], data, encodeInfo);
                        }
                        // Each dequeued buffer is released whether or not it was written.
                        encoder.releaseOutputBuffer(index, false);
                        if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            encodeDone = true;
                        }
                    }
                }
                if (!muxing) {
                    // Without a format change the muxer never started, so this fails and the
                    // caller's cleanup runs.
                    throw new IOException("encoder gave no output");
                }
            } finally {
                extractor.release();
                try {
                    // stop() throws IllegalStateException if the codec never started; that is
                    // ignored so release still runs.
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
                try {
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                }
                encoder.release();
                if (surface != null) surface.release();
            }
            // Holds {video track, audio track}, with -1 for audio when none was added.
            return tracks;
        }
    }
}
