package cn.com.obmenix.pm.webrtc;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.rtc.RTCAudioParam;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.util.FastBlur;
import com.syrorix.im.component.conference.R;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

/**
 * 来电呼叫页面
 */
public class RTCAudioCallInFragment extends RTCCallBaseFragment {

    /**
     * These views are set by RTCAudioCallInFragment_ViewBinding and are null once unbound.
     */
    @BindView(R.id.view_portrait)
    public ImageView mDraweeView;

    @BindView(R.id.view_name)
    public TextView nameTv;

    @BindView(R.id.view_status)
    public TextView statusTv;
    @BindView(R.id.view_blur_bg)
    public ImageView blurBg;

    @Override
    public int getLayoutRes() {
        return R.layout.view_rt_audio_caller_in;
    }

    /**
     * Shows the caller's avatar, blurred background and name. When the caller id check passes, the
     * activity closes at once, since there is no call to answer.
     */
    public final void updateCallerView(){
        String caller = RTCManager.getInstance().getPeerId();
        if (StringUtils.isBlank(caller)){
            getActivity().finish();
            return;
        }
        Glide.with(AppUtils.getAppContext())
                .asBitmap()
                .load(ApiUrlBuilder.buildApiUrl(1, caller))
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar)) //用户头像
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        // Without a drawable there is nothing to blur.
                        if(placeholder == null){
                            return;
                        }
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(placeholder);
                        Bitmap bm = FastBlur.blur(bitmap,10,false);
                        blurBg.setImageBitmap(bm);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The same bitmap serves as the portrait and, once blurred, as the
                        // full-screen background.
                        mDraweeView.setImageBitmap(resource);
                        Bitmap bm = FastBlur.blur(resource,10,false);
                        blurBg.setImageBitmap(bm);
                    }
                });
        nameTv.setText(ContactNameHelper.getUserDisplayName(caller));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCallerView();
    }

    @OnClick(R.id.ll_disconnect_call)
    public void reject(){
        // Declines the incoming call and leaves the screen. The in-call screen uses sendBye
        // instead.
        RTCManager.getInstance().rejectCall();
        getActivity().finish();
    }



    @OnClick(R.id.ll_accept_call)
    public void accept(){
        // Accepting leaves the activity open. The status line changes only when onSessionAccept
        // arrives.
        RTCManager.getInstance().sendOk(RTCAudioParam.create(true, true), null);
    }

    @Override
    public void onSessionAccept() {
        // post moves the text update onto the view's UI thread, so this callback may be invoked
        // off that thread.
        statusTv.post(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(R.string.txt_call_accpted);
            }
        });
    }
}
