package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.view.api.ILoadDataView;

/**
 * The list of the user's modules.
 */
public interface IModuleView extends ILoadDataView {
}
