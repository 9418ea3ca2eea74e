/*
 * Shows one meeting's subject and content in a list header, with a paged list of its comments
 * below. From this screen the user can post a comment with at most one attachment, delete their
 * own comments, and open or download comment attachments. loadData fetches the page held in page,
 * 20 rows at a time. It checks the pull-to-refresh frame's state to decide whether to replace or
 * append the rows. Refresh and reload reset page to 1, and each successful load advances it.
 * commentCount tracks the server's total, and every post or delete broadcasts a +1 or -1 change
 * for this meeting on an RxBus key.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.content.Context;
import android.content.DialogInterface;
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
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.meeting.entity.MeetingCommentEntity;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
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
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.common.upload.ProgressRequestBody;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class MeetingCommentActivity extends ToolbarActivity {

    @Override
    public boolean isLce() {
        return true;
    }

    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;
    @BindView(R.id.ptr)
    public PtrFrameLayout ptr;
    @BindView(R.id.edit_text)
    public EditText editText;
    @BindView(R.id.attachment_layout)
    public View attachmentLayout;
    @BindView(R.id.type_img)
    public ImageView typeImageView;
    @BindView(R.id.file_name)
    public TextView fileNameTv;
    @BindView(R.id.file_size)
    public TextView fileSizeTv;

    /**
     * Absolute path of the single pending attachment, or null once removed. While it is non-empty,
     * addAttachment refuses a second attachment and comment() uploads the file before posting.
     */
    public String attachmentPath;
    /**
     * Total comment rows as last reported by the server. It is kept locally so a delete can
     * decrement it without a refetch.
     */
    public int commentCount;
    /**
     * Not bound by Butter Knife; it is looked up inside the inflated list header in onCreate,
     * before the first loadData can write to it.
     */
    public TextView commentCountTv;

    public int meetingId;
    public String meetingSubject;
    public String meetingContent;

    /**
     * One-based number of the next page to request. Each successful loadData increments it, so
     * load-more asks for the following page; refresh and reload set it back to 1.
     */
    public int page = 1;

    public MCommentAdapter commentAdapter;

    /**
     * Becomes true after the first successful load. Until then, starting a request shows the
     * loading state and a failure shows the error state. Afterwards, failures leave the current
     * list on screen.
     */
    public boolean dataLoaded = false;

    /**
     * Requests page `page` with 20 rows, bound to DESTROY so callbacks stop once the activity is
     * destroyed. The frame's state picks the branch: refreshing replaces the rows, loading-more
     * appends them, anything else (first load or reload) replaces them. Example: the first load
     * fetches page 1 and replaces, leaving page 2. Load-more fetches page 2 and appends, leaving
     * page 3. Pull-to-refresh sets page 1, replaces, and leaves page 2.
     */
    public final void loadData() {
        MeetingManager.getInstance().getMeetingComments(meetingId, page, 20)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<MeetingCommentEntity>() {
                    @Override
                    public void onNext(MeetingCommentEntity entity) {
                        super.onNext(entity);
                        dataLoaded = true;
                        page ++;
                        // getRowCount is the total across all pages, not the size of this page, so
                        // the header shows the full count.
                        commentCountTv.setText(getString(R.string.meeting_comment_count, entity.getPageBean().getRowCount()));
                        commentCount = entity.getPageBean().getRowCount();
                        showContent();
                        if (ptr.isRefreshing()) {
                            ptr.refreshComplete();
                            commentAdapter.swapItemsNotify(entity.getComments());
                            // Load-more is enabled only while the server reports more rows beyond
                            // this page.
                            ptr.setLoadMoreEnable(entity.hasMore());
                        } else if (ptr.isLoadingMore()) {
                            // loadMoreComplete both stops the footer and records whether any rows
                            // remain.
                            ptr.loadMoreComplete(entity.hasMore());
                            commentAdapter.addItemsNotify(entity.getComments());
                        } else {
                            commentAdapter.swapItemsNotify(entity.getComments());
                            ptr.setLoadMoreEnable(entity.hasMore());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Stops whichever indicator is running. page was not advanced, so a retry
                        // requests the same page. Passing true keeps load-more available for that
                        // retry.
                        if (ptr.isRefreshing()) {
                            ptr.refreshComplete();
                        } else if (ptr.isLoadingMore()) {
                            ptr.loadMoreComplete(true);
                        }
                        // The error screen replaces content only when nothing has been shown yet.
                        if (!dataLoaded) {
                            showError();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Later loads, such as refresh or load-more, use the frame's own
                        // indicators instead of the full-screen loading state.
                        if (!dataLoaded) {
                            showLoading();
                        }
                    }
                });
    }

    /**
     * Handles the two pickers launched by addAttachment: request 1 is the file chooser and request
     * 4 is the picture picker. Cancelled or failed results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 1) {
            // A content URI that cannot be resolved to a File yields null, and the selection is
            // then dropped without a message.
            File file = FileUtils.getFile(this, data.getData());

            if (file == null)
                return;

            // Empty files are rejected, and so is anything above 5 * 1024 * 1024 = 5,242,880
            // bytes. A file of exactly 5,242,880 bytes passes; one of 5,242,881 bytes is refused.
            if (file.length() == 0) {
                toastMessage(R.string.hint_choose_enmpty_file);
                return;
            } else if (file.length() > 1024 * 1024 * 5) {
                toastMessage(getString(R.string.hint_max_file_size, "5"));
                return;
            }
            // Only an accepted file reaches this point. It fills the attachment strip with an icon
            // chosen by extension, its name and its formatted size.
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentPath = file.getAbsolutePath();
            typeImageView.setImageResource(FileOperation.getFileIconResId(com.yuyh.library.utils.io.FileUtils.getExtension(file.getName())));
            fileNameTv.setText(file.getName());
            fileSizeTv.setText(com.yuyh.library.utils.io.FileUtils.formatSize(file.length()));
        } else if (requestCode == 4) {
            attachmentLayout.setVisibility(View.VISIBLE);
            // The picker was started with a maximum of one picture, so only the first returned
            // path is used. The preview always shows the generic picture icon.
            ArrayList<String> pathList = data.getStringArrayListExtra("extra_selects");
            attachmentPath = pathList.get(0);
            File file = new File(attachmentPath);
            typeImageView.setImageResource(R.drawable.ic_picture);
            fileNameTv.setText(file.getName());
            fileSizeTv.setText(com.yuyh.library.utils.io.FileUtils.formatSize(file.length()));
        }
    }

    /**
     * Allows one attachment at a time; the user must remove the current one first. Dialog item 0
     * opens the picture picker (pictures only, one selection, no original-size option, request 4).
     * Any other item opens the file chooser (request 1). The result comes back through
     * onActivityResult.
     */
    @OnClick(R.id.add_attachment_button)
    public void addAttachment() {
        if (!StringUtils.isEmpty(attachmentPath)) {
            toastMessage(R.string.hint_remove_attachment);
            return;
        }

        new MaterialDialog.Builder(this)
                .items(R.array.schedule_attachment)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            Intent intent = new Intent(MeetingCommentActivity.this, GLPicturePickerActivity.class);
                            intent.putExtra("extra_only_show_picture", true);
                            intent.putExtra("extra_max_selected_pics", 1);
                            intent.putExtra("extra_show_original", false);
                            intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.gl_complete));
                            startActivityForResult(intent, 4);
                        } else {
                            Intent intent = new Intent(MeetingCommentActivity.this, FileChooserActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                })
                .show();
    }

    /**
     * Clears the pending attachment and hides its strip. comment() also calls it after a
     * successful post.
     */
    @OnClick(R.id.remove_attachment_button)
    public void removeAttachment() {
        attachmentPath = null;
        attachmentLayout.setVisibility(View.GONE);
    }

    /**
     * Text alone, an attachment alone, or both are accepted; only the case where both are empty is
     * refused. With an attachment, uploadFile2 runs first and flatMap sends addComment with the
     * upload result. The comment is therefore sent only after the upload succeeds, and an upload
     * error skips it. Without an attachment, addComment receives null in its place.
     */
    @OnClick(R.id.comment_button)
    public void comment() {
        if (StringUtils.isEmpty(editText.getText().toString()) && StringUtils.isEmpty(attachmentPath)) {
            toastMessage(R.string.comment_content_cannot_be_empty);
            return;
        }

        Observable<NoBodyEntity> observable;
        if (!StringUtils.isEmpty(attachmentPath)) {// 要上传文件
            observable = MeetingManager.getInstance().uploadFile2(attachmentPath, new ProgressRequestBody.UploadCallback() {
                @Override
                public void onUploadFinish(Object tag) {

                }

                @Override
                public void onCancel(Object tag) {

                }

                @Override
                public void onUploadProgress(Object tag, final int progress, final long total, final long totalBytes) {
                    // The upload progress callbacks only log which thread they run on; the wait
                    // dialog shows no percentage.
                    Timber.tag(MeetingCreateActivity.class.getSimpleName()).i("upload file main thread " + ThreadUtil.isMain());
                }

                @Override
                public void onUploadStart(Object tag) {

                }
            })
            .flatMap(new Func1<FileUploadResult, Observable<NoBodyEntity>>() {
                @Override
                public Observable<NoBodyEntity> call(FileUploadResult fileUploadResult) {
                    // The text is read when the upload finishes, not when the button was pressed.
                    // Edits made during the upload are therefore included.
                    return MeetingManager.getInstance()
                            .addComment(meetingId, editText.getText().toString(), fileUploadResult)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY));
                }
            })
            .compose(bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            observable = MeetingManager.getInstance().addComment(meetingId, editText.getText().toString(), null)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY));
        }
        // onStart shows the wait dialog and onCompleted hides it, so the dialog covers both the
        // upload and the comment request.
        observable.subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity result) {
                        super.onNext(result);
                        toastMessage(R.string.hint_content_commented);
                        editText.setText(null);
                        removeAttachment();
                        // Listeners on this key receive {meetingId, +1} and can adjust their own
                        // counts without reloading.
                        RxBus.get().withKey("tag_meeting_comment_change")
                                .send(new Integer[]{meetingId, 1});

                        // Instead of reloading the list, fetches page 1 with a page size of 1,
                        // inserts that single entry at position 0 and refreshes the total count.
                        // page is left unchanged.
                        MeetingManager.getInstance().getMeetingComments(meetingId, 1, 1)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new RxHttpSubscriber<MeetingCommentEntity>() {
                                    @Override
                                    public void onNext(MeetingCommentEntity entity) {
                                        super.onNext(entity);
                                        commentCountTv.setText(getString(R.string.meeting_comment_count, entity.getPageBean().getRowCount()));
                                        commentCount = entity.getPageBean().getRowCount();
                                        commentAdapter.addItemsNotify(entity.getComments(), 0);
                                    }
                                });
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.in_processing));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    /**
     * Reads the meeting id, which defaults to 0 when absent, and the subject and content shown in
     * the list header.
     */
    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);

        meetingId = intent.getIntExtra("extra_meeting_id", 0);
        meetingSubject = intent.getStringExtra("extra_meeting_subject");
        meetingContent = intent.getStringExtra("extra_meeting_content");
    }

    /**
     * Builds a vertical list with a thin divider that skips the header and footer and treats one
     * row as header. The comment adapter is wrapped so a header view can sit above it. The first
     * load is started, then pull-to-refresh, load-more and error-screen reload are wired to
     * loadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_recycler_and_ptr);
        setTitle(R.string.comment_);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);

        SimpleItemDecoration divideDecoration = new SimpleItemDecoration();
        divideDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.pm_color_divide));
        divideDecoration.setDivideMode(0);
        divideDecoration.setStrokeWidth(DimenUtils.dpToPx(0.8f));
        divideDecoration.showHeaderDecoration(false);
        divideDecoration.showFooterDecoration(false);
        divideDecoration.setHeaderCount(1);
        divideDecoration.setDivideVerticalPadding(ResourcesUtil.getDimensionPixelSize(R.dimen.item_divide_vertical_padding));

        mRecycler.addItemDecoration(divideDecoration);

        commentAdapter = new MCommentAdapter(this, new ArrayList<MeetingCommentEntity.CommentsBean>());
        // A long press opens the delete menu only for comments whose user id equals the current
        // user's id.
        RecyclerAdapterWithHF adapter = new RecyclerAdapterWithHF(commentAdapter) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemLongClick(holder, position);
                final MeetingCommentEntity.CommentsBean commentBean = commentAdapter.getItem(position);
                // 如果不是自己的评论
                if (!TextUtils.equals(commentBean.getUserId(), PmApp.currentUserId())) {
                    return;
                }
                showCommentMenu(commentBean);
            }
        };
        // The header holds the meeting subject, its content and the comment-count text. It must be
        // assigned to commentCountTv before loadData runs, because loadData's onNext writes to it.
        View headerView = getLayoutInflater().inflate(R.layout.header_meeting_comment, null);
        TextView titleTv = (TextView) headerView.findViewById(R.id.title);
        TextView contentTv = (TextView) headerView.findViewById(R.id.content);
        commentCountTv = (TextView) headerView.findViewById(R.id.comment_count_tv);
        titleTv.setText(meetingSubject);
        contentTv.setText(meetingContent);
        adapter.addHeader(headerView);

        mRecycler.setAdapter(adapter);

        // Runs before the frame is configured. Since the frame is neither refreshing nor loading
        // more, this first load takes the replace branch.
        loadData();

        MaterialHeader header = new MaterialHeader(this);
        int[] colors = {getResources().getColor(R.color.colorPrimary)};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DimenUtils.dpToPx(15), 0, DimenUtils.dpToPx(10));
        header.setPtrFrameLayout(ptr);
        // The refresh indicator stays visible for at least 1000 ms and closes in 200 ms.
        ptr.setLoadingMinTime(1000);
        ptr.setDurationToCloseHeader(200);
        ptr.setHeaderView(header);
        ptr.setEnabledNextPtrAtOnce(false);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting page before loading makes the refresh fetch page 1. loadData sees
                // isRefreshing and replaces the list.
                page = 1;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down starts a refresh only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        ptr.setFooterView(new PmLoadMoreViewFooter());
        ptr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // No reset is needed here because page was already advanced by the last successful
                // load.
                loadData();
            }
        });

        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Clearing dataLoaded brings back the full-screen loading and error states for
                // this retry, which starts again from page 1.
                dataLoaded = false;
                page = 1;
                loadData();
            }
        });
    }

    /**
     * Inner class so row clicks can call the activity's downloadAttachment. It binds the avatar,
     * display name, time as yyyy-MM-dd HH:mm and text for each comment. Of a comment's
     * attachments, only the first is shown.
     */
    public class MCommentAdapter extends BaseViewAdapter<MeetingCommentEntity.CommentsBean> {

        public MCommentAdapter(Context context, List<MeetingCommentEntity.CommentsBean> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_meeting_comment));
        }

        @Override
        public void onBindViewHolder(final CacheViewHolder holder, int position) {
            ImageView logoIv = holder.imageView(R.id.photo);
            TextView nameTv = holder.textView(R.id.name);
            TextView timeTv = holder.textView(R.id.time);
            TextView contentTv = holder.textView(R.id.comment);
            View locationInfoLayout = holder.view(R.id.location_info_layout);

            final MeetingCommentEntity.CommentsBean commentsBean = getItem(position);

            // Rows are recycled, so visibility is set in both branches. Otherwise a row reused
            // from a comment with an attachment would keep showing it.
            if (CheckUtils.isEmpty(commentsBean.getAnnexs())) {
                locationInfoLayout.setVisibility(View.GONE);
            } else {
                final FileUploadResult attachment = commentsBean.getAnnexs().get(0);
                locationInfoLayout.setVisibility(View.VISIBLE);
                // The listener reads the attachment back from the view's tag, so it always opens
                // whatever the row currently shows.
                locationInfoLayout.setTag(attachment);
                locationInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAttachment((FileUploadResult) v.getTag());
                    }
                });
                ImageView iconIv = holder.imageView(R.id.type_img);
                TextView leftTextView = holder.textView(R.id.file_name);
                // The row reuses the attachment strip layout from the input area. The remove
                // button and size are hidden because they do not apply to a posted comment.
                holder.view(R.id.remove_attachment_button).setVisibility(View.GONE);
                holder.view(R.id.file_size).setVisibility(View.GONE);

                iconIv.setImageResource(FileOperation.getFileIconResId(com.yuyh.library.utils.io.FileUtils.getExtension(attachment.getName())));
                leftTextView.setText(attachment.getName());
            }

            GlideUtil.loadUserPhoto(commentsBean.getUserId(), logoIv);
            nameTv.setText(ContactNameHelper.getUserDisplayName(commentsBean.getUserId()));
            timeTv.setText(DateTimeUtils.formatTime(commentsBean.getCommentTime(), "yyyy-MM-dd HH:mm"));
            contentTv.setText(commentsBean.getContent());
        }
    }

    public final void downloadAttachment(final FileUploadResult attachment) {
        final ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();

        BaseDownloadTask task;
        if (FileOperation.isSupportedFileType(attachment.getName())) {
            String imageUrl = "http://" + profile.fullAddress + "/download" + attachment.getUrl();

            ArrayList<String> list = new ArrayList();
            list.add(imageUrl);

            FileOperation.openImageBrowser(list, 0, this);
            return;
        } else {
            String url = "http://" + profile.fullAddress + "/download" + attachment.getUrl();

            // The downloader tracks status per URL and target path, so a cached file with the same
            // name from another URL does not count as completed.
            byte status = FileDownloader.getImpl().getStatus(url,
                    attachmentCacheFile(attachment).getAbsolutePath());

            File localFile = attachmentCacheFile(attachment);
            if (status == FileDownloadStatus.completed && localFile.exists()) {
                FileOperation.openFile(localFile.getAbsolutePath(), this);
                return;
            }
        }

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .title(attachment.getName())
                .progress(false, 100)
                .content(R.string.please_waiting)
                .show();

        // false marks the path as a file rather than a directory. Progress is reported up to 100
        // times, and the speed is measured no more often than every 800 ms.
        task = FileDownloader.getImpl().create("http://" + profile.fullAddress + "/download" + attachment.getUrl())
                .setPath(attachmentCacheFile(attachment).getAbsolutePath(), false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(800)
                .setListener(new FileDownloadLargeFileListener() {

                    @Override
                    public void completed(BaseDownloadTask task) {
                        toastMessage(R.string.hint_download_success);
                        dialog.dismiss();

                        FileOperation.openFile(task.getTargetFilePath(), MeetingCommentActivity.this);
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        toastMessage(R.string.hint_download_error);
                        dialog.dismiss();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    public void pending(final BaseDownloadTask task, final long soFarBytes, final long totalBytes) {
                        dialog.setMaxProgress((int) totalBytes);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dlg) {
                                FileDownloader.getImpl().pause(task.getId());
                            }
                        });
                    }

                    @Override
                    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        dialog.setMaxProgress(100);
                        if (totalBytes > 0) {
                            dialog.setProgress((int) (soFarBytes * 100 / totalBytes));
                        }
                    }
                });
        task.start();
    }

    /**
     * Keeps only the last path segment of the attachment name, so the file sits directly in the
     * external cache directory. A null name becomes "null". Attachments with the same name map to
     * the same cache file.
     */
    private File attachmentCacheFile(FileUploadResult attachment) {
        String name = new File(String.valueOf(attachment.getName())).getName();
        return new File(getExternalCacheDir().getAbsolutePath(), name);
    }

    /**
     * Offers a single Delete item, and any selection deletes the comment. On success the row is
     * removed and commentCount is decremented locally rather than refetched. The header is updated
     * and {meetingId, -1} is broadcast on the same key used for posting. A wait dialog covers the
     * request.
     */
    public final void showCommentMenu(final MeetingCommentEntity.CommentsBean commentBean) {
        new MaterialDialog.Builder(MeetingCommentActivity.this)
                .items(ResourcesUtil.getString(R.string.delete))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                        MeetingManager.getInstance().deleteComment3(meetingId, commentBean.getId())
                                .compose(MeetingCommentActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                    @Override
                                    public void onNext(NoBodyEntity result) {
                                        super.onNext(result);

                                        commentAdapter.removeNotify(commentBean);
                                        toastMessage(R.string.hint_comment_deleted);
                                        commentCount --;
                                        commentCountTv.setText(getString(R.string.meeting_comment_count, commentCount));
                                        RxBus.get().withKey("tag_meeting_comment_change")
                                                .send(new Integer[]{meetingId, -1});
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showWaitDialog(getString(R.string.in_processing));
                                    }

                                    @Override
                                    public void onCompleted() {
                                        super.onCompleted();
                                        hideWaitDialog();
                                    }
                                });
                    }
                })
                .show();
    }
}
