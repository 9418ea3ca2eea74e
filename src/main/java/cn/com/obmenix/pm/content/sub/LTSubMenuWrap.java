/*
 * Holds a subscription id with its tree of menus, where each LTSubMenu can hold child menus in
 * menuItems. MenuConverter turns such lists into JSON and back with Gson. Gson maps JSON keys to
 * the field names, which @Keep preserves.
 */
package cn.com.obmenix.pm.content.sub;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LTSubMenuWrap {
    
    private long subId;
    private List<LTSubMenu> items;
    
    public LTSubMenuWrap(long subId, List<LTSubMenu> items) {
        this.subId = subId;
        this.items = items;
    }
    
    public LTSubMenuWrap() {
    }
    
    public List<LTSubMenu> getItems() {
        return items;
    }
    
    public long getSubId() {
        return subId;
    }
    
    public void setItems(List<LTSubMenu> items) {
        this.items = items;
    }
    
    public void setSubId(long subId) {
        this.subId = subId;
    }
    
    /**
     * A single menu node. getMOrder and getmOrder, and both setters, read and write the same
     * mOrder field.
     */
    @Keep
    public static class LTSubMenu {
        private int id;
        private String key;
        private String name;
        private String type;
        private String url;
        private int mOrder;
        private long subscriptionId;
        private List<LTSubMenu> menuItems; //当前菜单拥有的子类列表
        
        public int getId() {
            return id;
        }
        
        public String getKey() {
            return key;
        }
        
        public int getMOrder() {
            return mOrder;
        }
        
        public List<LTSubMenu> getMenuItems() {
            return menuItems;
        }
        
        public String getName() {
            return name;
        }
        
        public long getSubscriptionId() {
            return subscriptionId;
        }
        
        public String getType() {
            return type;
        }
        
        public String getUrl() {
            return url;
        }
        
        public int getmOrder() {
            return mOrder;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public void setKey(String key) {
            this.key = key;
        }
        
        public void setMOrder(int mOrder) {
            this.mOrder = mOrder;
        }
        
        public void setMenuItems(List<LTSubMenu> menuItems) {
            this.menuItems = menuItems;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public void setSubscriptionId(long subscriptionId) {
            this.subscriptionId = subscriptionId;
        }
        
        public void setType(String type) {
            this.type = type;
        }
        
        public void setUrl(String url) {
            this.url = url;
        }
        
        public void setmOrder(int mOrder) {
            this.mOrder = mOrder;
        }
    }
    
    public static class MenuConverter {
        
        /**
         * One Gson instance is reused for every call on this converter.
         */
        public final Gson gson = new Gson();
        
        /**
         * Input flagged by StringUtils.isEmpty gives an empty list, not null. Otherwise the JSON array
         * is parsed, with nested menuItems at any depth.
         */
        public List<LTSubMenu> parseMenus(String menuStr) {
            if (StringUtils.isEmpty(menuStr)) {
                return new ArrayList<>();
            }
            // The anonymous TypeToken subclass keeps the full List<LTSubMenu> type, so Gson builds
            // LTSubMenu objects, including nested ones, instead of generic maps. Malformed JSON
            // makes Gson throw.
            return gson.fromJson(menuStr, new TypeToken<List<LTSubMenu>>() {
            }.getType());
        }
        
        /**
         * Input flagged by CheckUtils.isEmpty gives an empty string rather than JSON.
         */
        public String formatMenus(List<LTSubMenu> menus) {
            if (CheckUtils.isEmpty(menus)) {
                return "";
            }
            return gson.toJson(menus);
        }
    }
}
