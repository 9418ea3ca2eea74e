/*
 * Animates five bars with a self-reposting runnable: nextFrame bumps frame and redraws every 120
 * ms for as long as the view is visible and attached. onVisibilityChanged restarts the loop and
 * onDetachedFromWindow stops it; onDraw turns frame into bar heights.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Bar that shows voice is being played: a row of level bars that rise and fall while visible.
 */
public class AudioSpeakView extends View {

    public static final int BAR_COUNT = 5;
    public static final long FRAME_DELAY = 120L;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float barWidth;
    public final int barMinHeight;
    public int frame;

    public final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            // Without this check the runnable would keep posting itself once hidden;
            // onVisibilityChanged starts it again.
            if (getVisibility() == VISIBLE && isAttachedToWindow()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public AudioSpeakView(Context context) {
        this(context, null);
    }

    public AudioSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // onMeasure uses this as the preferred content height, so wrap_content gives 24dp plus
        // vertical padding.
        barMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        paint.setColor(Color.rgb(66, 145, 241));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(barMinHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cleared first so that repeated visibility changes never chain a second loop running at
        // double speed.
        removeCallbacks(nextFrame);
        // visibility belongs to changedView, which may be an ancestor, so the view's own
        // visibility is checked too.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            post(nextFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = barWidth;
        float total = BAR_COUNT * barWidth + (BAR_COUNT - 1) * gap;
        float left = (getWidth() - total) / 2f;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar follows a triangle wave shifted by its index.
            int phase = (frame + i * 2) % 8;
            // Phases 0 to 7 give levels 0.25, 0.5, 0.75, 1, 1, 0.75, 0.5, 0.25, an eight-frame
            // cycle of 960 ms; at frame 0 the bars sit at phases 0, 2, 4, 6, 0, so 0.25, 0.75, 1,
            // 0.5, 0.25.
            float level = (phase < 4 ? phase + 1 : 8 - phase) / 4f;
            float half = height * level / 2f;
            float x = left + i * (barWidth + gap);
            canvas.drawRect(x, centerY - half, x + barWidth, centerY + half, paint);
        }
    }
}
