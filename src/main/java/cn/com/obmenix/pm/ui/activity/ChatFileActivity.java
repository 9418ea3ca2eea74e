/*
 * Shows one file attachment of the message whose uuid arrives as extra_guid, and lets the user
 * download, open or stop it. loadData fetches the message and drives the inherited loadingLayout
 * through its statuses; the reload action calls loadData again. updateAttachmentView stores the
 * message and sets icon, name, size, buttons and progress from the first attachment's transfer
 * state. It runs after each fetch and whenever ChatAttachmentManager reports a change for the same
 * uuid, through a listener added in onCreate and removed in onDestroy. The button handlers act on
 * the stored message.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.http.BaseModel;
import com.liulishuo.filedownloader.util.Utils;
import com.thefinestartist.builders.ActivityBuilder;
import com.weavey.loading.lib.LoadingLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChatFileActivity extends ToolbarActivity implements ChatAttachmentManager.ChatAttachmentStateListener {
    /**
     * These fields are filled by ChatFileActivity_ViewBinding, which also routes taps on
     * download_bt, open_bt and stop_bt to download, openFile and stop.
     */
    @BindView(R.id.download_bt)
    public FancyButton downloadBt;
    @BindView(R.id.open_bt)
    public FancyButton openBt;
    @BindView(R.id.resume_bt)
    public FancyButton resumeBt;
    @BindView(R.id.pause_bt)
    public FancyButton pauseBt;
    @BindView(R.id.stop_bt)
    public FancyButton stopBt;
    @BindView(R.id.progress_bar)
    public NumberProgressBar progressBar;
    @BindView(R.id.action_view)
    public View actionView;
    @BindView(R.id.icon_view)
    public ImageView iconView;
    @BindView(R.id.file_name_tv)
    public TextView fileNameTv;
    @BindView(R.id.size_tv)
    public TextView sizeTv;
    @BindView(R.id.save_tv)
    public TextView saveTv;

    /**
     * Message uuid read from the intent in injectDependencies; used both to fetch the message and
     * to filter attachment callbacks.
     */
    public String guid;
    /**
     * Last message shown; null until updateAttachmentView first runs, and the click handlers read
     * its first attachment.
     */
    public Message message;

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * The title extra becomes the toolbar title in onCreate.
     */
    public static void start(String guid, String title) {
        new ActivityBuilder(ChatFileActivity.class)
                .set("extra_guid", guid)
                .set("extra_title", title)
                .start();
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        guid = intent.getStringExtra("extra_guid");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_file);
        setTitle(getIntent().getStringExtra("extra_title"));
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });
        loadData();
        ChatAttachmentManager.addListener(this);
    }

    private void loadData() {
        MessageManager.fetchMessage(guid)
                .subscribe(new SimpleSubscriber<BaseModel<Message>>() {
                    @Override
                    public void onNext(BaseModel<Message> messageBaseModel) {
                        super.onNext(messageBaseModel);
                        // ret 0 with a message sets status 0 and shows it; ret 0 with no message
                        // sets the empty text and status 1; any other ret, like a thrown error,
                        // sets the error text and status 2.
                        if (messageBaseModel.getRet() == 0) {
                            Message message = messageBaseModel.getResponseData();
                            if (message == null) {
                                loadingLayout.setEmptyText("未找到该条消息");
                                loadingLayout.setStatus(1);
                                return;
                            }
                            loadingLayout.setStatus(0);
                            updateAttachmentView(messageBaseModel.getResponseData());
                        } else {
                            loadingLayout.setErrorText("获取消息详情失败");
                            loadingLayout.setStatus(2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingLayout.setErrorText("获取消息详情失败");
                        loadingLayout.setStatus(2);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Status 4 is set when the subscription starts, before any result arrives.
                        loadingLayout.setStatus(4);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so attachment callbacks stop reaching this
        // activity.
        ChatAttachmentManager.removeListener(this);
    }

    @Override
    public void onAttachmentStateChange(Message message) {
        // Callbacks can carry any message; only the one whose uuid matches guid updates the view,
        // and TextUtils.equals tolerates nulls on either side.
        if (TextUtils.equals(message.uuid, guid)) {
            updateAttachmentView(message);
        }
    }

    @OnClick(R.id.open_bt)
    public void openFile() {
        // Opens the first attachment's file, resolved against the stored message.
        FileOperation.openFile(message.attachments.get(0).absoluteFile(message), ChatFileActivity.this);
    }

    @OnClick(R.id.stop_bt)
    public void stop() {
        // The download goes over HTTP or the file socket (see autoDownload): both are stopped.
        ChatAttachmentNgixManager.cancelDownload(message);
        AppClient.getInstance().getAttachmentManager().cancelTransfer(message);
    }

    @OnClick(R.id.download_bt)
    public void download() {
        ChatAttachmentManager.autoDownload(message);
    }

    private void updateAttachmentView(Message message) {
        this.message = message;
        // Only the first attachment is used; an empty attachment list would throw here.
        Message.Attachment attachment = message.attachments.get(0);
        iconView.setImageResource(FileOperation.getFileIconResId(attachment.format));
        fileNameTv.setText(attachment.name);
        sizeTv.setText(Utils.formatFileSize(attachment.size));
        // First pass: the five idle or failed states and SUCCESS hide the action row and progress
        // bar. Any other state, such as one still transferring, shows both and hides the download
        // and open buttons.
        if (attachment.ftresult == Message.Attachment.FtResult.UNSTART
                || attachment.ftresult == Message.Attachment.FtResult.CANCEL
                || attachment.ftresult == Message.Attachment.FtResult.FAIL
                || attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST
                || attachment.ftresult == Message.Attachment.FtResult.INPROGRESS_LOST
                || attachment.ftresult == Message.Attachment.FtResult.SUCCESS) {
            actionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
            downloadBt.setVisibility(View.GONE);
            openBt.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Second pass picks the button: SUCCESS shows open, the five idle or failed states show
        // download, and other states keep what the first pass set. Example: CANCEL hides the
        // progress bar and shows download; SUCCESS hides it and shows open.
        if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS) {
            downloadBt.setVisibility(View.GONE);
            openBt.setVisibility(View.VISIBLE);
        } else if (attachment.ftresult == Message.Attachment.FtResult.UNSTART
                || attachment.ftresult == Message.Attachment.FtResult.CANCEL
                || attachment.ftresult == Message.Attachment.FtResult.FAIL
                || attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST
                || attachment.ftresult == Message.Attachment.FtResult.INPROGRESS_LOST) {
            downloadBt.setVisibility(View.VISIBLE);
            openBt.setVisibility(View.GONE);
        }
        // Max is the attachment size and progress the bytes transferred, so 512 of 2048 fills a
        // quarter of the bar.
        progressBar.setMax(attachment.size);
        progressBar.setProgress(attachment.transferLen);
    }
}
