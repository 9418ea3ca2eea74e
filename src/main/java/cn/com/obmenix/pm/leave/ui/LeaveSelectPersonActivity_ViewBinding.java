/*
 * Wires LeaveSelectPersonActivity's mRecyclerView field to the recyclerView view in the given
 * source and clears it again on unbind. unbind may run only once, because it nulls target and a
 * second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class LeaveSelectPersonActivity_ViewBinding implements Unbinder {
    public LeaveSelectPersonActivity target;

    /**
     * Binds the activity's recycler view from source by id; the layout used must contain
     * recyclerView.
     */
    public LeaveSelectPersonActivity_ViewBinding(LeaveSelectPersonActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LeaveSelectPersonActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
