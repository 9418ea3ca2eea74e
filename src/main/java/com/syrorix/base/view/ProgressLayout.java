/*
 * Swaps a page's children for one state view showing a spinner, a message or both, and swaps them
 * back. showProgress(true), showEmpty and showError all go through showState, which records each
 * content child's visibility on leaving the content and then hides every child but the state view.
 * showProgress(false) runs showContent, which restores the recorded visibilities and hides the
 * state view. The state view is built on first use and inserted at index 0. The retryable flag set
 * by the latest state decides whether a tap on it calls the listener.
 */
package com.syrorix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical layout whose children are the page content, with one state view of its own that
 * replaces the content while loading (showProgress(true)), when there is nothing to show
 * (showEmpty) or after a failure (showError). showProgress(false) brings the content back. A tap on
 * the empty or error state calls the retry listener, when one is set.
 */
public class ProgressLayout extends LinearLayout {

    public interface OnRetryListen {
        void onRetry();
    }

    /**
     * Used by showEmpty when msg is null or empty.
     */
    private static final String DEFAULT_EMPTY = "暂无数据";
    /**
     * Appended on a second line to empty and error messages, and only if a retry listener is
     * already set when the state is shown.
     */
    private static final String RETRY_HINT = "点击重试";

    private LinearLayout stateView;
    private ProgressBar progressBar;
    private TextView messageView;
    private OnRetryListen onRetryListen;
    /**
     * True for the empty and error states and false for progress, so a tap on the spinner never
     * calls onRetry.
     */
    private boolean retryable;
    /**
     * Filled only when leaving the content. While a state shows, every content child is GONE, so
     * recording then would lose the real values. showContent empties it.
     */
    private final Map<View, Integer> contentVisibility = new HashMap<>();

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnRetryListen(OnRetryListen onRetryListen) {
        this.onRetryListen = onRetryListen;
    }

    /**
     * true hides the content behind a spinner; false shows the content again.
     */
    public void showProgress(boolean show) {
        if (!show) {
            showContent();
            return;
        }
        showState(true, null, false);
    }

    /**
     * msg null gives the default empty text.
     */
    public void showEmpty(String msg) {
        showState(false, msg == null || msg.length() == 0 ? DEFAULT_EMPTY : msg, true);
    }

    public void showError(String msg) {
        // Unlike showEmpty, null becomes an empty message, so the text shows at most the retry
        // hint.
        showState(false, msg == null ? "" : msg, true);
    }

    private void showContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Integer saved = contentVisibility.get(child);
            // A child with no recorded value becomes VISIBLE: one added while a state showed, or
            // every child when showProgress(false) runs before any state. A child that was GONE
            // before showProgress(true) stays GONE afterwards.
            child.setVisibility(child == stateView ? GONE : saved != null ? saved : VISIBLE);
        }
        contentVisibility.clear();
    }

    private void showState(boolean progress, String msg, boolean retry) {
        // Read before ensureStateView. A missing or hidden state view means the content is on
        // screen and its visibilities must be recorded.
        boolean fromContent = stateView == null || stateView.getVisibility() != VISIBLE;
        ensureStateView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (fromContent && child != stateView) {
                contentVisibility.put(child, child.getVisibility());
            }
            child.setVisibility(child == stateView ? VISIBLE : GONE);
        }
        retryable = retry;
        progressBar.setVisibility(progress ? VISIBLE : GONE);
        if (msg == null) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setVisibility(VISIBLE);
            // The hint is added only when the message is shown for a retryable state with a
            // listener present.
            messageView.setText(retry && onRetryListen != null ? msg + "\n" + RETRY_HINT : msg);
        }
    }

    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        Context context = getContext();
        stateView = new LinearLayout(context);
        stateView.setOrientation(VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        stateView.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateView.addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryable && onRetryListen != null) {
                    onRetryListen.onRetry();
                }
            }
        });
        // Every other child is GONE whenever this view shows, so MATCH_PARENT lets it fill the
        // layout.
        addView(stateView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
