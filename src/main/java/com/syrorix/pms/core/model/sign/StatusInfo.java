package com.syrorix.pms.core.model.sign;

import java.io.Serializable;

/**
 * Sign-in state (api/sign/sync/status): type -1 not signed in today, 0 signed in (not out yet),
 * 1 signed out; code -1 when a sign now is on time and in place, 0 late, 1 leaving early,
 * 2 outside the allowed place.
 */
public class StatusInfo implements Serializable {

    private int type;
    private int code;

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
