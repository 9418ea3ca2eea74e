/*
 * Draws one horizontal line per ViewPager page, centred in this view, with the current page's line
 * in the selected paint. setViewPager registers the indicator as the pager's page listener and
 * reads the current item; onPageSelected then updates currentPage and redraws. Nothing is drawn
 * until a pager with an adapter is attached.
 */
package cn.com.obmenix.pm.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of short lines under a ViewPager, one per page; the current page's line is highlighted.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float lineWidth;
    public final float gapWidth;
    public ViewPager viewPager;
    public int currentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Sizes are in dp, converted with the screen density: 12dp lines, 4dp gaps, 2dp strokes.
     */
    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        paintUnselected.setColor(Color.rgb(187, 187, 187));
        paintUnselected.setStrokeWidth(2 * density);
        paintSelected.setColor(Color.rgb(66, 145, 241));
        paintSelected.setStrokeWidth(2 * density);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks from any earlier pager so its page changes no longer move this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The line count in onDraw comes from the adapter, so a pager without one is refused.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Example: 3 pages at density 2 gives lines of 24 and gaps of 8, total 88; in a width of
        // 200 the lines start at 56, 88 and 120.
        float total = count * lineWidth + (count - 1) * gapWidth;
        float left = (getWidth() - total) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float start = left + i * (lineWidth + gapWidth);
            // A currentPage outside 0..count-1 leaves every line unselected.
            canvas.drawLine(start, y, start + lineWidth, y, i == currentPage ? paintSelected : paintUnselected);
        }
    }

    /**
     * Scrolling is ignored; the highlight only jumps when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
