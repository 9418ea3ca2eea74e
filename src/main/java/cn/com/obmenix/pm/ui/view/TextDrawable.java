/*
 * Measures and draws its text with one paint. The intrinsic width is the measured text width
 * rounded up, and the intrinsic height is the font's ascent-to-descent span, so a host that sizes
 * drawables from these gets bounds that fit. draw places the text at the left of its bounds,
 * centred vertically. Each setter that changes the text or the paint calls invalidateSelf so the
 * host redraws.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Drawable that draws one line of text; its intrinsic size is the size of that text.
 */
public class TextDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CharSequence text = "";

    public TextDrawable(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void setText(String text) {
        // null becomes the empty string, so measuring and drawing never see null. The intrinsic
        // width is then 0.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the last partial pixel of the text is not clipped.
        return (int) Math.ceil(paint.measureText(text, 0, text.length()));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so this is the full line height of the font.
        return fm.descent - fm.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the font's height in the bounds. With bounds top 0, height 40, ascent -16 and
        // descent 4, the text box starts at 10 and the baseline lands at 26.
        float baseline = bounds.top + (bounds.height() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, 0, text.length(), bounds.left, baseline, paint);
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
        // Translucent because text leaves most pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
