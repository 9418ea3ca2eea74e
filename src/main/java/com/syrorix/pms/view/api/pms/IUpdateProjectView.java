/*
 * Each of the three pickers has a loading state, a list to show and an empty state with a message,
 * so a presenter calls loadingX before a load and then either showX or showEmptyX.
 */
package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.view.api.ISubmitView;

import java.util.List;

/**
 * The project edit form: areas, salespeople and teams are loaded into pickers.
 */
public interface IUpdateProjectView extends ISubmitView {

    void loadingArea();

    void showArea(List<AreaInfo> areas);

    void showEmptyArea(String text);

    void loadingSaler();

    void showSaler(List<UserInfo> salers);

    void showEmptySaler(String text);

    void loadingTeam();

    void showTeam(List<TeamInfo> teams);

    void showEmptyTeam(String text);
}
