package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.core.model.pms.DailyInfo;

/**
 * The daily form: the presenter reads its fields and writes the cost back after a step.
 */
public interface IDailyView {

    void setCost(CharSequence cost);

    String getProjectId();

    String getModuleId();

    String getModuleName();

    String getCostDate();

    String getCostNum();

    String getContent();

    /**
     * The daily being edited, or null for a new one.
     */
    DailyInfo getDailyInfo();
}
