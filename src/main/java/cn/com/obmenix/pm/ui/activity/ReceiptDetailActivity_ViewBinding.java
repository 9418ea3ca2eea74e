/*
 * Binds the receipt detail screen's photo, name, time, content, tab strip, pager, bottom area and
 * SMS button to their fields, after the parent class binds its own. It also routes SMS button
 * clicks to sendSMSToUnReaderUsers.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.luseen.autolinklibrary.AutoLinkTextView;

import mehdi.sakout.fancybuttons.FancyButton;

public class ReceiptDetailActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  private ReceiptDetailActivity target;

  private View smsFbView;

  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so the layout must
    // contain all of these views.
    target.photoView = Utils.findRequiredViewAsType(source, R.id.receipt_detail_photo, "field 'photoView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.receipt_detail_name, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.receipt_detail_time, "field 'timeTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.receipt_detail_content, "field 'contentTv'", AutoLinkTextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.receipt_detail_indicator, "field 'indicator'", AdvancedPagerSlidingTabStrip.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.receipt_detail_pager, "field 'viewPager'", ViewPager.class);
    target.bottomView = Utils.findRequiredView(source, R.id.receipt_detail_bottom, "field 'bottomView'");
    // The button is first looked up as a plain view, so the same reference can take the click
    // listener and also be cast for the field.
    View smsView = Utils.findRequiredView(source, R.id.receipt_detail_sms, "field 'smsFb' and method 'sendSMSToUnReaderUsers'");
    target.smsFb = Utils.castView(smsView, R.id.receipt_detail_sms, "field 'smsFb'", FancyButton.class);
    smsFbView = smsView;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // sends only once.
    smsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSMSToUnReaderUsers();
      }
    });
  }
}
