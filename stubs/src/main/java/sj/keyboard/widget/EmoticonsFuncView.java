/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;

/** Pages through all emoticon pages and tells its listener which set and page are shown. */
public class EmoticonsFuncView extends ViewPager {
    public interface OnEmoticonsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }

    private PageSetAdapter pageSetAdapter;
    private OnEmoticonsPageViewListener listener;
    private PageSetEntity currentSet;
    private int currentPagePosition;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        this.pageSetAdapter = adapter;
        currentSet = null;
        if (adapter != null && adapter.getCount() > 0) pageSelected(getCurrentItem());
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        this.listener = listener;
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (pageSetAdapter == null || pageSetAdapter.getCount() <= 0) return;
        setCurrentItem(pageSetAdapter.getPageSetStartPosition(pageSetEntity));
    }

    private void pageSelected(int position) {
        if (pageSetAdapter == null) return;
        PageSetEntity set = pageSetAdapter.getPageSetAt(position);
        if (set == null) return;
        int inSet = position - pageSetAdapter.getPageSetStartPosition(set);
        if (listener != null) {
            if (set != currentSet) {
                listener.playTo(inSet, set);
                listener.emoticonSetChanged(set);
            } else {
                listener.playBy(currentPagePosition, inSet, set);
            }
        }
        currentSet = set;
        currentPagePosition = inSet;
    }
}
