/* Stand-in for the unserved library BannerViewPager (package com.zhpan): only the members this app calls. */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Page dots (style 0) or dashes (other styles) under a banner; the current page is highlighted. */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageSize;
    private int current;
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;
    private int style;
    private float sliderWidth;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderWidth = 8 * getResources().getDisplayMetrics().density;
    }

    /** Called by the banner: page count, style, slider width (px) and colours. */
    public void setup(int pageSize, int style, float sliderWidth, int normalColor, int checkedColor) {
        this.pageSize = pageSize;
        this.style = style;
        this.sliderWidth = sliderWidth;
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        setVisibility(pageSize > 1 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (pageSize * sliderWidth * 2);
        int h = (int) (style == 0 ? sliderWidth : sliderWidth / 3);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(Math.max(1, h), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - pageSize * sliderWidth * 2 + sliderWidth) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            paint.setColor(i == current ? checkedColor : normalColor);
            float cx = start + i * sliderWidth * 2 + sliderWidth / 2;
            if (style == 0) {
                canvas.drawCircle(cx, cy, sliderWidth / 2, paint);
            } else {
                canvas.drawRect(cx - sliderWidth / 2, cy - sliderWidth / 6, cx + sliderWidth / 2, cy + sliderWidth / 6, paint);
            }
        }
    }
}
