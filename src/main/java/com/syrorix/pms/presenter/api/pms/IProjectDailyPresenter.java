/*
 * Declares load, load-more and refresh operations by project id and keyword, plus deleting an
 * entry by project id and id.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IProjectDailyPresenter {
    void loadData(String projectId, String keyword);

    void onLoadMore(String projectId, String keyword);

    void onRefresh(String projectId, String keyword);

    void delete(String projectId, String id);
}
