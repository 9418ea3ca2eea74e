/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.adapter.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ldzs.recyclerlibrary.adapter.BaseViewHolder;
import com.ldzs.recyclerlibrary.callback.OnExpandItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list: each entry is a group row (K) followed, when the group is expanded, by its
 * child rows (E). A click on a group row toggles it; a click on a child row goes to the listener.
 */
public abstract class ExpandAdapter<K, E> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /** One group and its children. */
    public static class Entry<K, V> {
        private final K k;
        private final V v;

        public Entry(K k, V v) {
            this.k = k;
            this.v = v;
        }

        public K getK() {
            return k;
        }

        public V getV() {
            return v;
        }
    }

    protected final Context context;
    private final LayoutInflater inflater;
    private final List<Entry<K, List<E>>> items = new ArrayList<>();
    private final List<Boolean> expands = new ArrayList<>();
    private OnExpandItemClickListener listener;
    private int headerViewCount;

    public ExpandAdapter(Context context, List<Entry<K, List<E>>> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setItems(items, null);
    }

    public abstract BaseViewHolder createGroupHolder(ViewGroup parent);

    public abstract BaseViewHolder createChildHolder(ViewGroup parent);

    public abstract void onBindGroupHolder(BaseViewHolder holder, int groupPosition);

    public abstract BaseViewHolder onBindChildHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /** Called after a group was expanded or collapsed by a click on its row. */
    public void onGroupExpand(BaseViewHolder holder, boolean isExpanded, int groupPosition) {
    }

    public View inflateView(ViewGroup parent, int layout) {
        return inflater.inflate(layout, parent, false);
    }

    public void setOnExpandItemClickListener(OnExpandItemClickListener listener) {
        this.listener = listener;
    }

    /** Rows put before this adapter by a wrapping adapter; click positions are taken minus these. */
    public void setHeaderViewCount(int count) {
        this.headerViewCount = count;
    }

    public K getGroup(int groupPosition) {
        return items.get(groupPosition).getK();
    }

    public List<E> getGroupItems(int groupPosition) {
        List<E> children = items.get(groupPosition).getV();
        return children == null ? new ArrayList<E>() : children;
    }

    public E getChild(int groupPosition, int childPosition) {
        return getGroupItems(groupPosition).get(childPosition);
    }

    public boolean getGroupExpand(int groupPosition) {
        return expands.get(groupPosition);
    }

    public int getGroupCount() {
        return items.size();
    }

    public void swapItems(List<Entry<K, List<E>>> newItems) {
        swapItems(newItems, null);
    }

    /** Replaces the groups; expandStates gives each new group's expand flag (null: collapsed). */
    public void swapItems(List<Entry<K, List<E>>> newItems, List<Boolean> expandStates) {
        setItems(newItems, expandStates);
        notifyDataSetChanged();
    }

    private void setItems(List<Entry<K, List<E>>> newItems, List<Boolean> expandStates) {
        items.clear();
        expands.clear();
        if (newItems == null) return;
        items.addAll(newItems);
        for (int i = 0; i < newItems.size(); i++) {
            boolean expand = expandStates != null && i < expandStates.size() && Boolean.TRUE.equals(expandStates.get(i));
            expands.add(expand);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            count += 1 + (expands.get(i) ? getGroupItems(i).size() : 0);
        }
        return count;
    }

    /** Returns {group, child} for a flat position; child is -1 for a group row. */
    private int[] locate(int position) {
        int start = 0;
        for (int g = 0; g < items.size(); g++) {
            if (position == start) return new int[]{g, -1};
            int size = expands.get(g) ? getGroupItems(g).size() : 0;
            if (position <= start + size) return new int[]{g, position - start - 1};
            start += 1 + size;
        }
        return new int[]{-1, -1};
    }

    private int groupStart(int groupPosition) {
        int start = 0;
        for (int g = 0; g < groupPosition; g++) {
            start += 1 + (expands.get(g) ? getGroupItems(g).size() : 0);
        }
        return start;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = viewType == TYPE_GROUP ? createGroupHolder(parent) : createChildHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition() - headerViewCount;
                if (position < 0 || position >= getItemCount()) return;
                int[] at = locate(position);
                if (at[1] < 0) {
                    toggle(holder, at[0]);
                } else if (listener != null) {
                    listener.onItemClick(v, at[0], at[1]);
                }
            }
        });
        return holder;
    }

    private void toggle(BaseViewHolder holder, int groupPosition) {
        boolean expand = !expands.get(groupPosition);
        expands.set(groupPosition, expand);
        int start = groupStart(groupPosition) + 1;
        int size = getGroupItems(groupPosition).size();
        if (size > 0) {
            if (expand) notifyItemRangeInserted(start, size);
            else notifyItemRangeRemoved(start, size);
        }
        onGroupExpand(holder, expand, groupPosition);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) onBindGroupHolder(holder, at[0]);
        else onBindChildHolder(holder, at[0], at[1]);
    }
}
