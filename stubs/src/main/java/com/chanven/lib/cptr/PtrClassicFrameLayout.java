/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/** The PtrFrameLayout flavour the app declares by this name; the app gives it its header. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
