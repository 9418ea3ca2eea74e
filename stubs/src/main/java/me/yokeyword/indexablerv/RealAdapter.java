/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The RecyclerView adapter of an IndexableLayout: headers, index titles, content, footers. getItems = rows. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RealAdapter<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    public static final int TYPE_CONTENT = Integer.MAX_VALUE;

    private final ArrayList<EntityWrapper<T>> items = new ArrayList<>();
    private final List<AbstractHeaderFooterAdapter> headerFooters = new ArrayList<>();
    private IndexableAdapter<T> adapter;

    void set(IndexableAdapter<T> adapter, List<EntityWrapper<T>> rows, List<AbstractHeaderFooterAdapter> headerFooters) {
        this.adapter = adapter;
        this.items.clear();
        this.items.addAll(rows);
        this.headerFooters.clear();
        this.headerFooters.addAll(headerFooters);
        notifyDataSetChanged();
    }

    public ArrayList<EntityWrapper<T>> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == TYPE_TITLE) {
            return adapter.onCreateTitleViewHolder(parent);
        } else if (viewType == TYPE_CONTENT) {
            holder = adapter.onCreateContentViewHolder(parent);
        } else {
            AbstractHeaderFooterAdapter owner = null;
            for (AbstractHeaderFooterAdapter a : headerFooters) {
                if (a.getItemViewType() == viewType) {
                    owner = a;
                    break;
                }
            }
            holder = owner.onCreateContentViewHolder(parent);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= items.size()) return;
                EntityWrapper<T> row = items.get(position);
                if (row.itemType == TYPE_CONTENT) {
                    if (adapter.clickListener != null) adapter.clickListener.onItemClick(v, row.originalPosition, position, row.data);
                } else if (row.headerFooterAdapter != null) {
                    row.headerFooterAdapter.onClick(v, row.originalPosition);
                }
            }
        });
        if (viewType == TYPE_CONTENT) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position < 0 || position >= items.size() || adapter.longClickListener == null) return false;
                    EntityWrapper<T> row = items.get(position);
                    return adapter.longClickListener.onItemLongClick(v, row.originalPosition, position, row.data);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EntityWrapper<T> row = items.get(position);
        if (row.itemType == TYPE_TITLE) adapter.onBindTitleViewHolder(holder, row.indexTitle);
        else if (row.itemType == TYPE_CONTENT) adapter.onBindContentViewHolder(holder, row.data);
        else row.headerFooterAdapter.onBindContentViewHolder(holder, row.headerFooterData);
    }
}
