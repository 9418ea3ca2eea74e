/*
 * Shows one leave request and lets the viewer act on it according to their role.
 * injectDependencies first takes leaveId from the intent extra, and an "id" query parameter on the
 * intent's data URI overrides it. onCreate then builds the approval list, with the inflated detail
 * header on top and a blank footer, and calls loadData. setData stores the loaded LeaveDetail,
 * fills the header, picks the action buttons and the title, and fills the single-approver panel.
 * The button handlers open dialogs that pass leaveId to the presenter. Attachments either open in
 * the image browser or download into the header's progress bar.
 */
package cn.com.obmenix.pm.leave.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.leave.entity.LeaveAction;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveNoon;
import cn.com.obmenix.pm.leave.entity.LeaveStatus;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListPersonAdapter;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListPersonHFAdapter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveDetailPresenter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveDetailView;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.view.TimelineView;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.Utils;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

/**
  * 请假详情
  */
public class LeaveDetailActivity extends ToolbarMvpLceActivity<LeaveDetail, LeaveDetailView, LeaveDetailPresenter> implements LeaveDetailView {

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    /**
     * Header views carry no BindView annotation; getItemHeader assigns them from the inflated
     * header layout, so they stay null until onCreate has run it.
     */
    public ImageView avatar;
    public TextView userName;
    public TextView submitTime;
    public ImageView stateIcon;
    public TextView startDate;
    public TextView startTime;
    public TextView startNoon;
    public TextView leaveType;
    public TextView dayCount;
    public TextView endDate;
    public TextView endTime;
    public TextView endNoon;
    public TextView remarks;
    public TextView ccList;

    // 附件区域
    public TextView recordButton;
    public TextView attachSize;
    public TextView attachName;
    public ImageView attachIcon;
    public View attachLayout;

    /**
     * Bound from the activity layout, not from the header; onCreate uses mRecycler right after
     * setContentView, so binding has to be in place by then.
     */
    @BindView(R.id.action_layout)
    public View actionLayout;
    @BindView(R.id.approval_layout)
    public View approvalLayout;
    @BindView(R.id.anp_roll_back)
    public FancyButton salesBt;
    @BindView(R.id.anp_undo)
    public FancyButton undoBt;

    // 审批进度
    @BindView(R.id.common_recycler)
    public RecyclerView mRecycler;
    /**
     * Multi-step approval timeline, wrapped by headerFooterAdapter so the list's first row is the
     * detail header and its last is a 100dp spacer.
     */
    public LeaveApprovalAdapter approvalAdapter;
    public RecyclerAdapterWithHF headerFooterAdapter;

    // 审批人信息
    public View approverLayout;
    /**
     * Single-approver panel inside the header. setData fills it when the approval list has exactly
     * one entry, or, while the request is waiting, from the first waiting approver.
     */
    public TextView approverName;
    public ImageView approverAvatar;
    public TextView approveStatus; // 通过or驳回
    public TextView approveTime;
    public TextView opinion;
    public ImageView approvalIcon;

    /**
     * Part of the header; hidden once the request is discarded.
     */
    public View footerLayout;
    /**
     * Shared by every download task built in downloadFile; its max is set to 100 in getItemHeader.
     */
    public NumberProgressBar downloadProgress;

    /**
     * Shown only when the request's approve type is "cancelLeave".
     */
    public View cancelLayout;

    // 移交相关
    public View transferView;
    /**
     * Null until createTransferView runs; onActivityResult replaces or clears its ids.
     */
    public LeaveListPersonAdapter transferAdapter;
    /**
     * -1 when neither the intent extra nor a parsable "id" query parameter supplies a value.
     */
    public long leaveId;

    /**
     * Null until setData. onOptionsItemSelected checks it, while the dialog titles and
     * openContactPicker read it without a check, so they assume setData has already run.
     */
    public LeaveDetail leaveDetail;

