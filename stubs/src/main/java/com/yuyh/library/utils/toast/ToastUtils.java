/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.toast): only the members this app calls. */
package com.yuyh.library.utils.toast;

import android.widget.Toast;

import com.yuyh.library.AppUtils;

/** Toasts on the application context, shown from any thread. */
public class ToastUtils {

    private void show(final CharSequence text, final int duration) {
        if (text == null) return;
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getAppContext(), text, duration).show();
            }
        });
    }

    public void showText(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showTextRes(int resId) {
        show(AppUtils.getAppContext().getText(resId), Toast.LENGTH_SHORT);
    }

    /** A long toast. */
    public void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }
}
