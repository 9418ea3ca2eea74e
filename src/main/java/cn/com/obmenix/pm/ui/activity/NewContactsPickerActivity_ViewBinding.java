/*
 * Binds the activity's annotated view fields by looking up each id in the given source view, and
 * clears them again on unbind.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class NewContactsPickerActivity_ViewBinding implements Unbinder {
    public NewContactsPickerActivity target;

    public NewContactsPickerActivity_ViewBinding(NewContactsPickerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when a view is missing or has the wrong
        // type, so a layout mismatch fails during binding rather than later.
        target.indicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'indicator'", AdvancedPagerSlidingTabStrip.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'pager'", ViewPager.class);
        target.memberRecycler = Utils.findRequiredViewAsType(source, R.id.view_member_recycler, "field 'memberRecycler'", RecyclerView.class);
        target.panel = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'panel'", SlidingUpPanelLayout.class);
        target.selectInfoTv = Utils.findRequiredViewAsType(source, R.id.select_info_tv, "field 'selectInfoTv'", TextView.class);
        target.confrimBt = Utils.findRequiredViewAsType(source, R.id.view_confirm_bt, "field 'confrimBt'", FancyButton.class);
        target.pkLayout = Utils.findRequiredView(source, R.id.view_pk_layout, "field 'pkLayout'");
    }

    @Override
    public void unbind() {
        NewContactsPickerActivity target = this.target;
        // Unbinding twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.indicator = null;
        target.pager = null;
        target.memberRecycler = null;
        target.panel = null;
        target.selectInfoTv = null;
        target.confrimBt = null;
        target.pkLayout = null;
    }
}
