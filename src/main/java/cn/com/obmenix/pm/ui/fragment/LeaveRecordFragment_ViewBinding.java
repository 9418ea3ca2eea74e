/*
 * Binds the fragment's recycler view and pull-to-refresh frame from the inflated layout, after the
 * base class has bound the inherited views.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.syrorix.im.component.conference.R;

public class LeaveRecordFragment_ViewBinding extends BaseLceFragment_ViewBinding {

    public LeaveRecordFragment target;

    public LeaveRecordFragment_ViewBinding(LeaveRecordFragment target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or has another type, and its message
        // names the quoted field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    }
}
