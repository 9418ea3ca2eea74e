/*
 * Declares submitting text content, checking, decreasing and increasing a cost passed as a string,
 * and building a role string from a project.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.ProjectInfo;

public interface IDailyPresenter {
    void submitDaily(String content);
    void checkCostNum(String num);
    void minusCost(String num);
    void plusCost(String num);
    StringBuilder buildRoleStr(ProjectInfo info);
}
