/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.adapter.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.callback.OnNodeItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree shown as a list: the root stays hidden, its children are level 1, and the children of an
 * expanded node follow it. A click on a node with children toggles it; every click goes to the
 * node listener.
 */
public abstract class TreeAdapter<E> extends RecyclerView.Adapter<CacheViewHolder> {

    public static class TreeNode<E> {
        public E e;
        public TreeNode<E> parent;
        public List<TreeNode<E>> child = new ArrayList<>();
        public int level;
        public boolean expand;

        public TreeNode(E e) {
            this.e = e;
        }

        public TreeNode(TreeNode<E> parent, E e) {
            this.parent = parent;
            this.e = e;
            this.level = parent == null ? 0 : parent.level + 1;
        }
    }

    protected final Context context;
    private final LayoutInflater inflater;
    private final TreeNode<E> root;
    private final List<TreeNode<E>> visible = new ArrayList<>();
    private OnNodeItemClickListener<E> listener;

    public TreeAdapter(Context context, TreeNode<E> root) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.root = root;
        if (root != null) root.expand = true;
        refresh();
    }

    public abstract void onBindViewHolder(CacheViewHolder holder, TreeNode<E> node, E e, int viewType, int position);

    /** Called after a node was expanded or collapsed by a click on its row. */
    public void onNodeExpand(TreeNode<E> node, CacheViewHolder holder, boolean expand) {
    }

    public View createView(ViewGroup parent, int layout) {
        return inflater.inflate(layout, parent, false);
    }

    public void setOnNodeItemClickListener(OnNodeItemClickListener<E> listener) {
        this.listener = listener;
    }

    public E getItem(int position) {
        return visible.get(position).e;
    }

    public TreeNode<E> getNode(int position) {
        return visible.get(position);
    }

    private void refresh() {
        visible.clear();
        if (root != null) collect(root);
    }

    private void collect(TreeNode<E> node) {
        if (!node.expand || node.child == null) return;
        for (TreeNode<E> c : node.child) {
            visible.add(c);
            collect(c);
        }
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }

    @Override
    public void onBindViewHolder(final CacheViewHolder holder, int position) {
        TreeNode<E> node = visible.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= visible.size()) return;
                TreeNode<E> clicked = visible.get(pos);
                if (clicked.child != null && !clicked.child.isEmpty()) {
                    clicked.expand = !clicked.expand;
                    int before = visible.size();
                    refresh();
                    int changed = Math.abs(visible.size() - before);
                    if (clicked.expand) notifyItemRangeInserted(pos + 1, changed);
                    else notifyItemRangeRemoved(pos + 1, changed);
                    onNodeExpand(clicked, holder, clicked.expand);
                }
                if (listener != null) listener.onNodeItemClick(clicked, v, pos);
            }
        });
        onBindViewHolder(holder, node, node.e, getItemViewType(position), position);
    }
}
