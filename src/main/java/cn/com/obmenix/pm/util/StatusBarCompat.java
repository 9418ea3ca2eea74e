/*
 * Colours an activity's status bar: each colour setter clears the translucent flag, asks the
 * window to draw bar backgrounds, sets the colour, then picks the icon shade from the colour's
 * luminance through isLight and setLightIcons. The alpha variants first darken the colour with
 * blend and pass the result on.
 */
package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity; light colours get dark status bar icons.
 */
public class StatusBarCompat {

    /** The status bar in the colour of the app's primary colour (the theme's). */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Window.setStatusBarColor only takes effect when the translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightIcons(window, isLight(color));
    }

    /** The colour darkened by alpha (0..255) of black over it, as a translucent bar would look. */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setStatusBarColor(activity, blend(color, alpha));
    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        setStatusBarColor(activity, color, alpha);
    }

    public static int blend(int color, int alpha) {
        // Each channel is scaled by 1 - alpha/255 and rounded (+0.5, then truncated); the input's
        // own alpha is dropped. Example: (66,145,241) with alpha 51 gives a = 0.8 and
        // (53,116,193).
        float a = 1 - alpha / 255f;
        return Color.argb(0xff, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
    }

    public static boolean isLight(int color) {
        // Weighted brightness 0..1; (66,145,241) gives about 0.52, so it is dark and keeps light
        // icons, while white gives 1.0 and gets dark icons.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /**
     * darkIcons true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark icons; before API 23
     * nothing changes.
     */
    public static void setLightIcons(Window window, boolean darkIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Read-modify-write keeps the other system UI flags as they were.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
