/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/** The bubble background shared by the bubble views; it also pads the view on the arrow side. */
class BubbleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrow;
    private final float corner;
    private BubbleStyle.ArrowDirection direction = BubbleStyle.ArrowDirection.None;

    BubbleDrawable(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        // Arrow size and corner radius are fixed in this stub (6 dp and 4 dp, with the arrow's
        // depth equal to its half-width), unlike the BubbleView library, where arrow size and
        // corner radius are set through the view's attributes and setters.
        arrow = 6 * density;
        corner = 4 * density;
        paint.setColor(0xFFFFFFFF);
    }

    static BubbleDrawable install(View view) {
        BubbleDrawable d = new BubbleDrawable(view);
        view.setBackground(d);
        return d;
    }

    void setDirection(View view, BubbleStyle.ArrowDirection direction) {
        int a = (int) arrow;
        int[] old = pad(this.direction, a);
        int[] now = pad(direction, a);
        view.setPadding(view.getPaddingLeft() - old[0] + now[0], view.getPaddingTop() - old[1] + now[1],
                view.getPaddingRight() - old[2] + now[2], view.getPaddingBottom() - old[3] + now[3]);
        this.direction = direction;
        invalidateSelf();
    }

    private static int[] pad(BubbleStyle.ArrowDirection d, int a) {
        return new int[]{d == BubbleStyle.ArrowDirection.Left ? a : 0, d == BubbleStyle.ArrowDirection.Up ? a : 0,
                d == BubbleStyle.ArrowDirection.Right ? a : 0, d == BubbleStyle.ArrowDirection.Down ? a : 0};
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        RectF box = new RectF(b);
        Path path = new Path();
        float cx = box.centerX();
        float cy = box.centerY();
        switch (direction) {
            case Left:
                box.left += arrow;
                path.moveTo(b.left, cy);
                path.lineTo(box.left, cy - arrow);
                path.lineTo(box.left, cy + arrow);
                break;
            case Right:
                box.right -= arrow;
                path.moveTo(b.right, cy);
                path.lineTo(box.right, cy - arrow);
                path.lineTo(box.right, cy + arrow);
                break;
            case Up:
                box.top += arrow;
                path.moveTo(cx, b.top);
                path.lineTo(cx - arrow, box.top);
                path.lineTo(cx + arrow, box.top);
                break;
            case Down:
                box.bottom -= arrow;
                path.moveTo(cx, b.bottom);
                path.lineTo(cx - arrow, box.bottom);
                path.lineTo(cx + arrow, box.bottom);
                break;
            default:
                break;
        }
        path.close();
        path.addRoundRect(box, corner, corner, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
