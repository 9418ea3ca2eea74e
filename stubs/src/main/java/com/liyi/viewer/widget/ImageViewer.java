/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.listener.OnImageChangedListener;
import com.liyi.viewer.listener.OnItemClickListener;
import com.liyi.viewer.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images, one zoomable ScaleImageView per image, with an optional "n/total" index.
 * Drag-to-close and the enter/exit animations are not offered: this app turns them off.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ImageViewer extends FrameLayout {
    private final ViewPager viewPager;
    private final TextView indexView;
    private final SparseArray<ScaleImageView> pages = new SparseArray<>();
    private final List<Object> imageData = new ArrayList<>();
    private List<ViewData> viewData = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnImageChangedListener onImageChangedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private boolean showIndex = true;
    private int startPosition;

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        indexView.setPadding(pad, pad, pad, pad);
        addView(indexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        indexView.setVisibility(GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageShown(position);
            }
        });
    }

    public void setImageData(List<?> data) {
        imageData.clear();
        if (data != null) imageData.addAll(data);
    }

    public void setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public void setOnImageChangedListener(OnImageChangedListener listener) {
        this.onImageChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void showIndex(boolean show) {
        this.showIndex = show;
    }

    /** Drag-to-close is not offered (see the class note); the app only ever turns it off. */
    public void doDrag(boolean drag) {
    }

    /** Enter animation is not offered (see the class note); the app only ever turns it off. */
    public void doEnterAnim(boolean anim) {
    }

    /** Exit animation is not offered (see the class note); the app only ever turns it off. */
    public void doExitAnim(boolean anim) {
    }

    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    public void setViewData(List<ViewData> data) {
        this.viewData = data == null ? new ArrayList<ViewData>() : data;
    }

    /** Shows the viewer at the start position. */
    public void show() {
        setVisibility(VISIBLE);
        pages.clear();
        Pages adapter = new Pages();
        viewPager.setAdapter(adapter);
        int start = Math.max(0, Math.min(startPosition, imageData.size() - 1));
        // the start page is there at once, for the page listener and callers of getCurrentView() right after show()
        if (!imageData.isEmpty()) adapter.instantiateItem(viewPager, start);
        viewPager.setCurrentItem(start, false);
        pageShown(start);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    public View getCurrentView() {
        return pages.get(viewPager.getCurrentItem());
    }

    private void pageShown(int position) {
        if (imageData.isEmpty()) return;
        indexView.setText((position + 1) + "/" + imageData.size());
        indexView.setVisibility(showIndex && imageData.size() > 1 ? VISIBLE : GONE);
        if (onImageChangedListener != null) onImageChangedListener.onImageChanged(position, pages.get(position));
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return imageData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (pages.get(position) != null) return pages.get(position);   // the start page, made by show()
            final ScaleImageView page = new ScaleImageView(container.getContext());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position, v);
                }
            });
            page.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener == null) return false;
                    onItemLongClickListener.onItemLongClick(position, v);
                    return true;
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pages.put(position, page);
            if (imageLoader != null) imageLoader.displayImage(position, imageData.get(position), page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (pages.get(position) == object) pages.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
