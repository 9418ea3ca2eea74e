/*
 * Draws one stroked arc whose start angle and length both come from a single animated fraction. A
 * repeating linear ValueAnimator moves fraction from 0 to 1 every 1332 ms. On each frame it
 * invalidates this drawable and the parent view passed in, and draw then reads the new fraction.
 * start, stop and isRunning map the Animatable calls onto that one animator.
 */
package cn.com.obmenix.moments.ui.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Material style spinner: an arc that turns and grows/shrinks while started. The parent view is
 * invalidated on every frame, so the drawable animates inside an ImageView of an action view.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

    private static final int SIZE_DP = 24;
    private static final float STROKE_DP = 2.5f;

    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int size;
    private final ValueAnimator animator;
    private float fraction;

    public MaterialProgressDrawable(Context context, View parent) {
        this.parent = parent;
        float density = context.getResources().getDisplayMetrics().density;
        // Both intrinsic sizes use this value; for example, a density of 2 gives 24 × 2 = 48 px.
        size = (int) (SIZE_DP * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // At a density of 2 the stroke is 2.5 × 2 = 5 px wide.
        paint.setStrokeWidth(STROKE_DP * density);
        paint.setColor(0xFFFFFFFF);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidateSelf();
            // The parent may be null, and then only this drawable is invalidated.
            if (this.parent != null) {
                this.parent.invalidate();
            }
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is inset by the full stroke width, so the round-capped stroke centred on the
        // oval edge stays inside the bounds.
        float inset = paint.getStrokeWidth();
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        // One turn per cycle; the sweep grows to 270 degrees in the first half and shrinks back.
        float sweep = 20f + 250f * (fraction < 0.5f ? fraction * 2f : (1f - fraction) * 2f);
        // The start angle advances 720 degrees over each cycle. At fraction 0.25, for example, the
        // start is 180 and the sweep is 20 + 250 × 0.5 = 145.
        float start = fraction * 720f;
        canvas.drawArc(bounds, start, sweep, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports translucent because only the arc is painted and the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Without this guard, a repeated start call would restart the cycle from its beginning.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        // Resetting to 0 makes the next draw show the 20-degree arc at angle 0 instead of the
        // frame where the animation stopped.
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
