/*
 * Declares loading, loading more and refreshing data for a project, with a keyword on the first
 * load only, plus deleting by id and type.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.ProjectInfo;

public interface ILoadDataPresenter {
    void loadData(ProjectInfo info, String keyword);

    void onLoadMore(ProjectInfo info);

    void onRefresh(ProjectInfo info);

    void delete(String id, String type);
}
