/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.callback;

import android.view.View;

/** Called when a child row of an ExpandAdapter is clicked. */
public interface OnExpandItemClickListener {
    void onItemClick(View view, int groupPosition, int childPosition);
}
