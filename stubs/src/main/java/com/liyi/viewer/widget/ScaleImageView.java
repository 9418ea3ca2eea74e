/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.piasy.biv.view.BigImageView;

/** One zoomable page of the viewer (a BigImageView). */
public class ScaleImageView extends BigImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
