/*
 * Screen for creating a task: the user picks a type chip, a project and a member, enters text and
 * attaches photos, and the floating button hands all of it to an IAddMissionPresenter. Project and
 * member choices are made on other screens and come back as ProjectInfo and MemberInfo events on
 * RxBus, which overwrite the pi and mi fields that onClick later submits. The presenter reports
 * back through the ISubmitView methods, which show, finish or dismiss the single LoadingProgress
 * held in lp. Runtime permissions are requested on creation and again after every activity result.
 */
package com.syrorix.pms.view.activity.pms;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.photo.PhotoView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.presenter.api.pms.IAddMissionPresenter;
import com.syrorix.pms.presenter.compl.pms.AddMissionPresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddMissionActivity extends ToolbarActivity implements View.OnClickListener, ISubmitView {

    private FloatingActionButton fab = null;
    private ChipGroup chipGroup = null;
    private TextView textView1 = null;
    private TextView textView2 = null;
    private EditText editText = null;
    private PhotoView photoView = null;
    /**
     * Canonical type value of the checked chip (one of the three literals in getTaskType), or null
     * when no chip is checked; passed as is to submit.
     */
    private String selectType = null;
    /**
     * Both default to "" when the preferences hold no user; they are read in initData and only
     * passed on to submit.
     */
    private String userId = "";
    private String userName = "";

    /**
     * Set only by the RxBus ProjectInfo event; while it is null, the member picker refuses to
     * open.
     */
    private ProjectInfo pi = null;
    /**
     * Cleared whenever a new project arrives, because a member chosen earlier may not belong to
     * the new project.
     */
    private MemberInfo mi = null;
    private IAddMissionPresenter addPresenter = null;

    private LoadingProgress lp = null;

    /**
     * Task passed in through the "data" extra, or a fresh TaskInfo when none was given, so submit
     * never receives null here.
     */
    private TaskInfo ii = null;

    /**
     * Chips are checkable with the check icon hidden, so a selection shows only through the text
     * and background colour state lists.
     */
    private Chip getChip(String text) {
        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.pms_chip_textcolor));
        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2.0F);
        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        return chip;
    }

    // Maps a localized chip label back to the canonical task type value
    private String getTaskType(String text) {
        // Labels that match none of the three strings come back unchanged; for example, the label
        // read from R.string.pms_youhua maps to the literal "优化".
        String result = text;
        if (getString(R.string.pms_quexian).equals(text))
            result = "缺陷";
        else if (getString(R.string.pms_xingongneng).equals(text))
            result = "新功能";
        else if (getString(R.string.pms_youhua).equals(text))
            result = "优化";
        return result;
    }

    /**
     * Inverse of getTaskType: turns a canonical literal into its localized label, so that a round
     * trip through a chip's text gives back the same value.
     */
    private String getTaskTypeI18NText(String text) {
        switch (text) {
            case "缺陷":
                return getString(R.string.pms_quexian);
            case "新功能":
                return getString(R.string.pms_xingongneng);
            case "优化":
                return getString(R.string.pms_youhua);
        }
        return text;
    }

    @Override
    public void initData() {
        // chipGroup must already be set, which is why onCreate runs initView before initData.
        chipGroup.addView(getChip(getTaskTypeI18NText("缺陷")));
        chipGroup.addView(getChip(getTaskTypeI18NText("新功能")));
        chipGroup.addView(getChip(getTaskTypeI18NText("优化")));

        userId = SharedPreferenceUtils.get(this, "user_id", "");
        userName = SharedPreferenceUtils.get(this, "user_name", "");
        ii = (TaskInfo) getIntent().getSerializableExtra("data");
        if (ii == null)
            ii = new TaskInfo();
    }

    @Override
    public void initView() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        editText = (EditText) findViewById(R.id.editText);
        photoView = (PhotoView) findViewById(R.id.photoView);
        // ChipGroup reports -1 when the last checked chip is unchecked, so selectType goes back to
        // null instead of keeping a stale type.
        chipGroup.setOnCheckedChangeListener((group, i) -> {
            VibrateUtils.vibrate(AddMissionActivity.this, 100);
            if (i != -1) {
                selectType = getTaskType(((Chip) group.findViewById(i)).getText().toString());
            } else {
                selectType = null;
            }
        });
        fab.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
    }

    // Requests runtime permissions; if denied, offers to open app settings or exit
    private void request() {
        // Denial shows a dialog that cannot be cancelled and offers either the app settings page
        // or finishing the screen. The filter lets only a granted result reach the observer, whose
        // onNext does nothing.
        new RxPermissions(this)
                .request(
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(b -> {
                    if (!b) {
                        Dialog dialog = new AlertDialog.Builder(AddMissionActivity.this)
                                .setMessage(getString(R.string.pms_permissions_msg))
                                .setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    // Returning from settings triggers onActivityResult, which
                                    // calls request() again, so the check repeats until
                                    // permissions are granted or the user exits.
                                    startActivityForResult(intent, 0);
                                })
                                .setNegativeButton(getString(R.string.pms_exit), (dialog12, which) -> {
                                    finish();
                                }).create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    return b;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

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
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing())
            lp.dismiss();
        // lp is cleared even if it was not showing, so the next showLoadingProgress always builds
        // a new dialog.
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing())
            lp.done();
        lp = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on every returning result, not only request code 0, before the result is forwarded
        // to photoView.
        request();
        photoView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps less than 500 ms apart are dropped, so the submit button cannot start two
        // submissions.
        if (DoubleClickUtils.isDoubleClick(500)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.textView1) {
            Intent intent = new Intent();
            intent.setClass(this, MyProjectMissionListActivity.class);
            startActivity(intent);
        } else if (id == R.id.textView2) {
            if (pi == null) {
                // The warning is anchored on textView1, the project field, to point the user at
                // what is missing.
                SnackBarUtils.warningShort(textView1, getString(R.string.pms_select_project));
                return;
            }
            Intent intent1 = new Intent();
            intent1.setClass(this, ProjectMemberListActivity.class);
            // The member list receives only the project id, not the whole ProjectInfo.
            intent1.putExtra("data", pi.getId());
            startActivity(intent1);
        } else if (id == R.id.fab) {
            // The progress dialog is shown before submit, so the callbacks below have a dialog in
            // lp to finish or dismiss.
            showLoadingProgress();
            addPresenter.submit(this, ii, selectType, pi, mi, editText.getText().toString().trim(), photoView, userId, userName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPresenter = new AddMissionPresenterCompl(this, this);
        setContentView(R.layout.pms_activity_add_mission);
        setTitle(getString(R.string.pms_add_mission));
        setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
        request();
        // Each subscription's Disposable goes to markDisposable so the base activity can keep hold
        // of it. Results are observed on the main thread because onNext updates views.
        RxBus.get()
                .toObservable(ProjectInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProjectInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(ProjectInfo projectInfo) {
                        pi = projectInfo;
                        // Selecting a project resets the member, both the field and the textView2
                        // text and tag, so a member of the old project cannot be submitted with
                        // the new one.
                        mi = null;
                        textView1.setText(projectInfo.getName());
                        textView1.setTag(projectInfo.getId());
                        textView2.setText("");
                        textView2.setTag(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        RxBus.get()
                .toObservable(MemberInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MemberInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(MemberInfo memberInfo) {
                        mi = memberInfo;
                        textView2.setText(memberInfo.getUserName());
                        textView2.setTag(memberInfo.getUserId());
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
    public void onDestroy() {
        // Lets the presenter drop photos kept for this form before the activity is torn down.
        addPresenter.clearPhotos(this);
        super.onDestroy();
    }

    @Override
    public void showError(String error) {
        SnackBarUtils.errorShort(editText, error);
    }

    @Override
    public void showWarning(String warning) {
        SnackBarUtils.warningShort(editText, warning);
    }

    @Override
    public void showLoadingProgress() {
        // A dialog that is already showing is reused, so repeated calls never stack dialogs.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setDismissListener(int specialStatusCode) {
        if (specialStatusCode == 0 || specialStatusCode == 1 || specialStatusCode == 2) {
            // Attaches to the dialog currently in lp, so this must run before loadingProgressDone
            // or loadingProgressDismiss clears the field. For status codes 0, 1 and 2, closing the
            // dialog posts "focus" and "REFRESH_HOME" on RxBus and finishes the screen.
            lp.setOnDismissListener(dialog -> {
                RxBus.get().post("focus");
                RxBus.get().post("REFRESH_HOME");
                finish();
            });
        }
    }

}
