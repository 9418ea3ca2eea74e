/*
 * Binds the about screen's two required views onto the activity's fields in the constructor and
 * clears them in unbind. Unbind works only once: a second call finds target null and throws
 * IllegalStateException.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.view.ItemConfigurationView;
import com.huawei.updatesdk.R;
import com.luseen.autolinklibrary.AutoLinkTextView;

public class AboutActivity_ViewBinding implements Unbinder {
  public AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.termTv = Utils.findRequiredViewAsType(source, R.id.termTv, "field 'termTv'", AutoLinkTextView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.item_version, "field 'mVersionView'", ItemConfigurationView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind call fail.
    this.target = null;

    target.termTv = null;
    target.mVersionView = null;
  }
}
