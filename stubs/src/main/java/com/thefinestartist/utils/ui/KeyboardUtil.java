/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * Soft keyboard. hide(activity) / hide(activity, clearFocus) / hide(view) / hide(fragment) hide it,
 * show(view) shows it for the view.
 */
public class KeyboardUtil {
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hide(Activity activity) {
        hide(activity, false);
    }

    public static void hide(Activity activity, boolean clearFocus) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (clearFocus && focus != null) focus.clearFocus();
    }

    public static void hide(View view) {
        if (view == null) return;
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hide(Fragment fragment) {
        if (fragment == null) return;
        if (fragment.getView() != null) hide(fragment.getView());
        else hide(fragment.getActivity());
    }

    public static void show(View view) {
        if (view == null) return;
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
