/*
 * Binds the recycler_view view into the fragment's mRecycler after the base class binding has run,
 * and throws if the layout lacks that view.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class OsSelectFragment_ViewBinding extends BaseLceFragment_ViewBinding {

    public OsSelectFragment target;

    @UiThread
    public OsSelectFragment_ViewBinding(OsSelectFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    }
}
