package com.syrorix.pms.view.api.pms;

import com.syrorix.base.view.ProgressLayout;

/**
 * The add-member screen: its index side bar and an empty state with retry.
 */
public interface IAddMemberView {

    /**
     * Shows the side bar with these index letters.
     */
    void setSideBarIndexItemsVisible(String[] indexItems);

    void hideSideBar();

    void showEmpty(ProgressLayout.OnRetryListen listen);
}
