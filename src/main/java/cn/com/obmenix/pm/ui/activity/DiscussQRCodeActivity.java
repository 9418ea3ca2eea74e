/*
 * Shows a discussion group's QR code card and lets the user share it or save it as an image.
 * refreshInfo fills the card from the locally known group: the avatar through the discuss
 * manager's nine-avatar callbacks, the name, a tip chosen by the group's state, and a QR bitmap
 * encoded off the main thread. The activity listens to the discuss manager from onCreate to
 * onDestroy, and a sync or delete event for the same group id re-runs refreshInfo. Both menu items
 * draw the card layout into a PNG, then either send it or report where it was saved.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;

import com.common.http.Transformers;
import com.common.qrcode.QRCodeEncoder;
import com.common.util.CommonExecutor;
import com.common.util.MediaScanner;
import com.syrorix.pms.R;
import com.thefinestartist.utils.ui.ViewUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 讨论组二维码界面
 */
public class DiscussQRCodeActivity extends ToolbarActivity implements
        NewDiscussManager.NewDiscussListener {

    @BindView(R.id.discuss_name)
    public TextView discussNameTv;
    @BindView(R.id.activity_discuss_qrcode_qr_code)
    public ImageView qrCodeView;
    @BindView(R.id.activity_discuss_qrcode_tip)
    public TextView tipTv;
    @BindView(R.id.activity_discuss_qrcode_content)
    public LinearLayout contentLayout;
    @BindView(R.id.activity_discuss_qrcode_logo)
    public ImageView logoImageView;
    /**
     * Group id from the launching intent's "extra_id"; it is compared as a string with the numeric
     * ids in manager events, and it also names the saved PNG.
     */
    public String discussId;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        this.discussId = getIntent().getStringExtra("extra_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492915);
        setTitle(R.string.qrcode);
        // The card is filled once from local data before the listener is added; later changes
        // arrive through onDiscussSync and onDiscussDelete.
        refreshInfo();
        AppClient.getInstance().getNewDiscussManager().addListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 shares and id 1 saves; onOptionsItemSelected sends every id other than 1 to
        // the share path.
        menu.add(0, 0, 0, R.string.common_share);
        menu.add(0, 1, 0, R.string.common_save_picture);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> list) {

    }

    @Override
    public void onDiscussSync(SyncDiscussEntity entity) {
        if (entity != null && entity.getDiscuss() != null) {
            // Events for other groups are ignored; the numeric id is turned into a string, so a
            // discussId of "42" matches a group id of 42.
            if (!TextUtils.equals(discussId, String.valueOf(entity.getDiscuss().getDiscussId()))) {
                return;
            }
            refreshInfo();
        }
    }

    @Override
    public void onDiscussDelete(DiscussEntity discussEntity) {
        if (!TextUtils.equals(discussId, String.valueOf(discussEntity.getDiscussId()))) {
            return;
        }
        refreshInfo();
    }

    @Override
    public void onSpeakChanged(DiscussEntity discussEntity) {

    }

    @Override
    public void onDiscussNameChange(DiscussEntity discussEntity, String oldName, String newName) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            shareOrSaveQrCode(false);
        } else {
            shareOrSaveQrCode(true);
        }
        return true;
    }

    public final void shareOrSaveQrCode(final boolean share) {
        // The path depends only on the group id, so every save or share for one group uses the
        // same file name, for example imageSaveDir + "discuss_qrcode_42.png".
        final String name = PmApp.imageSaveDir + "discuss_qrcode_" + discussId + ".png";
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The visible card layout itself is drawn into the bitmap, so the image carries
                // the name, avatar, QR code and tip as currently shown.
                Bitmap bitmap = ViewUtil.toBitmap(contentLayout);
                boolean result = BitmapUtils.saveBitmap(bitmap, name);
                if (result) {
                    // The media scan runs only after a successful write, so the gallery can see
                    // the file.
                    MediaScanner.scanMediaFile(AppUtils.getAppContext(), name);
                }
                return result;
            }
        }).compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                // Sharing needs a successful save; a failed save in either mode shows the failure
                // toast, and a successful save in save mode shows the path.
                if (share && aBoolean) {
                    // The send intent is limited to this app's own package and grants read access
                    // to the file URI built by TUriParse.
                    Intent intent = new Intent(Intent.ACTION_SEND)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setPackage(getPackageName())
                            .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(new File(name)));
                    if (FileOperation.isSupportedFileType(name)) {
                        intent.setType("image/*");
                    } else {
                        intent.setType("*/*");
                    }
                    startActivity(intent);
                } else {
                    toastMessage(aBoolean ? "图片已保存在：" + name : "图片保存失败");
                }
            }
        });
    }

    public final void refreshInfo() {
        DiscussEntity entity = AppClient.getInstance().getNewDiscussManager().findDiscuss(discussId);
        // Asks for the group avatar with 60dp and 2dp converted to pixels; a ready avatar loads
        // from its path with a placeholder, a missing one loads from the returned string, and a
        // failure shows that same placeholder drawable.
        AppClient.getInstance().getNewDiscussManager().loadNineAvatar(discussId, DimenUtils.dpToPx(60), DimenUtils.dpToPx(2), new NewDiscussManager.DiscussNineAvatarListener() {
            @Override
            public void onAvatarReady(NineAvatar nineAvatar, Object o) {
                GlideUtil.loadImageWithPlaceholder(nineAvatar.getPathUri(), logoImageView, 2131231029);
            }

            @Override
            public void onAvatarMissing(String s, Object o) {
                GlideUtil.loadImage(s, logoImageView);
            }

            @Override
            public void onAvatarFailed(String s, Object o) {
                logoImageView.setImageResource(2131231029);
            }
        });
        discussNameTv.setText(entity.getDiscussName());
        // Checks run in order and the first match sets the tip: disabled, deleted, invitations
        // closed, then a member count exactly equal to the app maximum. A group that is disabled
        // and also full shows only the disabled notice, and no match hides the tip.
        if (entity.getDisabled() == 1) {
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(R.string.discuss_notice_delete_2);
        } else if (entity.getDelete()) {
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(R.string.discuss_quit_cannot_invite);
        } else if (entity.getInvitable() == 0) {
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(R.string.discuss_close_invite);
        } else if (entity.getMembercount() == PmApp.getInstance().getMaxDiscussMemberCount()) {
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(getString(R.string.discuss_invite_members_max, PmApp.getInstance().getMaxDiscussMemberCount()));
        } else {
            tipTv.setVisibility(View.GONE);
        }
        // Encoded on CommonExecutor's thread and set on the main thread, and dropped after
        // destroy. The requested size is screen width minus 80dp: a 1080px screen at density 3
        // gives 1080 - 240 = 840px.
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // The encoded text is whatever buildDiscussAddUrl returns for this group id and
                // the current user id.
                return QRCodeEncoder.encodeQRCode(ApiUrlBuilder.buildDiscussAddUrl(discussId, PmApp.currentUserId()), (int) (ScreenUtils.getScreenWidth(DiscussQRCodeActivity.this) - DimenUtils.dpToPxFloat(80)));
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        super.onNext(bitmap);
                        qrCodeView.setImageBitmap(bitmap);
                    }
                });
    }
}
