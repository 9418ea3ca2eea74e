/*
 * Draws, centred in its padded area, either the given marker drawable or a small dot. It also
 * draws line segments above and below the marker, depending on lineType. getTimeLineViewType maps
 * a row's place in a list to one of four types, which the caller passes to initLine. The segments
 * stop at the marker's edge, and the view's natural size is the marker size plus padding in both
 * directions.
 */
package com.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.yuyh.library.R;

/**
 * One row's piece of a vertical timeline: a marker in the middle with a line up to the row above
 * and down to the row below. The first row has no line above, the last none below.
 * Attributes: tlv_marker, tlv_markerSize, tlv_lineColor, tlv_lineSize.
 */
public class TimelineView extends View {

    /**
     * Line types: NORMAL draws both segments, BEGIN only the lower one, END only the upper one,
     * and ONLY_ONE neither.
     */
    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private int markerSize;
    private int lineType = NORMAL;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimelineView);
        marker = a.getDrawable(R.styleable.TimelineView_tlv_marker);
        // Defaults are a 20 dp marker and a 2 dp light grey line.
        markerSize = a.getDimensionPixelSize(R.styleable.TimelineView_tlv_markerSize, dp(20));
        linePaint.setColor(a.getColor(R.styleable.TimelineView_tlv_lineColor, Color.rgb(0xdd, 0xdd, 0xdd)));
        linePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.TimelineView_tlv_lineSize, dp(2)));
        a.recycle();
    }

    /** The line type of the row at position in a list of total rows. */
    public static int getTimeLineViewType(int position, int total) {
        // A list of one row, or an empty list, gets ONLY_ONE. This is checked first, so a single
        // row is not treated as BEGIN.
        if (total <= 1) return ONLY_ONE;
        if (position == 0) return BEGIN;
        // position is not range-checked; any other value, even a negative one, gives NORMAL.
        if (position == total - 1) return END;
        return NORMAL;
    }

    public static int getLineType(int position, int total) {
        return getTimeLineViewType(position, total);
    }

    public void initLine(int lineType) {
        this.lineType = lineType;
        // Only a redraw is needed, since the type changes what is drawn but not the size.
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = markerSize + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize(markerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Horizontal centre of the content area, so unequal left and right padding shifts the
        // line.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getHeight() / 2f;
        float half = markerSize / 2f;
        // The upper segment runs from the top edge to the marker's top, so it meets the lower
        // segment of the row above when rows sit flush.
        if (lineType == NORMAL || lineType == END) {
            canvas.drawLine(cx, 0, cx, cy - half, linePaint);
        }
        if (lineType == NORMAL || lineType == BEGIN) {
            canvas.drawLine(cx, cy + half, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            // The bounds are set on every draw, because the marker can be replaced at any time.
            marker.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            marker.draw(canvas);
        } else {
            // Without a marker, the dot's radius is a quarter of markerSize, filled in the line
            // colour; for a 20 dp marker that is 5 dp.
            canvas.drawCircle(cx, cy, half / 2f, linePaint);
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
