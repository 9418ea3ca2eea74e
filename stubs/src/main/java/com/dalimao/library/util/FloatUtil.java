/* Stand-in for the unserved floating-window library (package com.dalimao.library): only the members this app calls. */
package com.dalimao.library.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.dalimao.library.DragView;

import java.util.HashMap;
import java.util.Map;

/** Shows and removes floating windows, one per DragView class. */
public class FloatUtil {
    private static final Map<Class<?>, View> SHOWN = new HashMap<>();

    /**
     * Adds the view as a floating window of the given window type at point (x, y) from the gravity
     * corner; params replaces the default window parameters when given; sticky makes a DragView
     * move to the nearer screen side after a drag. A window of the same class is replaced.
     */
    public static void showFloatView(View view, int gravity, int type, Point point, WindowManager.LayoutParams params, boolean sticky) {
        Context context = view.getContext();
        hideFloatView(context, view.getClass(), false);
        WindowManager.LayoutParams lp = params;
        if (lp == null) {
            lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = gravity;
            if (point != null) {
                lp.x = point.x;
                lp.y = point.y;
            }
        }
        if (view instanceof DragView) ((DragView) view).setSticky(sticky);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
        SHOWN.put(view.getClass(), view);
    }

    /** Removes the floating window of that class; with fade it fades out first. */
    public static void hideFloatView(Context context, Class<?> viewClass, boolean fade) {
        final View view = SHOWN.remove(viewClass);
        if (view == null || view.getParent() == null) return;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (fade) {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() != null) wm.removeView(view);
                }
            }).start();
        } else {
            wm.removeViewImmediate(view);
        }
    }
}
