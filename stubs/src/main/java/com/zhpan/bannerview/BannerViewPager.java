/* Stand-in for the unserved library BannerViewPager (package com.zhpan): only the members this app calls. */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a BaseBannerAdapter that turn by themselves every few seconds while the lifecycle is
 * resumed, with an IndicatorView for the current page. Members the app calls (set up in a
 * chain, then create() builds): setAdapter, setIndicatorStyle = indicator style (0 dots, else dashes),
 * setIndicatorSliderColor = indicator colours (normal, checked), setRoundCorner = page corner radius (px),
 * setIndicatorView, setIndicatorSliderWidth = indicator slider width (dp),
 * setLifecycleRegistry = lifecycle for auto-play, setOnPageClickListener, setPageMargin = page margin (px);
 * refreshData = refresh the pages with new data.
 */
public class BannerViewPager<T> extends FrameLayout {
    private static final long INTERVAL = 3000;

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager viewPager;
    private final List<T> data = new ArrayList<>();
    private BaseBannerAdapter<T> adapter;
    private IndicatorView indicatorView;
    private OnPageClickListener pageClickListener;
    private int indicatorStyle;
    private int normalColor = 0xFFCCCCCC;
    private int checkedColor = 0xFF666666;
    private int sliderWidthDp = 8;
    private float cornerRadius;
    private boolean playing;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!playing || data.size() < 2) return;
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size(), true);
            postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) indicatorView.onPageSelected(position);
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        this.indicatorStyle = style;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setRoundCorner(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int sliderWidthDp) {
        this.sliderWidthDp = sliderWidthDp;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) startLoop();
                else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) stopLoop();
            }
        });
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
        return this;
    }

    public BannerViewPager<T> setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
        return this;
    }

    /** Builds the pager from the settings made so far. */
    public BannerViewPager<T> create() {
        if (cornerRadius > 0) {
            viewPager.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            viewPager.setClipToOutline(true);
        }
        viewPager.setAdapter(new Pages());
        refreshIndicator();
        return this;
    }

    public List<T> getData() {
        return data;
    }

    public void refreshData(List<T> newData) {
        data.clear();
        if (newData != null) data.addAll(newData);
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        refreshIndicator();
        if (playing) {
            removeCallbacks(turn);
            postDelayed(turn, INTERVAL);
        }
    }

    private void refreshIndicator() {
        if (indicatorView == null) return;
        float width = sliderWidthDp * getResources().getDisplayMetrics().density;
        indicatorView.setup(data.size(), indicatorStyle, width, normalColor, checkedColor);
        indicatorView.onPageSelected(viewPager.getCurrentItem());
    }

    private void startLoop() {
        playing = true;
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    private void stopLoop() {
        playing = false;
        removeCallbacks(turn);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(adapter.getLayoutId(0), container, false);
            BaseViewHolder<T> holder = new BaseViewHolder<>(page);
            adapter.bindData(holder, data.get(position), position, data.size());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) pageClickListener.onPageClick(v, position);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
