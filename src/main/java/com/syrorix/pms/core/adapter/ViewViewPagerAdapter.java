/*
 * PagerAdapter over two parallel lists, views and titles, kept index-aligned so page i shows
 * views[i] titled titles[i]. Each page key is the View itself: instantiateItem attaches the stored
 * view to the container, and destroyItem detaches it. getItemPosition returns POSITION_NONE, so
 * every notifyDataSetChanged makes the pager rebuild all of its pages.
 */
package com.syrorix.pms.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewViewPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewViewPagerAdapter() {
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view as the key, so an identity comparison suffices.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!(object instanceof View)) {
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position past the end adds nothing and yields a null key.
        if (views.size() <= position) {
            return null;
        }
        container.addView(views.get(position));
        return views.get(position);
    }

    public View getView(int i) {
        return views.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Relies on titles having an entry at position; addView and setView grow both lists
        // together.
        return titles.get(position);
    }

    public void setTitle(String topic, int position) {
        // position must be below titles.size(), or remove throws IndexOutOfBoundsException.
        titles.remove(position);
        titles.add(position, topic);
        notifyDataSetChanged();
    }

    public void clear() {
        views.clear();
        titles.clear();
        notifyDataSetChanged();
    }


    public void addView(String topic, View view) {
        titles.add(topic);
        // Does not notify the pager; callers must call notifyDataSetChanged after adding pages.
        views.add(view);
    }

    // Drops every page from position onwards, then puts the new one at position
    public void setView(String topic, RecyclerView view, int position) {
        // Example: with 4 pages and position 1, indices 3, 2 and 1 are removed and the new view
        // becomes index 1, leaving 2 pages. If position is at or past the end, the view is
        // appended instead.
        if (views.size() > position) {
            for (int i = views.size() - 1; i >= 0; i--) {
                if (i >= position) {
                    views.remove(i);
                }
            }
            views.add(position,view);
        } else {
            views.add(view);
        }

        if (titles.size() > position) {
            for (int i = titles.size() - 1; i >= 0; i--) {
                if (i >= position) {
                    titles.remove(i);
                }
            }
            titles.add(position,topic);
        } else {
            titles.add(topic);
        }
        notifyDataSetChanged();
    }

}
