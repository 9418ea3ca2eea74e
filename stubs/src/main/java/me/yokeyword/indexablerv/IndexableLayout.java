/* Stand-in for the unserved library IndexableRecyclerView (package me.yokeyword.indexablerv): only the members this app calls. */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list grouped by the first letter of each item's pinyin (A-Z, then #), with header and footer
 * adapters, an index bar on the right that jumps to a letter, a centred overlay with the touched
 * letter and a sticky section title. Members the app calls: addFooterAdapter,
 * addHeaderAdapter, setOverlayStyle_Center = show the centred overlay, setStickyEnable = sticky title on or off.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class IndexableLayout extends FrameLayout {
    /** Items sorted by full pinyin within each letter. */
    public static final int MODE_ALL_LETTERS = 0;
    /** Items keep their given order within each letter. */
    public static final int MODE_FAST = 1;

    public interface IndexBarTouchListener {
        void onTouchStateChanged(boolean touching);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indexBar;
    private final TextView overlay;
    private final RealAdapter realAdapter = new RealAdapter();
    private final List<IndexableHeaderAdapter> headerAdapters = new ArrayList<>();
    private final List<IndexableFooterAdapter> footerAdapters = new ArrayList<>();
    private final List<String> indexes = new ArrayList<>();
    private IndexableAdapter adapter;
    private IndexBarTouchListener indexBarTouchListener;
    private int compareMode = MODE_FAST;
    private boolean showOverlay;
    private boolean sticky = true;
    private RecyclerView.ViewHolder stickyHolder;
    private Transliterator transliterator;
    private final Runnable rebuild = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(realAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateSticky();
            }
        });

        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        int barWidth = (int) (24 * getResources().getDisplayMetrics().density);
        addView(indexBar, new LayoutParams(barWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        indexBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onIndexBarTouch(event);
            }
        });

        overlay = new TextView(context);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        overlay.setBackground(bg);
        int overlaySize = (int) (72 * getResources().getDisplayMetrics().density);
        addView(overlay, new LayoutParams(overlaySize, overlaySize, Gravity.CENTER));
        overlay.setVisibility(GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.observers.remove(rebuild);
        this.adapter = adapter;
        adapter.observers.add(rebuild);
        stickyHolder = null;
        rebuild();
    }

    public void addHeaderAdapter(IndexableHeaderAdapter headerAdapter) {
        headerAdapters.add(headerAdapter);
        headerAdapter.observers.add(rebuild);
        rebuild();
    }

    public void addFooterAdapter(IndexableFooterAdapter footerAdapter) {
        footerAdapters.add(footerAdapter);
        footerAdapter.observers.add(rebuild);
        rebuild();
    }

    public void setCompareMode(int mode) {
        this.compareMode = mode;
        rebuild();
    }

    public void setOverlayStyle_Center() {
        showOverlay = true;
    }

    public void setStickyEnable(boolean stickyEnable) {
        this.sticky = stickyEnable;
        updateSticky();
    }

    public void setIndexBarTouchListener(IndexBarTouchListener listener) {
        this.indexBarTouchListener = listener;
    }

    // ---- building the rows ----

    private String pinyin(String text) {
        if (text == null) return "";
        try {
            // Pinyin here comes from the platform's ICU Han-Latin transliterator (android.icu,
            // available from API 29), with spaces removed and letters upper-cased; if a
            // RuntimeException is thrown, the upper-cased source text is used instead. The real
            // library converts with a separate pinyin library.
            if (transliterator == null) transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            return transliterator.transliterate(text).replace(" ", "").toUpperCase(Locale.ROOT);
        } catch (RuntimeException e) {
            return text.toUpperCase(Locale.ROOT);
        }
    }

    private static String letterOf(String pinyin) {
        if (pinyin.isEmpty()) return "#";
        char c = pinyin.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private void addHeaderFooter(List<EntityWrapper> rows, AbstractHeaderFooterAdapter a) {
        if (a.indexTitle != null) {
            EntityWrapper title = new EntityWrapper();
            title.itemType = RealAdapter.TYPE_TITLE;
            title.index = a.index;
            title.indexTitle = a.indexTitle;
            rows.add(title);
        }
        for (int i = 0; i < a.datas.size(); i++) {
            EntityWrapper row = new EntityWrapper();
            row.itemType = a.getItemViewType();
            row.index = a.index;
            row.indexTitle = a.indexTitle;
            row.headerFooterData = a.datas.get(i);
            row.headerFooterAdapter = a;
            row.originalPosition = i;
            rows.add(row);
        }
    }

    private void rebuild() {
        List<EntityWrapper> rows = new ArrayList<>();
        List<AbstractHeaderFooterAdapter> all = new ArrayList<>();
        for (IndexableHeaderAdapter h : headerAdapters) {
            addHeaderFooter(rows, h);
            all.add(h);
        }
        if (adapter != null) {
            List<EntityWrapper> content = new ArrayList<>();
            List<IndexableEntity> datas = adapter.datas;
            for (int i = 0; i < datas.size(); i++) {
                IndexableEntity entity = datas.get(i);
                String py = pinyin(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(py);
                EntityWrapper row = new EntityWrapper();
                row.itemType = RealAdapter.TYPE_CONTENT;
                row.data = entity;
                row.pinyin = py;
                row.index = letterOf(py);
                row.indexTitle = row.index;
                row.originalPosition = i;
                content.add(row);
            }
            Collections.sort(content, new Comparator<EntityWrapper>() {
                @Override
                public int compare(EntityWrapper a, EntityWrapper b) {
                    boolean aHash = "#".equals(a.index);
                    boolean bHash = "#".equals(b.index);
                    if (aHash != bHash) return aHash ? 1 : -1;
                    int c = a.index.compareTo(b.index);
                    if (c != 0 || compareMode == MODE_FAST) return c;
                    return a.pinyin.compareTo(b.pinyin);
                }
            });
            String last = null;
            for (EntityWrapper row : content) {
                if (!row.index.equals(last)) {
                    EntityWrapper title = new EntityWrapper();
                    title.itemType = RealAdapter.TYPE_TITLE;
                    title.index = row.index;
                    title.indexTitle = row.index;
                    rows.add(title);
                    last = row.index;
                }
                rows.add(row);
            }
        }
        for (IndexableFooterAdapter f : footerAdapters) {
            addHeaderFooter(rows, f);
            all.add(f);
        }
        realAdapter.set(adapter, (List) rows, all);
        indexes.clear();
        for (EntityWrapper row : rows) {
            if (row.index != null && !indexes.contains(row.index)) indexes.add(row.index);
        }
        indexBar.removeAllViews();
        for (String index : indexes) {
            TextView letter = new TextView(getContext());
            letter.setText(index);
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            indexBar.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        updateSticky();
    }

    // ---- index bar and sticky title ----

    private boolean onIndexBarTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (indexes.isEmpty()) return false;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN && indexBarTouchListener != null) indexBarTouchListener.onTouchStateChanged(true);
            int i = (int) (event.getY() / Math.max(1, indexBar.getHeight()) * indexes.size());
            i = Math.max(0, Math.min(indexes.size() - 1, i));
            String index = indexes.get(i);
            List<EntityWrapper> rows = realAdapter.getItems();
            for (int p = 0; p < rows.size(); p++) {
                if (index.equals(rows.get(p).index)) {
                    layoutManager.scrollToPositionWithOffset(p, 0);
                    break;
                }
            }
            if (showOverlay) {
                overlay.setText(index);
                overlay.setVisibility(VISIBLE);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            overlay.setVisibility(GONE);
            if (indexBarTouchListener != null) indexBarTouchListener.onTouchStateChanged(false);
            return true;
        }
        return false;
    }

    private void updateSticky() {
        List<EntityWrapper> rows = realAdapter.getItems();
        int first = layoutManager.findFirstVisibleItemPosition();
        String title = null;
        if (sticky && adapter != null && first >= 0 && first < rows.size()) {
            for (int p = first; p >= 0; p--) {
                if (rows.get(p).itemType == RealAdapter.TYPE_TITLE) {
                    title = rows.get(p).indexTitle;
                    break;
                }
            }
        }
        if (title == null || first == 0) {
            if (stickyHolder != null) stickyHolder.itemView.setVisibility(GONE);
            return;
        }
        if (stickyHolder == null) {
            stickyHolder = adapter.onCreateTitleViewHolder(recyclerView);
            addView(stickyHolder.itemView, indexOfChild(recyclerView) + 1,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        adapter.onBindTitleViewHolder(stickyHolder, title);
        stickyHolder.itemView.setVisibility(VISIBLE);
    }
}