    /**
     * 文件下载
     *
     * @param downloadUrl
     * @param filePath
     */
    public final BaseDownloadTask downloadFile(String downloadUrl, String filePath) {
        // Builds the task without starting it; the caller must call start(). The false flag makes
        // filePath a file path rather than a directory. All listener callbacks drive the one
        // downloadProgress bar. It shows on pending, started or connected, tracks progress and
        // pause, and is set full on completion before the file is opened.
        BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl).setPath(filePath, false)
                .setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // The percentage is cast to int for the bar's whole-number steps up to its
                        // max of 100.
                        downloadProgress.setProgress((int) Utils.getProgressPercent(soFarBytes, totalBytes));
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        downloadProgress.setProgress((int) Utils.getProgressPercent(soFarBytes, totalBytes));

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        downloadProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Forced to 100 so the bar reads full even if the last progress callback
                        // reported less.
                        downloadProgress.setProgress(100);
                        // Hands the finished file to FileOperation, using the path the task
                        // actually wrote to.
                        FileOperation.openFile(task.getPath(), LeaveDetailActivity.this);
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        downloadProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable ex) {
                        super.error(task, ex);
                        // Failure only shows a toast; the bar keeps its last value and stays
                        // visible.
                        toastMessage(R.string.download_error);
                    }

                    @Override
                    public void started(BaseDownloadTask task) {
                        super.started(task);
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                });

        // Every entry the login manager builds as request params is copied onto the download as an
        // HTTP header, one addHeader call per key.
        Map<String, String> heads = LTLoginManager.getInstance().buildRequestParams();
        Set<String> keys = heads.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            task.addHeader(key, heads.get(key));
        }
        return task;
    }

    @Override
    public LeaveDetailPresenter createPresenter() {
        return new LeaveDetailPresenter();
    }

    /**
     * 取附件名中的文件名部分（去掉目录）
     *
     * @param name
     * @return
     */
    private static String fileNameOf(String name) {
        // Keeps only the last path segment, e.g. "docs/a.pdf" gives "a.pdf". A null name returns
        // null, which string concatenation in setData turns into the text "null".
        return name == null ? null : new File(name).getName();
    }

    @Override
    public void injectDependencies(Intent ii) {
        super.injectDependencies(ii);
        // -1 when the extra is absent.
        leaveId = ii.getLongExtra("extra_leave_id", -1);
        // A data URI such as "...?id=42" sets leaveId to 42; a value NumberUtils cannot parse
        // gives -1, replacing any extra.
        Uri param = getIntent().getData();
        if (param != null) {
            String id = param.getQueryParameter("id");
            if (id != null) {
                leaveId = NumberUtils.parseLong(id, -1);
            }
        }
    }

    @Override
    public void loadData() {
        // Passes leaveId as it stands, including -1 when no id was found.
        presenter.loadDetail(leaveId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as the contact picker's reply, since openContactPicker is the
        // only startActivityForResult call here.
        if (resultCode == RESULT_OK) {
            ArrayList<Contact> contacts = data.getParcelableArrayListExtra("extra_contacts");
            if (CheckUtils.isEmpty(contacts)) {
                // An empty reply clears the transfer selection. transferAdapter exists here
                // because the picker is opened only from the transfer view's click listener.
                transferAdapter.clearNotify();
            } else {
                // Keeps the picker's order but drops the applicant, e.g. contacts [A, applicant,
                // B] give ids [A, B].
                List<String> ids = new ArrayList<>();
                for (Contact contact : contacts) {
                    // Excludes the request's own submitter even if the picker returns them,
                    // backing up the disabled entry set in openContactPicker.
                    if (TextUtils.equals(contact.id, leaveDetail.getUserId())) {
                        continue;
                    }
                    ids.add(contact.id);
                }
                transferAdapter.swapItemsNotify(ids);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leave_detail);

        // Vertical list for the approval timeline under the detail header.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);

        // Starts empty; setData fills it only when there are two or more approvers.
        approvalAdapter = new LeaveApprovalAdapter(this, new ArrayList<>());
        headerFooterAdapter = new RecyclerAdapterWithHF(approvalAdapter);
        // The header must be added before loadData because getItemHeader is what assigns the
        // header view fields that setData writes into.
        headerFooterAdapter.addHeader(getItemHeader());

        // 底部留白
        final View footerView = new View(this);
        // A 100dp blank spacer, converted to pixels for the screen density, so the last timeline
        // row can scroll clear of the action buttons.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(100)));
        headerFooterAdapter.addFooter(footerView);

        mRecycler.setAdapter(headerFooterAdapter);

        // The first load runs only after the adapter and header are in place.
        loadData();
    }

    /**
     * 创建详情头部视图
     * @return
     */
    public View getItemHeader() {
        // Inflated with a null parent, so the layout params of the XML root are not applied by the
        // inflater; the header adapter places the view.
        View view = getLayoutInflater().inflate(R.layout.header_leave_detail, null);

        avatar = view.findViewById(R.id.anp_avatar);
        userName = view.findViewById(R.id.anp_name);
        submitTime = view.findViewById(R.id.anp_time);
        stateIcon = view.findViewById(R.id.anp_state);
        startDate = view.findViewById(R.id.anp_start_date);
        startTime = view.findViewById(R.id.anp_start_time);
        startNoon = view.findViewById(R.id.anp_start_noon);
        leaveType = view.findViewById(R.id.apn_type);
        dayCount = view.findViewById(R.id.anp_day);
        endDate = view.findViewById(R.id.anp_end_date);
        endTime = view.findViewById(R.id.anp_end_time);
        endNoon = view.findViewById(R.id.anp_end_noon);
        remarks = view.findViewById(R.id.anp_remark);
        ccList = view.findViewById(R.id.anp_cc);

        // 附件面板
        attachLayout = view.findViewById(R.id.anp_attach_layout);
        attachIcon = view.findViewById(R.id.anp_attach_icon);
        attachName = view.findViewById(R.id.anp_attach_name);
        attachSize = view.findViewById(R.id.anp_attach_size);
        recordButton = view.findViewById(R.id.anp_approve);

        // 审批人
        approverLayout = view.findViewById(R.id.approver_layout);
        approvalIcon = view.findViewById(R.id.approver_icon);
        approverAvatar = view.findViewById(R.id.approver_avatar);
        approverName = view.findViewById(R.id.approver_name);
        approveTime = view.findViewById(R.id.approver_time);
        approveStatus = view.findViewById(R.id.approver_status);
        opinion = view.findViewById(R.id.aii_remark);

        // Hidden for discarded requests in setData.
        footerLayout = view.findViewById(R.id.header_footer);

        cancelLayout = view.findViewById(R.id.anp_cancel);

        // 下载进度
        downloadProgress = view.findViewById(R.id.prb_progress);
        // Max 100 so percentage values from the download listener map straight onto the bar.
        downloadProgress.setMax(100);
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-shown comment action. It is added without an id, so
        // onOptionsItemSelected treats every item except home as this action.
        MenuItem item = menu.add(R.string.action_comment);
        item.setIcon(R.drawable.ic_message_white_24px);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing happens before the detail has loaded, and home is always passed on to the base
        // class.
        if (leaveDetail != null && item.getItemId() != android.R.id.home) {
            // The subject fills format_leave_subject with the leave type name, or the rollback
            // label for a "cancelLeave" request, plus the day count as text (a count of 3 becomes
            // "3"). The remarks go along as content.
            new ActivityBuilder(LeaveCommentActivity.class)
                    .set("extra_leave_id", leaveId)
                    .set("extra_leave_subject", ResourcesUtil.getString(R.string.format_leave_subject,
                            TextUtils.equals(leaveDetail.getApproveType(), "cancelLeave") ? getString(R.string.leave_action_rollback) : leaveDetail.getLeaveTypeName(),
                            String.valueOf(leaveDetail.getDay())))
                    .set("extra_leave_content", leaveDetail.getRemarks())
                    .start();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setData(final LeaveDetail data) {
        // Stored first, because click listeners, menu handling and dialogs all read leaveDetail
        // later.
        leaveDetail = data;

        // The applicant's avatar is loaded by user id through ApiUrlBuilder, with the default
        // avatar as placeholder.
        Glide.with(this).load(ApiUrlBuilder.buildApiUrl(1, data.getUserId()))
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar_default)).into(avatar);
        userName.setText(data.getUserName());
        submitTime.setText(data.getSubmitTime());

        // The title set here can be overridden later in setData by a cc match, an approver match,
        // a finished state or a "cancelLeave" type, and the last setTitle call wins.
        if (TextUtils.equals(PmApp.currentUserId(), data.getUserId())) {
            recordButton.setText(R.string.leave_record);
            setTitle(R.string.title_activity_my_leave);
        } else {
            recordButton.setText(R.string.leave_record_other);
        }

        // 请假记录
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave record of the request's applicant, not of the current user,
                // passing the applicant's id and name.
                new ActivityBuilder(LeaveRecordActivity.class)
                        .set(Intent.EXTRA_UID, leaveDetail.getUserId())
                        .set(Intent.EXTRA_TEXT, leaveDetail.getUserName())
                        .start();
            }
        });

        // Any state other than these four leaves the icon as it was.
        if (data.getState() == LeaveStatus.WAITING) {
            stateIcon.setImageResource(R.drawable.ic_information_status_delay);
        } else if (data.getState() == LeaveStatus.APPROVED) {
            stateIcon.setImageResource(R.drawable.ic_information_status_accept);
        } else if (data.getState() == LeaveStatus.REJECTED) {
            stateIcon.setImageResource(R.drawable.ic_information_status_refuse);
        } else if (data.getState() == LeaveStatus.DISCARD) {
            stateIcon.setImageResource(R.drawable.ic_information_status_cancel);
        }

        // Shown here, and hidden again below whenever the applicant is offered the roll-back
        // button.
        findViewById(R.id.anp_apv_area).setVisibility(View.VISIBLE);
        startDate.setText(data.getStartDate());
        // Half-days map to fixed clock times. A morning start shows 8:30 AM and an afternoon start
        // 13:00 PM; a morning end shows 12:00 AM and an afternoon end 17:30 PM. Any value other
        // than MORNING counts as afternoon.
        startTime.setText(data.getStartNoon() == LeaveNoon.MORNING ? "8:30" : "13:00");
        startNoon.setText(data.getStartNoon() == LeaveNoon.MORNING ? "AM" : "PM");

        leaveType.setText(data.getLeaveTypeName());
        dayCount.setText(String.valueOf(data.getDay()));
        endDate.setText(data.getEndDate());
        endTime.setText(data.getEndNoon() == LeaveNoon.MORNING ? "12:00" : "17:30");
        endNoon.setText(data.getEndNoon() == LeaveNoon.MORNING ? "AM" : "PM");

        cancelLayout.setVisibility(TextUtils.equals(data.getApproveType(), "cancelLeave") ? View.VISIBLE : View.GONE);

        remarks.setText(data.getRemarks());
        // Cc names are joined with commas, e.g. two cc users give "A,B"; a current user found
        // among them gets the my-leave title. With no cc list the text is left unchanged.
        if (!CheckUtils.isEmpty(data.getCcList())) {
            List<String> ccs = new ArrayList<>();
            for (LeaveDetail.CcListBean item : data.getCcList()) {
                ccs.add(item.getUserName());
                if (TextUtils.equals(PmApp.currentUserId(), item.getUserId())) {
                    setTitle(R.string.title_activity_my_leave);
                }
            }
            ccList.setText(TextUtils.join(",", ccs));
        }

        // An empty attachment URL hides the whole attachment panel.
        if (!StringUtils.isEmpty(data.getAttachUrl())) {
            attachLayout.setVisibility(View.VISIBLE);
            attachName.setText(data.getAttachName());
            attachSize.setText(FileUtils.formatSize(data.getAttachSize()));
            attachLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server profile is read on each click, so the profile selected at that
                    // moment builds the download URL.
                    ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
                    // Types FileOperation supports open directly from the server URL in its image
                    // browser; any other type is downloaded to local storage first and opened on
                    // completion.
                    if (FileOperation.isSupportedFileType(leaveDetail.getAttachName())) {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add("http://" + profile.fullAddress + "/download" + leaveDetail.getAttachUrl());
                        FileOperation.openImageBrowser(paths, 0, LeaveDetailActivity.this);
                    } else {
                        // The request id is prefixed to the bare file name, e.g. id 7 and
                        // "docs/a.pdf" give downloadDir + "7_a.pdf", so same-named attachments of
                        // different requests get separate files. downloadDir is joined without a
                        // separator, so it must end with one.
                        String filePath = PmApp.downloadDir
                                + data.getId() + "_" + fileNameOf(data.getAttachName());
                        // 确保下载目录存在
                        FileOperation.createDirectory(new File(PmApp.downloadDir));
                        downloadFile("http://" + profile.fullAddress + "/download" + leaveDetail.getAttachUrl(), filePath).start();
                    }
                }
            });

            // A supported type shows a Glide preview loaded from the server; any other type gets
            // an icon chosen by file extension.
            if (FileOperation.isSupportedFileType(data.getAttachName())) {
                ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
                Glide.with(this).load("http://" + profile.fullAddress +
                        "/download" + data.getAttachUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_file_image))
                        .into(attachIcon);
            } else {
                int icon = FileOperation.getFileIconResId(FileUtils.getExtension(data.getAttachName()));
                attachIcon.setImageResource(icon);
            }
        } else {
            attachLayout.setVisibility(View.GONE);
        }

        // The timeline is filled only for more than one approver; with one approver the header
        // panel is used instead. An empty or single-entry list leaves the adapter's earlier items
        // as they were.
        if (!CheckUtils.isEmpty(data.getApproveList()) &&
                data.getApproveList().size() > 1) {
            approvalAdapter.swapItemsNotify(data.getApproveList());
        }

        // Set to the user id and entry of the first approver still waiting, scanning in list
        // order.
        String approver = null;
        LeaveDetail.ApproveListBean singleApprover = null;
        // 流转中，分别处理不同角色
        if (data.getState() == LeaveStatus.WAITING) {
            // Becomes true as soon as any approver has approved or rejected, which decides whether
            // the applicant may still withdraw.
            boolean autho = false; // 是否已有人审批过
            // 找出审批人
            if (!CheckUtils.isEmpty(data.getApproveList()))
                for (LeaveDetail.ApproveListBean item : data.getApproveList()) {
                    // Any listed approver who is the current user gets the approver title, whether
                    // or not it is their turn.
                    if (TextUtils.equals(PmApp.currentUserId(), item.getUserId())) {
                        setTitle(R.string.title_activity_approver_leave);
                    }

                    if (StringUtils.isEmpty(approver) &&
                            item.getState() == LeaveAction.WAITING) {
                        approver = item.getUserId();
                        singleApprover = item;
                    }

                    if (item.getState() == LeaveAction.APPROVED || item.getState() == LeaveAction.REJECTED) {
                        autho = true;
                    }
                }
            // 当前用户是申请人
            if (TextUtils.equals(PmApp.currentUserId(), data.getUserId())) {
                // Before anyone acts, the applicant can only withdraw (undo). After someone has
                // acted, a normal request offers roll-back instead and hides the approval area,
                // and a "cancelLeave" request offers nothing.
                if (!autho) {
                    actionLayout.setVisibility(View.VISIBLE);
                    undoBt.setVisibility(View.VISIBLE);
                    approvalLayout.setVisibility(View.GONE);
                    salesBt.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.equals(data.getApproveType(), "cancelLeave")) {
                        actionLayout.setVisibility(View.VISIBLE);
                        undoBt.setVisibility(View.GONE);
                        approvalLayout.setVisibility(View.GONE);
                        salesBt.setVisibility(View.VISIBLE);
                        findViewById(R.id.anp_apv_area).setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.GONE);
                    }
                }
                // 当前用户是审批人
            } else if (TextUtils.equals(PmApp.currentUserId(), approver)) {
                // Only the first waiting approver gets the approve and reject buttons; other
                // viewers get no action bar.
                actionLayout.setVisibility(View.VISIBLE);
                undoBt.setVisibility(View.GONE);
                approvalLayout.setVisibility(View.VISIBLE);
            } else {
                actionLayout.setVisibility(View.GONE);
            }
        } else {
            // 已结束的单子
            setTitle(R.string.title_activity_my_leave);
            // Finished requests show no action bar and no approver panel unless the next check
            // re-enables the bar.
            actionLayout.setVisibility(View.GONE);
            approverLayout.setVisibility(View.GONE);

            // The applicant of an approved request that is not itself a "cancelLeave" request is
            // offered the roll-back button.
            if (data.getState() == LeaveStatus.APPROVED &&
                    TextUtils.equals(PmApp.currentUserId(), data.getUserId())) {
                if (!TextUtils.equals(data.getApproveType(), "cancelLeave")) {
                    actionLayout.setVisibility(View.VISIBLE);
                    undoBt.setVisibility(View.GONE);
                    approvalLayout.setVisibility(View.GONE);
                    salesBt.setVisibility(View.VISIBLE);
                    findViewById(R.id.anp_apv_area).setVisibility(View.GONE);
                }
            }
        }

        if (TextUtils.equals(data.getApproveType(), "cancelLeave")) {
            // Runs after all role-based titles, so within setData a "cancelLeave" request always
            // ends with this title.
            setTitle(R.string.workflow_leave_alter_title);
        }

        // 废弃之后
        if (data.getState() == LeaveStatus.DISCARD) {
            // A discarded request stops here: the timeline is cleared, the footer hidden, and the
            // single-approver panel below is never filled.
            footerLayout.setVisibility(View.GONE);
            approvalAdapter.clearNotify();
            return;
        }

        // 设置审批人界面
        if (!CheckUtils.isEmpty(data.getApproveList()) &&
                data.getApproveList().size() == 1) {
            // Exactly one approver overrides the first-waiting pick, whatever that entry's state;
            // e.g. a single approved entry shows as approved with its time.
            singleApprover = data.getApproveList().get(0);
        }

        // With no single approver the panel is not touched here; finished requests already hid it
        // above.
        if (singleApprover != null) {
            approverLayout.setVisibility(View.VISIBLE);
            approverName.setText(singleApprover.getUserName());
            Glide.with(this).load(ApiUrlBuilder.buildApiUrl(1, singleApprover.getUserId()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_avatar_default)).into(approverAvatar);
            // Acted states (approved, rejected, transferred) show time and any non-empty opinion,
            // while waiting hides the time; transferred reuses the pass icon.
            if (singleApprover.getState() == LeaveAction.APPROVED) {
                approveStatus.setText(R.string.leave_act_approved);
                approvalIcon.setImageResource(R.drawable.white_icon_state_pass);
                approveTime.setVisibility(View.VISIBLE);
                approveTime.setText(singleApprover.getTime());
                if (StringUtils.isEmpty(singleApprover.getOpinion())) {
                    opinion.setVisibility(View.GONE);
                } else {
                    opinion.setVisibility(View.VISIBLE);
                    opinion.setText(singleApprover.getOpinion());
                }
            } else if (singleApprover.getState() == LeaveAction.WAITING) {
                approveStatus.setText(R.string.leave_act_waiting);
                approvalIcon.setImageResource(R.drawable.white_icon_state_unpass);
                approveTime.setVisibility(View.GONE);
            } else if (singleApprover.getState() == LeaveAction.REJECTED) {
                approveStatus.setText(R.string.leave_act_rejected);
                approvalIcon.setImageResource(R.drawable.white_icon_state_reject);
                approveTime.setVisibility(View.VISIBLE);
                approveTime.setText(singleApprover.getTime());
                if (StringUtils.isEmpty(singleApprover.getOpinion())) {
                    opinion.setVisibility(View.GONE);
                } else {
                    opinion.setVisibility(View.VISIBLE);
                    opinion.setText(singleApprover.getOpinion());
                }
            } else if (singleApprover.getState() == LeaveAction.TRANSFERED) {
                approveStatus.setText(R.string.leave_act_transfer);
                approvalIcon.setImageResource(R.drawable.white_icon_state_pass);
                approveTime.setVisibility(View.VISIBLE);
                approveTime.setText(singleApprover.getTime());
                if (StringUtils.isEmpty(singleApprover.getOpinion())) {
                    opinion.setVisibility(View.GONE);
                } else {
                    opinion.setVisibility(View.VISIBLE);
                    opinion.setText(singleApprover.getOpinion());
                }
            }
        }
    }

    /**
     * 创建移交界面
     */
    public final void createTransferView() {
        // Built once and kept in transferView, so reopening the transfer dialog keeps the ids
        // already chosen.
        RecyclerView recyclerView = new RecyclerView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(lp);

        // 左边间隔
        recyclerView.setPadding(DimenUtils.dpToPx(25), 0, 0, 0);

        // Chosen people are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);

        transferAdapter = new LeaveListPersonAdapter(this, new ArrayList<>());
        // The listener handed to the wrapper adapter opens the picker with the currently chosen
        // ids preselected; the picker's reply arrives in onActivityResult.
        LeaveListPersonHFAdapter adapter = new LeaveListPersonHFAdapter(this, transferAdapter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker(transferAdapter.getItems(), ResourcesUtil.getString(R.string.pick_member_person));
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        transferView = recyclerView;
    }

    /**
     * 选人界面
     *
     * @param target
     */
    public final void openContactPicker(List<String> target, String title) {
        // Built on the application context, so the intent carries no reference to this activity.
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        // Each given id is sent as a user contact to preselect; an empty or null list sends no
        // preselection extra.
        if (!CheckUtils.isEmpty(target)) {
            ArrayList<Contact> cc = new ArrayList<>();
            for (String id : target) {
                cc.add(new Contact(id, Contact.Type.user));
            }
            intent.putParcelableArrayListExtra("extra_contacts", cc);
        }

        // 禁用自己
        ArrayList<Contact> disableContact = new ArrayList<>();
        // The current user and the applicant are disabled in the picker, so neither can be chosen
        // as a transfer target.
        disableContact.add(new Contact(PmApp.currentUserId(), Contact.Type.user));
        disableContact.add(new Contact(leaveDetail.getUserId(), Contact.Type.user));
        intent.putParcelableArrayListExtra("extra_disable_contacts", disableContact);
        // The extras restrict picking to persons and hide the group checkbox.
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_hidden_group_ck", true);
        // Request code 1; onActivityResult does not check the code and handles any OK result as
        // this picker's reply.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.anp_roll_back)
    public void rollBackLeave() {
        // Roll-back requires a reason of 1 to 50 characters, since empty input is disallowed. The
        // text is read from the input field when OK is pressed, and onCancelLeaveSuccess closes
        // the screen on success.
        new MaterialDialog.Builder(this)
                .title(R.string.leave_action_rollback)
                .inputRange(1, 50)
                .input(R.string.hint_comment, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .positiveColor(ResourcesUtil.getColor(R.color.mainColor))
                .negativeColor(ResourcesUtil.getColor(R.color.color_9))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The reason is read at confirm time; the input callback above does
                        // nothing.
                        presenter.cancelLeave(leaveId,
                                dialog.getInputEditText().getText().toString());
                    }
                })
                .show();
    }

    @OnClick(R.id.anp_undo)
    public void undoLeave() {
        // Withdrawal only asks for confirmation, then calls undoLeave with leaveId;
        // onUndoLeaveSuccess handles the outcome.
        new MaterialDialog.Builder(this)
                .title(R.string.rollback_title)
                .content(R.string.rollback_content)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .positiveColor(ResourcesUtil.getColor(R.color.mainColor))
                .negativeColor(ResourcesUtil.getColor(R.color.color_9))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        presenter.undoLeave(leaveId);
                    }
                })
                .show();
    }

    /**
     * 移交
     */
    @OnClick(R.id.anp_second)
    public void transferLeave() {
        // The transfer view is created lazily on first use and reused after that.
        if (transferView == null) {
            createTransferView();
        }
        // autoDismiss is off, so each button callback has to dismiss the dialog itself, which lets
        // the OK handler keep the dialog open on an empty selection.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.action_transfer)
                .customView(transferView, false)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .positiveColor(ResourcesUtil.getColor(R.color.mainColor))
                .negativeColor(ResourcesUtil.getColor(R.color.text_gray))
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // An empty selection shows a toast and keeps the dialog. Otherwise the ids
                        // are comma-joined, e.g. [a, b] becomes "a,b", and sent as TRANSFERED with
                        // no opinion.
                        if (transferAdapter.getItemCount() == 0) {
                            toastMessage(R.string.leave_transfer_none_toast);
                            return;
                        }
                        // 选择多人
                        presenter.approveLeave(leaveId, LeaveAction.TRANSFERED,
                                TextUtils.join(",", transferAdapter.getItems()), null);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * 审批同意
     */
    @OnClick(R.id.anp_agree)
    public void agreeLeave() {
        // The approval opinion is optional, 0 to 20 characters. The keyboard is hidden whenever
        // the dialog closes, and OK sends APPROVED with the opinion and no target ids.
        new MaterialDialog.Builder(this)
                .input(R.string.approval_opinion, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .inputRange(0, 20) // 限制字数
                .title(getString(R.string.confirm_leave_comment_agree, leaveDetail.getUserName()))
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KeyboardUtil.hide(LeaveDetailActivity.this);
                    }
                })
                .positiveColor(ResourcesUtil.getColor(R.color.mainColor))
                .negativeColor(ResourcesUtil.getColor(R.color.text_gray))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // This local String shadows the remarks TextView field inside the
                        // callback.
                        String remarks = dialog.getInputEditText().getText()
                                .toString();
                        presenter.approveLeave(leaveId, LeaveAction.APPROVED,
                                null, remarks);
                    }
                })
                .show();
    }

    /**
     * 审批拒绝
     */
    @OnClick(R.id.anp_disapprove)
    public void disAgreeLeave() {
        // Same flow as agreeLeave, but OK sends REJECTED with the optional opinion.
        new MaterialDialog.Builder(this)
                .input(R.string.approval_opinion, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Do nothing
                    }
                })
                .inputRange(0, 20)
                .title(getString(R.string.confirm_leave_comment_disagree, leaveDetail.getUserName()))
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KeyboardUtil.hide(LeaveDetailActivity.this);
                    }
                })
                .positiveColor(ResourcesUtil.getColor(R.color.mainColor))
                .negativeColor(ResourcesUtil.getColor(R.color.text_gray))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String remarks = dialog.getInputEditText().getText()
                                .toString();
                        presenter.approveLeave(leaveId, LeaveAction.REJECTED,
                                null, remarks);
                    }
                })
                .show();
    }

    @Override
    public void onUndoLeaveSuccess() {
        // Sends the loaded detail on the "tag_leave_undo" key before finishing, so any subscriber
        // on that key receives the withdrawn request.
        RxBus.get().withKey("tag_leave_undo").send(leaveDetail);
        finish();
    }

    @Override
    public void onCancelLeaveSuccess() {
        // Closes the screen without sending any bus event.
        finish();
    }

    /**
     * Binds one approval step per row into the timeline layout, drawing markers and times from the
     * step state.
     */
    public class LeaveApprovalAdapter extends BaseViewAdapter<LeaveDetail.ApproveListBean> {

        public LeaveApprovalAdapter(Context context, List<LeaveDetail.ApproveListBean> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, final int position) {
            final LeaveDetail.ApproveListBean item = getItem(position);

            // Each row loads its approver's avatar by user id, with the default avatar as
            // placeholder.
            Glide.with(LeaveDetailActivity.this).load(ApiUrlBuilder.buildApiUrl(1, item.getUserId()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_avatar_default)).into(holder.imageView(R.id.aii_avatar));
            holder.textView(R.id.aii_name).setText(item.getUserName());
            TextView state = holder.textView(R.id.aii_state);

            TimelineView timelineView = (TimelineView) holder.view(R.id.aii_time_line);
            // The line type is derived from the row position and the total item count.
            timelineView.initLine(TimelineView.getLineType(position, getItemsCount()));

            TextView timeView = holder.textView(R.id.aii_time);
            TextView contentView = holder.textView(R.id.aii_remark);

            // Visibility is set on both branches because rows are recycled and may carry an
            // earlier row's opinion.
            if (StringUtils.isEmpty(item.getOpinion())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.getOpinion());
            }

            // Approved, rejected and transferred rows show their time; a waiting row hides it.
            // Transferred uses the same marker as approved.
            if (item.getState() == LeaveAction.APPROVED) {
                state.setText(R.string.leave_act_approved);
                timelineView.setMarker(ResourcesUtil.getDrawable(R.drawable.white_icon_state_pass));
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(item.getTime());
            } else if (item.getState() == LeaveAction.WAITING) {
                state.setText(R.string.leave_act_waiting);
                timelineView.setMarker(ResourcesUtil.getDrawable(R.drawable.white_icon_state_unpass));
                timeView.setVisibility(View.GONE);
            } else if (item.getState() == LeaveAction.REJECTED) {
                state.setText(R.string.leave_act_rejected);
                timelineView.setMarker(ResourcesUtil.getDrawable(R.drawable.white_icon_state_reject));
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(item.getTime());
            } else if (item.getState() == LeaveAction.TRANSFERED) {
                state.setText(R.string.leave_act_transfer);
                timelineView.setMarker(ResourcesUtil.getDrawable(R.drawable.white_icon_state_pass));
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(item.getTime());
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_leave_approval and wrapped in a CacheViewHolder,
            // which the binding code reads through.
            return new CacheViewHolder(createView(parent, R.layout.item_leave_approval));
        }
    }
}
