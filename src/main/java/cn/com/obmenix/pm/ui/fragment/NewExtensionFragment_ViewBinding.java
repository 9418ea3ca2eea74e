/*
 * Binds the fragment's views. After the base binding runs, it keeps the fragment as target and
 * assigns recyclerView from recycler_view, failing if that view is missing or is not a
 * DragRecyclerView.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.DragRecyclerView;

public class NewExtensionFragment_ViewBinding extends BaseLceFragment_ViewBinding {
  public NewExtensionFragment target;

  public NewExtensionFragment_ViewBinding(NewExtensionFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", DragRecyclerView.class);
  }
}
