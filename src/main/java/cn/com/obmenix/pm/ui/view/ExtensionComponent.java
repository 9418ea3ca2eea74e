/*
 * Supplies the guide library with the hint shown on the workbench grid. getView builds a white
 * text label. The anchor, fit and offset getters place it below the highlighted target, aligned to
 * its start, with a y offset of 10.
 */
package cn.com.obmenix.pm.ui.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.obmenix.pm.R;

import com.binioter.guideview.Component;

/**
 * The first-use hint of the workbench grid, shown under its first app: apps can be long-pressed
 * and dragged into another order.
 */
public class ExtensionComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        TextView hint = new TextView(inflater.getContext());
        hint.setText(R.string.ui_extension_guide);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 12 dp to pixels by the screen density and truncates the result. At density 2.75
        // that is 33 px of padding on every side.
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        return hint;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_START;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
