package cn.com.obmenix.pm.blview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * LinearLayout drawn as a dark speech bubble whose arrow points right, at the middle of its
 * right edge (the popup opens to the left of the button it belongs to). Its children lie inside
 * the rounded body; the arrow takes extra right padding.
 */
public class BubbleLayout extends LinearLayout {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF body = new RectF();
    public final float cornerRadius;
    public final float arrowWidth;
    public final float arrowHeight;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 4 * density;
        arrowWidth = 6 * density;
        arrowHeight = 12 * density;
        paint.setColor(0xFF4C4C4C);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) arrowWidth, getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        body.set(0, 0, w - arrowWidth, h);
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        float centerY = h / 2f;
        path.moveTo(body.right, centerY - arrowHeight / 2);
        path.lineTo(w, centerY);
        path.lineTo(body.right, centerY + arrowHeight / 2);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
