/*
 * Declares load, load-more and refresh operations filtered by project id, keyword and status. It
 * also declares reassigning a task to a member and deleting a task.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;

public interface IMissionListPresenter {
    void loadData(String projectId, String keyword ,String status);

    void onLoadMore(String projectId, String keyword,String status);

    void onRefresh(String projectId, String keyword,String status);

    void updateUser(TaskInfo info, MemberInfo memberInfo);

    void delete(TaskInfo info);
}
