/*
 * Maps the menu type strings "view", "click", "text" and "media" to constants; toString gives the
 * string back. fromString looks the value up in a static map keyed by the lower-cased strings, so
 * unknown or upper-case input such as "VIEW" returns null.
 */
package cn.com.obmenix.pm.content.sub;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public enum LTSubMenuType {
    VIEW("view"),
    CLICK("click"),
    TEXT("text"),
    MEDIA("media");
    
    private String value;
    
    LTSubMenuType(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
    
    private static final Map<String, LTSubMenuType> map = new HashMap<>();
    
    static {
        for (LTSubMenuType menuType : LTSubMenuType.values()) {
            map.put(menuType.toString().toLowerCase(), menuType);
        }
    }
    
    public static LTSubMenuType fromString(String value) {
        return map.get(value);
    }
}
