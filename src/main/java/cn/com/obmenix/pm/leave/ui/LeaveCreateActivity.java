/*
 * Collects a leave request and hands it to LeaveCreatePresenter: leave type, start and end day
 * each with a morning or afternoon half, a day count, a reason, an optional photo or file
 * attachment, and lists of approver and copy-to user ids. Start and end are picked in one reused
 * calendar dialog; the two DayViewDecorator inner classes and refreshNoonLabels stop the end from
 * falling before the start. Each pick recomputes the day count shown in the stepper. Attachments
 * and contact lists come back through onActivityResult, keyed by the request codes 1 to 4 used
 * when the pickers are launched. The presenter supplies default people through onDefaultConcern,
 * and the activity closes after a successful submit.
 */
package cn.com.obmenix.pm.leave.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarMvpActivity;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveNoon;
import cn.com.obmenix.pm.leave.entity.Type;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListPersonAdapter;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListPersonHFAdapter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveCreatePresenter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveCreateView;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.FileChooserActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.view.LabelsView;
import com.common.view.SnappingStepperView;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * 创建请假申请
 */
public class LeaveCreateActivity extends ToolbarMvpActivity<LeaveCreateView, LeaveCreatePresenter> implements LeaveCreateView {

    /**
     * Shown while there is no attachment and hidden once one is chosen; it swaps visibility with
     * attachmentLayout.
     */
    @BindView(R.id.leave_create_iv_pic)
    public ImageButton attachmentBt;

    @BindView(R.id.labels)
    public LabelsView labelsView;

    @BindView(R.id.leave_create_tv_start_date)
    public TextView startDateTv;

    @BindView(R.id.leave_create_tv_end_date)
    public TextView endDateTv;

    @BindView(R.id.leave_create_edt_reason)
    public EditText reasonEdit;

    /**
     * Its tag holds the chosen attachment File, or null when there is none, and commit passes that
     * tag to the presenter.
     */
    @BindView(R.id.leave_attachment_layout)
    public View attachmentLayout;

    @BindView(R.id.leave_create_tv_file_name)
    public TextView attachmentNameTv;

    @BindView(R.id.leave_create_thumbnail)
    public ImageView attachmentImage;

    @BindView(R.id.leave_create_iv_delete)
    public ImageView deleteAttachmentBt;

    /**
     * Shows the leave length in half-day steps; commit submits its current number, not the
     * totalDays field.
     */
    @BindView(R.id.stepper)
    public SnappingStepperView totalDayTv;

    @BindView(R.id.approvers_recycler)
    public RecyclerView approvalRecycler;

    @BindView(R.id.cc_recycler)
    public RecyclerView ccRecycler;

    /**
     * Chosen start day, null until the start picker's OK is pressed; commit refuses to submit
     * while it is null.
     */
    public Calendar startDate;
    /**
     * 0 for morning and 1 for afternoon, as set by the dialog's OK handler.
     */
    public int startNoonType;

    public Calendar endDate;
    public int endNoonType;

    /**
     * Created lazily by initCalendarView and reused by every date dialog, so its selected date
     * carries over from one pick to the next.
     */
    public MaterialCalendarView calendarView;
    public LabelsView noonLabelsView;

    public View calendarDialogView;
    public StartDayViewDecorator startDayDecorator;
    public EndDayViewDecorator endDayDecorator;

    /**
     * Id of the layout that opened the current dialog; refreshNoonLabels reads it to decide
     * whether start or end rules apply.
     */
    public int pickingViewId = R.id.startDateLayout;

    /**
     * Holds approver user ids; commit needs at least one.
     */
    public LeaveListPersonAdapter approvalAdapter;
    public LeaveListPersonAdapter ccAdapter;

