/*
 * Declares one operation that loads data for a given direction string.
 */
package com.syrorix.pms.presenter.api.pms;

public interface ILoadHomePresenter {
    void loadData(String dir);
}
