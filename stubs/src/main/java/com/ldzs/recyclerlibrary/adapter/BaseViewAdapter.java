/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items, bound through CacheViewHolder. Its holder type is the
 * plain ViewHolder so it can be handed to wrappers typed on it; rows are CacheViewHolders.
 */
public abstract class BaseViewAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<E> items;

    public BaseViewAdapter(Context context) {
        this(context, null);
    }

    public BaseViewAdapter(Context context, List<E> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        if (items != null) this.items.addAll(items);
    }

    @Override
    public abstract CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(CacheViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((CacheViewHolder) holder, position);
    }

    public View createView(ViewGroup parent, int layout) {
        return inflater.inflate(layout, parent, false);
    }

    public E getItem(int position) {
        return items.get(position);
    }

    public List<E> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void swapItems(List<E> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
    }

    public void swapItemsNotify(List<E> newItems) {
        swapItems(newItems);
        notifyDataSetChanged();
    }

    public int getItemsCount() {
        return items.size();
    }

    public int indexOfItem(E item) {
        return items.indexOf(item);
    }

    public E getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public void clear() {
        items.clear();
    }

    public void clearNotify() {
        items.clear();   // not clear(): a subclass's clear() may call clearNotify (ChatAdapter)
        notifyDataSetChanged();
    }

    public void addItemNotify(E item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItemNotify(E item, int index) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void addItem(E item) {
        items.add(item);
    }

    public void addItems(List<E> newItems) {
        if (newItems != null) items.addAll(newItems);
    }

    public void addItemsNotify(List<E> newItems) {
        addItemsNotify(newItems, items.size());
    }

    public void addItemsNotify(List<E> newItems, int index) {
        if (newItems == null || newItems.isEmpty()) return;
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, newItems.size());
    }

    public boolean remove(E item) {
        return items.remove(item);
    }

    public E remove(int index) {
        return items.remove(index);
    }

    /** Replaces the item equal to the given one and redraws its row. */
    public void updateItemNotify(E item) {
        int index = items.indexOf(item);
        if (index < 0) return;
        items.set(index, item);
        notifyItemChanged(index);
    }

    public void removeNotify(E item) {
        int index = items.indexOf(item);
        if (index >= 0) removeNotify(index);
    }

    public void removeNotify(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }
}
