/*
 * Delays loading until the fragment is both visible to the user and past onActivityCreated: each
 * of the two callbacks records its flag and calls tryLoadData, so whichever arrives last triggers
 * the load, which loadDataLazily performs.
 */
package cn.com.obmenix.pm.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

/**
 * 懒加载
 * 适用于切换fragment时，只有当这个fragment对用户可见，才加载数据
 */

public abstract class LazyLceFragment<M, V extends BaseLceView<M>, P extends MvpPresenter<V>> extends BaseLceFragment<M, V, P> {
    public boolean userVisible;
    public boolean activityCreated;

    public boolean loadDataIfReady(boolean pullToRefresh) {
        boolean result = false;
        // Loads only when both flags are set and either no data yet (inherited hasData) or a
        // refresh is asked for; visible, created, hasData true and pullToRefresh false returns
        // false.
        if (userVisible && activityCreated && (!hasData || pullToRefresh)) {
            loadData();
            result = true;
        }
        return result;
    }

    public boolean tryLoadData() {
        return loadDataIfReady(false);
    }

    @Override
    public void loadData() {
        if (!userVisible) {
            return;
        }

        loadDataLazily();
    }

    public abstract void loadDataLazily();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        tryLoadData();
    }

    /**
     * 设置fragment可见变化时的监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // instanceof is false for a null presenter, so an early hint is simply not forwarded.
        if (presenter instanceof BasePresenter) ((BasePresenter<?>) presenter).onVisibilityChanged(isVisibleToUser);
        tryLoadData();
    }
}
