/*
 * Builds and submits a vote, either a new one or one prefilled from a vote detail passed in the
 * intent. The option list is a RecyclerView whose adapter is wrapped with a header and a footer.
 * The header holds the title, the remark and a single attachment. The footer holds the check and
 * anonymity switches, the deadline choice and the audience choice. Option text and per-option
 * images are mirrored into a SparseArray keyed by adapter position, and submitVote counts that
 * array before calling the vote manager. Pickers for groups, discussions, contacts, images and
 * files all return through onActivityResult, where the request code decides which field is
 * updated.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.VoteCreateOptionItem;
import cn.com.obmenix.pm.bean.VoteType;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteOptionEntity;
import cn.com.obmenix.pm.util.FileOperation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

import timber.log.Timber;

import top.zibin.luban.Luban;

/**
 * Every view field except mOptionsRv is filled by findViewById on inflated layouts. The header and
 * footer fields stay null until addHeaderView and addFooterView run in onCreate. The wheel and
 * calendar fields stay null until initCalendarView runs.
 */
public class VoteCreateActivity extends ToolbarActivity {

    @BindView(R.id.rv_options)
    public RecyclerView mOptionsRv;

    public AppCompatEditText mTitleEt;
    public AppCompatEditText mRemarkEt;
    public ImageButton mAttachIb;
    public View mAnnexContainer;
    public ImageView mAnnexIv;
    public ImageView mAnnexDeleteIv;
    public TextView mAnnexNameTv;
    /**
     * True only when the intent carried a vote detail. It makes fillFromDetail copy that detail
     * into the form, and makes a successful submit open the detail screen before finishing.
     */
    public boolean editMode;
    public VoteDetailEntity voteDetail;
    public SwitchCompat mSwitch;
    public SwitchCompat mAnonymous;
    public SegmentedControl mDeadlineType;
    public TextView mDeadlineLabel;
    public View mDeadlineLayout;
    public View mDeadlinePicker;
    public TextView mDeadlineTv;
    public SegmentedControl mVoteType;
    public TextView mTvVoteTypeHint;
    public TextView mTvVoteTarget;
    public View mLayoutVoteType;

    /**
     * Null only while the custom deadline segment is selected and no date has been picked yet. The
     * two preset segments fill it in at once, and submitVote refuses to send while the custom
     * segment has no value.
     */
    public Calendar deadline;
    /**
     * Holds the chosen discussion or group id. It is cleared on every audience-type change, so a
     * target picked for one type is never sent with another.
     */
    public String groupId;
    public String groupName;
    /**
     * Ids of users picked for a USER vote. Each contacts-picker result replaces the whole list,
     * and any audience-type change clears it.
     */
    public List<String> selectedUserIds = new ArrayList<>();
    public VoteType voteType = VoteType.ALL; // default for all

    /**
     * Adapter position of the option whose image button was tapped last. The request-code 3 image
     * result is written back to this position, so it must be set before that picker is launched.
     */
    public int pendingOptionPosition;
    /**
     * Mirror of the option rows, keyed by adapter position. Entries are created while rows are
     * bound, updated as text is typed, and shifted down when a row is deleted. submitVote checks
     * the two-option minimum against this array's size, not the adapter's item count.
     */
    public SparseArray<VoteCreateOptionItem> optionItems = new SparseArray<>();

    public VoteOptionAdapter mVoteAdapter;
    public RecyclerAdapterWithHF mHfAdapter;

    public WheelView mHourWv;
    public WheelView mMinuteWv;
    public WheelView mSecondWv;
    public View mCalendarContainer;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // voteType keeps its ALL default unless the type extra is a non-empty string. editMode
        // depends only on whether the detail extra is present.
        String typeStr = intent.getStringExtra("extra_vote_type");
        groupId = intent.getStringExtra("extra_vote_groupid");
        groupName = intent.getStringExtra("extra_vote_group_name");
        voteDetail = intent.getParcelableExtra("extra_vote_detail");

        editMode = voteDetail != null;

