/*
 * Activity whose layout is a collapsing app bar with a Toolbar above a NestedScrollView, with
 * swipe-back inherited. onCreate installs the base layout through the overridden setContentView,
 * which caches rootLayout, toolbar and appBar and makes the toolbar the action bar. Later
 * setContentView calls by subclasses must come after super.onCreate, and they place their content
 * inside rootLayout. setCanScroll and setDisplayHomeAsUpEnabled dereference the cached views, so
 * they need that setup first.
 */
package com.syrorix.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.syrorix.base.R;
import com.syrorix.util.KeyBoardUtils;

public class CollapsingToolbarActivity extends SwipeBackActivity {

    /*** 窗口根布局*/
    public NestedScrollView rootLayout;

    private Toolbar toolbar;

    private AppBarLayout appBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_collapsing_toolbar);
    }

    public void setBackground(@ColorRes int color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    public void setCanScroll(boolean canScroll) {
        // Flags 0 pin the toolbar, and removing the AppBarLayout behavior stops the bar from
        // reacting to nested scrolling. SCROLL|ENTER_ALWAYS lets the bar scroll out and reappear
        // on any downward scroll.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        if (!canScroll) {
            layoutParams.setScrollFlags(0);
            params.setBehavior(null);
            appBar.setLayoutParams(params);
        } else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL|
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            params.setBehavior(new AppBarLayout.Behavior());
            appBar.setLayoutParams(params);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only the base layout id reaches the real setContentView. The findViewById calls here
        // also fall back to the swipe-back helper.
        if (R.layout.base_activity_collapsing_toolbar == layoutResID) {
            super.setContentView(layoutResID);
            rootLayout = (NestedScrollView) findViewById(R.id.root_toolbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            appBar = (AppBarLayout) findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
        } else if (rootLayout != null) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enableBackBtn) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enableBackBtn);
        }
        // The listener is set whether or not the back button is enabled. A navigation click hides
        // the keyboard and then finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeyboard(CollapsingToolbarActivity.this, getCurrentFocus());
                CollapsingToolbarActivity.this.finish();
            }
        });
    }

    @Override
    public void setContentView(View view) {
        if (rootLayout != null) {
            rootLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public Toolbar getToolBar() {
        return toolbar;
    }
}
