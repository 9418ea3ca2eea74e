/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The indexed content of an IndexableLayout. Members the app calls: notifyDataSetChanged = notify the layout,
 * onBindContentViewHolder = bind a content row, onBindTitleViewHolder = bind a title row,
 * onCreateContentViewHolder = create a content holder, onCreateTitleViewHolder = create a title
 * holder, setDatas, setOnItemContentClickListener, setOnItemContentLongClickListener.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {
    final List<T> datas = new ArrayList<>();
    final List<Runnable> observers = new ArrayList<>();
    OnItemContentClickListener<T> clickListener;
    OnItemContentLongClickListener<T> longClickListener;

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public interface OnItemContentLongClickListener<T> {
        boolean onItemLongClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> newDatas) {
        datas.clear();
        if (newDatas != null) datas.addAll(newDatas);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    public void notifyDataSetChanged() {
        for (Runnable r : observers) r.run();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.clickListener = listener;
    }

    public void setOnItemContentLongClickListener(OnItemContentLongClickListener<T> listener) {
        this.longClickListener = listener;
    }
}
