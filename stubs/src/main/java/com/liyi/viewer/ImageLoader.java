/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer;

import com.liyi.viewer.widget.ScaleImageView;

/** Loads the image of one page into its view. */
public interface ImageLoader<T> {
    void displayImage(int position, T src, ScaleImageView view);
}
