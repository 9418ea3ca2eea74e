/*
 * Butter Knife binding for GroupFileUploadListActivity: after the base binding runs, it finds the
 * refresh layout and RecyclerView in the root view and assigns them to the activity's fields.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.syrorix.im.component.conference.R;

public class GroupFileUploadListActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
    public GroupFileUploadListActivity target;

    public GroupFileUploadListActivity_ViewBinding(GroupFileUploadListActivity target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or has another type.
        target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }
}
