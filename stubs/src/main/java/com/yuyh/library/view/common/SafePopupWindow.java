/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.view.common): only the members this app calls. */
package com.yuyh.library.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow that is not shown over a finishing activity and whose show/dismiss don't throw
 * when the window token is already gone.
 */
public class SafePopupWindow extends PopupWindow {

    public SafePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    private static boolean finishing(View parent) {
        Context context = parent.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (finishing(parent)) return;
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (RuntimeException ignored) {
            // the parent's window token is gone
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (RuntimeException ignored) {
            // the window was already removed with its activity
        }
    }
}
