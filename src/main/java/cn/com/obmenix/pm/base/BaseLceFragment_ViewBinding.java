/*
 * Binding that assigns BaseLceFragment's loadingLayout from the progress_layout view under the
 * given root, and clears it on unbind.
 */
package cn.com.obmenix.pm.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;
import com.weavey.loading.lib.LoadingLayout;

public class BaseLceFragment_ViewBinding implements Unbinder {
    public BaseLceFragment_ViewBinding(BaseLceFragment target, View source) {
        this.target = target;
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout,
                "field 'loadingLayout'", LoadingLayout.class);
    }

    @Override
    public void unbind() {
        BaseLceFragment target = this.target;
        // A second unbind throws, since target is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingLayout = null;
    }

    public BaseLceFragment target;
}
