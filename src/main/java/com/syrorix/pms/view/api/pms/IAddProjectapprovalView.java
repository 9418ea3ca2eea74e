package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.view.api.ISubmitView;

/**
 * The new project approval form; setMan shows the person the approval goes to.
 */
public interface IAddProjectapprovalView extends ISubmitView {

    void setMan(String man);
}
