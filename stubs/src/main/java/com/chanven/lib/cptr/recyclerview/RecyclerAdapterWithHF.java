/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views before and footer views after its rows. Changes
 * announced by the wrapped adapter are passed on, shifted past the headers. Taps on wrapped rows
 * go to onItemClick/onItemLongClick with the wrapped adapter's position. As in the library, a header's
 * or footer's row is a frame of its own that the view is put in when the row is bound: the list keeps,
 * animates and recycles the frames, so a header removed and added again while the list still animates
 * its old row out moves to the new frame and is never taken from the list behind its back.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE / 2;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 4;

    private final RecyclerView.Adapter adapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + getHeadSize(), count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + getHeadSize(), count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + getHeadSize(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + getHeadSize(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View view) {
        if (headers.contains(view)) return;   // a header already held is not added again
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(View view) {
        int index = headers.indexOf(view);
        if (index < 0) return;
        headers.remove(index);
        notifyItemRemoved(index);
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooter(View view) {
        int index = footers.indexOf(view);
        if (index < 0) return;
        footers.remove(index);
        notifyItemRemoved(getHeadSize() + adapter.getItemCount() + index);
    }

    public int getHeadSize() {
        return headers.size();
    }

    public int getFootSize() {
        return footers.size();
    }

    /** Position in the wrapped adapter for a position in this one. */
    public int getRealPosition(int position) {
        return position - headers.size();
    }

    public void notifyDataSetChangedHF() {
        notifyDataSetChanged();
    }

    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return TYPE_HEADER;
        int real = position - headers.size();
        if (real < adapter.getItemCount()) return adapter.getItemViewType(real);
        return TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        int real = getRealPosition(position);
        if (real >= 0 && real < adapter.getItemCount()) return adapter.getItemId(real);
        return RecyclerView.NO_ID;
    }

    /** Puts a header or footer into the frame of the row that shows it. */
    private static void show(ViewGroup frame, View view) {
        if (view.getParent() == frame) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        frame.removeAllViews();
        if (view.getLayoutParams() == null) {   // a header inflated without a parent spans the list's width, as in the library
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        frame.addView(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        final RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int real = getRealPosition(holder.getAdapterPosition());
                if (real >= 0 && real < adapter.getItemCount()) onItemClick(holder, real);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int real = getRealPosition(holder.getAdapterPosition());
                if (real >= 0 && real < adapter.getItemCount()) onItemLongClick(holder, real);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int real = getRealPosition(position);
        if (real >= 0 && real < adapter.getItemCount()) adapter.onBindViewHolder(holder, real);
        else show((ViewGroup) holder.itemView, real < 0 ? headers.get(position) : footers.get(real - adapter.getItemCount()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int real = getRealPosition(position);
        if (real >= 0 && real < adapter.getItemCount()) adapter.onBindViewHolder(holder, real, payloads);
        else onBindViewHolder(holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // a header's frame leaves the list without its view (the view may already show in another frame)
        if (holder.getItemViewType() == TYPE_HEADER || holder.getItemViewType() == TYPE_FOOTER) ((ViewGroup) holder.itemView).removeAllViews();
    }
}
