/*
 * Draws an emoji drawable as an inline image that sits vertically centred in its line.
 */
package com.syrorix.ext.android.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {


    public EmojiSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centres by the bounds' bottom, which is the height since bounds start at 0: a line from
        // 0 to 60 with a 40-pixel drawable draws from 10.
        canvas.translate(x, top + (bottom - top - b.getBounds().bottom) / 2);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable b = getDrawable();
        Rect rect = b.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Ascent and descent together span exactly the drawable height: with drHeight 40 and
            // fontHeight 40, ascent is -30 and descent 10. The width returned is the bounds' right
            // edge.
            int bottom = drHeight / 2 - fontHeight / 4;

            fm.descent = bottom;
            fm.top = fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

}
