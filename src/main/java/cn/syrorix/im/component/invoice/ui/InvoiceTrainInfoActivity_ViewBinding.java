/*
 * Wires an InvoiceTrainInfoActivity to its views. The constructor looks up each required view
 * under source, assigns it to the matching activity field and attaches click handlers for
 * showPicture, saveInvoice and toggleExpand. unbind undoes this once, nulling the fields and
 * detaching the three listeners so the views no longer reference the activity.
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

public class InvoiceTrainInfoActivity_ViewBinding implements Unbinder {

  public InvoiceTrainInfoActivity target;

  /**
   * The three clickable views are held only so unbind can clear their listeners later.
   */
  public View picClickView;

  public View saveClickView;

  public View toggleClickView;

  public InvoiceTrainInfoActivity_ViewBinding(final InvoiceTrainInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.mExpandLayout, "field 'mExpandLayout'", ExpandLayout.class);
    target.mMoreExpandTv = Utils.findRequiredViewAsType(source, R.id.mMoreExpandTv, "field 'mMoreExpandTv'", TextView.class);
    // Found once as a plain View because it is both the picture field and a click target, then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.mPicView, "field 'mPicView' and method 'showPicture'");
    target.mPicView = Utils.castView(view, R.id.mPicView, "field 'mPicView'", ImageView.class);
    picClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a rapid double tap opens the picture browser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.mInvoiceSaveBt, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
    target.mInvoiceSaveBt = view;
    saveClickView = view;
    // A double tap on save likewise opens a single confirmation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveInvoice();
      }
    });
    target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.mAmountEdit, "field 'mAmountEdit'", EditText.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.mNameEdit, "field 'mNameEdit'", EditText.class);
    target.mStartEdit = Utils.findRequiredViewAsType(source, R.id.mStartEdit, "field 'mStartEdit'", EditText.class);
    target.mEndEdit = Utils.findRequiredViewAsType(source, R.id.mEndEdit, "field 'mEndEdit'", EditText.class);
    target.mNoEdit = Utils.findRequiredViewAsType(source, R.id.mNoEdit, "field 'mNoEdit'", EditText.class);
    target.mDateEdit = Utils.findRequiredViewAsType(source, R.id.mDateEdit, "field 'mDateEdit'", TextView.class);
    // No field holds this view; it is looked up only to carry the toggleExpand click.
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
    // The target is taken locally and this.target is cleared first, so a repeated unbind throws
    // "Bindings already cleared." instead of acting twice.
    InvoiceTrainInfoActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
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

    // Removing the listeners releases their references to the activity, so the views no longer
    // keep it reachable.
    picClickView.setOnClickListener(null);
    picClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    toggleClickView.setOnClickListener(null);
    toggleClickView = null;
  }
}
