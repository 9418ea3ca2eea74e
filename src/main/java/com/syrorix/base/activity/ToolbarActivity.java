/*
 * Activity whose layout is a Toolbar above a vertical LinearLayout, with swipe-back inherited.
 * onCreate installs the base layout through the overridden setContentView, which caches rootLayout
 * and toolbar and makes the toolbar the action bar. Later calls by subclasses append their layout
 * or view to rootLayout, filling its width and height.
 */
package com.syrorix.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.syrorix.base.R;
import com.syrorix.util.KeyBoardUtils;

public class ToolbarActivity extends SwipeBackActivity {

    /*** 窗口根布局*/
    public LinearLayout rootLayout;

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_toolbar);
    }

    public void setBackground(@ColorRes int color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (R.layout.base_activity_toolbar == layoutResID) {
            super.setContentView(layoutResID);
            rootLayout = (LinearLayout) findViewById(R.id.root_toolbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        } else if (rootLayout != null) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            if (view != null) {
                rootLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enableBackBtn) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enableBackBtn);
        }
        // Set whatever the value of enableBackBtn; a click hides the keyboard and finishes the
        // activity. toolbar must already be set, which needs super.onCreate to have run.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeyboard(ToolbarActivity.this, getCurrentFocus());
                ToolbarActivity.this.finish();
            }
        });
    }

    @Override
    public void setContentView(View view) {
        // rootLayout is null until super.onCreate installs the base layout, so this must be called
        // afterwards.
        rootLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public Toolbar getToolBar() {
        return toolbar;
    }
}
