/*
 * Holds a photo id paired with an action string; getters return the stored values, possibly null,
 * and setters return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;

public class PhotoDTO implements Serializable {

    private static final long serialVersionUID = -1342732924045659490L;
    private String action;
    private String id;

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public PhotoDTO setAction(String action) {
        this.action = action;
        return this;
    }

    public PhotoDTO setId(String id) {
        this.id = id;
        return this;
    }
}
