/*
 * Shows one project that is waiting for approval and lets the user agree or disagree with it, with
 * an optional comment. The project comes from the "data" intent extra. onCreate builds the
 * presenter first, then initData reads the project and picks the task id, and then initView binds
 * the widgets and fills them, hiding rows whose source value is null or empty. Each button opens a
 * confirm dialog whose yes action sends taskId, the trimmed comment and "Y" or "N" to the
 * presenter. The ISubmitView callbacks run the loading dialog, and for result codes 0 or 1 they
 * post refresh events and close the screen once that dialog is dismissed.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.pms.presenter.api.pms.IApprovalPresenter;
import com.syrorix.pms.presenter.compl.pms.ApprovalPresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

/**
 * 项目审批界面
 */
public class ApprovalActivity extends ToolbarActivity implements View.OnClickListener, ISubmitView {
    private String userId = "";
    /**
     * Project passed in through the "data" extra. If it is null, initData finishes the activity
     * and initView returns without binding anything.
     */
    private UnsignedProjectInfo upi = null;

    /**
     * Loading dialog currently in use, or null. Each done or dismiss call sets it back to null, so
     * the next showLoadingProgress builds a fresh one.
     */
    private LoadingProgress lp = null;

    //项目审批逻辑层
    private IApprovalPresenter approvalPresenter = null;

