/*
 * Defers loading until the fragment is both visible to the user and attached to a created
 * activity, whichever happens last; it then loads once unless forced.
 */
package cn.com.obmenix.pm.base;

import android.os.Bundle;

public abstract class BaseLazyFragment extends BaseFragment {
    public boolean loaded = false;
    public boolean activityCreated;
    public boolean userVisible;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        loadIfReady();
    }

    public boolean loadIfReady() {
        return loadIfReady(false);
    }

    public boolean loadIfReady(boolean force) {
        // Example: a visible hint of true before activity creation returns false here, and
        // onActivityCreated then loads; force=true reloads even after a load.
        if (!(userVisible && activityCreated && (!loaded || force))) {
            return false;
        }
        loadData();
        loaded = true;
        return true;
    }

    public abstract void onLazyLoad();

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        this.userVisible = userVisible;
        loadIfReady();
    }

    private void loadData() {
        if (!userVisible) {
            return;
        }
        onLazyLoad();
    }

}
