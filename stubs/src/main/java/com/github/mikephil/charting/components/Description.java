/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.components;

/** The chart's description text (drawn in the lower right corner when enabled). */
public class Description extends ComponentBase {
    public String text = "";
}
