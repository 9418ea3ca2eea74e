/* Stand-in for the unserved library SegmentedControl (package segmented_control.widget.custom.android.com.segmentedcontrol): only the members this app calls. */
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.widget.TextView;

/** One segment; getAbsolutePosition = its absolute position. */
public class SegmentViewHolder {
    private final int position;
    private final TextView view;

    public SegmentViewHolder(int position, TextView view) {
        this.position = position;
        this.view = view;
    }

    public int getAbsolutePosition() {
        return position;
    }

    public TextView getSectionView() {
        return view;
    }
}