    /**
     * Id of the node that is sent with every approve call. It is set once in initData and is still
     * empty if the project was missing.
     */
    private String taskId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets this activity as its ISubmitView, so its results come back through
        // the loading and message callbacks below.
        approvalPresenter = new ApprovalPresenterCompl(this);
        setContentView(R.layout.pms_activity_approval);
        setTitle(getString(R.string.pms_approval));
        setDisplayHomeAsUpEnabled(true);
        // initData must run before initView because initView reads upi. finish() does not end
        // onCreate, so initView still runs after a missing extra and depends on its own null
        // check.
        initData();
        initView();
    }

    @Override
    public void initData() {
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        Intent intent = getIntent();
        upi = (UnsignedProjectInfo) intent.getSerializableExtra("data");
        if (upi == null) {
            finish();
            return;
        }

        // 取最后一个流程节点作为当前审批任务
        taskId = upi.getNodeInfos().get(upi.getNodeInfos().size() - 1).getId();
    }

    /**
     * Bound in initView. textView shows the project name, textView1 the applicant, textView2 the
     * area, textView5 and textView6 the planned completion and signing dates, textView7 the remark
     * and textView8 the create time.
     */
    private TextView textView;
    private TextView textView1;
    private TextView textView2;
    private RatingBar rating1;
    private RatingBar rating2;
    private TextView textView5;
    private TextView textView6;
    private EditText editText1;
    private TextView textView7;
    private TextView textView8;
    private Button button1;
    private Button button2;

    /**
     * Row containers for client, partner, cooperative company, contractor and agent, numbered 3 to
     * 7. Each whole row is hidden when its value is empty, not just the value text.
     */
    private LinearLayout linearLayout3;
    private LinearLayout linearLayout4;
    private LinearLayout linearLayout5;
    private LinearLayout linearLayout6;
    private LinearLayout linearLayout7;

    private TextView projectSumTitle;
    private TextView companyTitle;

    private TextView principalValue;
    private TextView dockingPersonValue;
    private TextView productValue;
    private TextView projectSumHardwareBudgetValue;
    private TextView projectSumSoftwareBudgetValue;
    private TextView projectSumServiceBudgetValue;

    private TextView companyHardwareBudgetValue;
    private TextView companySoftwareBudgetValue;
    private TextView companyServiceBudgetValue;
    private TextView clientValue;
    private TextView partnerValue;
    private TextView partnerCompanyrValue;
    private TextView generalContractorValue;
    private TextView agentsValue;

    @Override
    public void initView() {
        // Guards against the case where initData found no project and already called finish.
        if (upi == null) {
            return;
        }

        textView = (TextView) this.findViewById(R.id.textView);
        textView1 = (TextView) this.findViewById(R.id.textView1);
        textView2 = (TextView) this.findViewById(R.id.textView2);
        textView5 = (TextView) this.findViewById(R.id.textView5);
        textView6 = (TextView) this.findViewById(R.id.textView6);
        textView7 = (TextView) this.findViewById(R.id.textView7);
        textView8 = (TextView) this.findViewById(R.id.textView8);

        rating1 = (RatingBar) this.findViewById(R.id.rating1);
        rating2 = (RatingBar) this.findViewById(R.id.rating2);

        editText1 = (EditText) this.findViewById(R.id.editText1);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearlayout3);
        linearLayout4 = (LinearLayout) findViewById(R.id.linearlayout4);
        linearLayout5 = (LinearLayout) findViewById(R.id.linearlayout5);
        linearLayout6 = (LinearLayout) findViewById(R.id.linearlayout6);
        linearLayout7 = (LinearLayout) findViewById(R.id.linearlayout7);

        projectSumTitle = (TextView) this.findViewById(R.id.projectSum_title);
        companyTitle = (TextView) this.findViewById(R.id.company_title);

        principalValue = (TextView) this.findViewById(R.id.leader);
        dockingPersonValue = (TextView) this.findViewById(R.id.dockingPerson_value);
        productValue = (TextView) this.findViewById(R.id.product_value);
        projectSumHardwareBudgetValue = (TextView) this.findViewById(R.id.projectSumHardwareBudget_value);
        projectSumSoftwareBudgetValue = (TextView) this.findViewById(R.id.projectSumSoftwareBudget_value);
        projectSumServiceBudgetValue = (TextView) this.findViewById(R.id.projectSumServiceBudget_value);

        companyHardwareBudgetValue = (TextView) this.findViewById(R.id.companyHardwareBudget_value);
        companySoftwareBudgetValue = (TextView) this.findViewById(R.id.companySoftwareBudget_value);
        companyServiceBudgetValue = (TextView) this.findViewById(R.id.companyServiceBudget_value);
        clientValue = (TextView) this.findViewById(R.id.client_value);
        partnerValue = (TextView) this.findViewById(R.id.partner_value);
        partnerCompanyrValue = (TextView) this.findViewById(R.id.partnerCompanyr_value);
        generalContractorValue = (TextView) this.findViewById(R.id.generalContractor_value);
        agentsValue = (TextView) this.findViewById(R.id.agents_value);

        button1 = (Button) this.findViewById(R.id.button1);
        button2 = (Button) this.findViewById(R.id.button2);
        // Both buttons share onClick, which tells them apart by view id.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        // Needs projectSumTitle and companyTitle, so it must come after they are bound above.
        this.initTitles();

        // TextUtils.isEmpty treats both null and "" as missing. In that case only the value view
        // is hidden, while its label stays.
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getLeaderCn())) {
            principalValue.setVisibility(View.VISIBLE);
            principalValue.setText(upi.getSaProjectInfo().getLeaderCn());
        } else {
            principalValue.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getContacterCn())) {
            dockingPersonValue.setVisibility(View.VISIBLE);
            dockingPersonValue.setText(upi.getSaProjectInfo().getContacterCn());
        } else {
            dockingPersonValue.setVisibility(View.GONE);
        }
        // Only null hides the products. The list is joined with commas, so ["A", "B"] shows "A,B"
        // and an empty list shows empty text.
        if (upi.getSaProjectInfo().getProduct() != null) {
            productValue.setVisibility(View.VISIBLE);
            productValue.setText(TextUtils.join(",", upi.getSaProjectInfo().getProduct()));

        } else {
            productValue.setVisibility(View.GONE);
        }
        // Budgets are checked only for null, so a budget of 0 is still shown as "0".
        if (upi.getSaProjectInfo().getTotalHardwareBudget() != null) {
            projectSumHardwareBudgetValue.setVisibility(View.VISIBLE);
            projectSumHardwareBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getTotalHardwareBudget()));

        } else {
            projectSumHardwareBudgetValue.setVisibility(View.GONE);
        }
        if (upi.getSaProjectInfo().getTotalSoftwareBudget() != null) {
            projectSumSoftwareBudgetValue.setVisibility(View.VISIBLE);
            projectSumSoftwareBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getTotalSoftwareBudget()));

        } else {
            projectSumSoftwareBudgetValue.setVisibility(View.GONE);
        }
        if (upi.getSaProjectInfo().getTotalServiceBudget() != null) {
            projectSumServiceBudgetValue.setVisibility(View.VISIBLE);
            projectSumServiceBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getTotalServiceBudget()));

        } else {
            projectSumServiceBudgetValue.setVisibility(View.GONE);
        }
        if (upi.getSaProjectInfo().getAboutUsHardwareBudget() != null) {
            companyHardwareBudgetValue.setVisibility(View.VISIBLE);
            companyHardwareBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getAboutUsHardwareBudget()));
        } else {
            companyHardwareBudgetValue.setVisibility(View.GONE);
        }
        if (upi.getSaProjectInfo().getAboutUsSoftwareBudget() != null) {
            companySoftwareBudgetValue.setVisibility(View.VISIBLE);
            companySoftwareBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getAboutUsSoftwareBudget()));

        } else {
            companySoftwareBudgetValue.setVisibility(View.GONE);
        }
        if (upi.getSaProjectInfo().getAboutUsServiceBudget() != null) {
            companyServiceBudgetValue.setVisibility(View.VISIBLE);
            companyServiceBudgetValue.setText(String.valueOf(upi.getSaProjectInfo().getAboutUsServiceBudget()));
        } else {
            companyServiceBudgetValue.setVisibility(View.GONE);
        }
        // Party names hide the whole surrounding row layout, label included, when they are null or
        // empty.
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getCustomerCn())) {
            linearLayout3.setVisibility(View.VISIBLE);
            clientValue.setText(upi.getSaProjectInfo().getCustomerCn());
        } else {
            linearLayout3.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getPartnerCn())) {
            linearLayout4.setVisibility(View.VISIBLE);
            partnerValue.setText(upi.getSaProjectInfo().getPartnerCn());
        } else {
            linearLayout4.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getCooperativeCompanyCn())) {
            linearLayout5.setVisibility(View.VISIBLE);
            partnerCompanyrValue.setText(upi.getSaProjectInfo().getCooperativeCompanyCn());
        } else {
            linearLayout5.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getContractorCn())) {
            linearLayout6.setVisibility(View.VISIBLE);
            generalContractorValue.setText(upi.getSaProjectInfo().getContractorCn());
        } else {
            linearLayout6.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(upi.getSaProjectInfo().getAgentCn())) {
            linearLayout7.setVisibility(View.VISIBLE);
            agentsValue.setText(upi.getSaProjectInfo().getAgentCn());
        } else {
            linearLayout7.setVisibility(View.GONE);
        }

        // These values are set without null checks, so getSaProjectInfo() must be non-null for the
        // whole method.
        textView.setText(upi.getSaProjectInfo().getName());
        textView1.setText(getString(R.string.pms_shenqingren) + upi.getSale());
        textView2.setText(getString(R.string.pms_area_m) + upi.getArea());

        // The difficulty levels are unboxed with intValue(), so both must be non-null. Their
        // whole-number values become the bars' progress.
        rating1.setProgress(upi.getImplementDifficultyLevel().intValue());
        rating2.setProgress(upi.getPayBackDifficultyLevel().intValue());
        // Dates get a label prefix and yyyy-MM-dd format. Only the create time below is checked
        // for null, and it gets empty text when missing.
        textView5.setText(getString(R.string.pms_niwancheng_m) + DateFormat.format("yyyy-MM-dd", upi.getPlanToCompleteTime()));
        textView6.setText(getString(R.string.pms_yujiqianyue_m) + DateFormat.format("yyyy-MM-dd", upi.getPlanToSignTime()));
        textView7.setText(upi.getRemark());
        textView8.setText(upi.getCreateTime() == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm:ss", upi.getCreateTime()));
    }

    /**
     * Colors each budget title blue up to its opening bracket and red from the bracket to the end.
     * The full-width "（" is tried first, and the ASCII "(" is used when that one is missing or at
     * index 0. For example, in "Sum (x)" the full-width search gives -1, the ASCII bracket is at
     * 4, so characters 0–3 are blue and 4–6 are red. The title must contain a bracket after its
     * first character for the span bounds to be valid.
     */
    private void initTitles() {
        String title = getString(R.string.pms_xiangmuzonge_wanyuan);
        int index = title.indexOf("（");
        index = index < 1 ? title.indexOf("(") : index;
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED), index, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        projectSumTitle.setText(ss);

        // Same split as above, applied to the company-share title.
        String title1 = getString(R.string.pms_yubengongsi_wanyuan);
        int index1 = title1.indexOf("（");
        index1 = index1 < 1 ? title1.indexOf("(") : index1;
        SpannableString ss1 = new SpannableString(title1);
        ss1.setSpan(new ForegroundColorSpan(Color.BLUE), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(Color.RED), index1, ss1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        companyTitle.setText(ss1);

    }

    @Override
    public void onClick(View view) {
        // Taps that DoubleClickUtils counts as double clicks within 500 ms are ignored, so one
        // quick double tap does not stack two dialogs.
        if (DoubleClickUtils.isDoubleClick(500L)) {
            return;
        }
        int id = view.getId();
        // The comment is read when the button is tapped and captured by the dialog lambdas. Text
        // typed while the dialog is open is not sent.
        String content = editText1.getText().toString().trim();
        // button1 is the disagree path and sends "N" only after the user confirms with yes.
        if (id == R.id.button1) {
            DialogUtil.create(this).setTitle(getString(R.string.pms_butongyi_w), DialogUtil.DialogTitleType.INFO)
                    .setButton1(getString(R.string.pms_no), null)
                    .setButton2(getString(R.string.pms_yes), () -> {
                        approvalPresenter.approve(taskId, content, "N");
                    }).show();
        }
        // button2 is the agree path and sends "Y" after confirmation.
        if (id == R.id.button2) {
            DialogUtil.create(this).setTitle(getString(R.string.pms_tongyi_w), DialogUtil.DialogTitleType.INFO)
                    .setButton1(getString(R.string.pms_no), null)
                    .setButton2(getString(R.string.pms_yes), () -> {
                        approvalPresenter.approve(taskId, content, "Y");
                    }).show();
        }
    }

    @Override
    public void showLoadingProgress() {
        // A showing dialog is reused instead of stacked. A new one is made non-cancellable, so it
        // cannot be backed out of while a request is running.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void loadingProgressDismiss() {
        // Closes the dialog without the finished state that loadingProgressDone shows.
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
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void setDismissListener(int resultCode) {
        // Only result codes 0 and 1 attach the listener, and any other code leaves the screen
        // open. lp must still be non-null, so this has to be called before loadingProgressDone or
        // loadingProgressDismiss clears it.
        if (resultCode == 0 || resultCode == 1) {
            lp.setOnDismissListener((d) -> {
                //刷新审批列表
                RxBus.get().post("REFRESH_APPROVAL_PROJECT_LIST");
                //刷新首页
                RxBus.get().post("REFRESH_HOME");
                // The events are posted first, so the approval list and the home screen can
                // refresh before this screen closes.
                finish();
            });
        }
    }

    @Override
    public void showError(String msg) {
        // Errors and warnings both appear as the same error snackbar, anchored on the comment
        // field.
        SnackBarUtils.errorShort(editText1, msg);
    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.errorShort(editText1, msg);
    }
}
