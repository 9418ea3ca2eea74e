/*
 * Declares load, load-more and refresh operations by direction and keyword, plus claiming a given
 * project.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.ProjectInfo;

public interface IProjectPresenter {
    void loadData(String dir, String keyword);

    void onLoadMore(String dir, String keyword);

    void onRefresh(String dir, String keyword);

    void claimProjects(ProjectInfo info);
}
