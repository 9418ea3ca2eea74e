/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.view.View;

import java.util.List;

/** Header rows of an IndexableLayout; k = setOnItemHeaderClickListener. */
public abstract class IndexableHeaderAdapter<T> extends AbstractHeaderFooterAdapter<T> {
    private OnItemHeaderClickListener<T> listener;

    /** Implemented as onItemClick or a: each defaults to the other. */
    public interface OnItemHeaderClickListener<T> {
        default void onItemClick(View v, int originalPosition, T entity) {
            a(v, originalPosition, entity);
        }

        default void a(View v, int originalPosition, T entity) {
            onItemClick(v, originalPosition, entity);
        }
    }

    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }

    public void setOnItemHeaderClickListener(OnItemHeaderClickListener<T> listener) {
        this.listener = listener;
    }

    public void k(OnItemHeaderClickListener<T> listener) {
        setOnItemHeaderClickListener(listener);
    }

    @Override
    void onClick(View v, int position) {
        if (listener != null) listener.onItemClick(v, position, datas.get(position));
    }
}
