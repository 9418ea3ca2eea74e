package com.syrorix.pms.core.model.pms;

import java.io.Serializable;

/**
 * A role a member can hold in a project (api/projectRoles); code is the role's fixed key.
 */
public class RoleOfProjectInfo implements Serializable {

    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
