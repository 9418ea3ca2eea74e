package cn.com.obmenix.pm.leave.entity;

/**
 * Which leave list is asked for: the user's own requests, those waiting for the user's approval,
 * or those the user has approved.
 */
public enum LeaveListType {
    APPLY(0),
    AUDITING(1),
    AUDITED(2);

    private final int type;

    LeaveListType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
