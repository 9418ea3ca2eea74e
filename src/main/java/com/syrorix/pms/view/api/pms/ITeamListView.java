package com.syrorix.pms.view.api.pms;

import com.syrorix.pms.core.model.pms.TeamInfo;

import java.util.List;

/**
 * Teams with their average cost over a period.
 */
public interface ITeamListView extends IProgressView {

    List<TeamInfo> getData();

    void refreshAdapter();

    void setDateText(String text);
}
