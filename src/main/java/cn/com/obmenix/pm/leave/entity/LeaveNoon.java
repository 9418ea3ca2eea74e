/*
 * Morning or afternoon half-day marker, exchanged as "0" or "1"; getType returns that number.
 */
package cn.com.obmenix.pm.leave.entity;

import com.google.gson.annotations.SerializedName;

public enum LeaveNoon {
    @SerializedName("0") MORNING(0),
    @SerializedName("1") AFTERNOON(1);

    private int type;

    LeaveNoon(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
