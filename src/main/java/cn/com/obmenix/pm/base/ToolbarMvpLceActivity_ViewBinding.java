/*
 * Binds and clears the loadingLayout field of a ToolbarMvpLceActivity: the constructor looks the
 * view up in source, and unbind releases it.
 */
package cn.com.obmenix.pm.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.weavey.loading.lib.LoadingLayout;

public class ToolbarMvpLceActivity_ViewBinding implements Unbinder {
    public ToolbarMvpLceActivity target;

    @UiThread
    public ToolbarMvpLceActivity_ViewBinding(ToolbarMvpLceActivity target, View source) {
        this.target = target;

        // Throws if source has no R.id.loadingLayout view or it is not a LoadingLayout.
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ToolbarMvpLceActivity target = this.target;
        // A second unbind throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingLayout = null;
    }
}
