/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.thefinestartist.utils.content.ContextUtil;

/** getActionBarHeight = action bar height, getStatusBarHeight = status bar height (pixels). */
public class DisplayUtil {
    public static int getActionBarHeight() {
        Context context = ContextUtil.getContext();
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return size;
    }

    public static int getStatusBarHeight() {
        Resources res = ContextUtil.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
