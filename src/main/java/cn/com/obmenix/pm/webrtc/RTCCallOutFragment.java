/*
 * Drives the outgoing-call screen while the callee has not answered yet. onViewCreated calls
 * showPeerInfo, which reads the peer id from the RTCManager singleton, loads the peer's avatar
 * with Glide into both the avatar view and a blurred background, shows the display name, and
 * reveals the SMS reminder controls after five seconds. The reminder button and the reminder
 * layout both call sendSmsRemind, which hides them while the request runs and shows them again
 * after a success response. Hang-up sends a bye through RTCManager and closes the activity.
 * onSessionAccept switches the status text once the callee accepts.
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

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.http.RxHttpSubscriber;
import com.common.util.FastBlur;
import com.syrorix.im.component.conference.R;
import com.syrorix.im.component.conference.R2;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RTCCallOutFragment extends RTCCallBaseFragment {

    @BindView(R2.id.draweeView)
    public ImageView mDraweeView;
    @BindView(R2.id.tv_name)
    public TextView nameTv;
    @BindView(R2.id.tv_status)
    public TextView statusTv;
    @BindView(R2.id.view_blur_bg)
    public ImageView blurBg;
    @BindView(R2.id.btn_send_remind)
    public TextView sendRemindTv;
    @BindView(R2.id.layout_send_sms)
    public View sendSmsLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_rtc_call_out;
    }

    /**
     * The bye goes out through the RTCManager singleton, which does not depend on this fragment,
     * and only then is the host activity closed.
     */
    @OnClick(R2.id.btn_hangup)
    public void hangup() {
        RTCManager.getInstance().sendBye();
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showPeerInfo writes to nameTv, mDraweeView and the other view fields, so it is called
        // here, once the view exists.
        showPeerInfo();
    }

    /**
     * Both entry points send the same request. Hiding them on start means a second tap cannot fire
     * a duplicate reminder while one is in flight.
     */
    @OnClick({R2.id.btn_send_remind, R2.id.layout_send_sms})
    public void sendSmsRemind() {
        RTCManager.getInstance().remindBySms(RTCManager.getInstance().getPeerId())
                .subscribe(new RxHttpSubscriber<SMSRemindResultEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        sendRemindTv.setVisibility(View.INVISIBLE);
                        sendSmsLayout.setVisibility(View.GONE);
                    }

                    // Only this success path shows the controls again. This subscriber has no
                    // failure branch that restores them.
                    @Override
                    public void onNext(SMSRemindResultEntity smsRemindResultEntity) {
                        super.onNext(smsRemindResultEntity);
                        toastMessage(R.string.call_by_sms_success);
                        sendRemindTv.setVisibility(View.VISIBLE);
                        sendSmsLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * A blank peer id leaves nobody to show, so the activity is closed and no image, name or timer
     * is set up.
     */
    public final void showPeerInfo() {
        String peerId = RTCManager.getInstance().getPeerId();
        if (StringUtils.isBlank(peerId)) {
            getActivity().finish();
            return;
        }
        // Passing the application context ties the Glide request to the app's lifetime rather than
        // to this fragment's.
        Glide.with(AppUtils.getAppContext())
                .asBitmap()
                .load(ApiUrlBuilder.buildApiUrl(1, peerId))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_user_header_holder)
                        .error(R.drawable.ic_user_header_holder))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mDraweeView.setImageBitmap(resource);
                        // The same bitmap fills the avatar and, as a blurred copy, the background.
                        blurBg.setImageBitmap(FastBlur.blur(resource, 10, false));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // With no error drawable there is nothing to blur. Otherwise the error
                        // image is converted to a bitmap for the background, and the avatar view
                        // is left to Glide's own placeholder handling.
                        if (errorDrawable == null) return;
                        Bitmap bm = BitmapUtils.drawableToBitmap(errorDrawable);
                        blurBg.setImageBitmap(FastBlur.blur(bm, 10, false));
                    }
                });
        nameTv.setText(ContactNameHelper.getUserDisplayName(peerId));

        // After five seconds the timer fires on the main thread and shows the reminder controls.
        // bindUntilEvent(DESTROY) drops the timer if the fragment is destroyed first, so the
        // callback never touches views that are gone.
        Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);

                        sendRemindTv.setVisibility(View.VISIBLE);
                        sendSmsLayout.setVisibility(View.VISIBLE);
                    }
                });

    }

    @Override
    public void onSessionAccept() {
        // post moves the text change onto the view's UI thread, so acceptance can be reported from
        // any thread.
        statusTv.post(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(R.string.rtc_receive);
            }
        });
    }
}
