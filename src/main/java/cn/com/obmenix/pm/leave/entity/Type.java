package cn.com.obmenix.pm.leave.entity;

/**
 * 请假类型 (api/leave/typeList)
 */

public class Type {
    /**
     * code is sent as the "type" of api/leave/create; name is the label shown.
     */
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
