/*
 * Declares load, load-more and refresh operations, each filtered by a keyword and a type.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IAreasPresenter {
    void loadData(String keyword, String type);

    void onLoadMore(String keyword, String type);

    void onRefresh(String keyword, String type);
}
