/*
 * Binds the search fragment's one view, the results RecyclerView, after the base class bindings.
 * The lookup throws if the layout lacks that id or the view is not a RecyclerView.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

public class PickerMembersSearchFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    private PickerMembersSearchFragment target;

    public PickerMembersSearchFragment_ViewBinding(PickerMembersSearchFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);


    }
}
