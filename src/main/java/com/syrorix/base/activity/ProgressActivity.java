/*
 * Activity whose layout is a Toolbar over a ProgressLayout, giving screens a shared loading,
 * empty, error and content state, with swipe-back inherited. onCreate installs the base layout
 * through the overridden setContentView, which caches the views and makes the toolbar the action
 * bar. Subclass layouts passed later go inside progressLayout. The show methods set the retry
 * listener first and then switch the displayed state.
 */
package com.syrorix.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.syrorix.base.R;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.ExceptionHandler;
import com.syrorix.util.KeyBoardUtils;

/**
 * Only setContentView(int) is overridden here, so setContentView(View) still reaches
 * AppCompatActivity and replaces the whole window content.
 */
public class ProgressActivity extends SwipeBackActivity {

    /*** 窗口根布局*/
    public LinearLayout rootLayout;

    public Toolbar toolbar;

    public ProgressLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_progress);
    }

    public void setBackground(@ColorRes int color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (R.layout.base_activity_progress == layoutResID) {
            super.setContentView(layoutResID);
            rootLayout = (LinearLayout) findViewById(R.id.root_toolbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
            setSupportActionBar(toolbar);
        } else if (progressLayout != null) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            if (view != null) {
                progressLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enableBackBtn) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enableBackBtn);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeyboard(ProgressActivity.this, getCurrentFocus());
                ProgressActivity.this.finish();
            }
        });
    }

    /**
     * Every show method needs progressLayout, which is set only once onCreate has installed the
     * base layout.
     */
    public void showEmpty() {
        // Passing null clears any retry listener left by an earlier showError, so the empty view
        // offers no retry.
        progressLayout.setOnRetryListen(null);
        progressLayout.showEmpty(null);
    }

    public void showError(Throwable e, ProgressLayout.OnRetryListen listen) {
        // Needs both a throwable and a listener. If either is null, the displayed state does not
        // change.
        if (e != null && listen != null) {
            progressLayout.setOnRetryListen(listen);
            progressLayout.showError(ExceptionHandler.handle(e));
        }
    }

    public void showError(String errorMsg, ProgressLayout.OnRetryListen listen) {
        // An empty or null message, or a null listener, leaves the displayed state unchanged.
        if (!TextUtils.isEmpty(errorMsg) && listen != null) {
            progressLayout.setOnRetryListen(listen);
            progressLayout.showError(errorMsg);
        }
    }

    public void showEmpty(ProgressLayout.OnRetryListen listen) {
        progressLayout.setOnRetryListen(listen);
        progressLayout.showEmpty(null);
    }

    public void showEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        progressLayout.setOnRetryListen(listen);
        progressLayout.showEmpty(msg);
    }

    public void showEmpty(String msg) {
        progressLayout.setOnRetryListen(null);
        progressLayout.showEmpty(msg);
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    public void showContent() {
        progressLayout.showProgress(false);
    }

    public void showProgress() {
        progressLayout.showProgress(true);
    }
}
