/*
 * Runs the outgoing audio call screen. Once the view exists it reads the peer id from the
 * RTCManager singleton and closes the activity if that id is empty. Otherwise it loads the peer's
 * avatar with Glide, puts a blurred version behind it as the background, and shows the display
 * name. After five seconds it reveals the SMS reminder entries. Tapping an entry calls
 * remindBySms, hides the entries while the request runs, and shows them again with a toast on
 * success. Hangup sends bye and closes the activity, and onSessionAccept, inherited as a signaling
 * listener, switches the status text on the UI thread.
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
import com.syrorix.im.component.conference.R2;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RTCAudioCallOutFragment extends RTCCallBaseFragment {

    @BindView(R2.id.imv_avatar)
    public ImageView mDraweeView;
    @BindView(R2.id.name_tv)
    public TextView nameTv;
    @BindView(R2.id.status_tv)
    public TextView statusTv;
    @BindView(R2.id.view_blur_bg)
    public ImageView blurBg;
    /**
     * The reminder text and its layout both call sendSmsRemind and are shown together; only during
     * a request do they differ, with the text INVISIBLE and the layout GONE.
     */
    @BindView(R2.id.tv_risk_tips_send_message)
    public TextView sendRemindTv;
    @BindView(R2.id.ll_send_sms)
    public View sendSmsLayout;

    @Override
    public int getLayoutRes() {
        // Raw value handed to the base class; the binder requires every bound id to exist in the
        // view built from it.
        return 2131493168;
    }

    public final void bindCallerInfo() {
        // The same peer id is read again from RTCManager in sendSmsRemind, so both use whatever
        // peer the singleton holds at that moment.
        String openfireJid = RTCManager.getInstance().getPeerId();
        // On an empty id the return skips the avatar load, the name and the reminder timer, so
        // none of them runs on a closing screen.
        if (StringUtils.isEmpty(openfireJid)) {
            getActivity().finish();
            return;
        }
        // The URL is built from the constant 1 and the peer id.
        String url = ApiUrlBuilder.buildApiUrl(1, openfireJid);
        // The same resource id goes to placeholder and error. The blurred background comes from whichever
        // drawable reaches onLoadFailed or onResourceReady.
        Glide.with(AppUtils.getAppContext()).asBitmap().load(url).apply(new RequestOptions().placeholder(2131233244).error(2131233244)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                // onLoadFailed may get no drawable. There is then nothing to blur, and the background is left
                // as it was.
                if(placeholder == null) return;
                // FastBlur works on a Bitmap, so the drawable is converted first.
                Bitmap source = BitmapUtils.drawableToBitmap(placeholder);
                blurBg.setImageBitmap(FastBlur.blur( source, 10, false));
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Only a successful load sets the avatar view itself; on failure just the
                // background changes.
                mDraweeView.setImageBitmap(resource);
                blurBg.setImageBitmap(FastBlur.blur( resource, 10, false));
            }
        });
        // The name is set at once, while the image is still loading.
        nameTv.setText(ContactNameHelper.getUserDisplayName(openfireJid));
        // Offer the SMS reminder after 5 seconds
        Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent( FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Long>(){
                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        sendRemindTv.setVisibility(View.VISIBLE);
                        sendSmsLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @OnClick(R2.id.hangup_btn)
    public void hangup() {
        // The peer is told the call is over before the activity closes.
        RTCManager.getInstance().sendBye();
        getActivity().finish();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, so a recreated view restarts the avatar load and the
        // five-second timer.
        bindCallerInfo();
    }

    @Override
    public void onSessionAccept() {
        // post queues the text change on the view's UI thread, so the callback can be delivered
        // from any thread.
        statusTv.post(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(R.string.rtc_status_connecting);
            }
        });
    }

    @OnClick({R2.id.tv_risk_tips_send_message, R2.id.ll_send_sms})
    public void sendSmsRemind() {
        // Only onNext shows the entries again, so after a request that ends without a result they
        // stay hidden.
        RTCManager.getInstance().remindBySms(RTCManager.getInstance().getPeerId()).subscribe(new RxHttpSubscriber<SMSRemindResultEntity>(){
            @Override
            public void onStart() {
                super.onStart();
                // Hide the reminder entry while the request is running
                sendRemindTv.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the text's space in the layout, while GONE collapses the layout.
                sendSmsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(SMSRemindResultEntity smsRemindResultEntity) {
                super.onNext(smsRemindResultEntity);
                // Showing the entries again lets the user send another reminder.
                toastMessage(R.string.send_sms_remind_success);
                sendRemindTv.setVisibility(View.VISIBLE);
                sendSmsLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