    /**
     * Last computed length in days; updateTotalDays also pushes it to the stepper.
     */
    public double totalDays;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_create);
        // The subscription is bound to this activity's lifecycle and delivers on the main thread;
        // each non-empty type list sent under this key replaces the labels that initView filled
        // from LeaveManager.
        RxBusBuilder.create(ArrayList.class).withBound(this)
                .withKey("tag_leave_type_dict")
                .withMode(RxBusMode.Main)
                .subscribe(leaveTypeList -> handleLeaveTypes(leaveTypeList));

        initView();
    }

    /**
     * Ignores null or empty lists, so a blank broadcast keeps the current labels.
     */
    private void handleLeaveTypes(ArrayList<Type> leaveTypeList) throws Exception {
        if (leaveTypeList != null && !leaveTypeList.isEmpty()) {
            setLeaveTypes(leaveTypeList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-visible menu item, so onOptionsItemSelected handles every selection
        // without checking which item it is.
        MenuItem item = menu.add(R.string.leave_record);
        item.setIcon(R.drawable.leave_ic_jilu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the leave record screen for the logged-in user, passing the user id and the login
        // name.
        new ActivityBuilder(LeaveRecordActivity.class)
                .set(Intent.EXTRA_UID, PmApp.currentUserId())
                .set(Intent.EXTRA_TEXT, PmApp.getInstance().getLoginUserName()).start();
        return true;
    }

    /**
     * Does nothing until both ends are chosen. The whole-day gap comes from long division of the
     * millisecond difference, so any part-day remainder is dropped. Half a day is added when both
     * halves match and a full day when they differ. For example, start morning and end afternoon
     * two days later gives 2 + 1.0 = 3.0, while morning to morning one day later gives 1 + 0.5 =
     * 1.5.
     */
    public final void updateTotalDays() {
        if (startDate != null && endDate != null) {
            double noon = startNoonType == endNoonType ? 0.5 : 1.0;

            totalDays = ((endDate.getTimeInMillis() - startDate.getTimeInMillis())
                    / 1000 / 60 / 60 / 24)
                    + noon;

            // If the start half matches LeaveNoon.AFTERNOON's type and the end half matches
            // MORNING's, a day is taken off. For example, afternoon to morning two days later
            // gives 2 + 1.0 - 1 = 2.0.
            if (startNoonType == LeaveNoon.AFTERNOON.getType()
                    && endNoonType == LeaveNoon.MORNING.getType()) {
                totalDays -= 1;
            }
            totalDayTv.setNumber(totalDays);
        }
    }

    public final void initView() {
        setTitle(R.string.leave);
        // The stepper moves in 0.5 steps, never goes below 0.5, and starts at 0.5 before any dates
        // are picked.
        totalDayTv.setStep(0.5);
        totalDayTv.setMinNumber(0.5);
        totalDayTv.setNumber(0.5);

        // Fills the type labels from LeaveManager straight away; the RxBus subscription in
        // onCreate may replace them later.
        setLeaveTypes(LeaveManager.getInstance().getLeaveTypes());

        startDayDecorator = new StartDayViewDecorator();
        endDayDecorator = new EndDayViewDecorator();

        // Five people per row; the header/footer adapter wraps the list, and its click opens the
        // contact picker with request code 2.
        GridLayoutManager approvalManager = new GridLayoutManager(this, 5);
        approvalManager.setOrientation(GridLayoutManager.VERTICAL);
        approvalAdapter = new LeaveListPersonAdapter(this, new ArrayList<>());
        LeaveListPersonHFAdapter layoutHFAdapter = new LeaveListPersonHFAdapter(this,
                approvalAdapter,
                v -> startContactPicker(approvalAdapter.getItems(),
                        getString(R.string.leave_concern_people),
                        2));

        approvalRecycler.setLayoutManager(approvalManager);
        approvalRecycler.setAdapter(layoutHFAdapter);

        GridLayoutManager ccManager = new GridLayoutManager(this, 5);
        ccManager.setOrientation(GridLayoutManager.VERTICAL);
        ccAdapter = new LeaveListPersonAdapter(this, new ArrayList<>());
        // Same layout for copy-to people, whose picker uses request code 3 and allows up to 8
        // picks instead of 4.
        LeaveListPersonHFAdapter ccHFAdapter = new LeaveListPersonHFAdapter(this, ccAdapter,
                v -> startContactPicker(ccAdapter.getItems(),
                        getString(R.string.leave_cc_people), 3));
        ccRecycler.setLayoutManager(ccManager);
        ccRecycler.setAdapter(ccHFAdapter);

        // The default approvers and copy-to people arrive later in onDefaultConcern.
        presenter.fetchDefaultConcern();
    }

    public final void setLeaveTypes(ArrayList<Type> leaveTypeList) {
        // The label text is each Type's name, while the Type itself stays as label data, so commit
        // can read it back with getSelectLabelDatas.
        labelsView.setLabels(leaveTypeList,
                (label, position, data) -> data.getName());
    }

    @OnClick
    public void showCalendarDialog(View view) {
        // The calendar view is built only on first use and kept for later dialogs.
        if (calendarDialogView == null) {
            initCalendarView();
        }
        // pickingViewId must be set before refreshNoonLabels runs, because it chooses between the
        // start and end half-day rules.
        pickingViewId = view.getId();
        refreshNoonLabels(calendarView.getSelectedDate());

        int titleRes = R.string.leave_start_time;
        // Adds only the decorator for the side being picked. End picking disables days before the
        // start, and start picking disables days after the end.
        if (view.getId() == R.id.endDateLayout) {
            titleRes = R.string.leave_end_time;
            calendarView.addDecorator(endDayDecorator);
        } else {
            calendarView.addDecorator(startDayDecorator);
        }

        new MaterialDialog.Builder(this).title(titleRes)
                .customView(calendarDialogView, false)
                .positiveText(R.string.ok)
                .dismissListener(dialog -> {
                    // Both decorators are removed on every dismiss, including cancel, so the next
                    // opening starts with only the range limit from initCalendarView.
                    calendarView.removeDecorator(startDayDecorator);
                    calendarView.removeDecorator(endDayDecorator);
                })
                .onPositive((dialog, which) -> {
                    if (view.getId() == R.id.startDateLayout) {
                        startDate = calendarView.getSelectedDate().getCalendar();
                        // The first selected label text decides the half: the morning string gives
                        // 0 and any other text gives 1. refreshNoonLabels always selects index 0,
                        // so a selection is present.
                        if (TextUtils.equals((String) noonLabelsView.getSelectLabelDatas().get(0),
                                getString(R.string.morning))) {
                            startNoonType = 0;
                        } else {
                            startNoonType = 1;
                        }
                        startDateTv.setText(getString(R.string.leave_time,
                                DateTimeUtils.formatTime(startDate.getTimeInMillis(), "yyyy-MM-dd"),
                                startNoonType == 0 ? getString(R.string.morning) : getString(R.string.afternoon)));
                    } else {
                        endDate = calendarView.getSelectedDate().getCalendar();
                        if (TextUtils.equals((String) noonLabelsView.getSelectLabelDatas().get(0),
                                getString(R.string.morning))) {
                            endNoonType = 0;
                        } else {
                            endNoonType = 1;
                        }
                        endDateTv.setText(getString(R.string.leave_time,
                                DateTimeUtils.formatTime(endDate.getTimeInMillis(), "yyyy-MM-dd"),
                                endNoonType == 0 ? getString(R.string.morning) : getString(R.string.afternoon)));
                    }

                    // Runs after either end changes, so a new pick overwrites any value the user
                    // set on the stepper.
                    updateTotalDays();
                })
                .negativeText(R.string.cancel)
                .show();
    }

    public final void initCalendarView() {
        // Inflated with no parent because MaterialDialog attaches it as the custom view.
        calendarDialogView = getLayoutInflater().inflate(R.layout.layout_dialog_leave_picker,
                null);
        calendarView = calendarDialogView.findViewById(R.id.calendarView);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Changing the day rebuilds the half-day choices, since the allowed halves depend on
        // whether the day matches the other end.
        calendarView.setOnDateChangedListener((widget, date, selected) -> refreshNoonLabels(date));
        // 只能选择最近30天及之后24个月内的日期
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Days before today are disabled only when more than 30 whole days back, so a day
                // exactly 30 days ago stays selectable.
                CalendarDay today = CalendarDay.from(Calendar.getInstance());
                if (today.isAfter(day)) {
                    long daysBefore = (today.getCalendar().getTimeInMillis()
                            - day.getCalendar().getTimeInMillis()) / (24L * 60 * 60 * 1000);
                    return daysBefore > 30;
                }

                // Works out the last day of the month 23 months after the current one: add 24
                // months, move to the 1st, step back one day. Later days are disabled.
                Calendar orderCalendar = Calendar.getInstance();
                orderCalendar.add(Calendar.MONTH, 24);
                orderCalendar.set(Calendar.DAY_OF_MONTH, 1);
                orderCalendar.add(Calendar.DAY_OF_MONTH, -1);
                CalendarDay orderDay = CalendarDay.from(orderCalendar);
                return orderDay.isBefore(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });
        // Starts on today, so the first dialog's half-day labels are built for today's date.
        calendarView.setSelectedDate(Calendar.getInstance());

        noonLabelsView = calendarDialogView.findViewById(R.id.noonLabelsView);
    }

    /**
     * Shows morning and afternoon with morning selected, with two exceptions. When picking the
     * start on the end's day and the end is a morning, only morning is offered. When picking the
     * end on the start's day and the start is an afternoon, only afternoon is offered. Either way
     * the end can never come before the start within one day.
     */
    public final void refreshNoonLabels(CalendarDay day) {
        if (pickingViewId == R.id.startDateLayout) {
            if (endDate == null) {
                List<String> noons = new ArrayList<>();
                noons.add(getString(R.string.morning));
                noons.add(getString(R.string.afternoon));
                noonLabelsView.setLabels(noons);
                noonLabelsView.setSelects(0);
                return;
            }
            // CalendarDay equality compares the day only, so the time of day in endDate does not
            // matter.
            if (day.equals(CalendarDay.from(endDate))) {
                if (endNoonType == 0) { //只能是上
                    List<String> noons = new ArrayList<>();
                    noons.add(getString(R.string.morning));
                    noonLabelsView.setLabels(noons);
                    noonLabelsView.setSelects(0);
                } else {  //上 下
                    List<String> noons = new ArrayList<>();
                    noons.add(getString(R.string.morning));
                    noons.add(getString(R.string.afternoon));
                    noonLabelsView.setLabels(noons);
                    noonLabelsView.setSelects(0);
                }
            } else {  //上 下
                List<String> noons = new ArrayList<>();
                noons.add(getString(R.string.morning));
                noons.add(getString(R.string.afternoon));
                noonLabelsView.setLabels(noons);
                noonLabelsView.setSelects(0);
            }
        } else {
            // With no start chosen yet, the end day can take either half.
            if (startDate == null) {
                List<String> noons = new ArrayList<>();
                noons.add(getString(R.string.morning));
                noons.add(getString(R.string.afternoon));
                noonLabelsView.setLabels(noons);
                noonLabelsView.setSelects(0);
                return;
            }
            if (day.equals(CalendarDay.from(startDate))) {
                if (startNoonType == 0) { //上 下
                    List<String> noons = new ArrayList<>();
                    noons.add(getString(R.string.morning));
                    noons.add(getString(R.string.afternoon));
                    noonLabelsView.setLabels(noons);
                    noonLabelsView.setSelects(0);
                } else {  //只能是下
                    List<String> noons = new ArrayList<>();
                    noons.add(getString(R.string.afternoon));
                    noonLabelsView.setLabels(noons);
                    noonLabelsView.setSelects(0);
                }
            } else {  //上 下
                List<String> noons = new ArrayList<>();
                noons.add(getString(R.string.morning));
                noons.add(getString(R.string.afternoon));
                noonLabelsView.setLabels(noons);
                noonLabelsView.setSelects(0);
            }
        }
    }

    @OnClick
    public void onAttachment() {
        // Item 0 opens the picture picker with request code 4, limited to one picture. Any other
        // item opens the file chooser with request code 1.
        new MaterialDialog.Builder(this).items(
                ResourcesUtil.getString(R.string.photo),
                ResourcesUtil.getString(R.string.file)
        )
                .itemsCallback((dialog, view, which, text) -> {
                    if (which == 0) {
                        Intent pictureIntent = new Intent(LeaveCreateActivity.this,
                                GLPicturePickerActivity.class);
                        pictureIntent.putExtra("extra_only_show_picture", true);
                        pictureIntent.putExtra("extra_max_selected_pics", 1);
                        pictureIntent.putExtra("extra_action_text",
                                ResourcesUtil.getString(R.string.ok));
                        startActivityForResult(pictureIntent, 4);
                    } else {
                        Intent i = new Intent(LeaveCreateActivity.this,
                                FileChooserActivity.class);
                        startActivityForResult(i, 1);
                    }
                })
                .show();
    }

    @OnClick
    public void deleteAttachment() {
        // Restores the add button and clears the tag, so the next commit sends a null attachment.
        attachmentBt.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(View.GONE);
        attachmentLayout.setTag(null);
        attachmentNameTv.setText("");
    }

    @OnClick
    public void commit() {
        // Checks run in order: start, end, at least one approver, then a reason. Each failure
        // shows a toast and stops.
        if (startDate == null) {
            toastMessage(R.string.startTimeErrHint);
            return;
        }

        if (endDate == null) {
            toastMessage(R.string.endTimeErrHint);
            return;
        }

        if (approvalAdapter.getItemCount() == 0) {
            toastMessage(R.string.requesterErrHint);
            return;
        }

        if (StringUtils.isEmpty(reasonEdit.getText().toString())) {
            toastMessage(R.string.detailErrHint);
            return;
        }

        CalendarDay start = CalendarDay.from(startDate);
        CalendarDay end = CalendarDay.from(endDate);

        // On a single-day leave, an afternoon start with a morning end is rejected (1 > 0). Across
        // days, the calendar decorators already keep the end day from falling before the start
        // day.
        if (end.equals(start)) {
            if (endNoonType < startNoonType) {
                toastMessage(R.string.endNoonErrHint);
                return;
            }
        }

        // Sends the first selected leave type and the stepper's number. The attachment is whatever
        // File is held in attachmentLayout's tag.
        presenter.submitLeave((Type) labelsView.getSelectLabelDatas().get(0),
                startDate,
                startNoonType,
                endDate,
                endNoonType,
                totalDayTv.getNumber(),
                reasonEdit.getText().toString(),
                (File) attachmentLayout.getTag(),
                approvalAdapter.getItems(),
                ccAdapter.getItems());
    }

    @Override
    public void onCreateLeaveSuccess(LeaveDetail leaveDetail) {
        // Broadcasts the created record under the key tag_create_leave before closing this screen.
        RxBus.get().withKey("tag_create_leave").send(leaveDetail);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 4) {
            // The image work runs on the io scheduler. If the picker marks the selection as the
            // full-size original, the first selected path is used as it is.
            Observable.just(data.getBooleanExtra("extra_original", false))
                    .subscribeOn(Schedulers.io())
                    .map((Func1<Boolean, File>) original -> {
                        ArrayList<String> paths = data.getStringArrayListExtra(
                                "extra_selects");
                        String selectedPath = paths.get(0);
                        if (original) {
                            return new File(selectedPath);
                        }

                        File file = new File(selectedPath);
                        String name = file.getName();
                        System.currentTimeMillis();
                        FileUtils.getExtension(name);
                        try {
                            // Otherwise Luban compresses the image into PmApp.imageCacheDir with
                            // an ignore threshold of 300. If that throws IOException, the
                            // uncompressed file is used.
                            return Luban.with(LeaveCreateActivity.this)
                                    .setTargetDir(PmApp.imageCacheDir)
                                    .ignoreBy(300)
                                    .get(selectedPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return new File(selectedPath);
                        }
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<File>() {
                        @Override
                        public void onNext(File file) {
                            super.onNext(file);
                            // Back on the main thread, shows a thumbnail with a placeholder, swaps
                            // the add button for the attachment row, and stores the File in the
                            // tag for commit.
                            Glide.with(LeaveCreateActivity.this)
                                    .load(file)
                                    .apply(new RequestOptions().placeholder(R.drawable.default_pic))
                                    .into(attachmentImage);
                            attachmentLayout.setVisibility(View.VISIBLE);
                            attachmentBt.setVisibility(View.GONE);
                            attachmentNameTv.setText(file.getName());
                            attachmentLayout.setTag(file);
                        }
                    });
        } else if (requestCode == 1) {
            Uri fileUri = data.getData();
            // A path that cannot be resolved to a File is ignored silently.
            final File file = com.ipaulpro.afilechooser.utils.FileUtils.getFile(this, fileUri);
            if (file == null) {
                return;
            }

            // Empty files are rejected, and so are files over 20 × 1024 × 1024 = 20,971,520 bytes;
            // a file of exactly that size is accepted.
            if (file.length() == 0L) {
                toastMessage("文件无效");
                return;
            }

            if (file.length() > 20 * 1024 * 1024) {
                toastMessage("文件大小不能超过20M");
                return;
            }

            attachmentLayout.setVisibility(View.VISIBLE);

            String name = file.getName();
            String ext = FileUtils.getExtension(name);
            // Non-image files show an icon picked by their extension instead of a thumbnail.
            int icon = FileOperation.getFileIconResId(ext);
            attachmentImage.setImageResource(icon);
            attachmentBt.setVisibility(View.GONE);
            attachmentNameTv.setText(name);
            attachmentLayout.setTag(file);
        } else if (requestCode == 2) {
            ArrayList<Contact> contactList = data.getParcelableArrayListExtra(
                    "extra_contacts");
            // An empty result clears the approvers. Otherwise the returned contacts, minus the
            // current user, replace the list as plain user ids.
            if (CheckUtils.isEmpty(contactList)) {
                approvalAdapter.clearNotify();
            } else {
                List<String> items = new ArrayList<>();
                for (Contact contact : contactList) {
                    if (TextUtils.equals(contact.id, PmApp.currentUserId())) {
                        continue;
                    }
                    items.add(contact.id);
                }
                approvalAdapter.swapItemsNotify(items);
            }
        } else if (requestCode == 3) {
            ArrayList<Contact> contactList = data.getParcelableArrayListExtra(
                    "extra_contacts");
            // Same handling for copy-to people, using request code 3.
            if (CheckUtils.isEmpty(contactList)) {
                ccAdapter.clearNotify();
            } else {
                List<String> items = new ArrayList<>();
                for (Contact contact : contactList) {
                    if (TextUtils.equals(contact.id, PmApp.currentUserId())) {
                        continue;
                    }
                    items.add(contact.id);
                }
                ccAdapter.swapItemsNotify(items);
            }
        }
    }

    /**
     * Pre-selects the current ids as user contacts and passes the current user as a disabled
     * contact, so the user cannot choose themselves. The request code sets the limit: 8 for
     * copy-to (3) and 4 otherwise.
     */
    public final void startContactPicker(List<String> items, String title, int requestCode) {
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        if (!CheckUtils.isEmpty(items)) {
            ArrayList<Contact> contacts = new ArrayList<>();
            for (String item : items) {
                contacts.add(new Contact(item, Contact.Type.user));
            }
            intent.putParcelableArrayListExtra("extra_contacts", contacts);
        }

        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact(PmApp.currentUserId(), Contact.Type.user));
        intent.putParcelableArrayListExtra("extra_disable_contacts",
                contacts);

        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_max_select", requestCode == 3 ? 8 : 4);
        intent.putExtra("extra_hidden_group_ck", true);
        // The result comes back in onActivityResult under the same request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public LeaveCreatePresenter createPresenter() {
        return new LeaveCreatePresenter();
    }

    @Override
    public void onDefaultConcern(List<String> approvers, List<String> ccs) {
        if (!CheckUtils.isEmpty(approvers)) {
            approvers.remove(PmApp.currentUserId());
        }
        approvalAdapter.swapItemsNotify(approvers);

        if (!CheckUtils.isEmpty(ccs)) {
            ccs.remove(PmApp.currentUserId());
        }
        ccAdapter.swapItemsNotify(ccs);
    }

    /**
     * Disables every day after the chosen end day. It has no effect until an end is set.
     */
    public class StartDayViewDecorator implements DayViewDecorator {
        private StartDayViewDecorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            if (endDate == null) {
                return false;
            }
            return day.isAfter(CalendarDay.from(endDate));
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    /**
     * Disables every day before the chosen start day. It has no effect until a start is set.
     */
    public class EndDayViewDecorator implements DayViewDecorator {
        private EndDayViewDecorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            if (startDate == null) {
                return false;
            }
            return day.isBefore(CalendarDay.from(startDate));
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }
}
