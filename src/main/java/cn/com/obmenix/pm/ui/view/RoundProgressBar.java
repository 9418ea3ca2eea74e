/*
 * Replaces ProgressBar's own drawing with a ring. setProgress clamps the value to 0..max in its
 * own field and schedules a redraw. onDraw paints a faint full circle, then a white arc for the
 * share done starting at the top, then the integer percentage in the centre.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Ring that fills clockwise with the progress (0..100) and shows the percentage in its middle.
 * A ProgressBar: the chat rows set its progress through AQuery's getProgressBar().
 */
public class RoundProgressBar extends ProgressBar {

    public int max = 100;
    public int progress;

    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public final float ringWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes the ProgressBar determinate. The ring itself comes from
        // onDraw, which does not call super.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Synchronized and redrawn through postInvalidate, so callbacks off the main thread can report
     * progress. The redraw itself still runs on the main thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The radius is inset by the full stroke width. The stroke is centred on the radius, so
        // half of it is left as a margin inside the view.
        float radius = size / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, the top. Progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        // Integer division: progress 33 of max 200 shows 16%.
        canvas.drawText(progress * 100 / max + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
