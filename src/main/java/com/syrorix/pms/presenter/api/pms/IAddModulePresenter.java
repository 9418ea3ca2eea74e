/*
 * Declares a submit operation that takes a module, an update flag, a name and a remark.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.ModuleInfo;

public interface IAddModulePresenter {
    void submit(ModuleInfo info, String isUpdate, String name, String remark);
}
