/*
 * Shares one file path through a local web server and shows a QR code and a copyable link for it.
 * The path comes from the intent, and without one the screen closes at once. Starting a share
 * starts ShareFileService and waits for a URL on the tag_file_share_server bus key. That URL
 * becomes a QR code; an empty URL restores the share button. If the service is already running
 * when the screen opens, its current URL is reused directly. Stopping the share stops the service
 * and hides the QR code, the link and the stop button.
 */
package cn.com.obmenix.pm.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.service.ShareFileService;
import cn.com.obmenix.pm.webserver.ShareFileServer;

import com.common.qrcode.QRCodeEncoder;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.ClipboardUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import mehdi.sakout.fancybuttons.FancyButton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WifiShareFileActivity extends ToolbarActivity
{

    @BindView(R.id.path_tv) public TextView pathTv;
    @BindView(R.id.qrcode) public AppCompatImageView qrcodeView;
    @BindView(R.id.share_bt) public FancyButton shareBt;
    @BindView(R.id.stop_bt) public FancyButton stopBt;
    @BindView(R.id.copy_link_tv) public TextView copyTv;
    public String path;
    /**
     * Set true when a server URL arrives and false when the user stops sharing.
     */
    public boolean sharing;

    /**
     * The full link with the encoded path, written on the background thread in showQrCode and
     * copied by copyLink.
     */
    public String link;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_share_file);

        path = getIntent().getStringExtra("extra_path");

        // Returns before any view is touched, since the whole screen depends on a non-empty path.
        if (StringUtils.isEmpty(path))
        {
            finish();
            return;
        }

        pathTv.setText(path);

        RxBusBuilder.create(String.class)
            .withBound(this)
            .withKey("tag_file_share_server")
            .withMode(RxBusMode.Main)
            .subscribe(new Consumer<String>()
            {
                @Override public void accept(String link)
                {
                    // An empty URL means the server gave no usable address, so the share button
                    // returns for another try.
                    if (!StringUtils.isEmpty(link))
                    {
                        showQrCode(link);
                        sharing = true;
                    } else
                    {
                        toastMessage(R.string.share_url_invalid);
                        shareBt.setVisibility(View.VISIBLE);
                    }
                }
            });

        setTitle(R.string.share);
        // Reuses the URL of a share that was already running, so reopening this screen shows the
        // existing QR code instead of the share button.
        if (ShareFileService.running)
        {
            showQrCode(ShareFileService.shareUrl);
        }
    }

    @OnClick({ R.id.share_bt }) public void startShare()
    {
        ShareFileService.startShareService(this);
        // The button is hidden until the bus delivers a URL, which avoids a second start while
        // waiting.
        shareBt.setVisibility(View.GONE);
    }

    @OnClick({ R.id.stop_bt }) public void stopShare()
    {
        ShareFileService.stopShareService(this);
        sharing = false;
        shareBt.setVisibility(View.VISIBLE);
        stopBt.setVisibility(View.GONE);
        qrcodeView.setVisibility(View.GONE);
        copyTv.setVisibility(View.GONE);
    }

    @OnClick(R.id.copy_link_tv) public void copyLink()
    {
        ClipboardUtils.copyToClipboard(WifiShareFileActivity.this, link);
        toastMessage(R.string.copy_share_link_msg);
    }

    public final void showQrCode(final String url)
    {

        rx.Observable.fromCallable(new Callable<Bitmap>()
        {
            @Override public Bitmap call() throws Exception
            {
                // The path is registered before the link is published, so the QR code only ever
                // points at a path the server has been given.
                ShareFileServer.sharedPaths.add(path);
                link = url + "?path=" + URLEncoder.encode(path, "UTF-8");
                Bitmap qrcodeBmp = QRCodeEncoder.encodeQrCode(link, DimenUtils.dpToPx(150));
                return qrcodeBmp;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<Bitmap>()
            {
                @Override public void onNext(Bitmap qrcodeBmp)
                {
                    super.onNext(qrcodeBmp);
                    qrcodeView.setImageBitmap(qrcodeBmp);
                    // Swaps the share button for the stop button and reveals the QR code and the
                    // copy-link text together.
                    stopBt.setVisibility(View.VISIBLE);
                    qrcodeView.setVisibility(View.VISIBLE);
                    copyTv.setVisibility(View.VISIBLE);
                    shareBt.setVisibility(View.GONE);
                }
            });
    }
}
