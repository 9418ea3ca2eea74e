package com.syrorix.pms.core.model;

import java.io.Serializable;

/**
 * A user of the project system (api/users, api/sales, team members). Two UserInfo are equal when
 * their ids are.
 */
public class UserInfo implements Serializable {

    private String id;
    private String name;
    private String photoUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfo)) {
            return false;
        }
        String otherId = ((UserInfo) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
