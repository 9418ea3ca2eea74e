/*
 * Attaches the fragment's recycler and swipe-refresh fields to views in its layout after the base
 * binding runs, and keeps the fragment in target.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class ShareRosterTreeFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    public ShareRosterTreeFragment target;

    public ShareRosterTreeFragment_ViewBinding(ShareRosterTreeFragment target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another type, so neither field
        // is left null.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }
}
