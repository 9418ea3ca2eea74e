/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.components;

/** The chart's legend (one coloured square and label per data set when enabled). */
public class Legend extends ComponentBase {
}
