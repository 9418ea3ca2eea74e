/*
 * Displays a burn-after-reading picture message from a local file and shows a progress bar for the
 * time left before it burns. initViews reads the file path, message key, body text and header flag
 * from the intent, looks up the message by key and sizes the bar from its computed fire time.
 * Touch handling opens the message on press and closes the screen on release. State changes for
 * the same message then come in through onMsgStateChange, which moves the bar and closes the
 * screen when no time is left. The screen also closes when RxBus events report that this key was
 * withdrawn or destroyed. Most MessageListener callbacks are left empty.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.event.WithdrawEvent;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.trello.rxlifecycle.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SecretPicViewActivity extends BaseActivity implements MessageListener {

    public ImageView imageView;
    public AQuery aq;
    public String key;
    public ProgressBar progressBar;
    public boolean showHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so the window's content is kept out of
        // screenshots and non-secure displays from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_pic_view_activity);
        aq = new AQuery(this);
        // msg is looked up in initViews before the listener is registered, because
        // onMsgStateChange dereferences msg as soon as callbacks arrive.
        initViews();
        // Registered here and removed again in onDestroy.
        AppClient.getInstance().getMessageManager().addMessageListener(this);
        RxBusBuilder.create(WithdrawEvent.class).withBound(this).withKey("tag_msg_withdraw")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<WithdrawEvent>() {
                    @Override
                    public void accept(WithdrawEvent withdrawEvent) {
                        // Only a withdrawal of the message on screen reacts, and confirming the
                        // dialog closes the screen.
                        if (TextUtils.equals(key, withdrawEvent.messageKey)) {
                            new MaterialDialog.Builder(SecretPicViewActivity.this)
                                    .title(R.string.tips)
                                    .content(R.string.other_withdraw,
                                            ContactNameHelper.getUserDisplayName(withdrawEvent.userId))
                                    .positiveText(R.string.ll_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    finish();
                                }
                            }).show();
                        }
                    }
                });
        // The event payload is a message key, and a match shows a toast and closes the screen.
        RxBusBuilder.create(String.class).withBound(this).withKey("tag_msg_destory").withMode(RxBusMode.Main).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (TextUtils.equals(s, key)) {
                    ToastUtil.showLongResource(SecretPicViewActivity.this,R.string.message_not_exisit);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getMessageManager().removeMessageListener(this);
        // Releases the RxBus subscriptions that withBound(this) tied to this activity.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onNewMessage(Message message) {

    }

    @Override
    public void onSyncMessage(List<Message> messages) {

    }

    @Override
    public void onOfflineMessage(List<Message> messages) {

    }

    @Override
    public void onRoamingMessage(List<Message> messages) {

    }

    @Override
    public void onMessageRemove(Message message) {

    }

    @Override
    public void onAllMessageRemove() {

    }

    @Override
    public void onAllMessageRemove(Contact contact) {

    }

    @Override
    public void onMessageRead(Message message) {

    }

    @Override
    public void onMessageRead(Contact contact) {

    }

    public void onAllMessageRead() {

    }

    @Override
    public void onMsgStateChange(Message message) {
        // The update must concern the message on screen, matched on contact id, type and id, so
        // msg must already be set.
        if (TextUtils.equals(msg.contactId(), message.contactId()) && message.type.equals(msg.type) && message.id == msg.id) {
            if (message.in()) {
                // For incoming messages the countdown is updated on the main thread, and
                // bindUntilEvent drops the update once the activity is destroyed.
                Observable.just(message).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<Message>() {
                            @Override
                            public void onNext(Message msg) {
                                super.onNext(msg);
                                aq.find(R.id.pic_time).text(msg.fireTime + "''");
                                int time = AppClient.getInstance().getFireMsgManager().computeFireTime(msg);
                                // The bar shows elapsed time scaled by 1000. For example, a
                                // computed fire time of 10 with fireTime 7 left gives 3000 out of
                                // a maximum of 10000.
                                progressBar.setProgress((time - msg.fireTime) * 1000);
                                if (msg.fireTime <= 0)
                                    finish();
                            }
                        });
            } else if (message.destroy) {
                finish();
            }
        }
    }

    // The picture is shown only while pressed; pressing starts the burn countdown, releasing closes the screen.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            aq.find(R.id.pic_tips).gone();
            AppClient.getInstance().getFireMsgManager().openSecretMessage(msg);
            aq.find(R.id.covert_view).visible();
            // Consuming ACTION_DOWN makes sure the matching ACTION_UP is delivered here too.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        // Other actions, such as moves, are left unconsumed.
        return false;
    }

    /**
     * The message being viewed, resolved from the intent key in initViews and compared against in
     * onMsgStateChange.
     */
    public Message msg;

    public final void initViews() {
        imageView = (ImageView) findViewById(R.id.image_view);
        String path = getIntent().getStringExtra("extra_path");
        key = getIntent().getStringExtra("extra_key");
        showHead = getIntent().getBooleanExtra("show_head", false);
        Timber.tag(SecretPicViewActivity.class.getSimpleName()).d("path: " + path);
        String body = getIntent().getStringExtra("extra_body");
        aq.find(R.id.tv_body).text(body).visibility(TextUtils.isEmpty(body)?View.GONE:View.VISIBLE);
        aq.find(R.id.head).visibility(!showHead?View.GONE:View.VISIBLE);
        // The key must resolve to a stored message, since fireTime is read from it a few lines
        // below.
        msg = AppClient.getInstance().getMessageManager().getMessageByKey(key);
        int time = AppClient.getInstance().getFireMsgManager().computeFireTime(msg);
        progressBar = aq.find(R.id.pic_progress).getProgressBar();
        // The maximum is the full computed fire time scaled by 1000, matching the scale used for
        // progress.
        progressBar.setMax(AppClient.getInstance().getFireMsgManager().computeFireTime(msg) * 1000);
        progressBar.setProgress((time - msg.fireTime) * 1000);
        // A failure while loading the image is only printed, so the screen still opens.
        try {
            if (com.yuyh.library.utils.io.BitmapUtils.isGif(path)) {
                GlideUtil.displayGif("file://" + path, imageView);
            } else {
                GlideUtil.displayImage("file://" + path, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMsgReSend(Message message) {

    }

    @Override
    public void onMessageWithdraw(Contact contact, Message message) {

    }
}
