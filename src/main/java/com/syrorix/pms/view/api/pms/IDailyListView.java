package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.core.model.pms.DailyInfo;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Dailies by calendar: the days that have dailies are marked, the selected day's dailies listed.
 */
public interface IDailyListView {

    void showLoadingProgress();

    void loadingProgressDismiss();

    void showError(String msg);

    void markDisposable(Disposable disposable);

    void clear();

    void addItem(DailyInfo dailyInfo);

    void deleteItem(int position);

    /**
     * Marks these dates (yyyy-MM-dd) on the calendar.
     */
    void setNcalendarPoint(List<String> dates);

    /**
     * Shows the dailies of the selected day.
     */
    void showDailys();
}
