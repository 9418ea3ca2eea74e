/*
 * Looks up the recycler_view view by id in the inflated layout and assigns it to the fragment's
 * mRecycler, after the base binding has bound its own views. The lookup is required, so
 * ButterKnife throws if the view is missing.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class DiscussSelectFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    public DiscussSelectFragment target;

    public DiscussSelectFragment_ViewBinding(DiscussSelectFragment target, View source) {
        super(target, source);
        this.target = target;
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    }
}