        if (!StringUtils.isEmpty(typeStr))
            voteType = VoteType.fromString(typeStr);
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    /**
     * Copies an existing vote into the form and returns at once for a new vote. It runs at the end
     * of onCreate because it writes into header and footer views and into the adapter. Any type
     * other than DISCUSS or USER falls back to ALL with the audience row hidden. Options are
     * rebuilt as new items carrying the name and server annex. Each is stored under the same index
     * in both the adapter list and optionItems, so the two stay aligned.
     */
    public final void fillFromDetail() {
        if (!editMode)
            return;
        mTitleEt.setText(voteDetail.getVoteName());
        mRemarkEt.setText(voteDetail.getRemark());
        mAnonymous.setChecked(voteDetail.getAnonymous() == 0);
        mSwitch.setChecked(voteDetail.getVoteCheck() == 1);

        VoteType voteType = VoteType.fromString(voteDetail.getVoteType());
        this.voteType = voteType;
        if (voteType == VoteType.DISCUSS) {
            groupId = voteDetail.getVoteGroup();
            // The discussion name is looked up locally. If the discussion is not found, groupName
            // keeps whatever value it got from the intent.
            DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().getDiscussById(groupId);
            if (discuss != null)
                groupName = discuss.getDiscussName();
            mVoteType.setSelectedSegment(1); //讨论组
            mLayoutVoteType.setVisibility(View.VISIBLE);
            mTvVoteTypeHint.setText(R.string.vote_type_hint_discuss);
            mTvVoteTarget.setText(groupName);
        } else if (voteType == VoteType.USER) {
            mVoteType.setSelectedSegment(2); //指定人员
            mLayoutVoteType.setVisibility(View.VISIBLE);
            mTvVoteTypeHint.setText(R.string.vote_type_hint_user);
        } else {
            this.voteType = VoteType.ALL; // 不支持GROUP投票类型
            mVoteType.setSelectedSegment(0);
            mLayoutVoteType.setVisibility(View.GONE);
        }

        List<VoteCreateOptionItem> editOptions = new ArrayList<>(voteDetail.getVoteOptions().size());
        VoteOptionEntity option;
        VoteCreateOptionItem item;
        for (int i = 0; i < voteDetail.getVoteOptions().size(); i++) {
            option = voteDetail.getVoteOptions().get(i);
            item = new VoteCreateOptionItem();
            item.setOpt(option.getOptionName());
            item.setAnnex(option.getAnnex());
            editOptions.add(item);
            optionItems.put(i, item);
        }
        mVoteAdapter.swapItemsNotify(editOptions);

        // Only the first server attachment is shown. Its FileUploadResult becomes the container's
        // tag, which the header click handler and submitVote read back. Tapping this attachment
        // therefore downloads it rather than opening a local file.
        if (!CheckUtils.isEmpty(voteDetail.getAnnexs())) {
            mAnnexContainer.setVisibility(View.VISIBLE);
            FileUploadResult result = voteDetail.getAnnexs().get(0);
            // The icon is chosen from the file name's extension, since no local image exists to
            // preview.
            int resId = FileOperation.getFileIconResId(FileUtils.getExtension(result.getName()));
            mAnnexIv.setImageResource(resId);
            mAttachIb.setVisibility(View.GONE);
            mAnnexNameTv.setText(result.getName());
            mAnnexContainer.setTag(result);
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. The order
     * is: empty title, fewer than two entries in optionItems, custom deadline without a date, then
     * a missing group, discussion or user selection for the matching type. Only then is the
     * request built from the adapter's items, both switches, the deadline, the audience and the
     * attachment tag.
     */
    public final void submitVote() {
        String title = mTitleEt.getText().toString();

        if (StringUtils.isEmpty(title)) {
            toastMessage(R.string.tips_vote_title_cannot_empty);
            return;
        }

        if (optionItems.size() < 2) {
            toastMessage(R.string.tips_vote_options_at_least_2);
            return;
        }
        if (mDeadlineType.getLastSelectedAbsolutePosition() == 2 && deadline == null) {
            toastMessage(R.string.tips_vote_choose_deadline);
            return;
        }
        if (voteType == VoteType.GROUP && StringUtils.isEmpty(groupId)) {
            toastMessage(R.string.tv_vote_select_group);
            return;
        }
        if (voteType == VoteType.DISCUSS && StringUtils.isEmpty(groupId)) {
            toastMessage(R.string.vote_type_hint_discuss);
            return;
        }
        if (voteType == VoteType.USER && CheckUtils.isEmpty(selectedUserIds)) {
            toastMessage(R.string.vote_type_hint_user);
            return;
        }

        String remark = mRemarkEt.getText().toString();

        // The subscription is bound to the DESTROY event, so leaving the screen drops the
        // callbacks. The wait dialog shown in onStart is hidden in onCompleted.
        AppClient.getInstance().getVoteManager()
                .createVote2(title, remark, mVoteAdapter.getItems(),
                        mSwitch.isChecked(), mAnonymous.isChecked(), deadline, voteType, groupId, selectedUserIds, mAnnexContainer.getTag())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Long>() {
                    @Override
                    public void onNext(Long voteId) {
                        super.onNext(voteId);
                        toastMessage(R.string.tips_create_success_and_open_vote);
                        // a group's or discussion's vote is posted to its chat as a vote bubble
                        AppClient.getInstance().getVoteManager().shareVote(voteId);
                        // Only in edit mode is the detail screen opened with the returned id. In
                        // both modes this screen then finishes.
                        if (editMode)
                            VoteDetailActivity.startThs(voteId);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.tips_w_create_vote));
                    }

                    // Returning true lets the base subscriber show request errors as a toast.
                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });

    }

    /**
     * Order matters here. mHfAdapter must exist before addHeaderView and addFooterView attach
     * views to it. The footer must be inflated before onDeadlineTypeChanged and the vote-type code
     * touch its views. The list starts with two empty options, matching the two-option minimum.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vote_create);
        setTitle(R.string.vote_create_vote);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mOptionsRv.setLayoutManager(layoutManager);
        mOptionsRv.setBackgroundColor(Color.WHITE);

        List<VoteCreateOptionItem> optionItems = new ArrayList<>();
        optionItems.add(new VoteCreateOptionItem());
        optionItems.add(new VoteCreateOptionItem());

        mVoteAdapter = new VoteOptionAdapter(this, optionItems);
        mHfAdapter = new RecyclerAdapterWithHF(mVoteAdapter);

        addHeaderView();
        addFooterView();

        // The header and footer are each counted as one, so dividers are drawn only between option
        // rows and not around the header or footer.
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_line_color_gray));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        decoration.setHeaderCount(1);
        decoration.setFooterCount(1);
        decoration.setDivideVerticalPadding(DimenUtils.dpToPx(13f));
        mOptionsRv.addItemDecoration(decoration);

        mOptionsRv.setAdapter(mHfAdapter);

        // Applies the first preset, one day from now, before the listener is attached. This way a
        // deadline exists even if the user never touches the control.
        onDeadlineTypeChanged(0);

        mDeadlineType.setSelectedSegment(0);
        mDeadlineType.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder holder, boolean wasSelected, boolean fromUser) {
                Timber.tag(VoteCreateActivity.class.getSimpleName()).i("position: " + holder.getAbsolutePosition());
                onDeadlineTypeChanged(holder.getAbsolutePosition());
            }
        });

        onVoteTypeChanged(0);
        // A DISCUSS type from the intent preselects the discussion segment and shows the group
        // name passed in. groupId then keeps the value read from the intent.
        if (voteType == VoteType.DISCUSS) {
            mVoteType.setSelectedSegment(1);
            mLayoutVoteType.setVisibility(View.VISIBLE);
            mTvVoteTypeHint.setText(R.string.vote_type_hint_discuss);
            mTvVoteTarget.setText(groupName);
        } else {
            mVoteType.setSelectedSegment(0);
        }
        mVoteType.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder holder, boolean wasSelected, boolean fromUser) {
                onVoteTypeChanged(holder.getAbsolutePosition());
            }
        });

        // Tapping the audience row opens the picker for the current type, and onActivityResult
        // matches each request code. Groups use 10, discussions 11, and contacts 12 with the
        // current users preselected. An ALL vote has no target to pick.
        mLayoutVoteType.setOnClickListener(view -> {
            if (voteType == VoteType.ALL) {
                return;
            } else if (voteType == VoteType.GROUP) {
                new ActivityBuilder(GroupPickerActivity.class)
                        .startForResult(VoteCreateActivity.this, 10);
            } else if (voteType == VoteType.DISCUSS) {
                new ActivityBuilder(DiscussPickerActivity.class)
                        .startForResult(VoteCreateActivity.this, 11);
            } else if (voteType == VoteType.USER) {
                startContactsPicker(selectedUserIds, getString(R.string.vote_type_hint_user), 12);
            }
        });

        // initialized is set last, so onVoteTypeChanged ignores every call made while onCreate and
        // fillFromDetail are still setting segments. The targets they loaded are therefore not
        // cleared.
        fillFromDetail();
        initialized = true;
    }

    public boolean initialized = false;

    /**
     * Maps the audience segment to a vote type: 0 is ALL with the target row hidden, 1 is DISCUSS
     * and 2 is USER. Any group, discussion or users chosen earlier are cleared first, so switching
     * from USER to DISCUSS and back means picking users again. Before initialized is set, it
     * returns without changing anything. A position outside 0 to 2 clears the targets but leaves
     * voteType unchanged.
     */
    public final void onVoteTypeChanged(int position) {
        if (!initialized)
            return;

        groupId = null;
        groupName = null;
        mTvVoteTarget.setText(null);
        selectedUserIds.clear();

        if (position == 0) {
            mLayoutVoteType.setVisibility(View.GONE);
            voteType = VoteType.ALL;
        } else if (position == 1) {
            mLayoutVoteType.setVisibility(View.VISIBLE);
            mTvVoteTypeHint.setText(R.string.vote_type_hint_discuss);
            voteType = VoteType.DISCUSS;
        } else if (position == 2) {
            mLayoutVoteType.setVisibility(View.VISIBLE);
            mTvVoteTypeHint.setText(R.string.vote_type_hint_user);
            voteType = VoteType.USER;
        }
    }

    /**
     * Segment 0 sets the deadline to one day from now, and segment 1 to one week from now. Both
     * are computed when the segment is chosen, so picking segment 0 at 09:30:15 gives 09:30:15 on
     * the next day. Any other position clears the deadline and lets the picker button open the
     * calendar dialog. The presets remove that click listener again.
     */
    public final void onDeadlineTypeChanged(int position) {
        if (position == 0) {
            mDeadlineLayout.setVisibility(View.INVISIBLE);
            mDeadlineLabel.setVisibility(View.INVISIBLE);
            deadline = Calendar.getInstance();
            deadline.add(Calendar.DATE, 1);
            mDeadlineTv.setText(DateUtils.formatDate(deadline.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            mDeadlinePicker.setOnClickListener(null);
        } else if (position == 1) {
            mDeadlineLayout.setVisibility(View.INVISIBLE);
            mDeadlineLabel.setVisibility(View.INVISIBLE);
            deadline = Calendar.getInstance();
            deadline.add(Calendar.WEEK_OF_MONTH, 1);
            mDeadlineTv.setText(DateUtils.formatDate(deadline.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            mDeadlinePicker.setOnClickListener(null);
        } else {
            deadline = null;
            mDeadlineLayout.setVisibility(View.VISIBLE);
            mDeadlineLabel.setVisibility(View.VISIBLE);
            mDeadlineTv.setText(null);
            mDeadlinePicker.setOnClickListener(v -> showCalendarDialog());
        }
    }

    /**
     * Inflates a single text item and replaces its icon with the submit icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_menu_sure, menu);
        MenuItem add = menu.findItem(R.id.item_text);
        add.setIcon(R.drawable.icon_vote_create_submit);
        return true;
    }

    /**
     * Every selected item leads to submitVote, and the event is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        submitVote();
        return true;
    }

    /**
     * Inflates the settings layout shown below the options and keeps its switches, deadline
     * controls and audience controls in fields. The add button appends an option with empty text.
     * The new option's optionItems entry is created when its row is bound.
     */
    public final void addFooterView() {
        View footerView = getLayoutInflater().inflate(R.layout.header_vote_create, null);
        mSwitch = footerView.findViewById(R.id.cb_vote_ck);
        mAnonymous = footerView.findViewById(R.id.cb_vote_is_anonymity);
        mDeadlineType = footerView.findViewById(R.id.control_deadline);
        mDeadlineLabel = footerView.findViewById(R.id.tv_deadline_label);
        mDeadlineLayout = footerView.findViewById(R.id.ll_deadline);
        mDeadlinePicker = footerView.findViewById(R.id.ib_pick_deadline);
        mDeadlineTv = footerView.findViewById(R.id.tv_deadline);
        mVoteType = footerView.findViewById(R.id.control_vote_type);
        mTvVoteTypeHint = footerView.findViewById(R.id.tv_vote_type_hint);
        mTvVoteTarget = footerView.findViewById(R.id.tv_vote_target);
        mLayoutVoteType = footerView.findViewById(R.id.layout_vote_type);

        mHfAdapter.addFooter(footerView);

        footerView.findViewById(R.id.tv_add_vote_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteCreateOptionItem item = new VoteCreateOptionItem();
                item.setOpt("");
                mVoteAdapter.addItemNotify(item);
            }
        });
    }

    /**
     * Inflates the title, remark and attachment layout shown above the options. The delete icon
     * returns the attachment to none by clearing the tag and showing the attach button again.
     */
    public final void addHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.header_vote_create_info, null);
        mTitleEt = headerView.findViewById(R.id.et_vote_title);
        mRemarkEt = headerView.findViewById(R.id.et_vote_remark);
        mAttachIb = headerView.findViewById(R.id.ib_pick_annex);
        mAnnexContainer = headerView.findViewById(R.id.layout_annex);
        mAnnexIv = headerView.findViewById(R.id.iv_annex);
        mAnnexDeleteIv = headerView.findViewById(R.id.iv_delete);
        mAnnexNameTv = headerView.findViewById(R.id.tv_annex_name);

        mAttachIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachment();
            }
        });

        mAnnexDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachIb.setVisibility(View.VISIBLE);
                mAnnexContainer.setVisibility(View.GONE);
                mAnnexContainer.setTag(null);
                mAnnexNameTv.setText("");
            }
        });

        headerView.findViewById(R.id.fl_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag tells where the attachment lives. A File was picked on this device and
                // is opened locally: images in the image browser, other files with the file
                // opener. Any other tag is treated as a server FileUploadResult and is downloaded
                // first.
                Object tag = mAnnexContainer.getTag();
                if (tag == null) return;

                if (tag instanceof File) {
                    File file = (File) mAnnexContainer.getTag();
                    if (file == null)
                        return;
                    if (BitmapUtils.isImage(file.getAbsolutePath())) {
                        ArrayList<String> images = new ArrayList<>();
                        images.add(Uri.fromFile(file).toString());
                        FileOperation.openImageBrowser(images, 0, VoteCreateActivity.this);
                    } else
                        FileOperation.openFile(file.getAbsolutePath(), VoteCreateActivity.this);
                } else { // FileUploadResult
                    downloadAttachment((FileUploadResult) tag);
                }
            }
        });
        mHfAdapter.addHeader(headerView);
    }

    /**
     * Takes the cache file name from the last segment of the server path; a url of /a/b/report.pdf
     * gives report.pdf under the external cache directory. If the downloader reports a completed
     * task for that path and the file still exists, it is opened directly. Otherwise a progress
     * dialog appears and a download starts, and the file opens when the download completes.
     */
    public final void downloadAttachment(FileUploadResult result) {
        String originalFileName = result.getUrl().substring(result.getUrl().lastIndexOf("/") + 1);
        ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
        String url = "http://" + serverProfile.fullAddress + "/download" + result.getUrl();

        int status = FileDownloader.getImpl().getStatus(url, getExternalCacheDir().getAbsolutePath() + File.separator + originalFileName);
        File screenFile = new File(getExternalCacheDir().getAbsolutePath(), originalFileName);

        if (status == FileDownloadStatus.completed && screenFile.exists()) {
            FileOperation.openFile(screenFile.getAbsolutePath(), VoteCreateActivity.this);
        } else {
            final MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                    .progressPercentFormat(NumberFormat.getPercentInstance())
                    .title(result.getName())
                    .progress(false, 100)
                    .content(R.string.tips_downloading)
                    .show();

            FileDownloader.getImpl().create(url)
                    .setPath(getExternalCacheDir().getAbsolutePath() + File.separator + originalFileName, false)
                    .setCallbackProgressTimes(100)
                    .setMinIntervalUpdateSpeed(800)
                    .setListener(new FileDownloadLargeFileListener() {
                        @Override
                        public void completed(BaseDownloadTask task) {
                            toastMessage("下载成功");
                            progressDialog.dismiss();
                            FileOperation.openFile(task.getTargetFilePath(), VoteCreateActivity.this);
                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            toastMessage(R.string.tips_download_file_failed);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            progressDialog.setMaxProgress(100);
                            // Progress is shown as a percentage: 512 of 2048 bytes gives 25. A
                            // total of zero or less leaves the bar unchanged.
                            if (totalBytes > 0) {
                                progressDialog.setProgress((int) (soFarBytes * 100 / totalBytes));
                            }
                        }

                        @Override
                        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            progressDialog.setMaxProgress((int) totalBytes);
                            // From the pending callback on, dismissing the progress dialog pauses
                            // the task by its id.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    FileDownloader.getImpl().pause(task.getId());
                                }
                            });
                        }

                        @Override
                        public void warn(BaseDownloadTask task) {

                        }

                        @Override
                        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                        }
                    }).start();
        }
    }

    /**
     * Offers two sources in a list. The first entry opens the image picker limited to one picture,
     * with request code 2. Any other entry opens the file chooser with request code 1.
     */
    public void onAttachment() {
        new MaterialDialog.Builder(VoteCreateActivity.this)
                .items(ResourcesUtil.getString(R.string.tip_choose_annex_from), ResourcesUtil.getString(R.string.tips_choose_option_image))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            Intent intent = new Intent(VoteCreateActivity.this, GLPicturePickerActivity.class);
                            intent.putExtra("extra_only_show_picture", true);
                            intent.putExtra("extra_max_selected_pics", 1);
                            intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.pick));
                            startActivityForResult(intent, 2);
                        } else {
                            Intent intent = new Intent(VoteCreateActivity.this, FileChooserActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 10) {
            groupId = GroupPickerActivity.getResultId(data);
            groupName = GroupPickerActivity.getResultName(data);
            mTvVoteTarget.setText(groupName);
        } else if (requestCode == 11) {
            groupId = DiscussPickerActivity.getResultId(data);
            groupName = DiscussPickerActivity.getResultName(data);
            mTvVoteTarget.setText(groupName);
        } else if (requestCode == 12) {
            ArrayList<Contact> contacts = data.getParcelableArrayListExtra("extra_contacts");
            // An empty contact list clears the user selection and the target text. Otherwise the
            // ids are collected and the text shows how many there are.
            if (CheckUtils.isEmpty(contacts)) {
                mTvVoteTarget.setText(null);
                selectedUserIds.clear();
            } else {
                selectedUserIds.clear();
                for (Contact contact : contacts) {
                    selectedUserIds.add(contact.id);
                }
                mTvVoteTarget.setText(getString(R.string.vote_selected_users_count, selectedUserIds.size()));
            }
        } else if (requestCode == 2 || requestCode == 3) {
            // Image work runs on the io scheduler and the result is delivered on the main thread.
            // Binding to DESTROY drops delivery if the screen is gone.
            Observable.just(data.getBooleanExtra("extra_original", false))
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Boolean, File>() {
                        @Override
                        public File call(Boolean original) {
                            // Only the first selected path is used, matching the one-picture limit
                            // given when the picker was launched.
                            ArrayList<String> images = data.getStringArrayListExtra("extra_selects");
                            String path = images.get(0);
                            // When the picker reports the original was requested, the chosen file
                            // is used as is. Otherwise it is compressed into PmApp.cachePath, and
                            // if compression throws an IOException the original file is used
                            // instead.
                            if (original) return new File(path);

                            File originalFile = new File(path);
                            String fileName = originalFile.getName();
                            String suffix = FileUtils.getExtension(fileName);
                            String newFileName = System.currentTimeMillis() + "." + suffix;
                            try {
                                return Luban.with(VoteCreateActivity.this)
                                        .setTargetDir(PmApp.cachePath)
                                        .ignoreBy(300)
                                        .get(path);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return new File(path);
                            }
                        }
                    })
                    .compose(VoteCreateActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<File>() {
                        @Override
                        public void onNext(File o) {
                            super.onNext(o);
                            // Code 3 attaches the image to the option at pendingOptionPosition and
                            // refreshes that row. Code 2 makes the image the vote's attachment,
                            // with its File as the container tag.
                            if (requestCode == 3) {
                                VoteCreateOptionItem item = mVoteAdapter.getItem(pendingOptionPosition);
                                item.setFile(o);
                                optionItems.put(pendingOptionPosition, item);
                                mVoteAdapter.notifyItemChanged(pendingOptionPosition);
                            } else {
                                Glide.with(VoteCreateActivity.this).load(o)
                                        .apply(new RequestOptions().placeholder(R.drawable.vote_create_annex_default))
                                        .into(mAnnexIv);
                                mAnnexContainer.setVisibility(View.VISIBLE);
                                mAttachIb.setVisibility(View.GONE);
                                mAnnexNameTv.setText(o.getName());
                                mAnnexContainer.setTag(o);
                            }
                        }
                    });
        } else if (requestCode == 1) {
            // The picked content URI is turned into a File. When that gives null, the current
            // attachment stays as it was.
            File file = com.ipaulpro.afilechooser.utils.FileUtils.getFile(this, data.getData());

            if (file == null)
                return;

            // Empty files are rejected, and so is anything larger than 20 * 1024 * 1024 = 20971520
            // bytes. A file of exactly that size is accepted.
            if (file.length() == 0) {
                toastMessage("文件无效");
                return;
            }

            if (file.length() > 20 * 1024 * 1024) {
                toastMessage("文件大小不能超过20M");
                return;
            }

            mAnnexContainer.setVisibility(View.VISIBLE);
            int resId = FileOperation.getFileIconResId(FileUtils.getExtension(file.getName()));
            mAnnexIv.setImageResource(resId);
            mAttachIb.setVisibility(View.GONE);
            mAnnexNameTv.setText(file.getName());
            mAnnexContainer.setTag(file);
        }
    }

    /**
     * Binds option rows from the adapter's own item list while keeping optionItems in step with
     * the same positions.
     */
    public class VoteOptionAdapter extends BaseViewAdapter<VoteCreateOptionItem> {

        public VoteOptionAdapter(Context context, List<VoteCreateOptionItem> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, final int position) {
            // When optionItems has no entry for this position, a fresh item is stored there and
            // used for display. Once text is typed, the watcher replaces it with the adapter's own
            // item at that position.
            final VoteCreateOptionItem item = optionItems.get(position);
            VoteCreateOptionItem newItem;
            if (item == null) {
                newItem = new VoteCreateOptionItem();
                optionItems.put(position, newItem);
            } else
                newItem = item;

            AppCompatEditText editText = (AppCompatEditText) holder.view(R.id.et_vote_option);
            // One watcher is created per row view and kept in the item view's tag. Rebinding a
            // recycled view reuses it instead of adding another listener.
            MyTextWatcher textWatcher = (MyTextWatcher) holder.itemView.getTag();

            if (textWatcher == null) {
                textWatcher = new MyTextWatcher();
                editText.addTextChangedListener(textWatcher);
                holder.itemView.setTag(textWatcher);
            }

            // Hints are numbered from one, so position 0 shows option 1.
            editText.setHint(getString(R.string.vote_option_hint, position + 1));
            // The watcher is switched off while setText fills the field, so text written by
            // binding is not copied back as if typed. Binding ends by switching it on again, now
            // pointing at the new position.
            textWatcher.setEnabled(false);
            textWatcher.position = position;
            if (StringUtils.isEmpty(newItem.getOpt()))
                editText.setText(null);
            else
                editText.setText(newItem.getOpt());

            // A row with neither a local file nor a server annex shows the add-image button.
            // Otherwise it shows the thumbnail and its delete icon, and a local file is used
            // before a server annex.
            if (newItem.getFile() == null && newItem.getAnnex() == null) {
                holder.view(R.id.iv_delete_annex).setVisibility(View.GONE);
                holder.view(R.id.iv_annex_item).setVisibility(View.GONE);
                holder.view(R.id.ib_pic_item).setVisibility(View.VISIBLE);
            } else {
                holder.view(R.id.iv_delete_annex).setVisibility(View.VISIBLE);
                holder.view(R.id.iv_annex_item).setVisibility(View.VISIBLE);
                holder.view(R.id.ib_pic_item).setVisibility(View.GONE);

                if (newItem.getFile() != null) {
                    Glide.with(VoteCreateActivity.this).load(newItem.getFile())
                            .apply(new RequestOptions().placeholder(R.drawable.vote_create_annex_default))
                            .into(holder.imageView(R.id.iv_annex_item));
                } else if (newItem.getAnnex() != null) {
                    ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
                    Glide.with(VoteCreateActivity.this).load("http://" + serverProfile.fullAddress + "/download" + newItem.getAnnex().getUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.vote_create_annex_default))
                            .into(holder.imageView(R.id.iv_annex_item));
                }
            }

            // The delete icon clears both image sources of the row's item and redraws every row.
            holder.view(R.id.iv_delete_annex).setTag(newItem);
            holder.view(R.id.iv_delete_annex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteCreateOptionItem tag = (VoteCreateOptionItem) v.getTag();
                    tag.setFile(null);
                    tag.setAnnex(null);
                    notifyDataSetChanged();
                }
            });

            // Tapping the thumbnail opens the image browser on the local file URI or, when there
            // is none, on the server download URL.
            holder.view(R.id.iv_annex_item).setTag(R.id.tag_vote_option_item, newItem);
            holder.view(R.id.iv_annex_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteCreateOptionItem item = (VoteCreateOptionItem) v.getTag(R.id.tag_vote_option_item);
                    ArrayList<String> images = new ArrayList<>();
                    if (item.getFile() != null)
                        images.add(Uri.fromFile(item.getFile()).toString());
                    else if (item.getAnnex() != null) {
                        images.add("http://" + ServerProfileManager.getInstance().getSelectedProfile().fullAddress + "/download" + item.getAnnex().getUrl());
                    }
                    FileOperation.openImageBrowser(images, 0, VoteCreateActivity.this);
                }
            });

            // The row position is stored in the tag at bind time and read back when the button is
            // clicked.
            holder.view(R.id.ib_delete_option).setTag(position);
            holder.view(R.id.ib_delete_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row from the adapter, then renumbers optionItems so its keys
                    // follow the new positions. With four rows and position 1 deleted, the adapter
                    // holds three and moreCount is 2. Keys 2 and 3 then move to 1 and 2.
                    int position = ((int) v.getTag());

                    remove(position);
                    optionItems.remove(position);
                    // 重新整理optionItems数据
                    int moreCount = getItemCount() - position;
                    for (int i = 0; i < moreCount; i++) {
                        VoteCreateOptionItem item = optionItems.get(position + i + 1);
                        optionItems.remove(position + i + 1);
                        optionItems.put(position + i, item);
                    }

                    notifyDataSetChanged();
                }
            });

            holder.view(R.id.ib_pic_item).setTag(position);
            holder.view(R.id.ib_pic_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which row asked for an image, so the request-code 3 result is
                    // applied to that row.
                    pendingOptionPosition = (int) v.getTag();
                    Intent intent = new Intent(VoteCreateActivity.this, GLPicturePickerActivity.class);
                    intent.putExtra("extra_only_show_picture", true);
                    intent.putExtra("extra_max_selected_pics", 1);
                    intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.pick));
                    startActivityForResult(intent, 3);
                }
            });

            textWatcher.setEnabled(true);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createView(parent, R.layout.item_options_create);

            return new CacheViewHolder(view);
        }

        /**
         * Copies typed text into the adapter item at the position set during binding and stores
         * that item under the same key in optionItems. It starts disabled and ignores edits until
         * binding enables it.
         */
        public class MyTextWatcher implements TextWatcher {

            public boolean enabled;
            public int position;

            private MyTextWatcher() {
                enabled = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!enabled) {
                    return;
                }

                VoteCreateOptionItem tag = getItem(position);
                tag.setOpt(s.toString());
                optionItems.put(position, tag);
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }
    }

    /**
     * Created with the calendar layout when the deadline dialog first opens and reused by later
     * dialogs, so the last selected date stays selected.
     */
    public MaterialCalendarView calendarView;

    /**
     * Builds the date and time picker used by showCalendarDialog. Days before today are disabled
     * while today stays selectable and preselected. The three wheels start at the current hour,
     * minute and second.
     */
    public final void initCalendarView() {
        mCalendarContainer = getLayoutInflater().inflate(R.layout.calendar_layout, null);
        calendarView = (MaterialCalendarView) mCalendarContainer.findViewById(R.id.calendarView);
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return CalendarDay.from(Calendar.getInstance()).isAfter(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });
        calendarView.setSelectedDate(Calendar.getInstance());

        mCalendarContainer.findViewById(R.id.ll_time_wheel).setVisibility(View.VISIBLE);
        mHourWv = mCalendarContainer.findViewById(R.id.hour);
        mMinuteWv = mCalendarContainer.findViewById(R.id.min);
        mSecondWv = mCalendarContainer.findViewById(R.id.second);
        mHourWv.setCyclic(false);

        // Each wheel index i stands for the value i. This gives hours 0..23 and minutes and
        // seconds 0..59, which is why the accept handler uses the current item directly.
        List<String> hourArray = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourArray.add(String.valueOf(i));
        }
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        Timber.tag(VoteCreateActivity.class.getSimpleName()).d("hour: %d, minute: %d, second: %d", hour
                , min, second);
        // The search finds the entry equal to the current value, so 14:05:09 gives indexes 14, 5
        // and 9.
        int hourIndex = 0;
        for (int i = 0; i < hourArray.size(); ++i)
            if (Integer.valueOf(hourArray.get(i)) == hour) {
                hourIndex = i;
                break;
            }

        List<String> minArray = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minArray.add(String.valueOf(i));
        }
        int minIndex = 0;
        for (int i = 0; i < minArray.size(); ++i)
            if (Integer.valueOf(minArray.get(i)) == min) {
                minIndex = i;
                break;
            }

        List<String> secondArray = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            secondArray.add(String.valueOf(i));
        }
        int secondIndex = 0;
        for (int i = 0; i < secondArray.size(); ++i)
            if (Integer.valueOf(secondArray.get(i)) == second) {
                secondIndex = i;
                break;
            }

        mHourWv.setTypeface(Typeface.DEFAULT);
        mMinuteWv.setTypeface(Typeface.DEFAULT);
        mSecondWv.setTypeface(Typeface.DEFAULT);

        mHourWv.setAdapter(new VoteWheelAdapter(hourArray));
        mMinuteWv.setAdapter(new VoteWheelAdapter(minArray));
        mSecondWv.setAdapter(new VoteWheelAdapter(secondArray));

        mHourWv.setCurrentItem(hourIndex);
        mMinuteWv.setCurrentItem(minIndex);
        mSecondWv.setCurrentItem(secondIndex);
    }

    /**
     * Feeds a fixed list of strings to a WheelView. getItemsCount() returns the number of items.
     */
    public static class VoteWheelAdapter implements WheelAdapter<String> {

        public List<String> items = new ArrayList<>();

        public VoteWheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }
    }

    /**
     * The positive button does not close the dialog by itself, so an invalid choice can be
     * corrected in place. The selected date is combined with the wheel indexes as hour, minute and
     * second. A time not strictly after now is rejected with a toast. Otherwise it becomes the
     * deadline, is shown in the footer, and the dialog closes. Cancel closes the dialog and leaves
     * the deadline unchanged.
     */
    public final void showCalendarDialog() {
        if (mCalendarContainer == null)
            initCalendarView();

        new MaterialDialog.Builder(this)
                .title(R.string.deadline)
                .customView(mCalendarContainer, false)
                .positiveText(R.string.pick)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Calendar picked = calendarView.getSelectedDate().getCalendar();
                        picked.set(Calendar.HOUR_OF_DAY, mHourWv.getCurrentItem());
                        picked.set(Calendar.MINUTE, mMinuteWv.getCurrentItem());
                        picked.set(Calendar.SECOND, mSecondWv.getCurrentItem());

                        if (System.currentTimeMillis() >= picked.getTimeInMillis()) {
                            toastMessage(R.string.tips_vote_wrong_deadline);
                        } else {
                            deadline = picked;
                            mDeadlineTv.setText(DateUtils.formatDate(deadline.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                            dialog.dismiss();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the contacts picker for persons only, with the given title. When there are current
     * ids, they are passed as preselected user contacts. The result comes back through
     * onActivityResult under the given request code.
     */
    public final void startContactsPicker(List<String> selectedIds, String title, int requestCode) {
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        if (!CheckUtils.isEmpty(selectedIds)) {
            ArrayList<Contact> contacts = new ArrayList<>();
            for (String id : selectedIds) {
                contacts.add(new Contact(id, Contact.Type.user));
            }
            intent.putParcelableArrayListExtra("extra_contacts", contacts);
        }
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_hidden_group_ck", false);
        startActivityForResult(intent, requestCode);
    }
}
