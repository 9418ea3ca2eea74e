/*
 * Wraps one VideoView centred in the frame and passes each call straight to it. setUp only sets
 * the source; nothing plays until startPlayLogic or a tap starts it.
 */
package com.common.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A plain video player: plays the given path or URL in the middle of the view; a tap pauses or
 * resumes.
 */
public class SimpleGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;

    public SimpleGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public SimpleGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Wrap-content sizing lets the VideoView keep the video's aspect ratio while it stays
        // centred.
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
    }

    public void setUp(String url) {
        // A string starting with "/", such as /sdcard/a.mp4, is treated as a local file path;
        // anything else is parsed as a URI. A null url throws.
        videoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
    }

    public void startPlayLogic() {
        videoView.start();
    }

    public void onVideoPause() {
        videoView.pause();
    }

    public void release() {
        // After stopPlayback the view needs setUp again before it can play.
        videoView.stopPlayback();
    }
}
