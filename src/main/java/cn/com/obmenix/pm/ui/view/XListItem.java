package cn.com.obmenix.pm.ui.view;

/**
 * One row of a sectioned list: its data (a header text or an entity), whether it can be clicked,
 * and the divider drawn under it (colour, size in px, margins, hidden).
 */
public class XListItem {

    public Object data;
    public boolean clickable;
    public int dividerColor = 0xFFE5E5E5;
    public int dividerSize = 1;
    public int dividerLeftMargin;
    public int dividerRightMargin;
    public boolean dividerHidden;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerSize() {
        return dividerSize;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public int getDividerLeftMargin() {
        return dividerLeftMargin;
    }

    public void setDividerLeftMargin(int dividerLeftMargin) {
        this.dividerLeftMargin = dividerLeftMargin;
    }

    public int getDividerRightMargin() {
        return dividerRightMargin;
    }

    public boolean isDividerHidden() {
        return dividerHidden;
    }
}
