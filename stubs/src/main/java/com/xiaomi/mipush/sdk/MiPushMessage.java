/* Stand-in for the Xiaomi MiPush SDK (package com.xiaomi.mipush.sdk), which cannot run here: only the members this app calls.
 * Nothing registers or delivers by itself. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A pushed message. */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String title;
    private String description;
    private HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage() {
    }

    public MiPushMessage(String title, String description, String content, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        this.content = content;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }

    /** getContent() */
    public String getContent() {
        return content;
    }

    /** getDescription() */
    public String getDescription() {
        return description;
    }

    /** getExtra() */
    public Map<String, String> getExtra() {
        return extra;
    }

    /** getTitle() */
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + ", extra="
                + extra + "}";
    }
}
