/*
 * Looks up the tab strip and view pager by id and stores them in the home activity's fields;
 * unbind nulls both and clears its target, throwing if called a second time.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

public class LeaveHomeActivity_ViewBinding implements Unbinder {
  public LeaveHomeActivity target;

  public LeaveHomeActivity_ViewBinding(LeaveHomeActivity target, View source) {
    this.target = target;

    // Each lookup fails when its view is missing or has another type.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", AdvancedPagerSlidingTabStrip.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaveHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.pager = null;
  }
}
