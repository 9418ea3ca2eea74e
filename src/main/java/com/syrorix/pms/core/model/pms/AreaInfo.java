/*
 * Holds an area's id, name and remark, read through getters only; no code here sets the fields.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;

/**
 * 区域信息 (api/areas).
 */
public class AreaInfo implements Serializable {

    private String id;
    private String name;
    private String remark;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }
}
