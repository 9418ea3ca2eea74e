/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.converters;

import com.thefinestartist.utils.content.ContextUtil;

/** dpToPx = dp to pixels. */
public class UnitConverter {
    public static float dpToPx(float dp) {
        return dp * ContextUtil.getContext().getResources().getDisplayMetrics().density;
    }
}
