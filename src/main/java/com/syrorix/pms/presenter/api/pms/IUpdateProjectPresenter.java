/*
 * Declares loading of areas, loadSaler with one string, loading of teams, and updating a project.
 */
package com.syrorix.pms.presenter.api.pms;

import com.syrorix.pms.core.model.pms.ProjectInfo;

public interface IUpdateProjectPresenter {
    void loadArea();

    void loadSaler(String s);

    void loadTeam();

    void update(ProjectInfo info);
}
