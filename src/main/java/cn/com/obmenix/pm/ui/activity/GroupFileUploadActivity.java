/*
 * Shows a chosen local file's name, size and type icon, then uploads it to the target given in the
 * intent through the group file manager. Pressing upload swaps the upload button for a stop button
 * and enqueues the upload with a callback. The callback moves the progress bar, finishes the
 * screen on success, and shows the upload button again after a failure or a cancel. The id
 * returned by enqueueUpload lets stop cancel that one call, while leaving the screen cancels every
 * call on the manager.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.upload.ProgressRequestBody;
import com.syrorix.pms.R;
import com.liulishuo.filedownloader.util.Utils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

public class GroupFileUploadActivity extends ToolbarActivity {

    @BindView(R.id.iv_icon) public ImageView iconView;
    @BindView(R.id.tv_file_name) public TextView fileNameTv;
    @BindView(R.id.tv_file_size) public TextView sizeTv;
    @BindView(R.id.bt_upload) public FancyButton uploadBt;
    @BindView(R.id.tv_progress_status) public TextView statusTv;
    @BindView(R.id.pb_progress) public NumberProgressBar progressBar;
    @BindView(R.id.bt_stop) public FancyButton stopBt;
    /**
     * Read from the intent in injectDependencies; filePath goes to new File in onCreate, which
     * throws NullPointerException if the extra is absent.
     */
    public String targetId;
    public Contact.Type targetType;
    public String filePath;
    /**
     * Id returned by enqueueUpload; stop passes it to cancelCall.
     */
    public long uploadId;
    public boolean cancelled;

    @Override public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        targetId = intent.getStringExtra("extra_id");
        targetType = Contact.Type.fromText(intent.getStringExtra("extra_type"));
        filePath = intent.getStringExtra("extra_file_path");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file_upload);
        setTitle(R.string.title_upload_group_file);

        File file = new File(filePath);
        fileNameTv.setText(file.getName());
        sizeTv.setText(Utils.formatFileSize(file.length()));
        iconView.setImageResource(FileOperation.getFileIconResId(FileUtils.getExtension(file.getName())));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels all calls on the manager, not only the upload started here.
        AppClient.getInstance().getGroupFileManager().cancelAllCalls();
    }

    @OnClick(R.id.bt_upload) public void upload() {
        // Shows stop in place of upload, and hides any earlier status text, while the upload runs.
        uploadBt.setVisibility(View.GONE);
        stopBt.setVisibility(View.VISIBLE);
        statusTv.setVisibility(View.GONE);
        cancelled = false;
        uploadId = AppClient.getInstance().getGroupFileManager().enqueueUpload(filePath, targetType, targetId, new ProgressRequestBody.UploadCallback() {
            @Override public void onSuccess(Object extraInfo) {
                toastMessage(R.string.upload_success);
                statusTv.setText(R.string.upload_success);
                statusTv.setVisibility(View.VISIBLE);
                stopBt.setVisibility(View.GONE);
                uploadBt.setVisibility(View.GONE);
                // Closes the screen as soon as the upload succeeds.
                GroupFileUploadActivity.this.finish();
            }

            @Override public void onFailure(Object extraInfo) {
                // After a failure or a cancel, the upload button returns so the user can try
                // again; the progress bar keeps its last value.
                toastMessage(R.string.upload_failed);
                stopBt.setVisibility(View.GONE);
                uploadBt.setVisibility(View.VISIBLE);
            }

            @Override public void onCancel(Object extraInfo) {
                toastMessage(R.string.upload_cancelled);
                stopBt.setVisibility(View.GONE);
                uploadBt.setVisibility(View.VISIBLE);
            }

            @Override public void onProgress(Object extraInfo, int progress, long bytesWritten, long totalSize) {
                // The progress value from the callback is set on the bar as it is.
                progressBar.setProgress(progress);
            }
        });
    }

    @OnClick(R.id.bt_stop) public void stop() {
        // The outcome is reported through the upload callback's onCancel.
        AppClient.getInstance().getGroupFileManager().cancelCall(uploadId);
    }

}
