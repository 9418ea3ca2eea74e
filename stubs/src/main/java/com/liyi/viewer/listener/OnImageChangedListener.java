/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer.listener;

import com.liyi.viewer.widget.ScaleImageView;

/** Called when another page is shown. */
public interface OnImageChangedListener {
    void onImageChanged(int position, ScaleImageView view);
}
