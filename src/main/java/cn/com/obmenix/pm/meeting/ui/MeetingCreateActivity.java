/*
 * Collects a new meeting's subject, remark, participants, room, time, reminder and attachments,
 * checks them, uploads the attachments, then asks MeetingManager to create the meeting and closes
 * on success. Participants, room, time and files come back from other screens through
 * onActivityResult, keyed by request code, and land in the public fields that commit reads later.
 * The join segment decides the participants: members of a chosen discussion at position 0, or
 * hand-picked contacts at position 1. commit runs the upload chain first and calls createMeeting
 * only once every attachment has a server result, reusing results cached in uploadedFiles by an
 * earlier attempt.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.ui.activity.DiscussPickerActivity;
import cn.com.obmenix.pm.ui.activity.FileChooserActivity;
import cn.com.obmenix.pm.ui.activity.GroupPickerActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.upload.ProgressRequestBody;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

import timber.log.Timber;

public class MeetingCreateActivity extends ToolbarActivity {

    @BindView(R.id.subject_edit_text)
    public AppCompatEditText subjectEditText;

    @BindView(R.id.remark_edit_text)
    public AppCompatEditText remarkEditText;

    @BindView(R.id.type_tv)
    public TextView typeTv;

    @BindView(R.id.room_tv)
    public TextView roomTv;

    @BindView(R.id.time_tv)
    public TextView timeTv;

    @BindView(R.id.join_control)
    public SegmentedControl joinControl;

    @BindView(R.id.join_ext_view)
    public View joinExtView;

    @BindView(R.id.join_ext_label_tv)
    public TextView joinExtLabelTv;

    @BindView(R.id.remind_tv)
    public TextView remindTv;

    @BindView(R.id.attachment_layout)
    public LinearLayout attachmentLayout;

    @BindView(R.id.add_attachment_bt)
    public View addAttachmentBt;

    /**
     * Id and display name of the chosen discussion, or of a group on request 10; resetJoinType
     * clears both whenever the join segment changes.
     */
    public String targetId;
    public String targetName;
    /**
     * Set together with roomName by the room picker; commit checks roomName, not roomId, to decide
     * whether a room was chosen.
     */
    public int roomId;
    public String roomName;
    /**
     * Meeting bounds from the room or time picker; a missing extra stores -1, and commit refuses
     * to go on until both are positive.
     */
    public long startTime;
    public long endTime;
    /**
     * Participant user ids, filled by the contact picker in segment 1; in segment 0 commit
     * replaces the list with the discussion's members.
     */
    public List<String> selectedUserIds = new ArrayList<>();
    /**
     * Absolute paths of attached files, in the order their rows were added; addAttachment refuses
     * to open a picker once three are present.
     */
    public List<String> attachmentPaths = new ArrayList<>();
    /**
     * Upload results keyed by local path, so a commit retried after a failed createMeeting reuses
     * finished uploads instead of sending the files again; a row's entry is dropped when that row
     * is deleted.
     */
    public Map<String, FileUploadResult> uploadedFiles = new HashMap<>();
    /**
     * Position picked in the reminder dialog, stored only when the user makes a choice there.
     */
    public int remindIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_create_activity);

        setTitle(R.string.create_meeting);

        // The listener is attached before segment 0 is selected below, so any callback from that
        // first selection reaches resetJoinType and sets the row up for discussion mode.
        joinControl.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {
                resetJoinType(segmentViewHolder.getAbsolutePosition());
            }
        });

        joinControl.setSelectedSegment(0);

        // The label starts on the first reminder option so it agrees with an unset remindIndex.
        remindTv.setText(ResourcesUtil.getStringArray(R.array.meeting_remind_time)[0]);
    }

    /**
     * Sends the meeting with the current room, time and participant fields plus the given upload
     * results; on success it records startTime with MeetingManager and finishes. commit's upload
     * subscriber calls this, and onCompleted here hides the wait dialog.
     */
    public final void createMeeting(String subject, String remark, List<FileUploadResult> fileUrls) {
        String remindMinutes = null;
        // Maps the dialog position to minutes. For example, index 3 sends "30" and index 6 sends
        // "120". The initial -1 counts as index 0, the option the label and the dialog start on.
        switch (remindIndex == -1 ? 0 : remindIndex) {
            case 0:
                remindMinutes = "5";
                break;
            case 1:
                remindMinutes = "10";
                break;
            case 2:
                remindMinutes = "15";
                break;
            case 3:
                remindMinutes = "30";
                break;
            case 4:
                remindMinutes = "45";
                break;
            case 5:
                remindMinutes = "60";
                break;
            case 6:
                remindMinutes = "120";
                break;
        }

        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so these
        // callbacks stop arriving after that.
        MeetingManager.getInstance().createMeeting2(subject, startTime, endTime, roomId, roomName,
                PmApp.currentUserId(), remark, remindMinutes, selectedUserIds, fileUrls)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Integer>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.committing));
                    }

                    @Override
                    public void onNext(Integer meetingId) {
                        super.onNext(meetingId);
                        toastMessage(R.string.create_meeting_success);
                        MeetingManager.getInstance().updateLastMeetingTime(startTime);
                        finish();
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

    /**
     * Runs on each segment selection. It forgets the previous discussion and contacts so that a
     * choice made in one mode can't pass commit's participant check in the other, then relabels
     * the row. Positions other than 0 and 1 clear the state but leave the row as it was.
     */
    public final void resetJoinType(int type) {
        targetId = null;
        targetName = null;
        typeTv.setText(null);

        selectedUserIds.clear();

        if (type == 0) {
            joinExtView.setVisibility(View.VISIBLE);
            joinExtLabelTv.setText(R.string.meeting_join_discuss);
        } else if (type == 1) {
            joinExtView.setVisibility(View.VISIBLE);
            joinExtLabelTv.setText(R.string.meeting_join_chat);
        }
    }

    /**
     * Opens the contact picker limited to individual people, pre-checking the given ids as user
     * Contacts; the result returns on request 12. An empty list skips the extra, so nothing starts
     * checked.
     */
    public final void pickContacts(List<String> initSelectedId) {
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        if (!CheckUtils.isEmpty(initSelectedId)) {
            ArrayList<Contact> selectedContacts = new ArrayList<>();
            for (String id : initSelectedId) {
                Contact model = new Contact(id, Contact.Type.user);
                selectedContacts.add(model);
            }
            intent.putParcelableArrayListExtra("extra_contacts", selectedContacts);
        }

        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", getString(R.string.participator));
        intent.putExtra("extra_hidden_group_ck", false);
        startActivityForResult(intent, 12);
    }

    /**
     * Opens the picker for the current segment: position 0 the discussion picker on request 11,
     * position 1 the contact picker seeded with the current selection, so the user edits it rather
     * than starting over.
     */
    @OnClick(R.id.join_ext_view)
    public void selectJoinTypeUser() {
        if (joinControl.getLastSelectedAbsolutePosition() == 0) {
            new ActivityBuilder(DiscussPickerActivity.class).startForResult(this, 11);
        } else if (joinControl.getLastSelectedAbsolutePosition() == 1) {

            pickContacts(selectedUserIds);
        }
    }

    @OnClick(R.id.remind_row)
    public void selectRemindTime() {
        // The dialog opens with the current choice checked; onSelection stores both the label and
        // the index, and createMeeting later maps that index to minutes.
        new MaterialDialog.Builder(this)
                .items(R.array.meeting_remind_time)
                .itemsCallbackSingleChoice(remindIndex == -1 ? 0 : remindIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        remindTv.setText(text);
                        remindIndex = position;
                        // Returning true accepts the choice in MaterialDialog's single-choice
                        // callback.
                        return true;
                    }
                }).show();
    }

    @OnClick(R.id.add_attachment_bt)
    public void addAttachment() {
        // A fourth attachment is refused with a toast before any picker opens.
        if (attachmentPaths.size() >= 3) {
            toastMessage(R.string.add_attachment_restricted_message);
            return;
        }

        new MaterialDialog.Builder(this)
                .items(R.array.meeting_create_add_attachment_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            Intent intent = new Intent(MeetingCreateActivity.this, GLPicturePickerActivity.class);
                            intent.putExtra("extra_only_show_picture", true);
                            // Limits the picture picker to the free slots. For example, with one
                            // file attached it may return at most two pictures, which keeps the
                            // total at three.
                            intent.putExtra("extra_max_selected_pics", 3 - attachmentPaths.size());
                            intent.putExtra("extra_show_original", false);
                            intent.putExtra("extra_action_text", ResourcesUtil.getString(R.string.done));
                            startActivityForResult(intent, 4);
                        } else {
                            // Any other option opens the file chooser for a single file, handled
                            // on request 1.
                            Intent intent = new Intent(MeetingCreateActivity.this, FileChooserActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                }).show();

    }

    /**
     * Checks subject, remark, participants, room and time in that order and stops at the first gap
     * with a toast. It then resolves the participants and runs the upload chain, which calls
     * createMeeting once every upload has succeeded.
     */
    @OnClick(R.id.commit_bt)
    public void commit() {
        final String subject = subjectEditText.getText().toString();
        if (StringUtils.isEmpty(subject)) {
            toastMessage(R.string.please_input_meeting_subject);
            return;
        }

        final String remark = remarkEditText.getText().toString();
        if (StringUtils.isEmpty(remark)) {
            toastMessage(R.string.please_input_meeting_remark);
            return;
        }

        // Segment 0 fills targetId and segment 1 fills selectedUserIds; either one is enough here
        // because resetJoinType clears both on every switch.
        if (StringUtils.isEmpty(targetId) && CheckUtils.isEmpty(selectedUserIds)) {
            toastMessage(R.string.please_input_join);
            return;
        }

        if (StringUtils.isEmpty(roomName)) {
            toastMessage(R.string.please_input_meeting_room);
            return;
        }

        // Both pickers store -1 for a missing time extra, and this check rejects it.
        if (startTime <= 0 || endTime <= 0) {
            toastMessage(R.string.please_select_meeting_time);
            return;
        }

        // In discussion mode the participants are the stored members of the chosen discussion,
        // read at commit time into a new list.
        if (joinControl.getLastSelectedAbsolutePosition() == 0) {
            selectedUserIds = new ArrayList<>();
            List<DiscussMemberEntity> discussMembers = AppClient.getInstance().getNewDiscussManager().queryMembers(targetId);
            for (DiscussMemberEntity discussMember : discussMembers) {
                selectedUserIds.add(discussMember.getUserId());
            }
        }

        // 上传附件
        Observable.from(attachmentPaths)
                .flatMap(new Func1<String, Observable<FileUploadResult>>() {
                    @Override
                    public Observable<FileUploadResult> call(String path) {
                        // Paths uploaded during an earlier commit come from the cache and only the
                        // rest are uploaded. The local path is set on every result so that onNext
                        // can key the cache by it.
                        final FileUploadResult result = uploadedFiles.get(path);
                        if (result != null) {
                            result.setLocalPath(path);
                            return Observable.just(result);
                        }

                        return MeetingManager.getInstance().uploadFile2(path, new ProgressRequestBody.UploadCallback() {
                            @Override
                            public void onStart(Object tag) {

                            }

                            @Override
                            public void onProgress(Object tag, int percent, long netSpeed, long interval) {
                                // Progress only logs whether the callback runs on the main thread;
                                // nothing is shown to the user.
                                Timber.tag(MeetingCreateActivity.class.getSimpleName())
                                        .i("upload file main thread " + ThreadUtil.isMain());
                            }

                            @Override
                            public void onCancel(Object tag) {

                            }

                            @Override
                            public void onFinish(Object tag) {

                            }
                        }).map(new Func1<FileUploadResult, FileUploadResult>() {
                            @Override
                            public FileUploadResult call(FileUploadResult result) {
                                result.setLocalPath(path);
                                return result;
                            }
                        });
                    }
                })
                .toList()
                .subscribe(new RxHttpSubscriber<List<FileUploadResult>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.committing));
                    }

                    // toList emits once, after every upload has finished; with no attachments it
                    // emits an empty list at once, so the meeting is still created. flatMap can
                    // emit in completion order, so this list need not follow attachmentPaths.
                    @Override
                    public void onNext(List<FileUploadResult> urls) {
                        super.onNext(urls);
                        Timber.tag(MeetingCreateActivity.class.getSimpleName()).d("file urls: " + Arrays.toString(urls.toArray()));
                        List<FileUploadResult> fileUrls = new ArrayList<>();
                        for (int i = 0; i < urls.size(); i++) {
                            // Caching by local path here lets a later commit skip these files.
                            uploadedFiles.put(urls.get(i).getLocalPath(), urls.get(i));
                            fileUrls.add(urls.get(i));
                        }

                        createMeeting(subject, remark, fileUrls);
                    }

                    // One failed upload ends the chain before onNext, so nothing from this attempt
                    // is cached and createMeeting is not called.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideWaitDialog();
                        toastMessage(R.string.uploading_file_failed);
                    }
                });
    }

    @OnClick(R.id.select_room_row)
    public void selectRoom() {
        // Room picker on request 18; its result can carry a time as well as the room.
        new ActivityBuilder(MeetingRoomActivity.class).startForResult(this, 18);
    }

    @OnClick(R.id.select_time_row)
    public void selectTime() {
        // Passes the current room and times so the time picker can start from them; the result
        // returns on request 19.
        new ActivityBuilder(MeetingTimeActivity.class)
                .set("extra_meeting_room_id", roomId)
                .set("extra_meeting_start_time", startTime)
                .set("extra_meeting_end_time", endTime)
                .startForResult(this, 19);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every field unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 10 stores a group id and name in the same fields as a discussion.
        if (requestCode == 10) {
            targetId = GroupPickerActivity.getResultId(data);
            targetName = GroupPickerActivity.getResultName(data);
            typeTv.setText(targetName);
        } else if (requestCode == 11) {
            targetId = DiscussPickerActivity.getResultId(data);
            targetName = DiscussPickerActivity.getResultName(data);
            typeTv.setText(targetName);
        } else if (requestCode == 12) {
            // Request 12 replaces the whole participant list; an empty result clears both the list
            // and the label.
            ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("extra_contacts");

            if (!CheckUtils.isEmpty(selectedContacts)) {
                selectedUserIds.clear();
                for (Contact personModel : selectedContacts) {
                    selectedUserIds.add(personModel.id);
                }

                // The label becomes a count; for example, three picked contacts fill people_count
                // with 3.
                typeTv.setText(getString(R.string.people_count, selectedUserIds.size()));
            } else {
                typeTv.setText(null);
                selectedUserIds.clear();
            }
        } else if (requestCode == 18) {
            // A missing room id becomes -1. The times in the same result overwrite any picked
            // earlier, even when they are missing and come back as -1.
            roomId = data.getIntExtra("extra_meeting_room_id", -1);
            roomName = data.getStringExtra("extra_meeting_room_name");
            roomTv.setText(roomName);

            startTime = data.getLongExtra("extra_meeting_start_time", -1);
            endTime = data.getLongExtra("extra_meeting_end_time", -1);

            // The label changes only for positive times; otherwise it keeps its old text while the
            // fields hold -1, and commit then asks for a time.
            if (startTime > 0 && endTime > 0) {
                timeTv.setText(DateTimeUtils.formatTime(startTime, "yyyy-MM-dd HH:mm") + "~" +
                        DateTimeUtils.formatTime(endTime, "HH:mm"));
            }
        } else if (requestCode == 19) {
            // Same handling as request 18, but only for the times.
            startTime = data.getLongExtra("extra_meeting_start_time", -1);
            endTime = data.getLongExtra("extra_meeting_end_time", -1);

            if (startTime > 0 && endTime > 0) {
                timeTv.setText(DateTimeUtils.formatTime(startTime, "yyyy-MM-dd HH:mm") + "~" +
                        DateTimeUtils.formatTime(endTime, "HH:mm"));
            }
        } else if (requestCode == 1) {
            // Request 1 brings one file from the chooser; a Uri that can't be resolved to a File
            // is dropped without a message.
            Uri uri = data.getData();
            final File file = FileUtils.getFile(this, uri);
            if (file == null)
                return;

            if (file.length() == 0) {
                toastMessage("文件无效");
                return;
            }

            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size is
            // accepted.
            if (file.length() > 5 * 1024 * 1024) {
                toastMessage("文件大小不能超过5M");
                return;
            }

            attachmentLayout.setVisibility(View.VISIBLE);

            // The icon is chosen by the file's extension.
            int resId = FileOperation.getFileIconResId(com.yuyh.library.utils.io.FileUtils.getFileExtension(file.getName()));
            final View itemView = getLayoutInflater().inflate(R.layout.view_list_item_roundup_file, null);
            ImageView icon = itemView.findViewById(R.id.file_icon);
            TextView name = itemView.findViewById(R.id.file_name);
            TextView size = itemView.findViewById(R.id.file_size);
            ImageView deleteIv = itemView.findViewById(R.id.iv_delete_file);

            icon.setImageResource(resId);
            name.setText(file.getName());
            size.setText(com.yuyh.library.utils.io.FileUtils.formatFileSize(file.length()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 15 dp for the third row (two paths present before this add) and
            // 7 dp for the others.
            params.setMargins(
                    DimenUtils.dpToPx(15),
                    DimenUtils.dpToPx(7),
                    DimenUtils.dpToPx(15),
                    DimenUtils.dpToPx(attachmentPaths.size() == 2 ? 15 : 7)
            );
            attachmentLayout.addView(itemView, params);
            // The path is kept both in the list and in the delete icon's tag, and deletion finds
            // the entry by that tag.
            attachmentPaths.add(file.getAbsolutePath());
            deleteIv.setTag(file.getAbsolutePath());

            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the first matching path, the cached upload and the row, then shows
                    // the add button again if fewer than three remain.
                    String path = (String) view.getTag();

                    int index = attachmentPaths.indexOf(path);
                    if (index >= 0) {
                        attachmentPaths.remove(index);
                    }

                    uploadedFiles.remove(path);

                    attachmentLayout.removeView(itemView);

                    updateAddAttachmentButton();
                }
            });

            updateAddAttachmentButton();
        } else if (requestCode == 4) {
            // Request 4 returns picture paths; each one gets its own row with the jpg icon, in
            // pick order.
            ArrayList<String> picturePaths = data.getStringArrayListExtra("extra_selects");
            for (String path : picturePaths) {
                File file = new File(path);

                final RelativeLayout itemView = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.view_list_item_roundup_file, null);
                ImageView icon = itemView.findViewById(R.id.file_icon);
                TextView name = itemView.findViewById(R.id.file_name);
                TextView size = itemView.findViewById(R.id.file_size);
                ImageView deleteIv = itemView.findViewById(R.id.iv_delete_file);

                icon.setImageResource(R.drawable.icon_file_jpg);
                name.setText(file.getName());
                size.setText(com.yuyh.library.utils.io.FileUtils.formatFileSize(file.length()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin uses the count before this picture is added, so in a multi-pick the
                // row that becomes third gets 15 dp.
                params.setMargins(
                        DimenUtils.dpToPx(15),
                        DimenUtils.dpToPx(7),
                        DimenUtils.dpToPx(15),
                        DimenUtils.dpToPx(attachmentPaths.size() == 2 ? 15 : 7));
                attachmentLayout.addView(itemView, params);
                attachmentPaths.add(file.getAbsolutePath());

                deleteIv.setTag(file.getAbsolutePath());
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = (String) view.getTag();
                        int index = attachmentPaths.indexOf(path);
                        if (index >= 0) {
                            attachmentPaths.remove(index);
                        }

                        uploadedFiles.remove(path);
                        attachmentLayout.removeView(itemView);

                        updateAddAttachmentButton();
                    }
                });
            }
            // Runs once after the loop, so the add button hides when the picks fill the third
            // slot.
            updateAddAttachmentButton();
        }
    }

    /**
     * Hides the add button at three or more attachments and shows it otherwise; called after every
     * add and delete.
     */
    public final void updateAddAttachmentButton() {
        addAttachmentBt.setVisibility(attachmentPaths.size() >= 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }
}
