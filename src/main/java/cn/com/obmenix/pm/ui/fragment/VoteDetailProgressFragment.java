/*
 * Shows one vote with its options as a tappable list and lets the user choose options and submit a
 * ballot. newInstance puts the vote in the arguments and onCreate reads it back. onViewCreated
 * then wraps the option adapter with a header for title, remark, creator, status and attachment,
 * and a footer for the deadline and submit button, and fills them from the vote. Taps write to
 * selectedOptions, which the option rows read to draw their checked state and submitVote reads to
 * build the ballot. A non-image attachment is downloaded into the external cache with a progress
 * dialog and then opened.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteOptionEntity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

public class VoteDetailProgressFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;

    /**
     * Wraps the option adapter with a header and a footer. It is created in onViewCreated before
     * addHeader and addFooter, which both add to it.
     */
    public RecyclerAdapterWithHF wrapperAdapter;
    /**
     * Stays null if the fragment has no arguments, and onViewCreated dereferences it, so
     * onViewCreated needs an instance made by newInstance.
     */
    public VoteDetailEntity vote;
    /**
     * These views live in the header and footer rows and are set only once addHeader and addFooter
     * have run.
     */
    public TextView titleView;
    public TextView remarkView;
    public View remarkContainer;
    public TextView statusView;
    public TextView anonymousView;
    public ImageView creatorAvatar;
    public TextView creatorName;
    public TextView createTimeView;
    public ImageView statusIcon;
    public TextView deadlineView;
    public View annexContainer;
    public ImageView annexThumb;
    public TextView annexName;

    /**
     * Maps an option id, cast to int, to whether it is checked. Unticking in multi-choice mode
     * stores false rather than removing the key, so readers must check the value, not just the
     * key.
     */
    public SparseArray<Boolean> selectedOptions = new SparseArray<>();

    public VoteDetailProgressFragment() {
    }

    /**
     * The vote travels as a Parcelable under the key "data", which onCreate reads back.
     */
    public static VoteDetailProgressFragment newInstance(VoteDetailEntity data) {
        VoteDetailProgressFragment fragment = new VoteDetailProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs wrapperAdapter to exist. It also sets deadlineView, which onViewCreated fills in last.
     */
    public final void addFooter(){
        View view = getLayoutInflater().inflate(2131493643, null);
        deadlineView = view.findViewById(R.id.vote_progress_foot_deadline);
        view.findViewById(R.id.vote_progress_foot_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
        wrapperAdapter.addFooter(view);
    }

    /**
     * Caches the header's views in fields so onViewCreated can fill them after the row is added.
     */
    public final void addHeader(){
        View view = getLayoutInflater().inflate(2131493644, null);
        titleView = view.findViewById(R.id.vote_detail_title);
        remarkView = view.findViewById(R.id.vote_detail_remark);
        remarkContainer = view.findViewById(R.id.ll_remark);
        statusView = view.findViewById(R.id.vote_detail_multi);
        anonymousView = view.findViewById(R.id.vote_detail_anonymous);
        creatorAvatar = view.findViewById(R.id.item_thumb_circle_thumb);
        creatorName = view.findViewById(R.id.vote_detail_creator);
        createTimeView = view.findViewById(R.id.vote_detail_create_time);
        statusIcon = view.findViewById(R.id.vote_detail_status);
        annexContainer = view.findViewById(R.id.vote_detail_annex);
        annexThumb = view.findViewById(R.id.vote_detail_annex_thumb);
        annexName = view.findViewById(R.id.vote_detail_annex_name);

        wrapperAdapter.addHeader(view);
    }

    public final void downloadAnnex(final FileUploadResult result) {
        String annex = result.getUrl();
        // The local file name is the text after the last slash: "/a/b/report.pdf" gives
        // "report.pdf". A url with no slash is used whole, because lastIndexOf returns -1 and -1 +
        // 1 is 0.
        String name = annex.substring(annex.lastIndexOf("/") + 1);
        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
        // The server address comes from the currently selected profile, and the stored path is
        // appended after "/download" over plain http.
        String annexUrl = "http://" + profile.fullAddress + "/download" + annex;

        byte status = FileDownloader.getImpl().getStatus(annexUrl, getContext().getExternalCacheDir().getAbsolutePath() + File.separator + name);
        File file = new File(getContext().getExternalCacheDir().getAbsolutePath(), name);
        // Opens the cached copy only when the downloader records this url and path as completed
        // and the file is still on disk; otherwise it downloads again into the same path.
        if (status == FileDownloadStatus.completed && file.exists()) {//文件已存在
            FileOperation.openFile(file.getAbsolutePath(), getContext());
            return;
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .title(result.getName())
                .progress(false, 100)
                .content(R.string.chat_secret_downloading)
                .show();
        // The false second argument to setPath marks the path as a file rather than a folder, so
        // the download lands exactly where the check above looks.
        FileDownloader.getImpl().create(annexUrl)
                .setPath(getContext().getExternalCacheDir().getAbsolutePath() + File.separator + name, false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(800)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    public void warn(BaseDownloadTask task) {
                    }

                    @Override
                    public void pending(final BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Sizes the bar by total bytes until progress switches it to percent. From
                        // here on, closing the dialog, whether by the user or by completed and
                        // error below, pauses this task.
                        dialog.setMaxProgress((int) totalBytes);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                FileDownloader.getImpl().pause(task.getId());
                            }
                        });
                    }

                    @Override
                    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        dialog.setMaxProgress(100);
                        // Multiplies in long before dividing, so large files don't overflow int:
                        // 3,000 of 12,000 bytes gives 25. The check skips unknown or zero totals,
                        // which would divide by zero.
                        if (totalBytes > 0) {
                            dialog.setProgress((int) (soFarBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        toastMessage("下载成功");
                        dialog.dismiss();
                        // The download can finish after the fragment is detached, when getContext
                        // returns null, so the file is opened only while a context remains.
                        Context context = getContext();
                        if (context != null) {
                            FileOperation.openFile(task.getTargetFilePath(), context);
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        toastMessage(R.string.download_failed);
                        dialog.dismiss();
                    }
                }).start();
    }

    public void submitVote(){
        List<Long> options = new ArrayList<>();
        // Collects only ids whose value is true, widening the int keys back to long for the
        // request.
        for(int i = 0; i < selectedOptions.size(); i++) {
            if(selectedOptions.valueAt(i))
                options.add((long) selectedOptions.keyAt(i));
        }
        // Nothing is sent when no option is checked; a toast tells the user to choose one.
        if(CheckUtils.isEmpty(options)){
            toastMessage(R.string.vote_option_check_null);
            return;
        }
        // The request is bound to the fragment's DESTROY event, so its callbacks stop once the
        // fragment is destroyed.
        AppClient.getInstance().getVoteManager().castVote2(vote.getId(), options)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        toastMessage(R.string.vote_vote_success);
                        // Posts the vote id under the "tag_vote_success" key on the event bus for
                        // listeners elsewhere.
                        RxBus.get().withKey("tag_vote_success").send(vote.getId());
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            vote = args.getParcelable("data");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(llm);
        VoteOptionsAdapter adapter = new VoteOptionsAdapter(getContext(), vote.getVoteOptions());
        wrapperAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                VoteOptionEntity entity = adapter.getItem(position);
                // When getVoteCheck() is 1, a tap toggles the option: the first tap stores true
                // and a second stores false. Otherwise the map is cleared first, so only the
                // tapped option stays checked.
                if (vote.getVoteCheck() == 1) {//多选
                    statusView.setText(R.string.vote_option_multi_check);
                    boolean checked = selectedOptions.get((int) entity.getId(), false);
                    selectedOptions.put((int) entity.getId(), !checked);
                    // Redraws the inner option rows, which read their checked state from
                    // selectedOptions.
                    adapter.notifyDataSetChanged();
                } else {//单选
                    selectedOptions.clear();
                    selectedOptions.put((int) entity.getId(), true);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // The header and footer are added before any field below is filled, because their views
        // are only found there.
        addHeader();
        addFooter();

        titleView.setText(vote.getVoteName());
        if (!StringUtils.isEmpty(vote.getRemark())) {
            remarkContainer.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);
            // With a remark but no attachment, the remark text gets a 100 dp minimum height.
            if (CheckUtils.isEmpty(vote.getAnnexs()))
                remarkView.setMinHeight(DimenUtils.dpToPx(100.0F));
            remarkView.setText(vote.getRemark());
        }
        if (vote.getVoteCheck() == 1)
            statusView.setText(R.string.vote_option_multi_check);
        else statusView.setText(R.string.vote_option_single_check);
        // The anonymous label is shown only when getAnonymous() returns 0; otherwise it keeps its
        // layout visibility.
        if (vote.getAnonymous() == 0)
            anonymousView.setVisibility(View.VISIBLE);
        if (!CheckUtils.isEmpty(vote.getAnnexs())) {
            annexContainer.setVisibility(View.VISIBLE);
            // Only the first attachment is shown, even when the vote has several.
            final FileUploadResult result = vote.getAnnexs().get(0);
            ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
            // Image attachments get a thumbnail and open in the image browser; other files show
            // their name and are downloaded on click.
            if (FileOperation.isImage(result.getName())) {
                final String downloadUrl = "http://" + profile.fullAddress + "/download" + result.getUrl();
                GlideUtil.loadImage(downloadUrl, annexThumb, 2131231009, 2131233274);
                annexContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(downloadUrl);
                        FileOperation.openImageBrowser(list, 0, getContext());
                    }
                });
            } else {
                annexName.setText(result.getName());
                // The click handler reads the attachment back from this tag.
                annexContainer.setTag(result);
                annexContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAnnex((FileUploadResult) annexContainer.getTag());
                    }
                });
            }
        }
        // Set after the header and footer exist, so the list shows them from the first layout
        // pass.
        mRecycler.setAdapter(wrapperAdapter);

        GlideUtil.loadAvatar(vote.getCreator(), creatorAvatar);
        // Picks one of two status icons by whether the closing time, in epoch milliseconds, has
        // already passed.
        if (System.currentTimeMillis() > vote.getClosingDateTime()) {
            statusIcon.setImageResource(2131232988);
        } else {
            statusIcon.setImageResource(2131232989);
        }
        creatorName.setText(ContactNameHelper.getUserDisplayName(vote.getCreator()));
        createTimeView.setText(DateUtils.formatDate(vote.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        // deadlineView belongs to the footer, so this line needs addFooter to have run.
        deadlineView.setText(ResourcesUtil.getString(R.string.vote_end_date) + ": " + DateUtils.formatDate(vote.getClosingDateTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * An inner, not static, class so rows can read the fragment's selectedOptions.
     */
    public class VoteOptionsAdapter extends BaseViewAdapter<VoteOptionEntity> {
        public VoteOptionsAdapter(Context context, List<VoteOptionEntity> dataList) {
            super(context, dataList);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder vh, int position) {
            VoteOptionEntity entity = getItem(position);
            ImageView imgCheck = (ImageView) vh.view(R.id.vote_op_choice);
            ImageView annexView = (ImageView) vh.view(R.id.vote_op_annex);
            TextView name = vh.textView(R.id.vote_op_name);
            // Options missing from the map count as unchecked.
            boolean checked = selectedOptions.get((int) entity.getId(), false);
            imgCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
            // Both branches set the background because rows are recycled and would otherwise keep
            // a previous row's look.
            if (checked) {
                vh.itemView.setBackgroundColor(ResourcesUtil.getColor(R.color.vote_checked));
            } else {
                vh.itemView.setBackgroundResource(2131233477);
            }

            if (entity.getAnnex() != null) {
                annexView.setVisibility(View.VISIBLE);
                ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
                String downloadUrl = "http://" + profile.fullAddress + "/download" + entity.getAnnex().getUrl();
                GlideUtil.loadImage(downloadUrl, annexView, 2131231009, 2131233274);
                // The url is stored on the view under a keyed tag, so the listener opens the image
                // of the row the view is now bound to.
                annexView.setTag(R.id.vote_window_view_more, downloadUrl);
                annexView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add((String) v.getTag(R.id.vote_window_view_more));
                        FileOperation.openImageBrowser(list, 0, getContext());
                    }
                });
            } else {
                // Hidden explicitly so a recycled row that showed an attachment does not keep it.
                annexView.setVisibility(View.GONE);
            }
            name.setText(entity.getOptionName());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CacheViewHolder vh = new CacheViewHolder(createView(parent, 2131493286));
            return vh;
        }
    }

    @Override
    public int getLayoutRes() {
        return 2131493156;
    }
}
