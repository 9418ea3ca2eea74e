/*
 * Loads a user's dailies for a window of months around a given month, groups them by work day into
 * a shared ArrayMap, and marks those days on a calendar in the IDailyListView. It also deletes a
 * single daily and removes its row from the view. Each new load disposes of the previous load's
 * subscription, so only the latest result rebuilds the map. The view can read the grouped data
 * afterwards through getMap.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.text.format.DateFormat;

import androidx.collection.ArrayMap;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.presenter.api.pms.IDailyListPresenter;
import com.syrorix.pms.view.api.pms.IDailyListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

public class DailyListPresenterCompl implements IDailyListPresenter {
    private Disposable disposable;
    private IDailyListView iView;
    /**
     * Work day mapped to the dailies on that day. It is rebuilt from scratch on each successful
     * load and returned by getMap.
     */
    private ArrayMap<String, ArrayList<DailyInfo>> map = new ArrayMap<>();


    public DailyListPresenterCompl(IDailyListView iView) {
        this.iView = iView;
    }

    @Override
    public void delete(DailyInfo dailyInfo, int position) {


        // The daily's id and its createBy value are both sent. The row at position is removed only
        // after the server answers with ret 200.
        RetrofitClient.getInstance().create(PmsApiService.class)
                .deleteDaily(dailyInfo.getId(), dailyInfo.getCreateBy())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.syrorix.net.model.Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.loadingProgressDismiss();
                        iView.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);


                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(com.syrorix.net.model.Result result) {

                        // The dialog is closed before the result is checked, so it closes for both
                        // outcomes.
                        iView.loadingProgressDismiss();

                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                        } else {
                            iView.deleteItem(position);
                        }


                    }
                });
    }

    @Override
    public void loadData(int year, int month, String userId) {


        // query from the first day of the previous month up to the first day of the month after next
        Calendar c = Calendar.getInstance();
        // month is 1-based, which is why 1 is subtracted for Calendar. For example, month 3
        // becomes Calendar month 2, day 1. Going back one month gives the 1st of month 2, and
        // adding three gives the 1st of month 5. Month 1 rolls back into the previous year.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        // Only the date fields come from the calendar. The time part is a literal in the pattern,
        // so the current time of day never reaches the request.
        String startTime = DateFormat.format("yyyy-MM-dd 00:00:00", c.getTime()).toString();
        c.add(Calendar.MONTH, 3);
        String endTime = DateFormat.format("yyyy-MM-dd 00:00:00", c.getTime()).toString();


        RetrofitClient.getInstance().create(PmsApiService.class)
                .dailys("", userId, startTime, endTime, 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.syrorix.net.model.Result<ArrayList<DailyInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.loadingProgressDismiss();
                        // On failure an empty DailyInfo is added to the view before the error is
                        // shown.
                        iView.addItem(new DailyInfo());
                        iView.showError(e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        //disposable是为了截断之前的请求
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;

                            iView.loadingProgressDismiss();

                        }
                        iView.showLoadingProgress();
                        disposable = d;
                    }

                    @Override
                    public void onNext(com.syrorix.net.model.Result<ArrayList<DailyInfo>> result) {
                        // The view and the map are cleared before ret is checked, so a server
                        // error also leaves both empty.
                        iView.clear();
                        map.clear();


                        if (result.getRet() != 200) {
                            iView.loadingProgressDismiss();
                            iView.showError(result.getMsg());
                        } else {
                            if (result.getData() != null && result.getData().size() > 0) {

                                // group the dailies by their work day
                                for (DailyInfo dailyInfo : result.getData()) {

                                    String workDay = dailyInfo.getWorkDay();

                                    // The first daily seen for a work day creates its list, and
                                    // later ones for the same day are appended. A null workDay is
                                    // a valid ArrayMap key and groups those dailies together.
                                    if (map.get(workDay) == null) {
                                        ArrayList<DailyInfo> items = new ArrayList<>();
                                        items.add(dailyInfo);
                                        map.put(workDay, items);
                                    } else {
                                        ArrayList<DailyInfo> items = map.get(workDay);
                                        items.add(dailyInfo);
                                        map.put(workDay, items);

                                    }

                                }

                                // Each distinct work day appears once as a key, so each calendar
                                // point is set once even when a day has several dailies.
                                ArrayList<String> days = new ArrayList(map.keySet());
                                iView.setNcalendarPoint(days);

                            }
                            iView.loadingProgressDismiss();

                        }
                        // Called whether or not ret was 200, after the view and map reflect this
                        // response.
                        iView.showDailys();
                    }
                });


    }


    @Override
    public ArrayMap<String, ArrayList<DailyInfo>> getMap() {
        // Returns the live map rather than a copy, so its contents change with the next successful
        // load.
        return map;
    }
}
