/*
 * Shows one meeting's details fetched by id and lets the current user accept it, reject it with a
 * reason, cancel it as creator, invite more people, open its attachments and go to its comments.
 * injectDependencies picks the id, onCreate builds a horizontal participant list with an
 * add-people footer tile, then calls loadData and subscribes to three RxBus keys. A successful
 * load stores the entity in meeting, bindDetails fills the views, and refreshStatusOf works out
 * which status text and buttons are visible. Each server action changes meeting locally and calls
 * refreshStatusOf again instead of reloading. meeting stays null until the first load, so the bus
 * handlers and the menu handler check it first.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import cn.com.obmenix.pm.meeting.entity.MeetingDetailEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;
import cn.com.obmenix.util.TimeHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.FileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

public class MeetingDetailActivity extends ToolbarActivity {


    @BindView(R.id.status)
    BubbleTextView statusTv;
    @BindView(R.id.cancel)
    View cancelBt;
    @BindView(R.id.action_layout)
    View actionLayout;
    @BindView(R.id.accept)
    TextView joinTv;
    @BindView(R.id.users)
    RecyclerView usersRecycler;
    /**
     * Trailing tile of the participant list that opens the contact picker; refreshStatusOf removes
     * it once the meeting state is 0.
     */
    private View footerView;
    /**
     * Holds only the first four participants, as trimmed by bindDetails and the tag_meeting_change
     * handler.
     */
    private MeetingUserAdapter userAdapter;
    /**
     * Wraps userAdapter to append the footer tile, so refreshes go through this wrapper to keep
     * footer positions consistent.
     */
    private RecyclerAdapterWithHF headerFooterAdapter;
    /**
     * Server id used by every request and bus message; 0 when the extra is missing, -1 when a URI
     * id fails to parse.
     */
    private int meetingId;

    @BindView(R.id.meeting_date)
    TextView meetingDateTv;
    @BindView(R.id.start_time)
    TextView startTimeTv;
    @BindView(R.id.end_time)
    TextView endTimeTv;
    @BindView(R.id.loc)
    TextView locTv;
    @BindView(R.id.creator)
    TextView creatorTv;
    @BindView(R.id.subject)
    TextView subjectTv;
    @BindView(R.id.content)
    TextView contentTv;
    @BindView(R.id.attachment_layout)
    LinearLayout attachmentLayout;
    @BindView(R.id.line_view)
    View attachmentLineView;
    /**
     * Null until loadData succeeds; replaced wholesale when a matching tag_meeting_change entity
     * arrives.
     */
    private MeetingDetailEntity meeting;

    /**
     * Later blocks overwrite earlier ones, so the order is personal response, then time window,
     * then cancellation, then membership. Example: userState 1 during the meeting first shows the
     * accept text, then the running text replaces it and the buttons stay hidden; with userState 0
     * the running block turns the buttons back on. Needs meeting and its user list to be non-null.
     */
    private void refreshStatusOf() {
        // 判断当前人是否是参会人员
        boolean current_user_in = false;
        // Membership is found by matching user ids against the logged-in id; it only decides the
        // final hide step.
        for (MeetingDetailEntity.MeetingUserBean user : meeting.getMeetingUser()) {
            if (TextUtils.equals(user.getUserId(), PmApp.currentUserId())) {
                current_user_in = true;
                break;
            }
        }

        // 是否有取消权限
        if (TextUtils.equals(PmApp.currentUserId(), meeting.getCreator())
                && meeting.getState() != 0) {
            // Cancel appears only for the creator while the meeting state is not 0; the time and
            // cancel blocks below can still hide it.
            cancelBt.setVisibility(View.VISIBLE);
        } else {
            cancelBt.setVisibility(View.GONE);
        }


        // 参会人员个人状态
        if (meeting.getUserState() == 1) {
            // userState 1 and 2 show a fixed response text in place of the buttons; any other
            // value shows the accept and reject buttons.
            statusTv.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusTv.setText(R.string.meeting_status_self_accept);
        } else if (meeting.getUserState() == 2) {
            statusTv.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusTv.setText(R.string.meeting_status_self_reject);
        } else {
            statusTv.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        }

        // 会议状态
        if (meeting.getEndLongTime() < TimeHelper.getInstance().getCurrentTime()) {   // 已经结束
            // Ended means the end time is earlier than TimeHelper's current time; this hides the
            // buttons and cancel whatever the personal response was.
            statusTv.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusTv.setText(R.string.meeting_status_end);
            cancelBt.setVisibility(View.GONE);
        } else if (meeting.getStartLongTime() < TimeHelper.getInstance().getCurrentTime() && meeting.getEndLongTime() > TimeHelper
                .getInstance().getCurrentTime()) {  // 进行中
            // Running needs now strictly between start and end; when now equals either boundary
            // neither branch runs and the personal-state result stands.
            statusTv.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusTv.setText(R.string.meeting_status_runing);

            cancelBt.setVisibility(View.GONE);

            // 参会人员个人状态
            if (meeting.getUserState() == 0) {
                // A participant who has not answered yet can still accept or reject while the
                // meeting is running.
                actionLayout.setVisibility(View.VISIBLE);
            }

        }


        if (meeting.getState() == 0) {   // 状态变更为取消
            // Checked after the time window so a cancellation wins over the ended or running text;
            // removing the footer stops further invitations.
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(R.string.meeting_status_cancel);
            actionLayout.setVisibility(View.GONE);
            headerFooterAdapter.removeFooter(footerView);
        }


        if (!current_user_in) { // 当前人非参会人员
            // Applied last, so a user outside the participant list never sees accept or reject,
            // even with userState 0.
            actionLayout.setVisibility(View.GONE);
        }
        headerFooterAdapter.notifyDataSetChanged();   // the people's rows show their states (the own accept or refusal)


    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    /**
     * Opens a dialog that takes an optional reason of 0 to 50 characters and sends operation 2 on
     * the positive button. On success it copies the reply into the local model, both the meeting's
     * userState and the user's own row, so the row shows the reject label and tapping it shows the
     * reason. bindUntilEvent(DESTROY) drops the result if the screen is gone.
     */
    @OnClick(R.id.reject)
    public void onReject() {

        new MaterialDialog.Builder(this)
                .title(R.string.meeting_reject_reason)
                .inputRange(0, 50)
                .input(getString(R.string.meeting_reject_hint), null, new MaterialDialog.InputCallback() {
                    // Required by input(); the text is read from the edit field in onPositive
                    // instead.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_reject)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // May be an empty string because the input range allows zero characters.
                        String reason = dialog.getInputEditText().getText().toString();

                        MeetingManager.getInstance().operateMeeting2(meetingId, 2, reason)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                    @Override
                                    public void onNext(NoBodyEntity noBodyEntity) {
                                        super.onNext(noBodyEntity);
                                        toastMessage(R.string.tip_succ);
                                        // The row's remark is set as well as its state, because
                                        // the list shows the remark marker and the tap dialog only
                                        // when a remark is present.
                                        meeting.setUserState(2);

                                        for (MeetingDetailEntity.MeetingUserBean user : meeting.getMeetingUser()) {
                                            if (TextUtils.equals(user.getUserId(), PmApp.currentUserId())) {
                                                user.setState(2);
                                                user.setRemark(reason);
                                            }
                                        }
                                        refreshStatusOf();
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // The wait dialog opened here is closed in onCompleted.
                                        showWaitDialog(getString(R.string.wait));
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

    /**
     * Sends operation 0 with no reason, with no confirmation step. On success it marks the meeting
     * state 0 and announces the id on tag_meeting_cancel; this activity's own handler for that key
     * in onCreate also matches the id and applies the same state again.
     */
    @OnClick(R.id.cancel)
    public void onCancel() {

        MeetingManager.getInstance().operateMeeting2(meetingId, 0, null)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        toastMessage(R.string.tip_succ);
                        meeting.setState(0);
                        refreshStatusOf();

                        // 发送广播
                        RxBus.get().withKey("tag_meeting_cancel").send(meetingId);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.wait));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });

    }

    /**
     * Sends operation 1; on success it sets userState 1 and the user's own row state 1, leaving
     * any remark as it was, then refreshes the status views.
     */
    @OnClick(R.id.accept)
    public void onAccept() {

        MeetingManager.getInstance().operateMeeting2(meetingId, 1, null)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);
                        toastMessage(R.string.tip_succ);
                        meeting.setUserState(1);
                        for (MeetingDetailEntity.MeetingUserBean user : meeting.getMeetingUser()) {
                            if (TextUtils.equals(user.getUserId(), PmApp.currentUserId())) {
                                user.setState(1);
                            }
                        }
                        refreshStatusOf();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.wait));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }

    /**
     * Handles only request 555, the contact picker started by pickContacts; results that are not
     * RESULT_OK return before the switch. data is used without a null check when the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 555:
                // The picker returns the chosen people under extra_contacts; an empty or missing
                // list ends here with no dialog.
                final ArrayList<Contact> contacts = data.getParcelableArrayListExtra("extra_contacts");
                if (CheckUtils.isEmpty(contacts)) {
                    return;
                }


                List<String> names = new ArrayList<>();
                for (Contact contact : contacts) {
                    names.add(contact.name);
                }

                // Confirmation lists the chosen names; autoDismiss(false) means each button
                // callback dismisses the dialog itself.
                new MaterialDialog.Builder(this)
                        .title(R.string.meeting_add_user_leave)
                        .items(names)
                        .autoDismiss(false)
                        .positiveText(R.string.ok)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();

                                // The request sends contact ids, not the names shown in the
                                // dialog; contacts is final so these callbacks can read it.
                                List<String> users = new ArrayList<>();
                                for (Contact contact : contacts) {
                                    users.add(contact.id);
                                }
                                // Success only shows a toast; the local participant list is not
                                // changed here and updates only through tag_meeting_change or a
                                // new load.
                                MeetingManager.getInstance().addUsers3(meetingId, users)
                                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                        .subscribe(new RxHttpSubscriber<Long>() {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                showWaitDialog(getString(R.string.wait));
                                            }

                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                                hideWaitDialog();
                                            }

                                            @Override
                                            public void onNext(Long aLong) {
                                                super.onNext(aLong);

                                                toastMessage(R.string.tip_send_succ);
                                            }
                                        });

                            }
                        })
                        .negativeText(R.string.action_cancel)
                        .show();

                break;
        }

    }

    /**
     * Fills the fixed fields from meeting: the date comes from the start time as yyyy-MM-dd, and
     * both times use HH:mm. Attachment rows are appended to attachmentLayout, and refreshStatusOf
     * runs last because it reads the same model and refreshes the list adapter.
     */
    private void bindDetails() {

        meetingDateTv.setText(DateTimeUtils.formatTime(meeting.getStartLongTime(), "yyyy-MM-dd"));
        startTimeTv.setText(DateTimeUtils.formatTime(meeting.getStartLongTime(), "HH:mm"));
        endTimeTv.setText(DateTimeUtils.formatTime(meeting.getEndLongTime(), "HH:mm"));
        locTv.setText(meeting.getAddress());

        creatorTv.setText(ContactNameHelper.getUserDisplayName(meeting.getCreator()));
        subjectTv.setText(meeting.getTheme());
        contentTv.setText(meeting.getContent());

        // Shows at most four avatars; with 7 participants the first 4 are shown while joinTv still
        // reports 7 from the full list.
        userAdapter.swapItemsNotify(meeting.getMeetingUser().size() > 4 ? meeting.getMeetingUser().subList(0, 4) : meeting.getMeetingUser());
        joinTv.setText(getString(R.string.meeting_join, meeting.getMeetingUser().size()));

        List<FileUploadResult> attachments = meeting.getAnnexs();

        if (!CheckUtils.isEmpty(attachments)) { // 添加附件
            attachmentLineView.setVisibility(View.VISIBLE);
            for (int i = 0; i < attachments.size(); i++) {
                String url = attachments.get(i).getUrl();
                String fileName = attachments.get(i).getName();

                // The icon is picked from the extension of the display name, not of the download
                // URL.
                int file_icon = FileOperation.getFileIconResId(FileUtils.getExtension(fileName));
                View view = getLayoutInflater().inflate(R.layout.layout_list_item_attachment_detail, null);
                ImageView iconImageView = view.findViewById(R.id.icon);
                TextView nameTv = view.findViewById(R.id.name);
                TextView sizeTv = view.findViewById(R.id.tv_attachment_size);
                ImageView stateTv = view.findViewById(R.id.state);

                stateTv.setVisibility(View.GONE);
                iconImageView.setImageResource(file_icon);

                nameTv.setText(fileName);
                sizeTv.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Rows get 15dp side margins; the first row gets 15dp on top and the last 15dp
                // below, and other edges get 7dp, so neighbours are 14dp apart. With 3 rows the
                // tops are 15, 7, 7 and the bottoms 7, 7, 15; a single row gets 15 on both.
                lp.setMargins(DimenUtils.dpToPx(15), DimenUtils.dpToPx(i == 0 ? 15 : 7), DimenUtils.dpToPx(15), DimenUtils.dpToPx(i == attachments.size() - 1 ? 15 : 7));

                attachmentLayout.addView(view, lp);

                // Storing the attachment in the view tag lets the click handler read it back
                // without holding on to the loop index.
                view.setTag(attachments.get(i));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUploadResult fileUploadResult = (FileUploadResult) v.getTag();
                        downloadAttachment(fileUploadResult);
                    }
                });

            }
        } else {
            attachmentLineView.setVisibility(View.GONE);
        }


        // Runs after the views are filled so the status views match the newly loaded model.
        refreshStatusOf();

    }

    /**
     * Supported types open in the image browser straight from the URL with no download. Other
     * files go to the external cache directory under the last part of their URL path, and are
     * opened right away if FileDownloader already reports them completed and the file is still
     * there. Otherwise a progress dialog is shown while FileDownloader fetches the file, which
     * opens when it completes.
     */
    private void downloadAttachment(FileUploadResult fileUploadResult) {
        ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
        if (FileOperation.isSupportedFileType(fileUploadResult.getName())) {
            String url = "http://" + serverProfile.fullAddress + "/download" + fileUploadResult.getUrl();

            ArrayList<String> fileList = new ArrayList<String>();
            fileList.add(url);
            FileOperation.openImageBrowser(fileList, 0, MeetingDetailActivity.this);
            return;
        }

        // Takes the text after the last slash, so /files/x.doc gives x.doc; with no slash
        // lastIndexOf gives -1 and the whole path is used.
        String fileName = fileUploadResult.getUrl().substring(fileUploadResult.getUrl().lastIndexOf("/") + 1);
        String url = "http://" + serverProfile.fullAddress + "/download" + fileUploadResult.getUrl();

        // Both the status and the file's existence are checked, because the downloader's record
        // can say completed after the cached file has been removed.
        byte downloadStatus = FileDownloader.getImpl().getStatus(url, new File(getExternalCacheDir().getAbsolutePath(), fileName).getAbsolutePath());
        File downloadFile = new File(getExternalCacheDir().getAbsolutePath(), fileName);

        if (downloadStatus == FileDownloadStatus.completed && downloadFile.exists()) {
            FileOperation.openFile(downloadFile.getAbsolutePath(), MeetingDetailActivity.this);
            return;
        }

        // A determinate dialog from 0 to 100 shown as a percentage; progress() below resets the
        // maximum to 100 on each update.
        final MaterialDialog dialog =
                new MaterialDialog.Builder(MeetingDetailActivity.this).progressPercentFormat(NumberFormat.getPercentInstance())
                        .title(fileUploadResult.getName())
                        .progress(false, 100)
                        .content(R.string.chat_secret_downloading)
                        .show();

        // setPath with false treats the path as a file, not a directory; the listener reports long
        // byte counts, so large files are handled.
        FileDownloader.getImpl()
                .create(url)
                .setPath(new File(getExternalCacheDir().getAbsolutePath(), fileName).getAbsolutePath(), false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(800)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Shows a toast, closes the progress dialog and opens the saved file from
                        // the task's target path.
                        toastMessage("\u4e0b\u8f7d\u6210\u529f");
                        dialog.dismiss();
                        FileOperation.openFile(task.getTargetFilePath(), MeetingDetailActivity.this);
                    }

                    @Override
                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        // On failure the dialog is closed and nothing is opened; a partial file
                        // may stay in the cache.
                        toastMessage(R.string.tip_download_failed);
                        dialog.dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void pending(final BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Once the task is queued, closing the dialog pauses the download by task
                        // id, so dismissing the dialog also stops the transfer.
                        dialog.setMaxProgress((int) totalBytes);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                FileDownloader.getImpl().pause(task.getId());
                            }
                        });
                    }

                    @Override
                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Converted to a whole percent; 3 MB of 12 MB gives 25. The multiplication
                        // is done in long before dividing, and an unknown total of 0 or less
                        // leaves the bar unchanged.
                        dialog.setMaxProgress(100);
                        if (totalBytes > 0) {
                            dialog.setProgress((int) (soFarBytes * 100 / totalBytes));
                        }

                    }
                })
                .start();
    }

    /**
     * Current participants are passed as disabled contacts so they cannot be picked again; the
     * picker is limited to single people. The picked list comes back through onActivityResult
     * under request code 555.
     */
    private void pickContacts(List<MeetingDetailEntity.MeetingUserBean> users) {
        // The application context only names the target component; starting for a result from this
        // activity still returns the answer here.
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        if (!CheckUtils.isEmpty(users)) {
            // 已参会人员不可再选
            ArrayList<Contact> disabledContacts = new ArrayList<>();
            for (MeetingDetailEntity.MeetingUserBean user : users) {
                disabledContacts.add(new Contact(user.getUserId(), Contact.Type.user));
            }
            intent.putParcelableArrayListExtra("extra_disable_contacts", disabledContacts);
        }
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", getString(R.string.meeting_select_user));
        intent.putExtra("extra_hidden_group_ck", false);
        startActivityForResult(intent, 555);
    }


    /**
     * Passes the full participant list under "data", not the four avatars shown in the row.
     */
    @OnClick(R.id.users_row)
    public void viewAllUsers() {
        new ActivityBuilder(MeetingListUserActivity.class)
                .putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) meeting.getMeetingUser())
                .start();
    }

    /**
     * The adapters and footer must exist before loadData, because bindDetails and refreshStatusOf
     * use them. The three bus subscriptions are bound to this activity and are also cleared in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        userAdapter = new MeetingUserAdapter(this, new ArrayList<MeetingDetailEntity.MeetingUserBean>());
        // Clicks on participant rows show that person's remark, such as a rejection reason, and do
        // nothing when the remark is empty; the footer has its own click listener.
        headerFooterAdapter = new RecyclerAdapterWithHF(userAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                MeetingDetailEntity.MeetingUserBean user = userAdapter.getItem(position);
                if (StringUtils.isEmpty(user.getRemark())) {
                    return;
                }
                dialogMessage(user.getRemark());
            }
        };
        usersRecycler.setLayoutManager(layoutManager);
        // Inflated against the recycler for its layout params but not attached, because the
        // wrapper adapter places it.
        footerView = getLayoutInflater().inflate(R.layout.list_item_contact_create, usersRecycler, false);
        headerFooterAdapter.addFooter(footerView);

        usersRecycler.setAdapter(headerFooterAdapter);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContacts(meeting.getMeetingUser());
            }
        });

        loadData();
        setTitle(R.string.meeting_detail);


        // 会议取消广播
        RxBusBuilder.create(Integer.class)
                .withBound(this)
                .withKey("tag_meeting_cancel")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Events can arrive before the first load; they are ignored until there is
                        // a model to compare ids with.
                        if (meeting == null) {
                            return;
                        }
                        if (integer != meeting.getId()) {
                            return;
                        }
                        // Applies a cancellation made elsewhere the same way onCancel does
                        // locally.
                        meeting.setState(0);  // 状态变更为取消

                        refreshStatusOf();
                    }
                });

        // 会议删除广播
        RxBusBuilder.create(Integer.class)
                .withBound(this)
                .withKey("tag_meeting_delete")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (meeting == null) {
                            return;
                        }
                        if (integer != meeting.getId()) {
                            return;
                        }

                        // A deleted meeting has nothing left to show, so the screen closes.
                        finish();
                    }
                });

        //会议数据发生变化
        RxBusBuilder.create(MeetingDetailEntity.class)
                .withBound(this)
                .withKey("tag_meeting_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<MeetingDetailEntity>() {
                    @Override
                    public void accept(MeetingDetailEntity entity) throws Exception {
                        if (meeting == null) {
                            return;
                        }
                        if (meeting.getId() != entity.getId()) {
                            return;
                        }
                        // Only the participants, their count and the status views are refreshed;
                        // the date, subject, content and attachment rows keep their earlier
                        // values.
                        meeting = entity;
                        // 刷新页面
                        userAdapter.swapItemsNotify(meeting.getMeetingUser().size() > 4 ? meeting.getMeetingUser().subList(0, 4) : meeting.getMeetingUser());
                        joinTv.setText(getString(R.string.meeting_join, meeting.getMeetingUser().size()));

                        refreshStatusOf();
                    }
                });
    }

    /**
     * Drives the loading, error and content states around the detail request. On success it stores
     * the entity, passes its start time to MeetingManager.updateLastMeetingTime and binds the
     * views.
     */
    private void loadData() {
        MeetingManager.getInstance().getMeetingDetail2(meetingId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<MeetingDetailEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showError();
                    }


                    @Override
                    public void onNext(MeetingDetailEntity entity) {
                        super.onNext(entity);
                        showContent();
                        meeting = entity;
                        MeetingManager.getInstance().updateLastMeetingTime(entity.getStartLongTime());

                        bindDetails();
                    }
                });
    }

    /**
     * Reads the id from the extra_meeting_id extra, defaulting to 0; a data URI with an id query
     * parameter overrides it, and a value that cannot be parsed becomes -1.
     */
    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        meetingId = intent.getIntExtra("extra_meeting_id", 0);

        Uri uri = getIntent().getData();
        if (uri != null) {
            String meetingIdStr = uri.getQueryParameter("id");
            if (meetingIdStr != null) {
                meetingId = NumberUtils.parseInt(meetingIdStr, -1);
            }
        }
    }

    /**
     * Adds a single comment action that always shows in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add(R.string.comment);
        item.setIcon(R.drawable.ic_message_reply_black);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Before the meeting has loaded it only hands off to the superclass; afterwards it opens
     * comments with the id, subject and content.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (meeting == null) {
            return super.onOptionsItemSelected(item);
        }

        new ActivityBuilder(MeetingCommentActivity.class)
                .set("extra_meeting_id", meetingId)
                .set("extra_meeting_subject", meeting.getTheme())
                .set("extra_meeting_content", meeting.getContent())
                .start();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds one participant row: state 2 shows the reject label, and the remark marker only when a
     * remark exists; state 1 and any other state hide both views.
     */
    class MeetingUserAdapter extends BaseViewAdapter<MeetingDetailEntity.MeetingUserBean> {

        public MeetingUserAdapter(Context context, List<MeetingDetailEntity.MeetingUserBean> list) {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {

            ImageView avatarImage = holder.imageView(R.id.avatar);
            TextView displayNameTv = holder.textView(R.id.display_name);
            TextView tagTv = holder.textView(R.id.status);
            TextView detailTv = holder.textView(R.id.tag);

            MeetingDetailEntity.MeetingUserBean user = getItem(position);

            GlideUtil.loadAvatar(user.getUserId(), avatarImage);

            displayNameTv.setText(ContactNameHelper.getUserDisplayName(user.getUserId()));

            if (user.getState() == 2) {
                detailTv.setVisibility(View.VISIBLE);
                // The label wraps the shared string in parentheses, so it matches the text
                // refreshStatusOf uses for the user's own reply.
                detailTv.setText("(" + ResourcesUtil.getString(R.string.meeting_status_self_reject) + ")");
                if (StringUtils.isEmpty(user.getRemark())) {
                    tagTv.setVisibility(View.GONE);
                } else {
                    tagTv.setVisibility(View.VISIBLE);
                }

            } else if (user.getState() == 1) {
                tagTv.setVisibility(View.GONE);
                detailTv.setVisibility(View.GONE);
                detailTv.setText("(" + ResourcesUtil.getString(R.string.meeting_status_self_accept) + ")");
            } else {
                detailTv.setVisibility(View.GONE);
                tagTv.setVisibility(View.GONE);
            }

            // The remark is also stored on the marker view's tag, and is null-safe to set when
            // there is no remark.
            tagTv.setTag(user.getRemark());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is not used.
            return new CacheViewHolder(createView(parent, R.layout.list_item_meeting_user_status));
        }
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Releases the RxBus subscriptions registered with withBound(this); network calls end through
     * bindUntilEvent(DESTROY).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }
}
