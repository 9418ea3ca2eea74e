/*
 * Declares a single load operation filtered by a keyword string.
 */
package com.syrorix.pms.presenter.api.pms;

public interface ISalerPresenter {
    void loadData(String keyword);
}
