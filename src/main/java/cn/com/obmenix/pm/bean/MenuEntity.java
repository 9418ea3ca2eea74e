/*
 * Describes one menu entry: an id, a title and an icon given as int resource references, an
 * optional count and an optional tag string.
 */
package cn.com.obmenix.pm.bean;

public class MenuEntity {

    /**
     * Fixed ids for menuId. An entry built with the two-argument constructor keeps menuId at 0,
     * which matches none of these.
     */
    public static final long MENU_OS = 1L;
    public static final long MENU_GROUP = 2L;
    public static final long MENU_SUB = 3L;
    public static final long MENU_NF = 4L;
    public static final long MENU_CLIENT = 5L;
    //footer
    public static final long MENU_FOOTER = 6L;

    private long menuId;
    private int menuTitleRes;

    private int menuIconRes;
    /**
     * Starts at 0 for every constructor; only setNum changes it.
     */
    private int num;
    /**
     * Null unless the four-argument constructor or setTag supplies it.
     */
    private String tag;

    public MenuEntity(int menuTitleRes, int menuIconRes) {
        this.menuTitleRes = menuTitleRes;
        this.menuIconRes = menuIconRes;
    }

    public MenuEntity(long menuId, int menuTitleRes, int menuIconRes) {
        this.menuId = menuId;
        this.menuTitleRes = menuTitleRes;
        this.menuIconRes = menuIconRes;
    }

    public MenuEntity(long menuId, int menuTitleRes, int menuIconRes, String tag) {
        this.menuId = menuId;
        this.menuTitleRes = menuTitleRes;
        this.menuIconRes = menuIconRes;
        this.tag = tag;
    }

    public int getMenuIconRes() {
        return menuIconRes;
    }

    public long getMenuId() {
        return menuId;
    }

    public int getMenuTitleRes() {
        return menuTitleRes;
    }

    public int getNum() {
        return num;
    }

    public String getTag() {
        return tag;
    }

    public void setMenuIconRes(int menuIconRes) {
        this.menuIconRes = menuIconRes;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public void setMenuTitleRes(int menuTitleRes) {
        this.menuTitleRes = menuTitleRes;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
