/*
 * Connects the annotated fields and click methods of InvoiceAirPlaneInfoActivity to views under a
 * source view. The constructor looks up each view by id and stores it in the activity. It attaches
 * debounced listeners to the picture, the save button and the bottom toggle, and keeps those three
 * views so unbind can detach them. unbind clears everything and may run only once.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.view.expand.ExpandLayout;

public class InvoiceAirPlaneInfoActivity_ViewBinding implements Unbinder {
  public InvoiceAirPlaneInfoActivity target;

  public View picView;

  public View saveView;

  public View toggleView;

  public InvoiceAirPlaneInfoActivity_ViewBinding(final InvoiceAirPlaneInfoActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing under source or the view has another type,
    // so the layout and the field types must match.
    target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.view_invoice_expand, "field 'mExpandLayout'", ExpandLayout.class);
    target.mMoreExpandTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_bottom_more, "field 'mMoreExpandTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_invoice_pic, "field 'mPicView' and method 'showPicture'");
    target.mPicView = Utils.castView(view, R.id.view_invoice_pic, "field 'mPicView'", ImageView.class);
    picView = view;
    // Debouncing ignores a click that follows another almost at once, so a double tap on save
    // cannot open two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showPicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_invoice_save_bt, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
    target.mInvoiceSaveBt = view;
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveInvoice();
      }
    });
    target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_money_tv, "field 'mAmountEdit'", EditText.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_name_tv, "field 'mNameEdit'", EditText.class);
    target.mStartEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_start_tv, "field 'mStartEdit'", EditText.class);
    target.mEndEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_end_tv, "field 'mEndEdit'", EditText.class);
    target.mNoEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_number_tv, "field 'mNoEdit'", EditText.class);
    target.mDateEdit = Utils.findRequiredViewAsType(source, R.id.view_invoice_date_tv, "field 'mDateEdit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_invoice_bottom_layout, "method 'toggleExpand'");
    toggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleExpand();
      }
    });
  }

  @Override
  public void unbind() {
    InvoiceAirPlaneInfoActivity target = this.target;
    // A second unbind throws, since target is already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpandLayout = null;
    target.mMoreExpandTv = null;
    target.mPicView = null;
    target.mInvoiceSaveBt = null;
    target.mAmountEdit = null;
    target.mNameEdit = null;
    target.mStartEdit = null;
    target.mEndEdit = null;
    target.mNoEdit = null;
    target.mDateEdit = null;

    // Listeners are removed because each anonymous listener holds the activity, and leaving them
    // would keep it reachable from the views.
    picView.setOnClickListener(null);
    picView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    toggleView.setOnClickListener(null);
    toggleView = null;
  }
}
