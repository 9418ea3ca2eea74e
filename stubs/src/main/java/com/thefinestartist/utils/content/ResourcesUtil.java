/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.content;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Resources of the application. */
public class ResourcesUtil {
    public static int getColor(int id) {
        return ContextCompat.getColor(ContextUtil.getContext(), id);
    }

    public static int getDimensionPixelSize(int id) {
        return ContextUtil.getContext().getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(ContextUtil.getContext(), id);
    }

    public static int getIdentifier(String name, String defType, String defPackage) {
        return ContextUtil.getContext().getResources().getIdentifier(name, defType, defPackage);
    }

    public static String getString(int id) {
        return ContextUtil.getContext().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return ContextUtil.getContext().getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return ContextUtil.getContext().getResources().getStringArray(id);
    }
}
