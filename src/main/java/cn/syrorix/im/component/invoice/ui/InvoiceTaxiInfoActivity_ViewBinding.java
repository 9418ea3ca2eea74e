/*
 * Wires an InvoiceTaxiInfoActivity to its views. The constructor finds each required view under
 * source, assigns it to the activity's field and attaches click handlers that call showPicture,
 * saveInvoice and toggleExpand. unbind reverses this exactly once by clearing the fields and
 * detaching the three listeners.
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

public class InvoiceTaxiInfoActivity_ViewBinding implements Unbinder {

  public InvoiceTaxiInfoActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  public View picClickView;

  public View saveClickView;

  public View toggleClickView;

  public InvoiceTaxiInfoActivity_ViewBinding(final InvoiceTaxiInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.mExpandLayout, "field 'mExpandLayout'", ExpandLayout.class);
    target.mMoreExpandTv = Utils.findRequiredViewAsType(source, R.id.mMoreExpandTv, "field 'mMoreExpandTv'", TextView.class);
    // This view is both a field and a click target, so it is found once as a plain View and then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.mPicView, "field 'mPicView' and method 'showPicture'");
    target.mPicView = Utils.castView(view, R.id.mPicView, "field 'mPicView'", ImageView.class);
    picClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap calls showPicture once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPicture();
      }
    });
    // The save button is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.mInvoiceSaveBt, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
    target.mInvoiceSaveBt = view;
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveInvoice();
      }
    });
    target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.mAmountEdit, "field 'mAmountEdit'", EditText.class);
    target.mTimeEdit = Utils.findRequiredViewAsType(source, R.id.mTimeEdit, "field 'mTimeEdit'", EditText.class);
    target.mNoEdit = Utils.findRequiredViewAsType(source, R.id.mNoEdit, "field 'mNoEdit'", EditText.class);
    target.mCodeEdit = Utils.findRequiredViewAsType(source, R.id.mCodeEdit, "field 'mCodeEdit'", EditText.class);
    target.mDateEdit = Utils.findRequiredViewAsType(source, R.id.mDateEdit, "field 'mDateEdit'", TextView.class);
    // This view has no field in the activity; it is looked up only to host the toggleExpand click.
    view = Utils.findRequiredView(source, R.id.mExpandIc, "method 'toggleExpand'");
    toggleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleExpand();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and this.target is cleared first, so a second unbind call throws
    // instead of touching fields that are already cleared.
    InvoiceTaxiInfoActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mExpandLayout = null;
    target.mMoreExpandTv = null;
    target.mPicView = null;
    target.mInvoiceSaveBt = null;
    target.mAmountEdit = null;
    target.mTimeEdit = null;
    target.mNoEdit = null;
    target.mCodeEdit = null;
    target.mDateEdit = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    picClickView.setOnClickListener(null);
    picClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    toggleClickView.setOnClickListener(null);
    toggleClickView = null;
  }
}
