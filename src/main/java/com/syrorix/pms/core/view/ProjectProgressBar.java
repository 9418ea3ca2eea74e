/*
 * Two values drive the bar: progress is the clamped target that getProgress and the listener see,
 * and shownProgress is what onDraw paints, moved toward progress by an animator or set at once.
 * Touch events go through trackTo, which turns a finger x into a percentage and sets it at once,
 * so a drag never animates; the listener is called only when the finger lifts.
 */
package com.syrorix.pms.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A project's progress, 0 to 100, as a bar with a thumb. When enabled the user drags it; isTouch
 * is true while a finger is on it (MyViewPager then stops paging), and on release the listener
 * gets the new value.
 */
public class ProjectProgressBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChange(int progress);
    }

    public boolean isTouch = false;

    private int progress = 0;
    /**
     * A float, so animation frames can draw in-between positions; the text shows it rounded.
     */
    private float shownProgress = 0;
    private ValueAnimator animator;
    private OnProgressChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProjectProgressBar(Context context) {
        this(context, null);
    }

    public ProjectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setColor(0xFF2196F3);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values are kept within 0..100. With clearProgressNow the bar jumps to the value, otherwise it
     * moves there in a short animation.
     */
    public void setProgress(int progress, boolean clearProgressNow) {
        this.progress = Math.max(0, Math.min(100, progress));
        // Without cancelling, the old animation would keep writing shownProgress and fight the new
        // value.
        if (animator != null) {
            animator.cancel();
        }
        if (clearProgressNow) {
            shownProgress = this.progress;
            invalidate();
        } else {
            // Starts from whatever is drawn now, so an interrupted animation carries on from its
            // current point instead of jumping.
            animator = ValueAnimator.ofFloat(shownProgress, this.progress);
            animator.setDuration(300);
            animator.addUpdateListener(a -> {
                shownProgress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    /**
     * wrap_content height is 48dp: the thumb, the bar and the percentage above it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 48dp plus vertical padding, which resolveSize fits to an exact or at-most
        // spec; width takes the parent's default.
        int desiredHeight = (int) (48 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The track is inset by the 8dp thumb radius on both sides so the thumb circle never clips
        // at 0 or 100; trackTo uses the same inset and must stay in step with it.
        float radius = 8 * density;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // The bar sits at 60% of the height, leaving room above for the text; half is half the 4dp
        // track thickness and also its corner radius.
        float cy = getHeight() * 0.6f;
        float half = 2 * density;
        rect.set(left, cy - half, right, cy + half);
        canvas.drawRoundRect(rect, half, half, trackPaint);
        // For example, with left 16, right 384 and shownProgress 25, x = 16 + 368 * 0.25 = 108.
        float x = left + (right - left) * shownProgress / 100f;
        rect.set(left, cy - half, x, cy + half);
        canvas.drawRoundRect(rect, half, half, progressPaint);
        if (isEnabled()) {
            canvas.drawCircle(x, cy, radius, progressPaint);
        }
        // Centred on x by the alignment set in the constructor, with the baseline 2dp above the
        // top of the thumb.
        canvas.drawText(Math.round(shownProgress) + "%", x, cy - radius - 2 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled bar lets the touch go to views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                // Stops parents such as a pager from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                trackTo(event.getX());
                isTouch = false;
                // Reporting only here gives the listener one call per drag, not one per move.
                if (listener != null) {
                    listener.onProgressChange(progress);
                }
                return true;
            // A cancelled gesture clears isTouch without calling the listener; progress keeps the
            // last tracked value.
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float touchX) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // With density 2 and no padding on a 400px view, left is 16 and right 384; a touch at 200
        // gives 184 / 368 = 0.5, so 50. A touch left of the track gives a negative fraction, which
        // setProgress clamps to 0, and a view too narrow for the inset gives 0.
        float fraction = right > left ? (touchX - left) / (right - left) : 0f;
        setProgress(Math.round(fraction * 100f), true);
    }
}
