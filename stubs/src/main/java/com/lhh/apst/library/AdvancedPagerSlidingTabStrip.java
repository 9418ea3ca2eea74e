/* Stand-in for the unserved library AdvancedPagerSlidingTabStrip (package com.lhh.apst.library): only the members this app calls. */
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a ViewPager (titles from the adapter), the current tab underlined; a tab
 * can carry a badge. Members the app calls: hideDot = hide the badge of a tab, showDot = show a badge
 * with a text on a tab.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {
    private static final int SELECTED = Color.rgb(33, 150, 243);
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int current;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(SELECTED);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad);
            tab.addView(title, new FrameLayout.LayoutParams(-1, -1));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            badge.setPadding(pad / 3, 0, pad / 3, 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(pad);
            badge.setBackground(bg);
            badge.setVisibility(GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            title.setTextColor(i == position ? SELECTED : Color.DKGRAY);
        }
        invalidate();
    }

    private TextView badge(int index) {
        if (index < 0 || index >= getChildCount()) return null;
        return (TextView) ((FrameLayout) getChildAt(index)).getChildAt(1);
    }

    public void hideDot(int index) {
        TextView badge = badge(index);
        if (badge != null) badge.setVisibility(GONE);
    }

    public void showDot(int index, String text) {
        TextView badge = badge(index);
        if (badge == null) return;
        badge.setText(text);
        badge.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || current >= getChildCount()) return;
        View tab = getChildAt(current);
        float h = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
    }
}
