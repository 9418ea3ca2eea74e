/*
 * Activity base that puts a toolbar above whatever layout a subclass sets: both setContentView
 * overloads go through deliverySetContentView, which builds the tree with ToolBarHelper, installs
 * the toolbar as the action bar and applies the overridable hooks. When isLce returns true the
 * layout also holds a LoadingLayout whose state the show methods switch; otherwise they do
 * nothing. It also offers simple message dialogs and ways to change the home indicator.
 */
package cn.com.obmenix.pm.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.com.obmenix.pm.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.weavey.loading.lib.LoadingLayout;

public abstract class ToolbarActivity extends BaseActivity {

    public Toolbar toolbar;
    public LoadingLayout loadingLayout;

    private ToolBarHelper mToolBarHelper;

    /**
     * Runs on every setContentView call, so the hook methods are read at that moment and any
     * subclass field they depend on must already be set.
     */
    private void deliverySetContentView(View contentView) {
        mToolBarHelper = new ToolBarHelper(this, contentView, showShadow(), isLce(), isCenterToolbar());
        toolbar = mToolBarHelper.getToolbar();
        // super is called here because this class's own setContentView would route straight back
        // into this method.
        super.setContentView(mToolBarHelper.getRootView());
        // getSupportActionBar then wraps this toolbar, so the home-as-up setting below applies to
        // it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isShowNavigation());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, then the back action runs as if the back key were
                // pressed.
                KeyboardUtil.hide(ToolbarActivity.this);
                onBackPressed();
            }
        });
        onCreateCustomToolBar(toolbar);
        if (!showToolBar()) {
            toolbar.setVisibility(View.GONE);
        }

        if (isLce()) {
            // Looked up after super.setContentView, since findViewById finds nothing before the
            // tree is set; non-LCE screens leave loadingLayout null, which is why each show method
            // checks isLce.
            loadingLayout = findViewById(R.id.loadingLayout);
        }
    }

    public void dialogMessage(String message) {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title)
                .content(message)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // injectDependencies runs inside this onCreate, so an override that calls super.onCreate
        // first can rely on what it read from the intent.
        injectDependencies(intent);
    }

    public void injectDependencies(Intent intent) {
    }

    public void setActionBarHomeAsUpIndicator(boolean selected) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (selected) {
            Matrix matrix = new Matrix();
            // Rotates ic_navigation_list by 90 degrees into a new bitmap for the selected state;
            // unselected restores the unrotated drawable.
            matrix.setRotate(90);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_navigation_list);
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap1);
            actionBar.setHomeAsUpIndicator(drawable);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_list);
        }
    }

    public void setActionBarIndicator(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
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

    public boolean isLce() {
        return false;
    }

    public void onCreateCustomToolBar(Toolbar toolbar) {
        // The default removes the gap between the navigation icon and the title; overrides that
        // still want this should call super.
        toolbar.setContentInsetStartWithNavigation(0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so layout params on the root of layoutResID are not
        // applied; ToolBarHelper then adds it into a frame.
        View view = getLayoutInflater().inflate(layoutResID, null);
        deliverySetContentView(view);
    }

    @Override
    public void setContentView(View contentView) {
        deliverySetContentView(contentView);
    }

    public void showLoading() {
        if (!isLce()) {
            return;
        }

        loadingLayout.setStatus(LoadingLayout.Loading);
    }

    public void showContent() {
        if (!isLce()) {
            return;
        }

        loadingLayout.setStatus(LoadingLayout.Success);
    }

    public void showError() {
        if (!isLce()) {
            return;
        }

        showError(getString(R.string.error));
    }

    public void showError(String message) {
        if (!isLce()) {
            return;
        }

        loadingLayout.setErrorText(message);
        loadingLayout.setStatus(LoadingLayout.Error);
    }

    public void showError(@StringRes int messageResId) {
        if (!isLce()) {
            return;
        }

        showError(getString(messageResId));
    }

    public void showNoNetWork() {
        if (!isLce()) {
            return;
        }

        loadingLayout.setStatus(LoadingLayout.No_Network);
    }

    public void showEmpty() {
        if (!isLce()) {
            return;
        }

        loadingLayout.setStatus(LoadingLayout.Empty);
    }

    public void dialogMessage(@StringRes int resId) {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title)
                .content(resId)
                .positiveText(R.string.dialog_ok)
                .show();
    }
}
