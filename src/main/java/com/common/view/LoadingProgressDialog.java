/*
 * Builds its content in code: a vertical box with a rounded, translucent black background, holding
 * a 40 dp spinner and a hidden message line. The create methods differ only in what they set after
 * construction: back-key cancel, or back-key cancel plus a cancel listener. show(message) updates
 * the text first and shows the dialog only if it is not already up, so calling it again changes
 * the message of a visible dialog.
 */
package com.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and an optional message; not closed by touching outside.
 */
public class LoadingProgressDialog extends Dialog {

    private final TextView messageView;

    public LoadingProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        // Alpha 204 of 255 is 80% opaque black.
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(dp(context, 8));
        box.setBackground(background);
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Hidden until setMessage gets non-empty text, so by default the box shows only the
        // spinner.
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 10);
        box.addView(messageView, params);
        setContentView(box);
        // Checked because getWindow() can return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        // Outside taps never close the dialog. The back key still does unless setCancelable(false)
        // is called, as create(context, false) does.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingProgressDialog create(Context context) {
        // Closable with the back key.
        return create(context, true);
    }

    /** cancelable: whether the back key closes it. */
    public static LoadingProgressDialog create(Context context, boolean cancelable) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static LoadingProgressDialog create(Context context, DialogInterface.OnCancelListener listener) {
        LoadingProgressDialog dialog = create(context, true);
        // The listener runs on a back-key cancel or a cancel() call, but not on a plain dismiss().
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /** An empty or null message hides the text line. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void show(CharSequence message) {
        setMessage(message);
        // The isShowing check avoids calling show() on a dialog already on screen; the message is
        // updated either way.
        if (!isShowing()) show();
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
