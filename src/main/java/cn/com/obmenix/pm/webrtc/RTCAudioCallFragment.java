package cn.com.obmenix.pm.webrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.manager.AppClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.util.FastBlur;
import com.syrorix.im.component.conference.R;
import com.thefinestartist.utils.content.ContextUtil;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import timber.log.Timber;

/**
 * 通话中页面
 */
public class RTCAudioCallFragment extends RTCCallBaseFragment {

    /**
     * These views are set by RTCAudioCallFragment_ViewBinding and are null after unbind, so use
     * them only while the view exists.
     */
    @BindView(R.id.view_portrait)
    public ImageView mDraweeView;

    @BindView(R.id.view_name)
    public TextView nameTv;

    @BindView(R.id.view_talking)
    public TextView talkTimeTv;

    @BindView(R.id.ck_mic)
    public CheckBox muteCk;

    @BindView(R.id.ck_speaker)
    public CheckBox speakerCk;
    @BindView(R.id.view_blur_bg)
    public ImageView blurBg;

    public OnCallEvents callEvents;

    @Override
    public int getLayoutRes() {
        return R.layout.view_rt_audio_caller;
    }

    /**
     * Fills in the avatar, blurred background, name and both toggles from the current call. When
     * the peer id check passes, the activity is closed instead and nothing is drawn.
     */
    public final void updateCallView(){
        String peer = RTCManager.getInstance().getPeerId();
        if (StringUtils.isBlank(peer)){
            getActivity().finish();
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(ApiUrlBuilder.buildApiUrl(1, peer))
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar)) //用户头像
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable placeholder) {

                        super.onLoadFailed(placeholder);
                        // Without a drawable there is nothing to blur, so the background is left
                        // unchanged.
                        if(placeholder == null){
                            return;
                        }
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(placeholder);
                        Bitmap bm = FastBlur.blur(bitmap,10,false);
                        blurBg.setImageBitmap(bm);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // One bitmap serves as the portrait and, once blurred, as the background.
                        mDraweeView.setImageBitmap(resource);
                        Bitmap bm = FastBlur.blur(resource,10,false);
                        blurBg.setImageBitmap(bm);
                    }
                });
        nameTv.setText(ContactNameHelper.getUserDisplayName(peer));
        // The mic box is checked when the microphone is live, the inverse of isMicMuted.
        muteCk.setChecked(!RTCManager.getInstance().isMicMuted());
        AudioManager am = (AudioManager) ContextUtil.getSystemService(Context.AUDIO_SERVICE);
        // Mirrors the system speakerphone state so the box matches the route actually in use.
        speakerCk.setChecked(am.isSpeakerphoneOn());
    }

    @OnClick(R.id.ll_disconnect_call)
    public void reject(){
        // Ends an established call with a bye. The incoming screen uses rejectCall instead.
        RTCManager.getInstance().sendBye();
        getActivity().finish();
    }



    @OnClick(R.id.ck_speaker)
    public void onSpeaker() {
        // The CheckBox has already toggled when the click arrives, so isChecked is the newly
        // wanted state.
        AppClient.getInstance().getPMPlayerManager().setSpeakerphoneOn(speakerCk.isChecked());
    }

    @OnClick(R.id.ck_mic)
    public void mute(){
        Timber.tag("RTCAudioCallFragment").d("mute: " + muteCk.isChecked());
        callEvents.onToggleMic();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCallEvents, or this cast throws ClassCastException.
        callEvents = (OnCallEvents) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        callEvents = null;
    }

    @Override
    public void onTalkingTimeUpdate(String state) {
        super.onTalkingTimeUpdate(state);
        talkTimeTv.setText(state);
    }

    @Override
    public void onSessionAccept() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCallView();
    }
}
