/*
 * Connects LeaveRecordActivity's tab strip and ViewPager to the views with ids indicator and pager
 * in the given root. A missing or mistyped view makes findRequiredViewAsType fail.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

public class LeaveRecordActivity_ViewBinding implements Unbinder {
  public LeaveRecordActivity target;

  public LeaveRecordActivity_ViewBinding(LeaveRecordActivity target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'",
        AdvancedPagerSlidingTabStrip.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'",
        ViewPager.class);
  }

  /**
   * Clears the bound fields and drops the activity reference. A second call throws
   * IllegalStateException because target is already null.
   */
  @Override public void unbind() {
    LeaveRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.pager = null;
  }
}
