/*
 * Draws a horizontal track with evenly spaced ticks and a thumb, and turns touches into a step
 * index. While a finger is down, the thumb follows it freely through thumbX. On release the thumb
 * snaps to the nearest tick, thumbX is reset, and the listener hears the new step only if it
 * changed. onDraw and onTouchEvent each work out the same track geometry from the current width,
 * so they agree on where the ticks lie.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over a few font-size steps: a line with a tick per step, a small "A" at the left end,
 * a large one at the right and a round thumb that snaps to the nearest step.
 */
public class FontSizeView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of ticks. The gap is divided by steps - 1, so this must stay above 1.
     */
    private int steps = 6;
    /**
     * Committed step index, from 0 to steps - 1.
     */
    private int position = 1;
    /**
     * Raw thumb x in pixels while a finger is down, or -1 when the thumb is drawn at position.
     */
    private float thumbX = -1;
    private OnChangeCallbackListener listener;

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        linePaint.setStrokeWidth(dp(1));
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(dp(2), 0, dp(1), Color.argb(80, 0, 0, 0));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Software drawing lets the shadow layer set on thumbPaint render around the circle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** The step shown when nothing was dragged yet (0 is the smallest). */
    public void setDefaultPosition(int position) {
        // The value is clamped: with 6 steps, 9 becomes 5 and -2 becomes 0. Resetting thumbX drops
        // any drag from view, and the listener is not called.
        this.position = Math.max(0, Math.min(steps - 1, position));
        thumbX = -1;
        invalidate();
    }

    public void setChangeCallbackListener(OnChangeCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width offered by the parent; the height is 90 dp unless the parent limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(90), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = dp(30);
        float right = getWidth() - dp(30);
        // The track sits at 65% of the height, which leaves room above for the "A" labels drawn 20
        // dp higher.
        float y = getHeight() * 0.65f;
        // With 6 steps on a 360 px wide view at density 2: left = 60, right = 300 and gap = 48.
        float gap = (right - left) / (steps - 1);
        canvas.drawLine(left, y, right, y, linePaint);
        for (int i = 0; i < steps; i++) {
            float x = left + i * gap;
            canvas.drawLine(x, y - dp(5), x, y + dp(5), linePaint);
        }
        textPaint.setTextSize(dp(12));
        canvas.drawText("A", left, y - dp(20), textPaint);
        textPaint.setTextSize(dp(22));
        canvas.drawText("A", right, y - dp(20), textPaint);
        float x = thumbX >= 0 ? thumbX : left + position * gap;
        canvas.drawCircle(x, y, dp(12), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = dp(30);
        float right = getWidth() - dp(30);
        float gap = (right - left) / (steps - 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                thumbX = Math.max(left, Math.min(right, event.getX()));
                // Keeps a scrolling parent from taking over the gesture during a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the clamped release point to a step. Continuing the example, x = 190 gives
                // (190 - 60) / 48 = 2.7, which rounds to step 3.
                int step = Math.round((Math.max(left, Math.min(right, event.getX())) - left) / gap);
                thumbX = -1;
                if (step != position) {
                    position = step;
                    if (listener != null) listener.onChangeListener(position);
                }
                break;
            default:
                // Other actions, such as a second pointer, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnChangeCallbackListener {
        void onChangeListener(int position);
    }
}
