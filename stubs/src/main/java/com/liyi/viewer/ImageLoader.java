/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer;

import com.liyi.viewer.widget.ScaleImageView;

/** Loads the image of one page into its view. Implemented as displayImage or a: each defaults to the other. */
public interface ImageLoader<T> {
    default void displayImage(int position, T src, ScaleImageView view) {
        a(position, src, view);
    }

    default void a(int position, T src, ScaleImageView view) {
        displayImage(position, src, view);
    }
}
