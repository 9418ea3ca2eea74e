/*
 * Finds the recycler view and the swipe-refresh layout in the inflated view and assigns them to
 * the fragment's bound fields, after the base class binds its own views. Each lookup requires its
 * view to be present.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class LTRosterTreeFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    private LTRosterTreeFragment target;

    @UiThread
    public LTRosterTreeFragment_ViewBinding(LTRosterTreeFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails with the quoted field name if the id is missing or the view
        // has a different type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }
}
