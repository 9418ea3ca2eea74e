package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.view.api.ISubmitView;

/**
 * A project's progress: the bar, and submitting a new value.
 */
public interface IProjectProgressView extends ISubmitView {

    void setProgress(int progress, boolean clearProgressNow);
}
