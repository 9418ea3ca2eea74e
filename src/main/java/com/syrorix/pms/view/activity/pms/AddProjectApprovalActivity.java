/*
 * An Android screen for filling in or editing an UnsignedProjectInfo record, which arrives in the
 * launching intent under "data", and sending it to the presenter. onCreate builds the presenter,
 * then initData loads the user id and name and the record, and initView binds the widgets. RxBus
 * subscriptions fill the project and area fields whenever an SaProjectInfo or AreaInfo is posted.
 * The floating button copies every field into the record and calls submit, after a confirmation
 * dialog if either date falls before today. The presenter then drives the loading dialog, and
 * setDismissListener refreshes the lists and closes the screen.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.model.pms.SaProjectInfo;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.presenter.api.pms.IAddProjectApprovalPresenter;
import com.syrorix.pms.presenter.compl.pms.AddApprovalCompl;
import com.syrorix.pms.view.api.pms.IAddProjectapprovalView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddProjectApprovalActivity extends ToolbarActivity implements View.OnClickListener
        , IAddProjectapprovalView {
    private TextView textView1 = null;// 项目(点击更换项目)
    private TextView textView2 = null;// 区域(点击更换区域)
    private TextView textView5 = null;// 完成时间
    private TextView textView6 = null;// 签约时间
    private EditText editText1 = null;// 投入人数
    private EditText editText2 = null;// 备注
    private RatingBar rating1 = null;// 实施难度
    private RatingBar rating2 = null;// 回款难度
    private String userId = "";
    private String userName = "";
    /**
     * The record being edited; when it is null, initData finishes the activity and initView leaves
     * the widgets unbound.
     */
    private UnsignedProjectInfo upi = null;
    private IAddProjectApprovalPresenter addPresenter = null;
    /**
     * The loading dialog currently owned by the screen; it is reset to null after dismiss or done,
     * so the next showLoadingProgress builds a fresh one.
     */
    private LoadingProgress lp = null;

    /**
     * Returns midnight at the start of today in the default time zone, so a date picked for today
     * is never treated as a past date.
     */
    private Calendar getCalendarToday() {
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);
        return calendarToday;
    }

    /**
     * 打开日期选择器
     */
    private void openDatePikerDialog(final TextView textView) {
        try {
            final Calendar calendarToday = getCalendarToday();

            LayoutInflater inflater = LayoutInflater.from(AddProjectApprovalActivity.this);
            View datePickerView = inflater.inflate(R.layout.pms_activity_add_approval_date_picker, null);
            final DatePicker datePicker = datePickerView.findViewById(R.id.date_picker);
            CheckBox checkBox = datePickerView.findViewById(R.id.cb_select_history);
            // Checking the box lifts the lower bound to time 0, and unchecking it restores today's
            // midnight as the earliest selectable day.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> datePicker.setMinDate(isChecked ? 0 : calendarToday.getTimeInMillis()));
            datePicker.setMinDate(calendarToday.getTimeInMillis());
            // Opens on today and registers no date-change listener; the value is read only when
            // the user confirms.
            datePicker.init(calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH),
                    calendarToday.get(Calendar.DAY_OF_MONTH), null);
            AlertDialog.Builder bd = new AlertDialog.Builder(AddProjectApprovalActivity.this)
                    .setView(datePickerView)
                    .setNegativeButton(getString(R.string.pms_cancel), null)
                    // 设置按钮
                    .setPositiveButton(getString(R.string.pms_confirm), (dialog, which) -> {
                        // Confirm taps are ignored when DoubleClickUtils.isDoubleClick(500)
                        // returns true.
                        if (DoubleClickUtils.isDoubleClick(500)) {
                            return;
                        }
                        // DatePicker months are zero-based, hence the +1, and no zero padding is
                        // added, so the fifth of month index 2 is written as year-3-5;
                        // presenter.getDate later parses this text back.
                        textView.setText(String.format(Locale.CHINA, "%d-%d-%d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    });
            bd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        userId = SharedPreferenceUtils.get(AddProjectApprovalActivity.this, "user_id", "");
        userName = SharedPreferenceUtils.get(AddProjectApprovalActivity.this, "user_name", "");
        // The cast assumes the caller put an UnsignedProjectInfo in the extra; a missing extra
        // gives null and the screen closes.
        upi = (UnsignedProjectInfo) getIntent().getSerializableExtra("data");
        if (upi == null) {
            finish();
            return;
        }
        // A non-empty id marks an existing record, so this replaces the "add" title that onCreate
        // set just before initData ran.
        if (!TextUtils.isEmpty(upi.getId())) {
            setTitle(getString(R.string.pms_update_project_approval));
        }
    }

    @Override
    public void initView() {
        // finish() does not stop onCreate, so this guard keeps initView from binding listeners
        // when there is no record.
        if (upi == null) {
            return;
        }
        findViewById(R.id.fab).setOnClickListener(this);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        rating1 = findViewById(R.id.rating1);
        rating2 = findViewById(R.id.rating2);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView5.setOnClickListener(this);
        textView6.setOnClickListener(this);
        findViewById(R.id.minusBtn).setOnClickListener(this);
        findViewById(R.id.plusBtn).setOnClickListener(this);
    }

    @Override
    public void loadingProgressDismiss() {
        // Closes the dialog without the done state; loadingProgressDone below calls lp.done()
        // instead, and both clear lp.
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing()) {
            lp.done();
        }
        lp = null;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before every click, using textView1 as the view that supplies the
        // window.
        KeyBoardUtils.closeKeyboard(AddProjectApprovalActivity.this, textView1);
        int _id = v.getId();
        VibrateUtils.vibrate(this, 100);
        // The minus and plus buttons are handled before the double-click check, so rapid taps on
        // them are all counted.
        if (_id == R.id.minusBtn) {
            addPresenter.minusMan(editText1.getText().toString());
        } else if (_id == R.id.plusBtn) {
            addPresenter.plusMan(editText1.getText().toString());
        }
        // For every other target, the rest of the handling is skipped when isDoubleClick(500)
        // returns true.
        if (DoubleClickUtils.isDoubleClick(500)) {
            return;
        }
        if (_id == R.id.fab) {
            // getDate parses the displayed text; a null result leaves the date already stored on
            // the record unchanged.
            Date planCompleteTime = addPresenter.getDate(textView5.getText().toString());
            Date planSignTime = addPresenter.getDate(textView6.getText().toString());

            // The tags are set only by the RxBus handlers in onCreate, so the project and area
            // change only after a new selection has arrived.
            if (textView1.getTag() != null) {
                upi.setSaProjectId((String) textView1.getTag());
            }
            if (textView2.getTag() != null) {
                upi.setArea(textView2.getText().toString());
                upi.setAreaId((String) textView2.getTag());
            }
            // The RatingBar progress value is stored, not its float rating.
            upi.setImplementDifficultyLevel(rating1.getProgress());
            upi.setPayBackDifficultyLevel(rating2.getProgress());
            upi.setNumberOfPeoplePerDay(addPresenter.getInteger(editText1.getText().toString().trim()));
            if (planCompleteTime != null) {
                upi.setPlanToCompleteTime(planCompleteTime);
            }
            if (planSignTime != null) {
                upi.setPlanToSignTime(planSignTime);
            }
            upi.setRemark(editText2.getText().toString().trim());
            // The salesperson is always overwritten with the logged-in user from shared
            // preferences, even when editing an existing record.
            upi.setSaleId(userId);
            upi.setSale(userName);

            Calendar calendarToday = getCalendarToday();
            // Only dates strictly earlier than today's midnight trigger the warning, and unset
            // dates are skipped; submit then runs only if the user confirms.
            if (isHistoryDate(calendarToday, planCompleteTime) || isHistoryDate(calendarToday, planSignTime)) {
                new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml(this.getString(R.string.pms_select_history_date_warning)))
                        .setNegativeButton(getString(R.string.pms_cancel), null)
                        .setPositiveButton(getString(R.string.pms_confirm), (dialog, which) -> {
                            // 提交
                            addPresenter.submit(upi);
                        })
                        .show();
            } else {
                // 提交
                addPresenter.submit(upi);
            }
        } else if (_id == R.id.textView1) {
            Intent intent = new Intent();
            intent.setClass(this, SaProjectListActivity.class);
            // NEW_TASK is added to both selection screens; their choice comes back through the
            // RxBus subscriptions, not through an activity result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (_id == R.id.textView2) {
            Intent intent = new Intent();
            intent.setClass(this, AreastListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (_id == R.id.textView5) {
            openDatePikerDialog(textView5);
        } else if (_id == R.id.textView6) {
            openDatePikerDialog(textView6);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before initView, because the click handlers and setMan
        // callbacks go through it.
        addPresenter = new AddApprovalCompl(this, this);

        setContentView(R.layout.pms_activity_add_approval);
        setTitle(getString(R.string.pms_add_project_approval));
        setDisplayHomeAsUpEnabled(true);

        initData();
        initView();

        // The subscription is made on the io scheduler and observed on the main thread, so widget
        // updates run on the UI thread. markDisposable hands the subscription to ToolbarActivity.
        RxBus.get().toObservable(SaProjectInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SaProjectInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(SaProjectInfo saProjectInfo) {
                // The tag keeps the project id; onClick reads it back into the record on submit.
                textView1.setText(saProjectInfo.getName());
                textView1.setTag(saProjectInfo.getId());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Same pattern as the project subscription: the area name is shown, and its id is kept as
        // the tag for submit.
        RxBus.get().toObservable(AreaInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AreaInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(AreaInfo areaInfo) {
                textView2.setText(areaInfo.getName());
                textView2.setTag(areaInfo.getId());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setMan(String string) {
        editText1.setText(string);
        // Moves the cursor to the end of the new count so further typing appends to it.
        editText1.setSelection(editText1.length());
    }

    @Override
    public void showLoadingProgress() {
        // A new dialog is created only when none is showing, and it cannot be cancelled by the
        // user, so it stays up until the presenter dismisses it.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(AddProjectApprovalActivity.this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void markDisposable(Disposable disposable) {
        // Delegates to ToolbarActivity so the bus subscriptions are tracked there.
        super.markDisposable(disposable);
    }

    @Override
    public void setDismissListener(int postStatus) {
        // For status 0, 1 or 2, closing the loading dialog posts the two refresh strings and
        // finishes the screen. lp must not be null here, so this has to be called after
        // showLoadingProgress and before loadingProgressDismiss or loadingProgressDone clears it.
        if (postStatus == 0 || postStatus == 1 || postStatus == 2) {
            lp.setOnDismissListener(dialog -> {
                RxBus.get().post("REFRESH_APPROVAL_PROJECT_LIST");
                RxBus.get().post("REFRESH_HOME");
                finish();
            });
        }
    }

    @Override
    public void showError(String string) {
        // Snackbars are anchored on editText1 because it is always present in the layout once
        // initView has run.
        SnackBarUtils.errorShort(editText1, string);
    }

    @Override
    public void showWarning(String string) {
        SnackBarUtils.warningShort(editText1, string);
    }

    /**
     * 是否是历史日期
     *
     * @param today 当前日期
     * @param t     传入的日期
     */
    private boolean isHistoryDate(Calendar today, Date t) {
        // Returns false whenever either argument is null; otherwise it compares millisecond
        // timestamps against today's midnight.
        return today != null && t != null && today.getTimeInMillis() > t.getTime();
    }
}
