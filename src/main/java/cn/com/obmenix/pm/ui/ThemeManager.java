/*
 * Maps the preset theme saved in the user settings preferences to a view style resource;
 * getThemeStyle picks the large-font style for LargeFont and the other style for anything else.
 */
package cn.com.obmenix.pm.ui;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.obmenix.pm.util.PrefUtil;

public class ThemeManager {
    public Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    /**
     * 根据最新的主题配置返回底层View应用的显示样式
     */
    public int getThemeStyle() {
        if (getCurrentTheme() == NamedTheme.LargeFont) {
            return 2131886822;
        } else {
            return 2131886818;
        }
    }

    /**
     * 获取当前使用的预置主题
     */
    public NamedTheme getCurrentTheme() {
        SharedPreferences pref = PrefUtil.getUserSettingPrefs(context);
        final String defaultName = NamedTheme.DefaultFont.name();

        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return NamedTheme.valueOf(pref.getString("current_theme_name", defaultName));
    }
}
