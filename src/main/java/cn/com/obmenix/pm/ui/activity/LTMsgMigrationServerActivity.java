/*
 * Runs the sending side of the migration. It binds LTMessageMigrationService, gives it this
 * activity's intent extras, and shows the service's state and a QR code of the URL the service
 * reports. onCreate wraps MigrationHandler in replyMessenger and binds the service.
 * onServiceConnected sends request 1 with replyTo set to replyMessenger. The service answers with
 * 10, whose data bundle holds the "url" to show as a QR code, or with 11, meaning stopped.
 * onDestroy unbinds and stops the service.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.service.LTMessageMigrationService;

import com.common.qrcode.QRCodeEncoder;
import com.common.util.CommonExecutor;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LTMsgMigrationServerActivity extends ToolbarActivity {

    @BindView(R.id.state_tv)
    public TextView stateTv;
    @BindView(R.id.qrcode_view)
    public ImageView mQrcodeView;
    @BindView(R.id.qrcode_tip_tv)
    public TextView qrcodeTipTv;

    /**
     * Receives the service's replies. It must exist before bindService, because onServiceConnected
     * attaches it as replyTo.
     */
    public Messenger replyMessenger;
    public Messenger serviceMessenger;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.tag("LTMsgMigrationServerActivity").d("onServiceConnected");
            serviceMessenger = new Messenger(service);
            // Request code 1 carries the intent extras unchanged as its data bundle.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            msg.setData(getIntent().getExtras());
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_message_migration_server);
        setTitle("消息迁移");

        // Created before binding, so the connection callback always finds a reply target.
        replyMessenger = new Messenger(new MigrationHandler(this));
        Intent intent = new Intent(this, LTMessageMigrationService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static class MigrationHandler extends Handler {
        public WeakReference<LTMsgMigrationServerActivity> activityRef;
        public MigrationHandler(LTMsgMigrationServerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 10 means the service started. When its data bundle is present, the "url"
                // string in it becomes the QR code.
                case 10:
                    if (activityRef.get() != null) {
                        activityRef.get().stateTv.setText("服务已启动");
                        Bundle dataBundle = msg.getData();
                        if (dataBundle != null) {
                            activityRef.get().showQrcode(dataBundle.getString("url"));
                        }
                    }
                    break;
                case 11:
                    if (activityRef.get() != null) {
                        activityRef.get().stateTv.setText("服务已停止");
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both calls run, so the service ends whether it exists only through the binding or was
        // also started.
        unbindService(serviceConnection);
        stopService(new Intent(this, LTMessageMigrationService.class));
        super.onDestroy();
    }

    /**
     * Encodes the content as a 200dp QR bitmap on CommonExecutor and delivers it on the main
     * thread. The subscription is bound to DESTROY, so a bitmap that finishes after the page
     * closes is not applied. The image and its tip become visible only when encoding succeeds.
     */
    public final void showQrcode(final String qrcodeContent) {
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return QRCodeEncoder.encode(qrcodeContent, DimenUtils.dpToPx(200.0F));
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        super.onNext(bitmap);
                        mQrcodeView.setImageBitmap(bitmap);
                        mQrcodeView.setVisibility(View.VISIBLE);
                        qrcodeTipTv.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }
}
