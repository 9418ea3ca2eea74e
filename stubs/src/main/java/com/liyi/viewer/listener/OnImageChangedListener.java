/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer.listener;

import com.liyi.viewer.widget.ScaleImageView;

/** Called when another page is shown. Implemented as onImageChanged or a: each defaults to the other. */
public interface OnImageChangedListener {
    default void onImageChanged(int position, ScaleImageView view) {
        a(position, view);
    }

    default void a(int position, ScaleImageView view) {
        onImageChanged(position, view);
    }
}
