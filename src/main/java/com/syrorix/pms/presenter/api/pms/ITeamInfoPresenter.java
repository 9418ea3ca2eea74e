/*
 * Declares a single load operation for the given id.
 */
package com.syrorix.pms.presenter.api.pms;

public interface ITeamInfoPresenter {
    void loadData(String id);
}
