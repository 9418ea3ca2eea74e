/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A set of bars with its colours. */
public interface IBarDataSet {
    List<BarEntry> getValues();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    String getLabel();
}
