/*
 * Butter Knife binding that, after the base class binds its own views, finds recycler_view under
 * the given root and assigns it to the activity's mRecyclerView, failing if the view is absent or
 * is not a RecyclerView.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.syrorix.pms.R;

public class FTSMsgListActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {

    public FTSMsgListActivity activity;

    public FTSMsgListActivity_ViewBinding(FTSMsgListActivity target, View view) {
        super(target, view);
        this.activity = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
