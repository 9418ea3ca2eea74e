/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer.listener;

import android.view.View;

/** Called when a page is tapped. */
public interface OnItemClickListener {
    boolean onItemClick(int position, View view);
}
