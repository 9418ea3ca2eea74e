/*
 * Declares two operations: loading the candidate users for a project id, and submitting a member
 * along with its chosen role, its user and a string passed as by.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.RoleOfProjectInfo;

public interface IAddMemberPresenter {
    void loadUsers(String projectId);
    void submit(MemberInfo info, RoleOfProjectInfo role, UserInfo user, String by);
}
