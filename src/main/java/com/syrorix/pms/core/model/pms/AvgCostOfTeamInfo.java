/*
 * Serializable per-team cost summary with an id, a count, a total cost, a team id and a team name.
 * All of them are stored as Strings. Setters return void, and getters return null for unset
 * fields.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;

public class AvgCostOfTeamInfo implements Serializable {

    private static final long serialVersionUID = 6293570644851652352L;
    private String ID;
    /**
     * count and total_cost are Strings, so callers must parse them before doing any arithmetic.
     */
    private String count;
    private String total_cost;
    private String teamId;
    private String teamName;

    public String getCount() {
        return count;
    }

    public String getID() {
        return ID;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }
}
