/*
 * A RecyclerView holder that caches its child views, found either by id or by tag, so repeated
 * binds skip the tree search. Each setter returns the holder so calls can be chained. Id lookups
 * and tag lookups use separate caches that never share entries.
 */
package com.syrorix.photo.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class CommonRVViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache of views found by id through findViewById.
     */
    private final SparseArrayCompat<View> views;
    /**
     * Cache of views found by tag through findViewWithTag.
     */
    private final Map<String, View> viewMap;

    public CommonRVViewHolder(View itemView) {
        super(itemView);
        views = new SparseArrayCompat<>();
        viewMap = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A miss stores whatever findViewById returned. A stored null reads back as null, so the
        // search is repeated on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException occurs at the assignment.
        return (T) view;
    }

    public CommonRVViewHolder linkify(int viewId) {
        // The view under this id must be a TextView.
        TextView view = getView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public CommonRVViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public CommonRVViewHolder setBackgroundRes(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonRVViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public CommonRVViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonRVViewHolder setOnClickListener(int viewId,
                                                  View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonRVViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        // Only the id-based setText and setTextColor skip a view that is not found. The other id
        // setters call it directly.
        if (view != null)
            view.setText(text);
        return this;
    }

    public CommonRVViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        if (view != null)
            view.setTextColor(textColor);
        return this;
    }

    public CommonRVViewHolder setVisibility(int viewId, int visible) {
        View view = getView(viewId);
        view.setVisibility(visible);
        return this;
    }

    public CommonRVViewHolder setOnClickListener(View.OnClickListener listener) {
        this.itemView.setOnClickListener(listener);
        return this;
    }


    public CommonRVViewHolder setText(String viewTag, String text) {
        // An empty tag or null text leaves the view untouched. On a recycled holder, the previous
        // row's text then stays.
        if (TextUtils.isEmpty(viewTag)) {
            return this;
        }
        if (text == null) {
            return this;
        }
        TextView view = getView(viewTag);
        if (view != null)
            view.setText(text);
        return this;
    }

    public CommonRVViewHolder setTextColor(String viewTag, int textColor) {
        TextView view = getView(viewTag);
        if (view != null)
            view.setTextColor(textColor);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(String viewTag) {
        View view = viewMap.get(viewTag);
        if (view == null) {
            // findViewWithTag matches tags by equals, starting from itemView itself.
            view = itemView.findViewWithTag(viewTag);
            // A HashMap keeps a null entry, so a tag that was not found is searched again next
            // time.
            viewMap.put(viewTag, view);
        }
        return (T) view;
    }

    /**
     * Returns the live cache map, so changes made by the caller affect later tag lookups.
     */
    public Map<String, View> getViewMap() {
        return viewMap;
    }

    public View inflate(int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        // With a null root, the layout's own root params are not applied. The view is returned
        // detached for the caller to attach.
        return layoutInflater.inflate(layoutId, null, false);
    }
}
