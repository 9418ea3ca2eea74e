/*
 * Plain holder for a named entry with a notification count, an image resource and a list of nested
 * child entries.
 */
package com.syrorix.pms.core.model;

import java.util.ArrayList;

public class AppInfo {
    public int count; //通知
    public String name;//名称
    public int logoRes;//图片
    public ArrayList<AppInfo> appInfos = new ArrayList<>();
}
