/*
 * Declares loading by direction, year and month, deleting an entry at a list position, and reading
 * a map from string keys to lists of entries.
 */
package com.syrorix.pms.presenter.api.pms;

import androidx.collection.ArrayMap;

import com.syrorix.pms.core.model.pms.DailyInfo;

import java.util.ArrayList;

public interface IDailyListPresenter {
    void loadData(int dir, int years, String month);

    void delete(DailyInfo info, int position);

    ArrayMap<String, ArrayList<DailyInfo>> getMap();
}
