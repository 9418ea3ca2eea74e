/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/** Bars under one label, coloured in turn from its colours. */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        this.label = label;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
    }

    /**
     * In this stub, a null or empty array keeps the current colours. MPAndroidChart instead builds
     * its colour list from whatever array it is given.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) this.colors = colors;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    @Override
    public List<BarEntry> getValues() {
        return values;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
