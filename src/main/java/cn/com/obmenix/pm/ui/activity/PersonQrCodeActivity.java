/*
 * Shows the signed-in user's card with a rounded avatar, name, department and a QR code built from
 * a vCard of the person's detail record, and lets the user save the card as a PNG or share it.
 * onCreate starts loadPhoto, which fetches the avatar with Glide and falls back to the bundled
 * default avatar. Either bitmap is rounded and passed through applyPhoto to loadQrCode. loadQrCode
 * fetches the detail record, encodes the QR code with the avatar passed to the encoder, and then
 * fills the views. The detail is held in the personDetail field, which the main-thread subscriber
 * reads afterwards. Saving snapshots contentLayout as it is drawn, so the file holds whatever the
 * card shows at that moment.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.media.image.PmBitmapFactory;
import cn.com.obmenix.pm.util.FileOperation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.http.Transformers;
import com.common.qrcode.QRCodeEncoder;
import com.common.util.CommonExecutor;
import com.common.util.MediaScanner;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.ViewUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonQrCodeActivity extends ToolbarActivity {
    @BindView(R.id.photo)
    public ImageView photoView;
    @BindView(R.id.name)
    public TextView nameTv;
    @BindView(R.id.depart)
    public TextView departTv;
    @BindView(R.id.qr_code)
    public ImageView qrCodeView;
    @BindView(R.id.content_layout)
    public LinearLayout contentLayout;

    /**
     * Set inside the map step and read later on the main thread in onNext; it stays null when the
     * lookup emits no record, and onNext turns that into the error state.
     */
    public PersonDetailEntity personDetail;

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qr_code);
        // Gives the loading layout the QR card's background colour, so the loading and error
        // states sit on the same backdrop as the card.
        loadingLayout.setBackgroundColor(ResourcesUtil.getColor(R.color.qr_code_bg));
        setTitle(R.string.title_my_qr_code);
        // The QR code is built only after the avatar settles, because the avatar bitmap is handed
        // to the encoder.
        loadPhoto();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 means share and id 1 means save; onOptionsItemSelected depends on these ids.
        menu.add(0, 0, 0, R.string.share_to_other);
        menu.add(0, 1, 0, R.string.save_to_phone);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id other than 1, including 0, takes the share path.
        if (item.getItemId() == 1) {
            saveOrShareQrCode(false);
        } else {
            saveOrShareQrCode(true);
        }
        return true;
    }

    /**
     * Renders contentLayout to a bitmap and writes it to a PNG named after the current user id in
     * the app image directory, so each save overwrites that user's earlier file. When share is
     * true and the write succeeded, it sends the file; in every other case it shows a toast, so a
     * share whose write failed also ends in the failure toast.
     */
    public final void saveOrShareQrCode(final boolean share) {
        final String filePath = PmApp.imageDir + "personal_qrcode_" + PmApp.currentUserId() + ".png";
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = BitmapUtils.saveBitmap(ViewUtil.toBitmap(contentLayout), filePath);
                if (result) {
                    // Only a file that was actually written is handed to the media scanner, so the
                    // gallery can list it.
                    MediaScanner.scanFile(AppUtils.getAppContext(), filePath);
                }
                return result;
            }
        }).compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean b) {
                        super.onNext(b);
                        if (share && b) {
                            // setPackage(getPackageName()) limits the send to activities of this
                            // app, and the read-URI grant lets the receiver open the file through
                            // the URI built by TUriParse.
                            Intent intent = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(getPackageName())
                                    .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(new File(filePath)));
                            if (BitmapUtils.isImageFile(filePath)) {
                                intent.setType("image/*");
                            } else {
                                intent.setType("*/*");
                            }
                            startActivity(intent);
                        }else{
                            // Reached on a plain save, or on a share whose write failed; for
                            // example, share=true with b=false shows the failure text.
                            toastMessage(b ? "图片已保存在：" + filePath : "图片保存失败");
                        }
                    }
                });
    }

    /**
     * Shows the loading state, then has Glide decode the current user's avatar URL from
     * ApiUrlBuilder as a Bitmap. Both the success and the failure callback continue to loadQrCode,
     * so the QR code is still built without a network avatar. Both paths round the bitmap with the
     * same argument, 15.
     */
    public final void loadPhoto() {
        showLoading();
        Glide.with(AppUtils.getAppContext()).asBitmap().load(ApiUrlBuilder.buildApiUrl(1, PmApp.currentUserId())).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                applyPhoto(PersonQrCodeActivity.this, PmBitmapFactory.toRoundBitmap(BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(R.drawable.default_avatar)), 15));
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                applyPhoto(PersonQrCodeActivity.this, PmBitmapFactory.toRoundBitmap(resource, 15));
            }
        });
    }

    /**
     * Static bridge used by the Glide callbacks; it only forwards the bitmap to loadQrCode.
     */
    public static void applyPhoto(PersonQrCodeActivity activity, Bitmap photo) {
        activity.loadQrCode(photo);
    }

    /**
     * Shows the avatar at once, then fetches the current user's detail record. subscribeOn starts
     * the subscription on CommonExecutor's executor, and observeOn hands results to the main
     * thread for the view updates.
     */
    public final void loadQrCode(final Bitmap photo) {
        photoView.setImageBitmap(photo);
        AppClient.getInstance().getPersonDetailManager().getDetail(PmApp.currentUserId())
                .map(new Func1<PersonDetailEntity, Bitmap>() {
                    @Override
                    public Bitmap call(PersonDetailEntity data) {
                        personDetail = data;
                        if (personDetail != null) {
                            String content = AppClient.getInstance().getPersonDetailManager().buildVCard(personDetail);
                            // The size is the screen width minus 80dp. For example, a 1080px-wide
                            // screen at density 3 gives 1080 - 240 = 840px.
                            int outputSize = (int) (ScreenUtils.getScreenWidth(PersonQrCodeActivity.this) - DimenUtils.dpToPxFloat(80f));
                            return QRCodeEncoder.createQrCode(content, outputSize, Color.BLACK, photo);
                        }
                        // A missing detail gives a null bitmap; onNext checks personDetail rather
                        // than the bitmap to choose the error state.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        super.onNext(bitmap);
                        if (personDetail == null) {
                            showError();
                            return;
                        }
                        showContent();
                        qrCodeView.setImageBitmap(bitmap);
                        departTv.setText(personDetail.getDepartAsString());
                        nameTv.setText(personDetail.getUsername());
                        nameTv.setCompoundDrawablePadding(DimenUtils.dpToPx(5f));
                        // Sex "1" puts the male icon after the name and "0" the female icon; any
                        // other value leaves no icon. setCompoundDrawables needs explicit bounds,
                        // so the bounds are set to each drawable's minimum size.
                        if (TextUtils.equals(personDetail.getSex(), "1")) {
                            Drawable dr = ResourcesUtil.getDrawable(R.drawable.ic_male);
                            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, dr, null);
                        } else if (TextUtils.equals(personDetail.getSex(), "0")) {
                            Drawable dr = ResourcesUtil.getDrawable(R.drawable.ic_female);
                            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                            nameTv.setCompoundDrawables(null, null, dr, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed lookup or encoding shows the error state, while the avatar set
                        // at the start of loadQrCode stays in its view.
                        showError();
                    }
                });
    }
}
