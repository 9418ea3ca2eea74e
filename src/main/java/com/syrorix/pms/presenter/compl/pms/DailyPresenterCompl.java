/*
 * Validates and submits one daily work-hour entry, and helps edit its hours field. submitDaily
 * reads every field from the daily view and checks them in a fixed order. It writes the values
 * into the view's DailyInfo and sends it as a create when it has no id, or as an update when it
 * has one. The requests run on an io thread, and results come back on the main thread through the
 * submit view. The cost helpers keep the typed hours within 0 to 24, the plus and minus buttons
 * step by 0.5, and buildRoleStr joins a project's roles with '#'.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.IDailyPresenter;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IDailyView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;

public class DailyPresenterCompl implements IDailyPresenter {
    private IDailyView iView;
    private ISubmitView submitView;
    private Context context;

    public DailyPresenterCompl(IDailyView iView, ISubmitView submitView, Context context) {
        this.iView = iView;
        this.submitView = submitView;
        this.context = context;
    }


    /**
     * add daily
     */
    private void addDaily(DailyInfo dailyInfo) {
        // Creates the entry on the server. The disposable goes to the submit view before the
        // loading dialog opens. Any ret other than 200 closes the dialog and shows the server's
        // message. Success sets dismiss code 0 and then marks the dialog done.
        RetrofitClient.getInstance().create(PmsApiService.class).addDaily(dailyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        submitView.markDisposable(d);
                        submitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            submitView.loadingProgressDismiss();
                            submitView.showError(result.getMsg());
                        } else {
                            // updateDaily passes 1 at this point instead, so the two outcomes
                            // differ only by this code.
                            submitView.setDismissListener(0);
                            submitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures take the same path as a rejected result, but
                        // show the exception message.
                        submitView.loadingProgressDismiss();
                        submitView.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * update daily
     */
    private void updateDaily(DailyInfo dailyInfo) {
        // Same flow as addDaily, sending the entry to the update endpoint and setting dismiss code
        // 1 on success.
        RetrofitClient.getInstance().create(PmsApiService.class).updateDaily(dailyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        submitView.markDisposable(d);
                        submitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            submitView.loadingProgressDismiss();
                            submitView.showError(result.getMsg());
                        } else {
                            submitView.setDismissListener(1);
                            submitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitView.loadingProgressDismiss();
                        submitView.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public StringBuilder buildRoleStr(ProjectInfo projectInfo) {
        // Joins roles with '#' and then drops the trailing separator. For example, ["TL","DM"]
        // builds "TL#DM#" and returns "TL#DM".
        StringBuilder roles = new StringBuilder();
        for (String role : projectInfo.getRoles()) {
            roles.append(role).append("#");
        }
        // With no roles the builder is empty, and the substring call would fail on length -1, so
        // this check skips the trim.
        if (!TextUtils.isEmpty(roles.toString())) {
            roles = new StringBuilder(roles.substring(0, roles.length() - 1));
        }
        return roles;
    }

    @Override
    public void checkCostNum(String cost) {
        // Runs on the typed text. An empty field counts as 0 and is accepted.
        try {
            double costNum = TextUtils.isEmpty(cost) ? 0 : Double.valueOf(cost);
            // An out-of-range value loses its last character. For example, "245" parses to 245,
            // which is more than 24, so the field becomes "24". Text that won't parse, such as
            // "1.2.", is trimmed the same way by the catch, giving "1.2".
            if (costNum > 24 || costNum < 0) {
                submitView.showWarning(context.getString(R.string.pms_gongshi_0_24));
                //去掉最后一个字符
                iView.setCost(cost.subSequence(0, cost.length() - 1));
            }
        } catch (Exception e) {
            //去掉最后一个字符
            iView.setCost(cost.subSequence(0, cost.length() - 1));
        }
    }

    @Override
    public void minusCost(String cost) {
        //-0.5
        double costNum = TextUtils.isEmpty(cost) ? 0 : Double.valueOf(cost);
        // An empty field counts as 0. For example, "3" becomes "2.5" and "1" becomes "0.5", since
        // String.valueOf prints a double with its decimal part.
        costNum = costNum - 0.5;
        // "0.5" still reaches "0.0", but "0" would give -0.5, so the field is left unchanged and
        // only a warning shows.
        if (costNum < 0) {
            submitView.showWarning(context.getString(R.string.pms_gongshi_0_24));
            return;
        }
        iView.setCost(String.valueOf(costNum));
    }

    @Override
    public void plusCost(String cost) {
        // +0.5
        double costNum = TextUtils.isEmpty(cost) ? 0 : Double.valueOf(cost);
        costNum = costNum + 0.5;
        // "23.5" becomes "24.0" and is allowed. "24" would give 24.5, so the field stays as it is.
        if (costNum > 24) {
            submitView.showWarning(context.getString(R.string.pms_gongshi_0_24));
            return;
        }
        iView.setCost(String.valueOf(costNum));
    }

    @Override
    public void submitDaily(String account) {
        // Checks run in this order, and the first one that fails warns and returns without sending
        // anything. The module check uses the module name, not the id.
        String projectId = iView.getProjectId();
        String moduleId = iView.getModuleId();
        String moduleName = iView.getModuleName();
        String costDate = iView.getCostDate();
        String costNum = iView.getCostNum();
        String content = iView.getContent();
        if (TextUtils.isEmpty(projectId)) {
            submitView.showWarning(context.getString(R.string.pms_please_select_project));
            return;
        }
        if (TextUtils.isEmpty(moduleName)) {
            submitView.showWarning(context.getString(R.string.pms_please_select_module));
            return;
        }
        if (TextUtils.isEmpty(costDate)) {
            submitView.showWarning(context.getString(R.string.pms_please_select_date));
            return;
        }
        double costNumD;
        try {
            // Null or unparsable hours become -1, so the range check below rejects them.
            costNumD = Double.valueOf(costNum);
        } catch (Exception e) {
            costNumD = -1;
        }
        // The range is (0, 24]. Zero is rejected here even though checkCostNum accepts it while
        // typing.
        if (costNumD <= 0 || costNumD > 24) {
            submitView.showWarning(context.getString(R.string.pms_gongshi_0_24));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            submitView.showWarning(context.getString(R.string.pms_please_input_content));
            return;
        }
        //开始提交数据
        BigDecimal costNumB = BigDecimal.valueOf(costNumD);
        // The view's own DailyInfo object is filled in place, so an id it already holds decides
        // between update and create.
        DailyInfo dailyInfo = iView.getDailyInfo();
        dailyInfo.setProjectId(projectId);
        dailyInfo.setModuleId(moduleId);
        dailyInfo.setWorkDay(costDate);
        // BigDecimal.valueOf goes through Double.toString, so 7.5 is stored as 7.5 and not as a
        // long binary expansion.
        dailyInfo.setCost(costNumB);
        if (TextUtils.isEmpty(content)) {
            dailyInfo.setRemark("");
        } else {
            // The remark is stored without leading or trailing whitespace.
            content = content.trim();
            dailyInfo.setRemark(content);
        }
        // An entry without an id is new, so it records its creator and is added. Otherwise it
        // records who changed it and is updated.
        if (TextUtils.isEmpty(dailyInfo.getId())) {
            dailyInfo.setCreateBy(account);
            addDaily(dailyInfo);
        } else {
            dailyInfo.setModifyBy(account);
            updateDaily(dailyInfo);
        }
    }
}
