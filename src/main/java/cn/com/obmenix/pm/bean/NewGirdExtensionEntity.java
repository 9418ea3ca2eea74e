/*
 * Describes one item of an extension grid: its kind, an index, a badge count, an untyped payload
 * and an onlyShowNew flag.
 */
package cn.com.obmenix.pm.bean;

public class NewGirdExtensionEntity {
    private ExtensionType type;
    private int index;
    private int badge;
    /**
     * Untyped, so whatever reads it must know from type what it holds.
     */
    private Object data;
    private boolean onlyShowNew;


    /**
     * badge starts at 0 and onlyShowNew at false; set them afterwards when needed.
     */
    public NewGirdExtensionEntity(ExtensionType type, Object data, int index) {
        this.type = type;
        this.data = data;
        this.index = index;
    }

    public int getBadge() {
        return badge;
    }

    public Object getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public ExtensionType getType() {
        return type;
    }

    public boolean isOnlyShowNew() {
        return onlyShowNew;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnlyShowNew(boolean onlyShowNew) {
        this.onlyShowNew = onlyShowNew;
    }

    public void setType(ExtensionType type) {
        this.type = type;
    }

    public enum ExtensionType {
        DEFAULT,//默认样式
        SUB,//订阅号
        OTHER,//其他自定义
        PSTORE//P应用商店
    }
}
