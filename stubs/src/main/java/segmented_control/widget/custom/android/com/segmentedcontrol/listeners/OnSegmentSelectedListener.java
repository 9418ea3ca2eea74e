/* Stand-in for the unserved library SegmentedControl (package segmented_control.widget.custom.android.com.segmentedcontrol): only the members this app calls. */
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/** Called when a segment is selected. Implemented as onSegmentSelected or c: each defaults to the other. */
public interface OnSegmentSelectedListener {
    default void onSegmentSelected(SegmentViewHolder holder, boolean isSelected, boolean isReselected) {
        c(holder, isSelected, isReselected);
    }

    default void c(SegmentViewHolder holder, boolean isSelected, boolean isReselected) {
        onSegmentSelected(holder, isSelected, isReselected);
    }
}
