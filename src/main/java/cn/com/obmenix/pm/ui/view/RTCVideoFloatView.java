package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.view.LayoutInflater;

import cn.com.obmenix.pm.R;

import com.dalimao.library.DragView;

import org.webrtc.SurfaceViewRenderer;

/**
 * Floating window of a video call: the remote video fills it, the local one sits small in a corner.
 */
public class RTCVideoFloatView extends DragView {

    public RTCVideoFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_rtcvideo_float_view, this);
    }

    public SurfaceViewRenderer getPipViewRenderer() {
        return (SurfaceViewRenderer) findViewById(R.id.pip_video_view);
    }

    public SurfaceViewRenderer getFullScreenViewRenderer() {
        return (SurfaceViewRenderer) findViewById(R.id.fullscreen_video_view);
    }
}
