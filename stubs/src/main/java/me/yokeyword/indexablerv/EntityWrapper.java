/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

/** One row of the combined list: a title, a content item or a header/footer item. */
public class EntityWrapper<T> {
    String index;
    String indexTitle;
    String pinyin;
    T data;
    Object headerFooterData;
    int originalPosition = -1;
    int itemType;
    AbstractHeaderFooterAdapter headerFooterAdapter;

    public T getData() {
        return data;
    }

}
