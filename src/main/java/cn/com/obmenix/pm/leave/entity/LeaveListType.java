package cn.com.obmenix.pm.leave.entity;

/**
 * 请假列表类型
 */

public enum LeaveListType {
    /**
     * getType() is the "type" query of api/leave/list: my applications, waiting for my audit,
     * audited by me.
     */
    APPLY("apply"),
    AUDITING("auditing"),
    AUDITED("audited");

    private String type;

    LeaveListType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
