/* Stand-in for the unserved library SegmentedControl (package segmented_control.widget.custom.android.com.segmentedcontrol): only the members this app calls. */
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

/** Called when a segment is selected. */
public interface OnSegmentSelectedListener {
    void onSegmentSelected(SegmentViewHolder holder, boolean isSelected, boolean isReselected);
}
