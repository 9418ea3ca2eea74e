/*
 * Declares load, load-more and refresh operations, each filtered by a keyword, two boolean flags
 * and a status string.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IProjectApprovalPresenter {
    void loadData(String keyword, boolean isMine, boolean isApproval, String status);

    void onLoadMore(String keyword, boolean isMine, boolean isApproval, String status);

    void onRefresh(String keyword, boolean isMine, boolean isApproval, String status);
}
