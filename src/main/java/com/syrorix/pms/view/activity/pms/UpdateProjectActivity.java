/*
 * Edits an existing project that arrives as a serialized ProjectInfo in the "data" intent extra.
 * All edits go into a clone, never into the original: the section, area, saler and team chip
 * groups and the remark box each write into it. The presenter reports its progress through the
 * loadingX, showX and showEmptyX callbacks, which swap a message label for its chip group. Each
 * label is also a retry button. Choosing an area clears the saler and reloads the salers for that
 * area. Submitting only sends the clone when it differs from the original; a dismiss listener then
 * broadcasts the result on RxBus and closes the screen.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.presenter.api.pms.IUpdateProjectPresenter;
import com.syrorix.pms.presenter.compl.pms.UpdateProjectPresenterCompl;
import com.syrorix.pms.view.api.pms.IUpdateProjectView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

public class UpdateProjectActivity extends ToolbarActivity implements View.OnClickListener, IUpdateProjectView {
    /**
     * Read from shared preferences in initData and written into modifyBy just before submitting;
     * stays empty if the preference is absent.
     */
    private String userId = "";
    /**
     * superPi is the project as received and pi is its clone that every listener mutates; onClick
     * compares the two to skip a submit when nothing changed.
     */
    private ProjectInfo superPi = null;
    private ProjectInfo pi = null;
    private FloatingActionButton fab;
    private ChipGroup chipGroup1, chipGroup2, chipGroup3, chipGroup4;
    private TextView teamTvMsg, areaTvMsg, saleTvMsg;
    private HorizontalScrollView horizontalScrollView2, horizontalScrollView3, horizontalScrollView4;
    private EditText editText;

    private IUpdateProjectPresenter updateProjectPresenter;
    /**
     * Progress dialog currently shown, or null; showLoadingProgress creates it and
     * loadingProgressDismiss/loadingProgressDone reset it to null.
     */
    private LoadingProgress lp = null;

    /**
     * Maps the localized section label back to the Chinese value stored in ProjectInfo; any text
     * that matches neither string resource comes back unchanged.
     */
    private String getCnSection(String section) {
        if (getString(R.string.pms_kaifa).equals(section))
            return "开发";
        else if (getString(R.string.pms_weihu).equals(section))
            return "维护";
        return section;
    }

    /**
     * Inverse of getCnSection: turns a stored Chinese section value into the localized label shown
     * on the chip, passing unknown values through.
     */
    private String getSectionI18NText(String section) {
        switch (section) {
            case "开发":
                return getString(R.string.pms_kaifa);
            case "维护":
                return getString(R.string.pms_weihu);
            default:
                return section;
        }
    }

    /**
     * Adds an area chip and, if its tag matches the project's areaId ignoring case, checks it and
     * scrolls it to the centre. The scroll is posted because x and width are still zero before
     * layout. Example: chip x 400, width 100, view width 300 gives pos 400 - 150 + 50 = 300, so
     * the chip's middle (450) lands in the middle of the visible range 300 to 600. tag must be
     * non-null.
     */
    private void initAreaChip(String text, int id, String tag) {
        Chip chip;
        chip = initChip(text, id, tag);
        chipGroup2.addView(chip);
        if (tag.equalsIgnoreCase(pi.getAreaId())) {
            chipGroup2.check(id);
            horizontalScrollView2.post(() -> {
                float width = chip.getX();
                float middle = chip.getWidth();
                float visible = horizontalScrollView2.getWidth();
                float pos = width - visible / 2.0f + middle / 2.0f;
                horizontalScrollView2.scrollTo((int) pos, 0);
            });
        }
    }

    /**
     * Builds a checkable chip 36dp high with the given id and tag. The checked icon is hidden, so
     * the selection shows only through the chip colours. Ids are list positions plus one and
     * repeat across groups, so each lookup goes through the owning group's findViewById.
     */
    private Chip initChip(String text, int id, String tag) {
        Chip chip = new Chip(this);
        chip.setLayoutParams(new ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(this, 36.0f)));
        chip.setId(id);
        chip.setText(text);
        chip.setTextColor(ContextCompat.getColor(this, R.color.pms_chip_textcolor));
        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2.0f);
        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        chip.setTag(tag);
        return chip;
    }

    /**
     * Same as initAreaChip but for the saler group, preselecting the chip whose tag matches the
     * project's salerId.
     */
    private void initSalerChip(String text, int id, String tag) {
        Chip chip;
        chip = initChip(text, id, tag);
        chipGroup3.addView(chip);
        if (tag.equalsIgnoreCase(pi.getSalerId())) {
            chipGroup3.check(id);
            horizontalScrollView3.post(() -> {
                float width = chip.getX();
                float middle = chip.getWidth();
                float visible = horizontalScrollView3.getWidth();
                float pos = width - visible / 2.0f + middle / 2.0f;
                horizontalScrollView3.scrollTo((int) pos, 0);
            });
        }
    }

    /**
     * Section chips carry an empty tag. Selection is decided by converting the label back to its
     * Chinese value and comparing it with the project's section.
     */
    private void initSectionChip(String text, int id) {
        Chip chip;
        chip = initChip(text, id, "");
        chipGroup1.addView(chip);
        if (getCnSection(text).equalsIgnoreCase(pi.getSection())) {
            chipGroup1.check(id);
        }
    }

    /**
     * Same as initAreaChip but for the team group, preselecting the chip whose tag matches the
     * project's teamId.
     */
    private void initTeamChip(String text, int id, String tag) {
        Chip chip;
        chip = initChip(text, id, tag);
        chipGroup4.addView(chip);
        if (tag.equalsIgnoreCase(pi.getTeamId())) {
            chipGroup4.check(id);
            horizontalScrollView4.post(() -> {
                float width = chip.getX();
                float middle = chip.getWidth();
                float visible = horizontalScrollView4.getWidth();
                float pos = width - visible / 2.0f + middle / 2.0f;
                horizontalScrollView4.scrollTo((int) pos, 0);
            });
        }
    }

    @Override
    public void initData() {
        // Without a project there is nothing to edit, so the screen closes before any view or
        // presenter work.
        superPi = (ProjectInfo) getIntent().getSerializableExtra("data");
        if (superPi == null) {
            finish();
            return;
        }
        pi = superPi.clone();
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        setTitle(String.format(Locale.CHINA, getString(R.string.pms_update_s), pi.getName()));
        // Both section chips are added before the listener is attached, so checking the current
        // section here neither vibrates nor rewrites pi.
        initSectionChip(getSectionI18NText("开发"), 101);
        initSectionChip(getSectionI18NText("维护"), 102);
        chipGroup1.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(UpdateProjectActivity.this, 100L);
            if (checkedId == View.NO_ID) {
                pi.setSection(null);
            } else {
                // Stores the Chinese value rather than the displayed label, keeping pi comparable
                // with superPi whatever the locale.
                pi.setSection(getCnSection(((Chip) group.findViewById(checkedId)).getText().toString()));
            }
        });
        updateProjectPresenter.loadTeam();
        updateProjectPresenter.loadArea();
        // Prefills the remark and puts the cursor at its end; onClick copies the box back into pi
        // on submit.
        if (!TextUtils.isEmpty(pi.getRemark())) {
            editText.setText(pi.getRemark());
            editText.setSelection(editText.length());
        }
        // Salers are listed per area, so they are only fetched when the project already has one;
        // otherwise the saler row waits for an area choice.
        if (!TextUtils.isEmpty(pi.getAreaId()))
            updateProjectPresenter.loadSaler(pi.getAreaId());
    }

    @Override
    public void initView() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        chipGroup1 = findViewById(R.id.chipGroup1);
        chipGroup2 = findViewById(R.id.chipGroup2);
        chipGroup3 = findViewById(R.id.chipGroup3);
        chipGroup4 = findViewById(R.id.chipGroup4);
        teamTvMsg = findViewById(R.id.teamTvMsg);
        areaTvMsg = findViewById(R.id.areaTvMsg);
        saleTvMsg = findViewById(R.id.saleTvMsg);
        horizontalScrollView2 = findViewById(R.id.horizontalScrollView2);
        horizontalScrollView3 = findViewById(R.id.horizontalScrollView3);
        horizontalScrollView4 = findViewById(R.id.horizontalScrollView4);
        editText = findViewById(R.id.editText);
        teamTvMsg.setOnClickListener(this);
        areaTvMsg.setOnClickListener(this);
        saleTvMsg.setOnClickListener(this);
    }

    @Override
    public void loadingArea() {
        areaTvMsg.setText(getString(R.string.pms_loading_area));
        areaTvMsg.setVisibility(View.VISIBLE);
        chipGroup2.setVisibility(View.GONE);
    }

    /**
     * Dismisses without the done animation; both this and loadingProgressDone null lp so the next
     * showLoadingProgress builds a fresh dialog.
     */
    @Override
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing())
            lp.dismiss();
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing())
            lp.done();
        lp = null;
    }

    /**
     * Unlike area and team, the saler chips are removed here rather than in showSaler, so every
     * saler reload must pass through this callback first.
     */
    @Override
    public void loadingSaler() {
        saleTvMsg.setText(getString(R.string.pms_loading_saler));
        saleTvMsg.setVisibility(View.VISIBLE);
        chipGroup3.setVisibility(View.GONE);
        chipGroup3.removeAllViews();
    }

    @Override
    public void loadingTeam() {
        teamTvMsg.setText(getString(R.string.pms_loading_team));
        teamTvMsg.setVisibility(View.VISIBLE);
        chipGroup4.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous one are ignored, which keeps a quick double tap on
        // the button from submitting twice.
        if (DoubleClickUtils.isDoubleClick(500L))
            return;
        int id = v.getId();
        if (id == R.id.fab) {
            KeyBoardUtils.closeKeyboard(this, fab);
            // The remark is only copied into pi at submit time, so it has to happen before the
            // equality check for an edited remark to count as a change.
            pi.setRemark(editText.getText().toString());
            // nothing changed, no need to submit
            if (superPi.equals(pi)) {
                finish();
                return;
            }
            pi.setModifyBy(userId);
            updateProjectPresenter.update(pi);
        } else if (id == R.id.areaTvMsg) {
            updateProjectPresenter.loadArea();
        } else if (id == R.id.saleTvMsg) {
            updateProjectPresenter.loadSaler(pi.getAreaId());
        } else if (id == R.id.teamTvMsg) {
            updateProjectPresenter.loadTeam();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initData calls loadTeam and loadArea, and initView must
        // run before initData because initData fills the chip groups and the edit box.
        updateProjectPresenter = new UpdateProjectPresenterCompl(UpdateProjectActivity.this, this);
        setContentView(R.layout.pms_activity_padate_project);
        setTitle(getString(R.string.pms_update_project));
        setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }

    @Override
    public void showArea(List<AreaInfo> areas) {
        areaTvMsg.setText("");
        areaTvMsg.setVisibility(View.GONE);
        chipGroup2.setVisibility(View.VISIBLE);
        // The listener is detached before clearing and rebuilding; otherwise clearCheck would fire
        // with NO_ID and wipe the area and saler from pi during a reload.
        chipGroup2.setOnCheckedChangeListener(null);
        chipGroup2.clearCheck();
        chipGroup2.removeAllViews();
        for (int i = 0; i < areas.size(); i++) {
            initAreaChip(areas.get(i).getName(), (i + 1), areas.get(i).getId());
        }
        // Clearing the area also clears the saler and prompts for an area. Picking an area resets
        // the saler and reloads salers for the new area, since a saler belongs to one area.
        chipGroup2.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(UpdateProjectActivity.this, 100L);
            if (checkedId == View.NO_ID) {
                pi.setAreaId(null);
                pi.setArea(null);
                saleTvMsg.setText(getString(R.string.pms_please_select_area));
                saleTvMsg.setVisibility(View.VISIBLE);
                chipGroup3.setVisibility(View.GONE);
                pi.setSalerId(null);
                pi.setSalerName(null);
            } else {
                pi.setAreaId((String) group.findViewById(checkedId).getTag());
                pi.setArea(((Chip) group.findViewById(checkedId)).getText().toString());
                pi.setSalerId(null);
                pi.setSalerName(null);
                updateProjectPresenter.loadSaler(pi.getAreaId());
            }
        });
    }

    @Override
    public void showEmptyArea(String text) {
        areaTvMsg.setText(text);
        areaTvMsg.setVisibility(View.VISIBLE);
        chipGroup2.setVisibility(View.GONE);
    }

    @Override
    public void showEmptySaler(String text) {
        saleTvMsg.setText(text);
        saleTvMsg.setVisibility(View.VISIBLE);
        chipGroup3.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyTeam(String text) {
        teamTvMsg.setText(text);
        teamTvMsg.setVisibility(View.VISIBLE);
        chipGroup4.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingProgress() {
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void showSaler(List<UserInfo> salers) {
        saleTvMsg.setText("");
        saleTvMsg.setVisibility(View.GONE);
        chipGroup3.setVisibility(View.VISIBLE);
        for (int i = 0; i < salers.size(); i++) {
            initSalerChip(salers.get(i).getName(), (i + 1), salers.get(i).getId());
        }
        chipGroup3.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(UpdateProjectActivity.this, 100L);
            if (checkedId == View.NO_ID) {
                pi.setSalerId(null);
                pi.setSalerName(null);
            } else {
                pi.setSalerId((String) group.findViewById(checkedId).getTag());
                pi.setSalerName(((Chip) group.findViewById(checkedId)).getText().toString());
            }
        });
    }

    @Override
    public void showTeam(List<TeamInfo> teams) {
        teamTvMsg.setText("");
        teamTvMsg.setVisibility(View.GONE);
        chipGroup4.setVisibility(View.VISIBLE);
        // Detaches the listener before rebuilding for the same reason as showArea, so the stored
        // team survives a reload.
        chipGroup4.setOnCheckedChangeListener(null);
        chipGroup4.clearCheck();
        chipGroup4.removeAllViews();
        for (int i = 0; i < teams.size(); i++) {
            initTeamChip(teams.get(i).getDepartName(), (i + 1), teams.get(i)
                    .getDepartId());
        }
        chipGroup4.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(UpdateProjectActivity.this, 100L);
            if (checkedId == View.NO_ID) {
                pi.setTeamId(null);
                pi.setTeamName(null);
            } else {
                pi.setTeamId((String) group.findViewById(checkedId).getTag());
                pi.setTeamName(((Chip) group.findViewById(checkedId)).getText().toString());
            }
        });
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }


    @Override
    public void setDismissListener(int requestCode) {
        if (requestCode == 0 || requestCode == 1 || requestCode == 2) {
            lp.setOnDismissListener(dialog -> {
                RxBus.get().post(pi);
                RxBus.get().post("REFRESH_PROJECT_LIST");
                finish();
            });
        }
    }

    @Override
    public void showError(String e) {
        // Errors and warnings both appear as a short error snackbar anchored to the floating
        // button.
        SnackBarUtils.errorShort(fab, e);
    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.errorShort(fab, msg);
    }

}
