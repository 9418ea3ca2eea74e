/*
 * The four public methods differ only in length and colour and all pass to show, which builds the
 * Snackbar, paints its background and turns its message text white.
 */
package com.syrorix.util;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a Snackbar anchored to any view of the screen, coloured by level: error red, warning
 * amber, info blue. A null view or empty text shows nothing.
 */
public class SnackBarUtils {
    /**
     * Colours are ARGB hex strings parsed once when the class loads.
     */
    private static final int COLOR_ERROR = Color.parseColor("#FFD32F2F");
    private static final int COLOR_WARNING = Color.parseColor("#FFFFA000");
    private static final int COLOR_INFO = Color.parseColor("#FF1976D2");

    public static void errorShort(View view, String text) {
        show(view, text, Snackbar.LENGTH_SHORT, COLOR_ERROR);
    }

    public static void errorLong(View view, String text) {
        show(view, text, Snackbar.LENGTH_LONG, COLOR_ERROR);
    }

    public static void warningShort(View view, String text) {
        show(view, text, Snackbar.LENGTH_SHORT, COLOR_WARNING);
    }

    public static void infoShort(View view, String text) {
        show(view, text, Snackbar.LENGTH_SHORT, COLOR_INFO);
    }

    private static void show(View view, String text, int duration, int color) {
        if (view == null || text == null || text.length() == 0) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(color);
        // The message view is found by the Material library's id; if it is absent the text keeps
        // its default colour while the background still changes.
        TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }
}
