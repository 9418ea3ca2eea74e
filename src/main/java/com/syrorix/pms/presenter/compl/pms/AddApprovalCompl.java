/*
 * Checks and sends an unsigned-project request from a form view. submit validates the required
 * fields in a fixed order, then either creates or updates the record depending on whether it
 * already has an id. Both requests run on the io scheduler, report back on the main thread, and
 * drive the view's loading progress and dismiss listener. The parsing and plus/minus helpers turn
 * form strings into dates and a head count, and keep that count between 0 and 99.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.presenter.api.pms.IAddProjectApprovalPresenter;
import com.syrorix.pms.view.api.pms.IAddProjectapprovalView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddApprovalCompl implements IAddProjectApprovalPresenter {
    private IAddProjectapprovalView iView;
    private Context context;

    public AddApprovalCompl(IAddProjectapprovalView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * Creates a record through initiateUnsignedProject. On ret 200 it passes 0 to
     * setDismissListener, while updateModule passes 1, so the view can tell a create from an
     * update.
     */
    private void addModule(UnsignedProjectInfo info) {
        PmsApiService service = RetrofitClient.getInstance().create(PmsApiService.class);
        service.initiateUnsignedProject(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result model) {
                        // Only ret 200 counts as success. Any other code shows the server message
                        // and dismisses the progress without marking it done.
                        if (model.getRet() == 200) {
                            iView.setDismissListener(0);
                            iView.loadingProgressDone();
                        } else {
                            iView.showError(model.getMsg());
                            iView.loadingProgressDismiss();
                        }
                    }


                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the changed record through updateUnsignedProject, following the same steps as
     * addModule but passing dismiss type 1.
     */
    private void updateModule(UnsignedProjectInfo info) {
        PmsApiService service = RetrofitClient.getInstance().create(PmsApiService.class);
        service.updateUnsignedProject(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result model) {
                        if (model.getRet() == 200) {
                            iView.setDismissListener(1);
                            iView.loadingProgressDone();
                        } else {
                            iView.showError(model.getMsg());
                            iView.loadingProgressDismiss();
                        }
                    }


                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Parses with the pattern yyyy-MM-dd. An empty or null string, or text that does not fit the
     * pattern, gives null, because the ParseException is swallowed.
     */
    @Override
    public Date getDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date dta = null;
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                dta = format.parse(dateStr);
            }
        } catch (ParseException e) {
        }
        return dta;
    }

    /**
     * Returns 0 for empty input, and also for text that Integer.valueOf rejects, such as letters,
     * because that exception is caught.
     */
    @Override
    public int getInteger(String man) {
        if (TextUtils.isEmpty(man)) {
            return 0;
        } else {
            try {
                return Integer.valueOf(man);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * An empty string counts as 0. For example, "3" becomes "2" and is written back to the view.
     * For "0" or empty input the count would become -1, so a warning is shown and the view is left
     * unchanged.
     */
    @Override
    public void minusMan(String man) {
        int cost = TextUtils.isEmpty(man) ? 0 : Integer.valueOf(man);
        if (--cost < 0) {
            iView.showWarning(context.getString(R.string.pms_renshubunengxiaoyu_0));
            return;
        }
        iView.setMan(String.valueOf(cost));
    }

    /**
     * Same steps as minusMan, with an upper bound. For example, "98" becomes "99", but "99" would
     * become 100, so a warning is shown and the count stays unchanged. Empty input becomes "1".
     */
    @Override
    public void plusMan(String man) {
        int cost = TextUtils.isEmpty(man) ? 0 : Integer.valueOf(man);
        if (++cost > 99) {
            iView.showWarning(context.getString(R.string.pms_renshubunengdayu_99));
            return;
        }
        iView.setMan(String.valueOf(cost));
    }

    /**
     * The checks run in order, and only the first failure shows its warning before returning. So
     * the user fixes one field at a time: project, area, people per day, the two difficulty
     * levels, the two dates and then the remark.
     */
    @Override
    public void submit(UnsignedProjectInfo info) {
        if (TextUtils.isEmpty(info.getSaProjectId())) {
            iView.showWarning(context.getString(R.string.pms_please_select_project));
            return;
        }
        if (TextUtils.isEmpty(info.getAreaId())) {
            iView.showWarning(context.getString(R.string.pms_please_select_area));
            return;
        }
        // A null value and 0 are both treated as not chosen, so 0 can never be submitted for
        // people per day or either difficulty level.
        if (info.getNumberOfPeoplePerDay() == null || info.getNumberOfPeoplePerDay() == 0) {
            iView.showWarning(context.getString(R.string.pms_please_select_renshu_tian));
            return;
        }
        if (info.getImplementDifficultyLevel() == null || info.getImplementDifficultyLevel() == 0) {
            iView.showWarning(context.getString(R.string.pms_please_select_shishinandu));
            return;
        }
        if (info.getPayBackDifficultyLevel() == null || info.getPayBackDifficultyLevel() == 0) {
            iView.showWarning(context.getString(R.string.pms_please_select_huikuannandu));
            return;
        }
        if (info.getPlanToCompleteTime() == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_niwanchengshijian));
            return;
        }
        if (info.getPlanToSignTime() == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_yujiqianyueshijian));
            return;
        }
        if (TextUtils.isEmpty(info.getRemark())) {
            iView.showWarning(context.getString(R.string.pms_please_select_miaoshu));
            return;
        }
        // An empty id means the record does not exist yet, so it is created; any other id updates
        // the existing record.
        if (TextUtils.isEmpty(info.getId())) {
            addModule(info);
        } else {
            updateModule(info);
        }
    }
}
