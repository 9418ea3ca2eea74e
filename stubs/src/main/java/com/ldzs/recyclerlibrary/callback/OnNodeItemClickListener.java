/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.callback;

import android.view.View;

import com.ldzs.recyclerlibrary.adapter.tree.TreeAdapter;

public interface OnNodeItemClickListener<E> {
    void onNodeItemClick(TreeAdapter.TreeNode<E> node, View view, int position);
}
