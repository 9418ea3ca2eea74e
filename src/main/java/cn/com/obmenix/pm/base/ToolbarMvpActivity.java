package cn.com.obmenix.pm.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.thefinestartist.utils.ui.KeyboardUtil;

/**
 * MVP counterpart of ToolbarActivity. It wraps content the same way but does not look up a loading
 * layout.
 */
public abstract class ToolbarMvpActivity<V extends BaseMvpView, P extends MvpPresenter<V>> extends BaseMvpActivity<V, P> {
    public Toolbar toolbar;

    /**
     * Final so subclasses cannot bypass the wrapping. The hooks are read once, here.
     */
    public final void deliverySetContentView(View contentView) {
        ToolBarHelper mToolBarHelper = new ToolBarHelper(this, contentView, showShadow(), isLce(), isCenterToolbar());
        toolbar = mToolBarHelper.getToolbar();
        // Calls super so the wrapped root reaches the base implementation instead of re-entering
        // this class.
        super.setContentView(mToolBarHelper.getRootView());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isShowNavigation());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(ToolbarMvpActivity.this);
                // Navigation clicks end in onBackPressed.
                onBackPressed();
            }
        });
        onCreateCustomToolBar(toolbar);
        if (!showToolBar()) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * show toolbar, default is true. you can override it
     *
     * @return if show toolbar return true, otherwise false
     */
    public boolean showToolBar() {
        return true;
    }

    /**
     * show shadow beneath of the toolbar,default is true,you can override it
     *
     * @return show shadow return true,otherwise false
     */
    public boolean showShadow() {
        return true;
    }

    /**
     * show navigation button on toolbar, default is true, you can override it
     *
     * @return if show navigation on toolbar return true, otherwise false
     */
    public boolean isShowNavigation() {
        return true;
    }

    /**
     * is center text toolbar,default is false,override it.
     */
    public boolean isCenterToolbar() {
        return false;
    }

    /**
     * Selects the LCE layout in ToolBarHelper. ToolbarMvpLceActivity overrides it to return true.
     */
    public boolean isLce() {
        return false;
    }

    public void onCreateCustomToolBar(Toolbar toolbar) {
        toolbar.setContentInsetStartWithNavigation(0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent; ToolBarHelper gives it one.
        View view = getLayoutInflater().inflate(layoutResID, null);
        deliverySetContentView(view);
    }

    @Override
    public void setContentView(View contentView) {
        deliverySetContentView(contentView);
    }
}
