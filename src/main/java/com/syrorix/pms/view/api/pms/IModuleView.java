package com.syrorix.pms.view.api.pms;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.view.api.ILoadDataView;

/**
 * The list of the user's modules.
 */
public interface IModuleView extends ILoadDataView {

    void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen listen);
}
