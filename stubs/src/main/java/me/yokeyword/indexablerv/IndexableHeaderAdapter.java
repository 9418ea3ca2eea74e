/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.view.View;

import java.util.List;

/** Header rows of an IndexableLayout. */
public abstract class IndexableHeaderAdapter<T> extends AbstractHeaderFooterAdapter<T> {
    private OnItemHeaderClickListener<T> listener;

    public interface OnItemHeaderClickListener<T> {
        void onItemClick(View v, int originalPosition, T entity);
    }

    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }

    public void setOnItemHeaderClickListener(OnItemHeaderClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    void onClick(View v, int position) {
        if (listener != null) listener.onItemClick(v, position, datas.get(position));
    }
}
