/*
 * Declares a single submit operation that takes a task plus a title string and a content string.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.TaskInfo;

public interface IAddIssuePresenter {
    void submit(TaskInfo taskInfo,String title, String content);
}
