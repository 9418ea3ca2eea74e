/*
 * Loads the team list and marks each team with an average cost for a chosen period. loadData
 * fetches the teams, adds them to the view, then calls loadAvgCost(1) so the current week's
 * figures arrive by default. loadAvgCost turns a position of 1 to 4 into a start and end timestamp
 * and requests the averages for that window. It writes them onto the TeamInfo objects the view
 * already holds, so it depends on the team list being loaded first. getFormatLabel maps known team
 * names to short display labels.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.format.DateFormat;

import com.syrorix.net.http.ExceptionHandler;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.AvgCostOfTeamInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.presenter.api.pms.ITeamPresenter;
import com.syrorix.pms.view.api.pms.ITeamListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

public class TeamCompl implements ITeamPresenter {
    private ITeamListView iView;
    private Context context;
    /**
     * Holds the team-list subscription; only loadData uses it.
     */
    private Disposable disposable;

    public TeamCompl(ITeamListView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * Position selects the period: 1 this week, 2 last week, 3 this month, 4 last month; any other
     * value returns without a request. Each start is midnight of the period's first day; each end
     * is either now or the last second of the period.
     */
    @Override
    public void loadAvgCost(int position) {
        Calendar startDate = Calendar.getInstance();
        // Weeks run Sunday to Saturday here, whatever the device locale.
        startDate.setFirstDayOfWeek(Calendar.SUNDAY);
        // endDateStr and startDateStr go to the server with seconds; endDayStr and the start day
        // only build the label shown above the list.
        String endDateStr = "";
        String startDateStr = "";
        String endDayStr = "";
        String dateStr = "";

        switch (position) {
            case 1:
                dateStr = context.getString(R.string.pms_this_week);
                endDateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate.getTime()).toString();
                endDayStr = DateFormat.format("yyyy-MM-dd", startDate.getTime()).toString();

                // DAY_OF_WEEK 1 is Sunday, and with Sunday as first day the move stays inside the
                // current week, e.g. called on a Wednesday it lands on the Sunday three days
                // earlier.
                startDate.set(Calendar.DAY_OF_WEEK, 1);
                break;
            case 2:
                dateStr = context.getString(R.string.pms_last_week);

                // Steps back one week, then to that week's Saturday at 23:59:59 for the end.
                // Called on a Wednesday, this reaches the Saturday four days earlier.
                startDate.add(Calendar.WEEK_OF_MONTH, -1);
                startDate.set(Calendar.DAY_OF_WEEK, 7);
                startDate.set(Calendar.HOUR_OF_DAY, 23);
                startDate.set(Calendar.MINUTE, 59);
                startDate.set(Calendar.SECOND, 59);
                endDateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate.getTime()).toString();
                endDayStr = DateFormat.format("yyyy-MM-dd", startDate.getTime()).toString();

                // Moves from that Saturday back to its Sunday; the shared code below sets
                // midnight.
                startDate.set(Calendar.DAY_OF_WEEK, 1);
                break;
            case 3:
                dateStr = context.getString(R.string.pms_this_month);
                endDateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate.getTime()).toString();
                endDayStr = DateFormat.format("yyyy-MM-dd", startDate.getTime()).toString();

                // Start is the first day of the current month; the end stays at the current
                // moment.
                startDate.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 4:
                dateStr = context.getString(R.string.pms_last_month);

                // Day 1 minus one day is the last day of the previous month whatever its length,
                // e.g. after a 30-day month it steps back to the 30th.
                startDate.set(Calendar.DAY_OF_MONTH, 1);
                startDate.add(Calendar.DAY_OF_MONTH, -1);
                startDate.set(Calendar.HOUR_OF_DAY, 23);
                startDate.set(Calendar.MINUTE, 59);
                startDate.set(Calendar.SECOND, 59);
                endDateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate.getTime()).toString();
                endDayStr = DateFormat.format("yyyy-MM-dd", startDate.getTime()).toString();
                // Back to day 1, now of the previous month, since the calendar already sits in it.
                startDate.set(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                return;
        }
        // Every period's start is set to 00:00:00 here; milliseconds stay as they are but are not
        // in the formatted string.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate.getTime()).toString();
        // Effectively final copies for use inside the observer.
        String finalDateStr = dateStr;
        String finalStartDayStr = DateFormat.format("yyyy-MM-dd", startDate.getTime()).toString();
        String finalEndDayStr = endDayStr;
        RetrofitClient.getInstance().create(PmsApiService.class)
                .avgCostOfTeam(startDateStr, endDateStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<AvgCostOfTeamInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(Result<ArrayList<AvgCostOfTeamInfo>> result) {
                        if(result.getRet() != 200){
                            iView.showError(result.getMsg());
                        }else if(result.getData() == null || result.getData().size() <= 0){

                        }else {
                            ArrayList<AvgCostOfTeamInfo> arrayList = result.getData();
                            // Costs are written onto the TeamInfo objects the view returns, and
                            // refreshAdapter afterwards makes the list redraw them.
                            for(TeamInfo teamInfo:iView.getData()) {
                                // Each non-matching entry sets 0.00 until the first match
                                // overwrites it and ends the scan, so a team ends with its matched
                                // count, or 0.00 when nothing matches. E.g. with entries for B
                                // then A, team A gets 0.00, then A's count.
                                for(AvgCostOfTeamInfo avgCostInfo:arrayList){
                                    if(avgCostInfo.getTeamId().equalsIgnoreCase(teamInfo.getDepartId())){
                                        teamInfo.setAvgCost(avgCostInfo.getCount());
                                        break;
                                    }else {
                                        teamInfo.setAvgCost("0.00");
                                    }
                                }
                            }
                            // The label reads the period name, four spaces, then start day ~ end
                            // day.
                            iView.setDateText(finalDateStr +"    " + finalStartDayStr + " ~ " + finalEndDayStr);
                            iView.refreshAdapter();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ExceptionHandler turns the error into a message, which is shown without
                        // changing the list.
                        iView.showError(ExceptionHandler.handle(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loadData() {
        RetrofitClient.getInstance().create(PmsApiService.class)
                .teams()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<TeamInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // A running team request is disposed before the new one is stored.
                        if(disposable != null){
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<TeamInfo>> result) {
                        if(result.getRet() != 200){
                            iView.showProgressLayoutError(result.getMsg(),() -> {
                                loadData();
                            });
                        }else if(result.getData() == null || result.getData().size() <= 0){
                            // The empty layout is shown with no text.
                            iView.showProgressLayoutEmpty("",() -> {
                                loadData();
                            });
                        }else {
                            iView.showContent();
                            for(TeamInfo teamInfo:result.getData()){
                                iView.addItem(teamInfo);
                            }
                            // Average costs are requested only after the teams are in the view,
                            // since loadAvgCost matches against the view's data.
                            loadAvgCost(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iView.showProgressLayoutError(e, () -> {
                            loadData();
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Null becomes an empty string; each listed full team name maps to a fixed short label, and
     * any other text is returned unchanged.
     */
    @Override
    public String getFormatLabel(String text) {
        if(text == null){
            return "";
        }
        switch (text) {
            case "技术服务部":
                return "服务";
            case "PSTORE产品组":
                return "PSTORE";
            case "喜邻产品组":
                return "喜邻";
            case "PM产品组":
                return "PM";
            case "基础技术组":
                return "基础";
            case "武汉分公司":
                return "武汉";
            case "开发组1":
                return "开发1";
            case "开发组2":
                return "开发2";
            case "开发组3":
                return "开发3";
            case "开发组4":
                return "开发4";
            case "开发组5":
                return "开发5";
            case "开发组6":
                return "开发6";
            case "开发组7":
                return "开发7";
            case "开发组8":
                return "开发8";
            case "智慧校园产品组":
                return "EDU";
            case "GIS产品组":
                return "GIS";
        }
        return text;
    }
}
