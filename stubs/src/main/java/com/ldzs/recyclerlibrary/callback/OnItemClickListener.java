/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.callback;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
