/*
 * Shows the signed-in user's company name, enterprise code and invitation code, plus a QR code of
 * an invitation link built from the two codes. The share and save menu items both snapshot the
 * whole info container into a PNG through an Rx Observable. Save then reports the path in a toast,
 * while share hands the file's URI to a send intent limited to this app's package. loadCompanyInfo
 * fills the views in onCreate, and the snapshot captures whatever they show.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.http.Transformers;
import com.common.qrcode.QRCodeEncoder;
import com.common.util.MediaScanner;
import com.thefinestartist.utils.ui.ViewUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;

import rx.Observable;

public class CompanyQrCodeActivity extends ToolbarActivity {

    public static final String DOWNLOAD_URL = "https://www.app.example/download.html";
    /**
     * Its two %s slots are filled in order with the company code and then the apply code; for
     * codes "C1" and "X9" the query part becomes "?companyCode=C1&applyCode=X9".
     */
    public static final String INVITE_URL_FORMAT = "https://www.app.example/download.html" + "?companyCode=%s&applyCode=%s";
    @BindView(R.id.tv_company_name)
    public TextView tvCompanyName;
    @BindView(R.id.tv_enterprise_code)
    public TextView tvEnterpriseCode;
    @BindView(R.id.tv_invitation_code)
    public TextView tvInvitationCode;
    @BindView(R.id.iv_qr_code)
    public ImageView ivQrCode;
    @BindView(R.id.view_invitation_info_container)
    public LinearLayout viewInvitationInfoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_qr_code);
        setTitle("邀请");
        loadCompanyInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.share_to_friend);
        menu.add(0, 1, 0, R.string.save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 (save) only saves; every other id, 0 (share) included, takes the share path.
        // Returning true marks the event handled.
        shareOrSaveQrCode(item.getItemId() != 1);
        return true;
    }

    public final void shareOrSaveQrCode(final boolean share) {
        // The same path is reused on every share or save for a given user id.
        final String filePath = PmApp.imageSaveDir + "enterprise_invitation_qrcode_" + PmApp.currentUserId() + ".png";
        // Because saveQrCode runs inside fromCallable, an exception it throws reaches the
        // subscriber's onError instead of onNext; bindUntilEvent(DESTROY) drops the subscription
        // when the activity is destroyed, so the callback cannot run after that.
        Observable.fromCallable(() -> saveQrCode(filePath))
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // The send intent is built only when sharing and the save succeeded; a
                        // failed share falls through to the failure toast, and a save reports
                        // either the file path or the failure.
                        if (share && aBoolean) {
                            // READ_URI_PERMISSION lets the receiver read the content URI from
                            // TUriParse, and setPackage limits the send to activities inside this
                            // app's package.
                            Intent imageIntent = new Intent(Intent.ACTION_SEND)
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setPackage(getPackageName())
                                    .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(new File(filePath)));
                            if (BitmapUtils.isImageFile(filePath)) {
                                imageIntent.setType("image/*");
                            } else {
                                imageIntent.setType("*/*");
                            }
                            startActivity(imageIntent);
                        } else {
                            toastMessageLong(aBoolean ? "图片已保存在：" + filePath : "图片保存失败");
                        }
                    }
                });
    }

    public final void loadCompanyInfo() {
        // Requires a logged-in user with company info; a null user or company throws
        // NullPointerException here during onCreate.
        LTUser.CompanyInfo companyInfo = LTLoginManager.getInstance().getUser().getCompany();
        tvCompanyName.setText(companyInfo.getCompanyName());
        tvEnterpriseCode.setText(companyInfo.getCompanyCode());
        tvInvitationCode.setText(companyInfo.getApplyCode());
        String url = String.format(INVITE_URL_FORMAT, companyInfo.getCompanyCode(), companyInfo.getApplyCode());
        // Encodes the full invite URL at 240dp converted to pixels, drawn in opaque black
        // (0xff000000 in ARGB).
        Bitmap bitmap = QRCodeEncoder.encodeQrCode(url, DimenUtils.dpToPx(240.0F), 0xff000000);
        ivQrCode.setImageBitmap(bitmap);
    }

    private Boolean saveQrCode(String filePath) throws Exception {
        // Captures the container as rendered, so the saved image holds the texts and the QR code
        // together; the file is media-scanned only after a successful write, so it appears in
        // gallery apps.
        Bitmap bitmap = ViewUtil.toBitmap(viewInvitationInfoContainer);
        boolean isOk = BitmapUtils.saveBitmap(bitmap, filePath);
        if (isOk) {
            MediaScanner.scanFile(AppUtils.getContext(), filePath);
        }
        return isOk;
    }
}
