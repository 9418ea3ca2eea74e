/*
 * View contract for ILoadDataPresenter: adds a load-finished callback, plus empty and error
 * layouts that take a retry listener.
 */
package com.syrorix.pms.core;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.view.api.ILoadDataView;

public interface ILoadDataProgressView extends ILoadDataView {
    void loadDateCommit();

    void showProgressLayoutEmpty(ProgressLayout.OnRetryListen listen);

    @Override
    void showProgressLayoutEmpty(String s, ProgressLayout.OnRetryListen listen);

    void showProgressLayoutError(String s, ProgressLayout.OnRetryListen listen);
}
