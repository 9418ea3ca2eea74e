/*
 * Binds the conversation fragment's empty label, list, tip bar and tip text to their views after
 * the base class binds its own. Each lookup throws if the layout lacks the required view or it has
 * the wrong type.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

public class LTConversationFragment_ViewBinding extends BaseLceFragment_ViewBinding {
  public LTConversationFragment target;

  public LTConversationFragment_ViewBinding(LTConversationFragment target, View source) {
    super(target, source);

    this.target = target;

    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.mTipView, "field 'mTipView'", LinearLayout.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.mTipTv, "field 'mTipTv'", TextView.class);
  }
}
