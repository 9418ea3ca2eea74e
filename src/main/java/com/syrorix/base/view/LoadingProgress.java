package com.syrorix.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrorix.base.R;

/**
 * Small modal spinner shown while a request runs. done() turns the spinner into a check mark and
 * dismisses the dialog shortly after, so an OnDismissListener set before runs once the user has
 * seen the success.
 */
public class LoadingProgress extends Dialog {
    private static final long DONE_DELAY_MS = 600L;

    private final ProgressBar progressBar;
    private final ImageView doneView;

    public LoadingProgress(Context context) {
        super(context, R.style.base_TransparentDialog);
        float density = context.getResources().getDisplayMetrics().density;
        int box = (int) (88 * density);
        FrameLayout content = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B3000000"));
        bg.setCornerRadius(8 * density);
        content.setBackground(bg);
        progressBar = new ProgressBar(context);
        content.addView(progressBar, new FrameLayout.LayoutParams(box / 2, box / 2, Gravity.CENTER));
        doneView = new ImageView(context);
        doneView.setImageResource(R.drawable.base_ic_done_white_24dp);
        doneView.setVisibility(View.GONE);
        content.addView(doneView, new FrameLayout.LayoutParams(box / 2, box / 2, Gravity.CENTER));
        setContentView(content, new FrameLayout.LayoutParams(box, box));
        setCancelable(true);
    }

    /**
     * false keeps the dialog up on back presses and outside touches.
     */
    public void setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        setCanceledOnTouchOutside(cancellable);
    }

    public void done() {
        progressBar.setVisibility(View.GONE);
        doneView.setVisibility(View.VISIBLE);
        if (!isShowing()) {
            dismiss();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, DONE_DELAY_MS);
    }
}
