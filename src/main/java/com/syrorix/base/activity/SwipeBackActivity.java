/*
 * Activity base that adds swipe-to-close through a SwipeBackHelper, which is created in onCreate
 * and notified again in onPostCreate. It exposes the helper's SwipeBackLayout so the gesture can
 * be switched on or off.
 */
package com.syrorix.base.activity;

import android.os.Bundle;
import android.view.View;

import com.syrorix.base.view.swipeback.SwipeBackHelper;
import com.syrorix.base.view.swipeback.SwipeBackLayout;
import com.syrorix.base.view.swipeback.SwipeBackListener;

/**
 * 滑动关闭activity
 **/
public class SwipeBackActivity extends BaseActivity implements SwipeBackListener {

    private SwipeBackHelper swipeBackHelper;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // Views not found in the window are looked up through the helper. Before onCreate creates
        // the helper, there is no fallback.
        T target = super.findViewById(id);
        if (target == null && swipeBackHelper != null) {
            target = (T) swipeBackHelper.findViewById(id);
        }
        return target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on onCreate having created the helper. The framework calls onPostCreate after
        // onCreate.
        swipeBackHelper.onPostCreate();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    public void setEnableGesture(boolean enableGesture) {
        // Same effect as setSwipeBackEnable.
        swipeBackHelper.getSwipeBackLayout().setEnableGesture(enableGesture);
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

}
