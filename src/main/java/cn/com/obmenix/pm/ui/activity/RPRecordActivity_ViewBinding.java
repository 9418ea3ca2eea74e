/*
 * Fills the activity's tab strip and pager fields from the given view, and clears them again on
 * unbind.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

public class RPRecordActivity_ViewBinding implements Unbinder {
  private RPRecordActivity activity;

  public RPRecordActivity_ViewBinding(RPRecordActivity activity, View view) {
    this.activity = activity;
    // Throws if the id is absent or the view has another type; the quoted name labels the error.
    activity.indicator = Utils.findRequiredViewAsType(view, R.id.indicator, "field 'indicator'", AdvancedPagerSlidingTabStrip.class);
    activity.pager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    RPRecordActivity activity = this.activity;
    // Clearing the activity reference makes a second unbind do nothing.
    if (activity == null) {
      return;
    }
    this.activity = null;

    activity.indicator = null;
    activity.pager = null;
  }
}
