/*
 * Runs the incoming call screen. It shows the caller's avatar, blurred background and display name
 * the same way the outgoing screen does, but offers no SMS reminder. Reject calls rejectCall and
 * closes the activity. Accept sends an ok with audio and video parameters and leaves the screen
 * open. onSessionAccept then changes the status text on the UI thread.
 */
package cn.com.obmenix.pm.webrtc;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.rtc.RTCAudioParam;
import cn.com.obmenix.pm.protocol.rtc.RTCVideoParam;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.util.FastBlur;
import com.syrorix.im.component.conference.R2;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

public class RTCCallInFragment extends RTCCallBaseFragment {

    @BindView(R2.id.imv_avatar)
    public ImageView mDraweeView;
    @BindView(R2.id.name_tv)
    public TextView nameTv;
    @BindView(R2.id.status_tv)
    public TextView statusTv;
    @BindView(R2.id.view_blur_bg)
    public ImageView blurBg;

    @Override
    public int getLayoutRes() {
        // Raw value differing from the outgoing screen's; the binder requires every bound id to
        // exist in the view built from it.
        return 2131493169;
    }

    public final void bindCallerInfo() {
        String openfireJid = RTCManager.getInstance().getPeerId();
        // An empty peer id closes the screen before any loading starts.
        if (StringUtils.isEmpty(openfireJid)) {
            getActivity().finish();
            return;
        }
        String url = ApiUrlBuilder.buildApiUrl(1, openfireJid);
        // Placeholder and error get the same value; on failure the drawable handed to onLoadFailed
        // is blurred, and a null one leaves the background alone.
        Glide.with(AppUtils.getAppContext()).asBitmap().load(url).apply(new RequestOptions().placeholder(2131233244).error(2131233244)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                if(placeholder == null) return;
                Bitmap source = BitmapUtils.drawableToBitmap(placeholder);
                blurBg.setImageBitmap(FastBlur.blur( source, 10, false));
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The avatar view is set only on success.
                mDraweeView.setImageBitmap(resource);

                blurBg.setImageBitmap(FastBlur.blur( resource, 10, false));
            }
        });

        nameTv.setText(ContactNameHelper.getUserDisplayName(openfireJid));
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCallerInfo();
    }

    @OnClick(R2.id.hangup_btn)
    public void reject() {
        // The rejection is sent before the activity closes.
        RTCManager.getInstance().rejectCall();
        getActivity().finish();
    }

    @OnClick(R2.id.call_answer_in)
    public void accept() {
        // Both parameters are built with create(true, true); the activity is not finished here,
        // and the screen stays until other code ends it.
        RTCManager.getInstance().sendOk(
                RTCAudioParam.create(true, true),
                RTCVideoParam.create(true, true)
        );
    }

    @Override
    public void onSessionAccept() {
        // post runs the text change on the view's UI thread whatever thread delivers the callback.
        statusTv.post(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(R.string.rtc_status_connecting);
            }
        });
    }
}
