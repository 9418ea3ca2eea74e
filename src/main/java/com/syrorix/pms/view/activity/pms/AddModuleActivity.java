/*
 * Screen for naming a module: it edits a ModuleInfo passed in the "data" extra and sends the
 * entered name to an IAddModulePresenter. A module with a non-empty id switches the title to the
 * update text. The presenter reports back through the ISubmitView methods. When the progress
 * dialog closes after status 0, 1 or 2, REFRESH_MODULE_LIST is posted on RxBus and the screen
 * finishes.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.IAddModulePresenter;
import com.syrorix.pms.presenter.compl.pms.AddModulePresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

public class AddModuleActivity extends ToolbarActivity implements View.OnClickListener, ISubmitView {
    /**
     * Event string posted on RxBus once a submission's progress dialog closes.
     */
    public static final String REFRESH_MODULE_LIST = "REFRESH_MODULE_LIST";

    private EditText editText1 = null;
    private String userId = "";
    private String userName = "";

    /**
     * Required: without the "data" extra, initData finishes the activity and initView skips all
     * setup.
     */
    private ModuleInfo mi = null;
    private ProjectInfo pi = null;
    private IAddModulePresenter addPresenter = null;

    private LoadingProgress lp = null;

    @Override
    public void initData() {
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        userName = SharedPreferenceUtils.get(this, "user_name", "");
        mi = (ModuleInfo) getIntent().getSerializableExtra("data");
        pi = (ProjectInfo) getIntent().getSerializableExtra("project_data");
        // finish() does not stop onCreate, which is why initView checks mi for null again.
        if (mi == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(mi.getId())) {
            // Overrides the add title that onCreate set just before calling initData.
            setTitle(getString(R.string.pms_update_module));
        }
    }

    @Override
    public void initView() {
        if (mi == null) {
            return;
        }
        editText1 = (EditText) findViewById(R.id.editText1);
        findViewById(R.id.fab).setOnClickListener(this);
        if (!TextUtils.isEmpty(mi.getName())) {
            editText1.setText(mi.getName());
        }
        // Puts the cursor after any prefilled name.
        editText1.setSelection(editText1.getText().toString().length());
    }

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

    @Override
    public void onClick(View v) {
        // The keyboard is closed before the double-click check, so it closes even on a tap that is
        // then ignored.
        KeyBoardUtils.closeKeyboard(this, editText1);
        if (DoubleClickUtils.isDoubleClick(500)) {
            return;
        }
        if (v.getId() == R.id.fab) {
            String name = editText1.getText().toString();
            // The raw, untrimmed text is submitted, and no progress dialog is shown here first.
            addPresenter.submit(mi, name, userId, userName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPresenter = new AddModulePresenterCompl(this, this);
        setContentView(R.layout.pms_activity_add_module);
        setTitle(getString(R.string.pms_add_module));
        setDisplayHomeAsUpEnabled(true);
        // initData must run first, because initView reads the mi field it sets.
        initData();
        initView();
    }

    @Override
    public void showError(String error) {
        SnackBarUtils.errorShort(editText1, error);
    }

    @Override
    public void showWarning(String warning) {
        SnackBarUtils.warningShort(editText1, warning);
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
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void setDismissListener(int specialStatusCode) {
        if (specialStatusCode == 0 || specialStatusCode == 1 || specialStatusCode == 2) {
            // Relies on lp still holding the shown dialog; loadingProgressDone and
            // loadingProgressDismiss set it to null.
            lp.setOnDismissListener(dialog -> {
                RxBus.get().post(REFRESH_MODULE_LIST);
                finish();
            });
        }
    }
}
