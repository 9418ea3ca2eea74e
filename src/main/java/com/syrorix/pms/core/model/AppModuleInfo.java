/*
 * Describes one module entry with an icon (a resource id or a URL), a name, a notification count
 * and a list of child modules, all set through chained setters that return this. A tap goes
 * through click(), which drops rapid repeats and then checks an optional CheckClickable gate
 * before running the OnClick callback. The static startActivity helper opens an activity and
 * attaches each Extra to the Intent.
 */
package com.syrorix.pms.core.model;

import android.content.Context;
import android.content.Intent;

import com.syrorix.util.DoubleClickUtils;

import java.util.ArrayList;

public class AppModuleInfo {
    private int iconRes;
    private String iconUrl;
    private String name;
    private int count;//模块通知计数
    private ArrayList<AppModuleInfo> modules = new ArrayList<>();//子模块列表

    private CheckClickable clickable;//检测是否可点击
    private OnClick click;

    public AppModuleInfo setClick(OnClick click) {
        this.click = click;
        return this;
    }

    /**
     * The double-click check runs first, so a dropped repeat never reaches the gate. With no
     * callback nothing happens. With no gate the callback always runs. With a gate it runs only
     * when clickable() returns true at the moment of the tap.
     */
    public void click() {
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        if (click != null)
            if (clickable == null)
                click.click();
            else if (clickable.clickable()) {
                click.click();
            }
    }


    public OnClick getClick() {
        return click;
    }

    public CheckClickable getClickable() {
        return clickable;
    }

    public int getCount() {
        return count;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns "" instead of null, so callers can load or compare the value without a null check;
     * getName does the same.
     */
    public String getIconUrl() {
        return this.iconUrl == null ? "" : iconUrl;
    }

    /**
     * Returns the stored list itself, so adding to it changes this module's children; setModules
     * swaps in the caller's list.
     */
    public ArrayList<AppModuleInfo> getModules() {
        return modules;
    }

    public String getName() {
        return name == null ? "" : name;
    }



    public AppModuleInfo setClickable(CheckClickable clickable) {
        this.clickable = clickable;
        return this;
    }

    public AppModuleInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public AppModuleInfo setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public AppModuleInfo setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public AppModuleInfo setModules(ArrayList<AppModuleInfo> modules) {
        this.modules = modules;
        return this;
    }

    public AppModuleInfo setName(String name) {
        this.name = name;
        return this;
    }

    public interface CheckClickable {
        boolean clickable();
    }

    public interface OnClick {
        void click();
    }


    /**
     * Puts each Extra's raw key and value fields on the Intent in array order, so a repeated key
     * keeps the last value. A null varargs array adds nothing.
     */
    public static void startActivity(Context context, Class c, Extra... extras) {
        Intent intent = new Intent(context, c);
        if (extras != null) {
            for (int i = 0; i < extras.length; i++) {
                Extra extra = extras[i];
                intent.putExtra(extra.key, extra.value);
            }
        }
        context.startActivity(intent);
    }
}
