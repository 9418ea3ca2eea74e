package com.syrorix.base.view.progress;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.ExceptionHandler;

/**
 * Puts the loading, empty and error states of a ProgressLayout over the children of a
 * FrameLayout, without moving them: the states cover the page, showContent takes them away.
 */
public class ProgressLayoutHelper {
    private final FrameLayout frameLayout;
    private ProgressLayout cover;

    public ProgressLayoutHelper(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void showProgress() {
        cover(null).showProgress(true);
    }

    public void showContent() {
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }

    public void showEmpty(ProgressLayout.OnRetryListen listen) {
        cover(listen).showEmpty(null);
    }

    public void showEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        cover(listen).showEmpty(msg);
    }

    public void showError(String msg, ProgressLayout.OnRetryListen listen) {
        cover(listen).showError(msg);
    }

    public void showError(Throwable e, ProgressLayout.OnRetryListen listen) {
        cover(listen).showError(ExceptionHandler.handle(e));
    }

    private ProgressLayout cover(ProgressLayout.OnRetryListen listen) {
        if (cover == null) {
            cover = new ProgressLayout(frameLayout.getContext());
            cover.setBackgroundColor(Color.WHITE);
            cover.setClickable(true);
        }
        // Kept as the top child, so views inflated into the frame later stay beneath it.
        if (cover.getParent() == null || frameLayout.indexOfChild(cover) != frameLayout.getChildCount() - 1) {
            if (cover.getParent() != null) {
                frameLayout.removeView(cover);
            }
            frameLayout.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        cover.setVisibility(View.VISIBLE);
        cover.setOnRetryListen(listen);
        return cover;
    }
}
