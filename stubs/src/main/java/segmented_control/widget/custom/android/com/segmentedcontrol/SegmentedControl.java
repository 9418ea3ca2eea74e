/* Stand-in for the unserved library SegmentedControl (package segmented_control.widget.custom.android.com.segmentedcontrol): only the members this app calls. */
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * A row of segments (texts from the layout's android:entries string array); one is selected at a
 * time. addOnSegmentSelectListener = add a selection listener.
 */
public class SegmentedControl extends LinearLayout {
    private static final int SELECTED = Color.rgb(33, 150, 243);
    private final List<SegmentViewHolder> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener> listeners = new ArrayList<>();
    private int lastSelected = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < entries.length; i++) {
                TextView text = new TextView(context);
                text.setText(entries[i]);
                text.setGravity(Gravity.CENTER);
                text.setPadding(pad, pad, pad, pad);
                final SegmentViewHolder holder = new SegmentViewHolder(i, text);
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(holder.getAbsolutePosition(), true);
                    }
                });
                segments.add(holder);
                addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            paint();
        }
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        listeners.add(listener);
    }

    public void setSelectedSegment(int position) {
        select(position, false);
    }

    public int getLastSelectedAbsolutePosition() {
        return lastSelected;
    }

    private void select(int position, boolean fromUser) {
        if (position < 0 || position >= segments.size()) return;
        boolean reselected = position == lastSelected;
        lastSelected = position;
        paint();
        for (OnSegmentSelectedListener l : listeners) l.onSegmentSelected(segments.get(position), true, reselected);
    }

    private void paint() {
        for (SegmentViewHolder s : segments) {
            boolean on = s.getAbsolutePosition() == lastSelected;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(on ? SELECTED : Color.WHITE);
            bg.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), SELECTED);
            s.getSectionView().setBackground(bg);
            s.getSectionView().setTextColor(on ? Color.WHITE : SELECTED);
        }
    }
}
