/*
 * A generic RecyclerView adapter that shows a caller-supplied list, where a null element marks a
 * "load more" footer row. Subclasses fill each normal row in convert. The add, remove and clear
 * methods change the list while holding its lock and then send the matching notify call. The
 * hosting RecyclerView is taken from the first parent seen in onCreateViewHolder, so addFooter can
 * scroll to the footer it appends.
 */
package com.syrorix.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonRVAdapter<T> extends RecyclerView.Adapter<CommonRVViewHolder> {

    /**
     * View type for rows whose element is non-null.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for rows whose element is null, as decided by isFooter.
     */
    private final int VIEW_FOOTER = 99;
    /**
     * Shared by reference with the caller. When it is null the mutators do nothing and
     * getItemCount reports 0.
     */
    public final List<T> datas;
    public Context context;
    public int itemLayoutId;
    public android.view.LayoutInflater inflater;
    private int checkedPosition = -1;
    /**
     * Stays null until the first view holder is created, so addFooter called before then adds the
     * footer but does not scroll.
     */
    private RecyclerView recyclerView;

    public CommonRVAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.context = context;
        inflater = android.view.LayoutInflater.from(context);
        this.datas = datas;
        this.itemLayoutId = itemLayoutId;
    }


    /**
     * 重要方法，这个方法就是给数据赋值的方法，其实就是利用convert方法去做而已
     */
    public abstract void convert(int position, CommonRVViewHolder holder, T item);

    public boolean add(T data) {
        if (datas != null) {
            synchronized (datas) {
                // The size is read before adding, so it is the index of the new element: with 3
                // items, the new one lands at 3.
                int p = datas.size();
                if (datas.add(data)) {
                    notifyItemInserted(p);
                    return true;
                }
            }
        }
        return false;
    }

    //在尾部添加加载更多布局
    public void addFooter() {
        // A null element is the footer marker that isFooter and getItemViewType look for.
        add(null);
        if (recyclerView != null) {
            // The footer was just appended, so size - 1 is its position.
            recyclerView.smoothScrollToPosition(datas.size() - 1);
        }
    }

    /**
     * The index must be between 0 and size, or List.add throws.
     */
    public void add(int index, T data) {
        if (datas != null) {
            synchronized (datas) {
                datas.add(index, data);
                notifyItemInserted(index);
            }
        }
    }

    public void clear() {
        // An empty list returns early, so no refresh is sent.
        if (null != datas && datas.size() > 0) {
            synchronized (datas) {
                datas.clear();
                notifyDataSetChanged();
            }
        }
    }

    public T remove(int index) {
        // The index must be valid. A null or empty list returns null without calling remove.
        if (null != datas && datas.size() > 0) {
            synchronized (datas) {
                T data = datas.remove(index);
                notifyItemRemoved(index);
                return data;
            }
        }
        return null;
    }

    public void removeFooter() {
        if (datas != null) {
            // This removes whatever element is last, footer or not. On an empty list it asks for
            // -1, which remove turns into a null result.
            remove(datas.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(CommonRVViewHolder holder, final int position) {

        if (holder == null)
            return;
        // Footer rows never reach convert, so convert is not handed the null marker element.
        if (getItemViewType(position) == VIEW_ITEM) {
            convert(position, holder, datas.get(position));
        }
    }

    @Override
    public CommonRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CommonRVViewHolder holder;

        // Both view types inflate itemLayoutId. The footer differs only in that it skips convert
        // when bound.
        switch (viewType) {
            case VIEW_FOOTER:
                holder = new CommonRVViewHolder(inflater.inflate(itemLayoutId, parent, false));
                break;
            case VIEW_ITEM:
            default:
                holder = new CommonRVViewHolder(inflater.inflate(itemLayoutId, parent, false));
                break;
        }

        // Only the first RecyclerView parent is kept, and later parents are ignored.
        if (recyclerView == null && parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on whether the element at that position is null.
        return isFooter(position) ? VIEW_FOOTER : VIEW_ITEM;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        // This only stores the value. Nothing in this class reads it except the getter.
        this.checkedPosition = checkedPosition;
    }

    public boolean isFooter(int position) {
        // The position must be in range. A null element is treated as the footer.
        return datas.get(position) == null;
    }

    /**
     * This affects only holders created after the call, because existing rows were already
     * inflated.
     */
    public void setItemLayoutId(int resId) {
        itemLayoutId = resId;
    }
}
