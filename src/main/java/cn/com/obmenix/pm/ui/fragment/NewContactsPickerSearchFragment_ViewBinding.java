/*
 * Looks up the search fragment's recycler by id when binding, failing at once if it is missing or
 * of another type, and unbind clears it again. unbind may run only once, because a second call
 * throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class NewContactsPickerSearchFragment_ViewBinding implements Unbinder {
    public NewContactsPickerSearchFragment target;

    public NewContactsPickerSearchFragment_ViewBinding(NewContactsPickerSearchFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NewContactsPickerSearchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind call fail the check above.
        this.target = null;

        target.mRecyclerView = null;

    }
}
