/*
 * Binds the recycler view with id recycler_view into the fragment after the base LCE binding has
 * run, and throws if the inflated layout has no view with that id.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class NewGirdExtensionFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    public NewGirdExtensionFragment target;

    public NewGirdExtensionFragment_ViewBinding(NewGirdExtensionFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
