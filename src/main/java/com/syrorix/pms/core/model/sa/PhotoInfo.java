/*
 * Holds a photo's id, action and url as plain strings; unlike most beans here, its getters return
 * null when unset, and its setters return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = -1353524040981069438L;
    private String action;
    private String id;
    private String url;

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public PhotoInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public PhotoInfo setId(String id) {
        this.id = id;
        return this;
    }

    public PhotoInfo setUrl(String url) {
        this.url = url;
        return this;
    }
}
