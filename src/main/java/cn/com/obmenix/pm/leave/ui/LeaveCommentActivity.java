/*
 * Shows a leave request's subject and content above a paged, pull-to-refresh list of its
 * discussion comments. The current user can post a comment with at most one attachment and can
 * delete their own comments. loadData requests page pageIndex with 20 rows per page. It replaces
 * or appends the adapter items depending on whether the PtrFrameLayout is refreshing, loading
 * more, or neither. pageIndex, loading and commentCount are shared by the refresh, load-more,
 * reload, post and delete paths. Tapping an attachment in the list opens supported types in an
 * image browser, or downloads other files to the external cache and then opens them.
 */
package cn.com.obmenix.pm.leave.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveCommentEntity;
import cn.com.obmenix.pm.ui.activity.FileChooserActivity;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class LeaveCommentActivity extends ToolbarActivity {
    @BindView(R.id.rv_comments)
    public RecyclerView mRecycler;
    @BindView(R.id.ptr)
    public PtrFrameLayout ptr;
    @BindView(R.id.et_content)
    public EditText editText;
    @BindView(R.id.layout_attachment)
    public View attachmentLayout;
    @BindView(R.id.img_attachment_type)
    public ImageView typeImageView;
    @BindView(R.id.tv_attachment_name)
    public TextView fileNameTv;
    @BindView(R.id.tv_attachment_size)
    public TextView fileSizeTv;
    /**
     * Id of the leave whose comments are shown; 0 when the extra is missing.
     */
    public long leaveId;
    public String leaveSubject;
    public String leaveContent;
    /**
     * One-based number of the next page to request. Each successful load advances it, and refresh
     * or reload resets it to 1.
     */
    public int pageIndex = 1;
    public MCommentAdapter commentAdapter;
    /**
     * Count label inside the list header view, so it is looked up from the header rather than
     * bound by annotation.
     */
    public TextView commentCountTv;
    /**
     * Stays false until the first page arrives. While false, onStart shows the full-screen loading
     * state; afterwards only the pull or load-more indicators show progress.
     */
    public boolean loading = false;
    /**
     * Server row count kept locally, so a delete can decrement it without refetching.
     */
    public int commentCount;
    /**
     * Local path of the one pending attachment. Null or empty means none; it is also the flag that
     * blocks adding a second attachment.
     */
    public String attachmentPath;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        leaveId = intent.getLongExtra("extra_leave_id", 0);
        leaveSubject = intent.getStringExtra("extra_leave_subject");
        leaveContent = intent.getStringExtra("extra_leave_content");
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_comments_2);

        setTitle(R.string.discuss);

        // Vertical list with thin divider lines. The header count of 1 matches the single header
        // view added to the wrapping adapter below, and header and footer dividers are switched
        // off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_color));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.8f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        decoration.setHeaderCount(1);
        decoration.setDivideVerticalPadding(ResourcesUtil.getDimensionPixelSize(R.dimen.default_padding_10));
        mRecycler.addItemDecoration(decoration);
        commentAdapter = new MCommentAdapter(this, new ArrayList<>());

        // Wraps commentAdapter so a header row can sit above the comments. Long press opens the
        // delete menu.
        RecyclerAdapterWithHF recyclerAdapter = new RecyclerAdapterWithHF(commentAdapter) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemLongClick(holder, position);
                LeaveCommentEntity.CommentsBean commentsBean = commentAdapter.getItem(position);
                // Only comments whose user id equals the current user's id can be deleted; long
                // presses on other users' comments are ignored.
                if (!TextUtils.equals(commentsBean.getUserId(), PmApp.currentUserId())) {
                    return;
                }
                showDeleteDialog(commentsBean);
            }
        };
        // Inflated without a parent. It holds the subject, the content and the comment count label
        // that loadData and the post and delete callbacks update.
        View headerView = getLayoutInflater().inflate(R.layout.layout_comment_header, null);
        TextView leaveSubjectTv = headerView.findViewById(R.id.tv_comment_subject);
        TextView leaveContentTv = headerView.findViewById(R.id.tv_content);
        commentCountTv = headerView.findViewById(R.id.tv_label);
        leaveSubjectTv.setText(leaveSubject);
        leaveContentTv.setText(leaveContent);
        recyclerAdapter.addHeader(headerView);

        mRecycler.setAdapter(recyclerAdapter);

        // This first load starts while the frame is neither refreshing nor loading more, so onNext
        // takes the final branch and fills the list.
        loadData();

        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        header.setLayoutParams(
                new PtrFrameLayout.LayoutParams(
                        PtrFrameLayout.LayoutParams.MATCH_PARENT,
                        PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DimenUtils.dpToPx(15f), 0, DimenUtils.dpToPx(10f));
        header.setPtrFrameLayout(ptr);

        // The refresh spinner stays at least 1000 ms even on fast responses, and the header closes
        // in 200 ms.
        ptr.setLoadingMinTime(1000);
        ptr.setDurationToCloseHeader(200);
        ptr.setHeaderView(header);
        ptr.setEnabledNextPtrAtOnce(false);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes the next load replace the whole list through the
                // refreshing branch.
                pageIndex = 1;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        ptr.setFooterView(new PmLoadMoreViewFooter());
        // Load more reuses loadData with the pageIndex already advanced by the previous success.
        ptr.setOnLoadMoreListener(() -> loadData());

        // Reload after an error view: clearing loading brings back the full-screen loading state,
        // and the page restarts at 1.
        loadingLayout.setOnReloadListener(view -> {
            loading = false;
            pageIndex = 1;
            loadData();
        });
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Fetches one page of 20 comments, bound to the activity's lifetime. Example: after the first
     * success pageIndex is 2, so pulling up requests rows 21 to 40 and appends them.
     */
    public final void loadData() {
        LeaveManager.getInstance().getLeaveComments(leaveId, pageIndex, 20)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LeaveCommentEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full loading view is used only before the first page has arrived.
                        if (!loading) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Closes whichever indicator started the request. Passing true to
                        // loadMoreComplete keeps load-more enabled, so the user can pull up again
                        // to retry.
                        if (ptr.isRefreshing()) {
                            ptr.refreshComplete();
                        } else if (ptr.isLoadingMore()) {
                            ptr.loadMoreComplete(true);
                        }
                        showError();
                    }

                    @Override
                    public void onNext(LeaveCommentEntity leaveCommentEntity) {
                        super.onNext(leaveCommentEntity);
                        // Advancing the page here means only successful responses move the paging
                        // forward.
                        loading = true;
                        pageIndex++;
                        commentCountTv.setText(getString(R.string.comment_count, leaveCommentEntity.getPageBean().getRowCount()));
                        commentCount = leaveCommentEntity.getPageBean().getRowCount();
                        showContent();
                        // A refresh or the first load replaces the items, while load-more appends
                        // them. Both use hasMore to decide whether further pages can be pulled.
                        if (ptr.isRefreshing()) {
                            ptr.refreshComplete();
                            commentAdapter.swapItemsNotify(leaveCommentEntity.getComments());
                            ptr.setLoadMoreEnable(leaveCommentEntity.hasMore());
                        } else if (ptr.isLoadingMore()) {
                            ptr.loadMoreComplete(leaveCommentEntity.hasMore());
                            commentAdapter.addItemsNotify(leaveCommentEntity.getComments());
                        } else {
                            commentAdapter.swapItemsNotify(leaveCommentEntity.getComments());
                            ptr.setLoadMoreEnable(leaveCommentEntity.hasMore());
                        }
                    }
                });
    }

    /**
     * The menu built from the single string resource acts as a one-entry menu, and choosing any
     * entry deletes the comment on the server.
     */
    public final void showDeleteDialog(LeaveCommentEntity.CommentsBean commentsBean) {
        new MaterialDialog.Builder(this)
                .items(ResourcesUtil.getString(R.string.comment_popup_menu))
                .itemsCallback((dialog, itemView, position, text) -> {
                    LeaveManager.getInstance().deleteComment2(leaveId, commentsBean.getId())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showWaitDialog(getString(R.string.sending));
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                    hideWaitDialog();
                                }

                                @Override
                                public void onNext(NoBodyEntity o) {
                                    super.onNext(o);
                                    // Removes the row and decrements the count locally instead of
                                    // reloading the list. This keeps pageIndex and the loaded
                                    // pages unchanged.
                                    commentAdapter.removeNotify(commentsBean);
                                    toastMessage(R.string.delete_successfully);
                                    commentCount--;
                                    commentCountTv.setText(getString(R.string.comment_count, commentCount));
                                }
                            });
                })
                .show();
    }

    @OnClick(R.id.btn_comment)
    public void comment() {
        if (StringUtils.isEmpty(editText.getText().toString()) && StringUtils.isEmpty(attachmentPath)) {
            toastMessage(R.string.comment_content_required);
            return;
        }
        Observable<NoBodyEntity> observable;
        // With an attachment, the file is uploaded first, and the comment is added with the
        // upload's url, name and size (as a string) through flatMap. Without one, the three
        // attachment arguments are null.
        if (!StringUtils.isEmpty(attachmentPath)) {
            observable = LeaveManager.getInstance().uploadLeaveFile2(new File(attachmentPath))
                    .flatMap(uploadResult ->
                            LeaveManager.getInstance().addComment(
                                    leaveId,
                                    editText.getText().toString(), uploadResult.getUrl(),
                                    uploadResult.getName(), String.valueOf(uploadResult.getSize()))
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY)))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            observable = LeaveManager.getInstance().addComment(leaveId, editText.getText().toString(), null, null, null)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY));
        }

        // The wait dialog covers the upload as well as the add, because both run inside this
        // single observable.
        observable.subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog(getString(R.string.sending));
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideWaitDialog();
            }

            @Override
            public void onNext(NoBodyEntity o) {
                super.onNext(o);
                toastMessage(R.string.comment_successfully);
                // Clearing the text and the attachment after success prevents the same comment
                // from being sent again.
                editText.setText(null);
                removeAttachment();
                // Requests page 1 with a page size of 1 to get a fresh row count plus one comment.
                // That comment is inserted at index 0, so the list updates without a full reload.
                LeaveManager.getInstance().getLeaveComments(leaveId, 1, 1)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new RxHttpSubscriber<LeaveCommentEntity>() {
                            @Override
                            public void onNext(LeaveCommentEntity leaveCommentEntity) {
                                super.onNext(leaveCommentEntity);
                                commentCountTv.setText(getString(R.string.comment_count, leaveCommentEntity.getPageBean().getRowCount()));
                                commentCount = leaveCommentEntity.getPageBean().getRowCount();
                                commentAdapter.addItemsNotify(leaveCommentEntity.getComments(), 0);
                            }
                        });

            }

            @Override
            public boolean toastError() {
                return true;
            }
        });
    }

    @OnClick(R.id.btn_remove_attachment)
    public void removeAttachment() {
        attachmentPath = null;
        attachmentLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_add_attachment)
    public void addAttachment() {
        if (!StringUtils.isEmpty(attachmentPath)) {
            toastMessage(R.string.leave_attachment_only_one);
            return;
        }

        new MaterialDialog.Builder(this)
                .items(R.array.leave_add_attachment_menu)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Position 0 opens the picture picker limited to one picture with request code
                    // 4. Any other position opens the file chooser with request code 1. Both codes
                    // must match the cases in onActivityResult.
                    if (position == 0) {
                        Intent intent = new Intent(this, GLPicturePickerActivity.class);
                        intent.putExtra("extra_only_show_picture", true);
                        intent.putExtra("extra_max_selected_pics", 1);
                        intent.putExtra("extra_show_original", false);
                        intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.action_finish));
                        startActivityForResult(intent, 4);
                    } else {
                        Intent intent = new Intent(this, FileChooserActivity.class);
                        startActivityForResult(intent, 1);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the current attachment state untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        File file;
        String fileName;
        String extension;
        int resId;
        switch (requestCode) {
            // picture picker
            case 4:
                attachmentLayout.setVisibility(View.VISIBLE);
                // Takes the first path from the picker's selection list; this branch applies no
                // size or emptiness check.
                attachmentPath = data.getStringArrayListExtra("extra_selects").get(0);
                file = new File(attachmentPath);
                typeImageView.setImageResource(2131233022);
                fileNameTv.setText(file.getName());
                fileSizeTv.setText(com.yuyh.library.utils.io.FileUtils.formatSize(file.length()));
                break;

            // file chooser
            case 1:
                // A uri that cannot be resolved to a file is dropped without a message.
                file = FileUtils.getFile(LeaveCommentActivity.this, data.getData());
                if (file == null) return;
                // Empty files, and files over 5 * 1024 * 1024 = 5,242,880 bytes, are rejected
                // before any state changes. A 6 MB file shows the size-limit toast and leaves
                // attachmentPath unset.
                if (file.length() == 0) {
                    toastMessage(R.string.empty_file);
                    return;
                }
                if (file.length() > 5 * 1024 * 1024) {
                    toastMessage(getString(R.string.max_attach_file_size, "5"));
                    return;
                }
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentPath = file.getAbsolutePath();
                fileName = file.getName();
                // The preview icon is chosen from the file name's extension.
                extension = com.yuyh.library.utils.io.FileUtils.getExtension(fileName);
                resId = FileOperation.getFileIconResId(extension);
                typeImageView.setImageResource(resId);
                fileNameTv.setText(file.getName());
                fileSizeTv.setText(com.yuyh.library.utils.io.FileUtils.formatSize(file.length()));

                break;
            default:
                break;
        }
    }

    /**
     * Builds the download URL from the selected server profile's address, "/download" and the
     * comment's attach url. The local file is saved under the "leave" folder of the external cache
     * and named after the URL's last path segment; for example, an attach url ending in "/a.pdf"
     * gives "a.pdf".
     */
    public final void downloadAndOpenAttachment(LeaveCommentEntity.CommentsBean commentsBean) {
        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();

        String absoluteUrl = "http://" + profile.fullAddress + "/download" + commentsBean.getAttachUrl();
        final File file = new File(getExternalCacheDir().getAbsolutePath()
                + File.separator + "leave", absoluteUrl.substring(absoluteUrl.lastIndexOf("/") + 1));

        // A file the downloader reports as completed for this URL and path, and which still
        // exists, opens at once without downloading again.
        if (FileDownloader.getImpl().getStatus(absoluteUrl, file.getAbsolutePath()) == FileDownloadStatus.completed && file.exists()) {
            FileOperation.openFile(file.getAbsolutePath(), this);
            return;
        }

        // Determinate progress dialog with a maximum of 100, shown as a percentage.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .title(commentsBean.getAttachName())
                .progress(false, 100)
                .content(R.string.android_download)
                .show();

        // The false flag makes the path the target file itself rather than a directory. Progress
        // is reported up to 100 times.
        FileDownloader.getImpl()
                .create(absoluteUrl)
                .setPath(file.getAbsolutePath(), false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(800)
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    public void completed(BaseDownloadTask task) {
                        toastMessage(R.string.download_successfully);
                        dialog.dismiss();
                        FileOperation.openFile(task.getTargetFilePath(), LeaveCommentActivity.this);
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Dismissing the dialog, by the user or by the completed and error
                        // callbacks, pauses the download task.
                        dialog.setMaxProgress((int) totalBytes);
                        dialog.setOnDismissListener(dialog1 -> FileDownloader.getImpl().pause(task.getId()));
                    }

                    @Override
                    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // The maximum is reset to 100 because progress is shown as a percentage.
                        // Example: 512 of 2048 bytes gives 25. The totalBytes check avoids
                        // dividing by zero when the size is unknown.
                        dialog.setMaxProgress(100);
                        if (totalBytes > 0) {
                            dialog.setProgress((int) (soFarBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        toastMessage(R.string.download_failed);
                        dialog.dismiss();
                    }
                }).start();
    }

    /**
     * Binds each comment row: avatar, display name, formatted time, text and an optional
     * attachment row.
     */
    public class MCommentAdapter extends BaseViewAdapter<LeaveCommentEntity.CommentsBean> {

        public MCommentAdapter(Context context, List<LeaveCommentEntity.CommentsBean> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_leave_comment_2));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            ImageView avatarImageView = holder.imageView(R.id.item_img_head);
            TextView fullNameTv = holder.textView(R.id.item_tv_full_name);
            TextView commentTime = holder.textView(R.id.item_tv_comment_time);
            TextView commentContent = holder.textView(R.id.item_tv_comment_content);
            View attachmentLayoutRoot = holder.view(R.id.item_layout_attachment);

            LeaveCommentEntity.CommentsBean comment = getItem(position);
            // Rows are recycled, so the attachment row is hidden explicitly when a comment has no
            // attach url.
            if (StringUtils.isEmpty(comment.getAttachUrl())) {
                attachmentLayoutRoot.setVisibility(View.GONE);
            } else {
                attachmentLayoutRoot.setVisibility(View.VISIBLE);
                // The bound comment is stored as the view's tag, so the click handler reads the
                // comment currently shown in that row.
                attachmentLayoutRoot.setTag(comment);

                attachmentLayoutRoot.setOnClickListener(v -> {
                    LeaveCommentEntity.CommentsBean commentsBean = (LeaveCommentEntity.CommentsBean) v.getTag();
                    ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
                    // Supported file types open in the image browser straight from the server URL;
                    // any other type goes through downloadAndOpenAttachment.
                    if (FileOperation.isSupportedFileType(commentsBean.getAttachName())) {
                        ArrayList<String> imagesUrl = new ArrayList<>();
                        imagesUrl.add("http://" + profile.fullAddress + "/download" + commentsBean.getAttachUrl());
                        FileOperation.openImageBrowser(imagesUrl, 0, LeaveCommentActivity.this);
                    } else {
                        downloadAndOpenAttachment((LeaveCommentEntity.CommentsBean) v.getTag());
                    }
                });

                ImageView iconImageView = holder.imageView(R.id.img_attachment_type);
                TextView fileNameTv = holder.textView(R.id.tv_attachment_name);
                // The remove button and the size label belong to the composer's attachment layout
                // and are hidden in list rows.
                View deleteView = holder.view(R.id.btn_remove_attachment);
                deleteView.setVisibility(View.GONE);
                View fileSizeView = holder.view(R.id.tv_attachment_size);
                fileSizeView.setVisibility(View.GONE);

                String extension = com.yuyh.library.utils.io.FileUtils.getExtension(comment.getAttachName());
                int resId = FileOperation.getFileIconResId(extension);
                iconImageView.setImageResource(resId);
                fileNameTv.setText(comment.getAttachName());
            }


            GlideUtil.loadAvatar(comment.getUserId(), avatarImageView);
            fullNameTv.setText(ContactNameHelper.getUserDisplayName(comment.getUserId()));
            // Comment time is formatted as year-month-day hours:minutes.
            commentTime.setText(DateTimeUtils.formatTime(comment.getCommentTime(), "yyyy-MM-dd HH:mm"));
            commentContent.setText(comment.getContent());
        }

    }
}
