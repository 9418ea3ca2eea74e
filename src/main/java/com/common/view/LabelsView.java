/*
 * Keeps each label's data in datas at the same index as its TextView child, which is how a tap's
 * position leads back to the data. setSelects restyles every child on each call: it fills the
 * chosen one and outlines the rest. onMeasure and onLayout apply the same left-to-right wrapping
 * rule, with spacing between labels and between rows, so the measured height matches where the
 * children are placed.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out in rows that wrap. Exactly one label is selected at a time: the first after
 * setLabels, then the one tapped or given to setSelects.
 */
public class LabelsView extends ViewGroup {

    private static final int SELECTED_COLOR = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    /**
     * Parallel to the children: datas.get(i) belongs to getChildAt(i).
     */
    private final List<Object> datas = new ArrayList<>();
    /**
     * Stays -1 only while there are no labels.
     */
    private int selected = -1;
    private final int spacing;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(10);
    }

    public void setLabels(List<String> labels) {
        // Shows each string as its own text.
        setLabels(labels, (label, position, data) -> data);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        // Reset before adding, so a null or empty list leaves nothing selected and
        // getSelectLabelDatas returns an empty list.
        selected = -1;
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                T data = labels.get(i);
                TextView label = new TextView(getContext());
                label.setGravity(Gravity.CENTER);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                label.setPadding(dp(14), dp(6), dp(14), dp(6));
                // The provider also receives the TextView, but setSelects overwrites its
                // background and text colour right after.
                label.setText(provider.getLabelText(label, i, data));
                // Copied into a final local so each click listener keeps its own index.
                final int position = i;
                label.setOnClickListener(v -> setSelects(position));
                datas.add(data);
                addView(label);
            }
        }
        // Selects the first label; with no labels this does nothing.
        setSelects(0);
    }

    /** Selects the label at the first given position (out-of-range positions are ignored). */
    public void setSelects(int... positions) {
        // With no argument, or an index outside 0 to childCount - 1, the previous selection and
        // styles stay as they were.
        if (positions.length == 0 || positions[0] < 0 || positions[0] >= getChildCount()) return;
        selected = positions[0];
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean on = i == selected;
            // Each child gets its own drawable, so changing one label's colours cannot affect
            // another's.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(4));
            background.setStroke(dp(1), on ? SELECTED_COLOR : NORMAL_COLOR);
            background.setColor(on ? SELECTED_COLOR : Color.TRANSPARENT);
            label.setBackground(background);
            label.setTextColor(on ? Color.WHITE : NORMAL_COLOR);
            label.setSelected(on);
        }
    }

    /** The data of the selected label (empty when there are no labels). */
    public List<Object> getSelectLabelDatas() {
        List<Object> result = new ArrayList<>();
        // The returned list is new and holds zero or one item.
        if (selected >= 0 && selected < datas.size()) result.add(datas.get(selected));
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so all labels stay in one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A label that opens a row stays there even if it is wider than maxWidth, so a row is
            // never empty. Example with maxWidth 300, spacing 20 and widths of 120: after two
            // labels x is 280, and 280 + 120 > 300 starts a new row.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x includes a trailing spacing, which is taken off here so the widest row ends at its
            // last label.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same rule as onMeasure, but in view coordinates, so x starts at the left padding instead
        // of 0.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Comparing with the left padding keeps the first label of each row in place, however
            // wide it is.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The text shown for one label's data. */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }
}
