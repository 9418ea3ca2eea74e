/*
 * Shows Android toasts from plain text or string resource ids, with short, long or caller-given
 * durations; every method ends in showToast.
 */
package cn.com.obmenix.pmsdk;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showLongResource(Context context, int resId) {
        // The id must name a string resource; context.getString throws Resources.NotFoundException
        // otherwise.
        showToast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showResourceWithDuration(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showLong(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortResource(Context context, int resId) {
        // Resolves the string first and then goes through showShort, so short toasts from
        // resources and from text share one path.
        showShort(context, context.getString(resId));
    }

    public static void showShort(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

}
