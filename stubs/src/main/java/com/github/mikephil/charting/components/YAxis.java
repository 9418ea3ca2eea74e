/* Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {
}
