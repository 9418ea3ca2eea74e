/*
 * Declares a plain load, a load of average cost over a number of days, and formatting of a label.
 */
package com.syrorix.pms.presenter.api.pms;

public interface ITeamPresenter {
    void loadData();
    void loadAvgCost(int days);

    String getFormatLabel(String label);
}
