/*
 * Declares helpers that parse a date string and an integer string, operations that decrease and
 * increase a count passed as a string, and submission of an unsigned project.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;

import java.util.Date;

public interface IAddProjectApprovalPresenter {
    Date getDate(String dateStr);

    int getInteger(String planToSignTime);

    void minusMan(String planToSignTime);

    void plusMan(String planToSignTime);

    void submit(UnsignedProjectInfo info);
}
