/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Draws bar sets: bars from zero to their value, x labels from the x axis formatter, values over
 * the bars while there are fewer entries than the max visible value count, an optional grey grid
 * background, shadow, grid lines and a legend line. It does not zoom or highlight, so the touch
 * switches (touch, pinch, double tap, full-bar highlight) only record the caller's choice.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private int maxVisibleValueCount = 100;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private boolean fitBars;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean highlightFullBar;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    /** Leaves half a bar of room on both ends so the outer bars are not cut. */
    public void setFitBars(boolean fit) {
        fitBars = fit;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /** Grows the bars from zero over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = paint.getTextSize() * 1.5f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (xAxis.position == XAxis.XAxisPosition.TOP && xAxis.drawLabels ? textHeight : 0) + textHeight;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.position == XAxis.XAxisPosition.BOTTOM && xAxis.drawLabels ? textHeight : 0)
                - (legend.isEnabled() || description.isEnabled() ? textHeight : 0);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null || data.getEntryCount() == 0 || right <= left || bottom <= top) return;
        float pad = fitBars ? 0.5f : 0f;
        float xMin = data.getXMin() - pad;
        float xMax = data.getXMax() + pad;
        float range = Math.max(1f, xMax - xMin);
        float yMax = data.getYMax() <= 0 ? 1f : data.getYMax();
        float unit = (right - left) / range;
        float barWidth = unit * 0.85f;
        boolean drawValues = data.getEntryCount() < maxVisibleValueCount;
        paint.setTextAlign(Paint.Align.CENTER);
        List<IBarDataSet> sets = data.getDataSets();
        for (IBarDataSet set : sets) {
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float cx = left + (e.getX() - xMin) * unit;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(cx - barWidth / 2, top, cx + barWidth / 2, bottom, paint);
                }
                // Negative values are clamped to zero height, so they draw no bar; MPAndroidChart
                // draws negative bars below the zero line.
                float h = (bottom - top) * Math.max(0, e.getY()) / yMax * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(cx - barWidth / 2, bottom - h, cx + barWidth / 2, bottom, paint);
                if (drawValues && set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(String.valueOf(e.getY()), cx, bottom - h - 4, paint);
                }
            }
        }
        if (xAxis.drawGridLines || axisLeft.drawGridLines || axisRight.drawGridLines) {
            paint.setColor(Color.LTGRAY);
            // Only horizontal lines are drawn, and only when a y axis has grid lines on; the x
            // axis grid setting alone draws nothing here, while MPAndroidChart draws vertical x
            // grid lines.
            if (axisLeft.drawGridLines || axisRight.drawGridLines) {
                for (int i = 1; i <= 4; i++) {
                    float y = bottom - (bottom - top) * i / 4f;
                    canvas.drawLine(left, y, right, y, paint);
                }
            }
        }
        // Only x labels are drawn; neither y axis gets labels in this stub, whereas MPAndroidChart
        // labels both y axes by default.
        if (xAxis.drawLabels) {
            paint.setColor(Color.DKGRAY);
            float step = Math.max(xAxis.granularity, range / Math.max(1, xAxis.labelCount));
            step = Math.max(1f, (float) Math.ceil(step));
            float y = xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom + textHeight * 0.8f : top - textHeight * 0.3f;
            for (float x = data.getXMin(); x <= data.getXMax(); x += step) {
                canvas.drawText(xAxis.format(x), left + (x - xMin) * unit, y, paint);
            }
        }
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float y = getHeight() - getPaddingBottom() - textHeight * 0.3f;
            for (IBarDataSet set : sets) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - paint.getTextSize(), x + paint.getTextSize(), y, paint);
                paint.setColor(Color.DKGRAY);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x + paint.getTextSize() * 1.5f, y, paint);
                x += paint.getTextSize() * 2f + paint.measureText(label);
            }
        }
        if (description.isEnabled() && !description.text.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(description.text, right, getHeight() - getPaddingBottom() - textHeight * 0.3f, paint);
        }
    }
}
