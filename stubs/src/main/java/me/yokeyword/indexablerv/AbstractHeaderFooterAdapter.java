/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows put before (header) or after (footer) the indexed content, under their own index letter.
 * Members the app calls: getItemViewType, notifyDataSetChanged,
 * onBindContentViewHolder = bind a row, onCreateContentViewHolder = create a row holder.
 */
public abstract class AbstractHeaderFooterAdapter<T> {
    final String index;
    final String indexTitle;
    final List<T> datas = new ArrayList<>();
    final List<Runnable> observers = new ArrayList<>();

    public AbstractHeaderFooterAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        if (datas != null) this.datas.addAll(datas);
    }

    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void notifyDataSetChanged() {
        for (Runnable r : observers) r.run();
    }

    void onClick(android.view.View v, int position) {
    }
}
