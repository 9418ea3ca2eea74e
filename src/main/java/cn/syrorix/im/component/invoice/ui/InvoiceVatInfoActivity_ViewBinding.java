/*
 * Connects InvoiceVatInfoActivity's view fields and click methods to views found by id under a
 * source view, and later undoes it. The constructor looks up each view and casts it, and on the
 * picture, save and expand-trigger views it installs click listeners that call showPicture,
 * saveInvoice and toggleExpand. Those three views are kept in fields so that unbind can detach
 * their listeners. unbind clears everything the constructor set and may run only once.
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

public class InvoiceVatInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null as its marker that the bindings are
   * already cleared.
   */
  public InvoiceVatInfoActivity target;

  /**
   * Like the two fields below, kept only so that unbind can remove the listener set on this view.
   */
  public View toggleExpandView;

  public View saveInvoiceView;

  public View showPictureView;

  /**
   * Each description string names the field or method being bound, so a missing id or a wrong view
   * type fails with an exception that says which binding broke.
   */
  public InvoiceVatInfoActivity_ViewBinding(final InvoiceVatInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_amount_price, "field 'mAmountEdit'", EditText.class);
    target.mTaxAmountEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_tax, "field 'mTaxAmountEdit'", EditText.class);
    target.mBeforeTaxAmountTv = Utils.findRequiredViewAsType(source, R.id.et_invoice_befor_tax, "field 'mBeforeTaxAmountTv'", TextView.class);
    target.mMarkEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_mark, "field 'mMarkEdit'", EditText.class);
    target.mInvoiceNoEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_no, "field 'mInvoiceNoEdit'", EditText.class);
    target.mInvoiceCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_code, "field 'mInvoiceCodeEdit'", EditText.class);
    target.mInvoiceSellerEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_seller_name, "field 'mInvoiceSellerEdit'", EditText.class);
    target.mInvoiceSellerNoEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_seller_tax_id, "field 'mInvoiceSellerNoEdit'", EditText.class);
    target.mInvoiceSellerMobileEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_seller_address, "field 'mInvoiceSellerMobileEdit'", EditText.class);
    target.mInvoiceSellerBankEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_seller_bank, "field 'mInvoiceSellerBankEdit'", EditText.class);
    target.mInvoiceBuyerEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_buyer_name, "field 'mInvoiceBuyerEdit'", EditText.class);
    target.mInvoiceBuyerNoEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_buyer_tax_id, "field 'mInvoiceBuyerNoEdit'", EditText.class);
    target.mInvoiceBuyerCheckNoEdit = Utils.findRequiredViewAsType(source, R.id.et_invoice_check_code, "field 'mInvoiceBuyerCheckNoEdit'", EditText.class);
    target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.layout_expand, "field 'mExpandLayout'", ExpandLayout.class);
    target.mMoreExpandTv = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'mMoreExpandTv'", TextView.class);
    // The picture view is both a field and a click target, so it is looked up once as a plain
    // View, cast for the field, and the same view is reused for the listener.
    view = Utils.findRequiredView(source, R.id.iv_invoice_pic, "field 'mPicView' and method 'showPicture'");
    target.mPicView = Utils.castView(view, R.id.iv_invoice_pic, "field 'mPicView'", ImageView.class);
    showPictureView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not open the browser or the confirmation dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bt_save, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
    // mInvoiceSaveBt is declared as a plain View, so no cast is needed.
    target.mInvoiceSaveBt = view;
    saveInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveInvoice();
      }
    });
    target.mDateEdit = Utils.findRequiredViewAsType(source, R.id.tv_invoice_date, "field 'mDateEdit'", TextView.class);
    // The expand trigger is tv_more_expand, which is separate from the tv_more label the activity
    // updates. Only its click is bound; it gets no field.
    view = Utils.findRequiredView(source, R.id.tv_more_expand, "method 'toggleExpand'");
    toggleExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleExpand();
      }
    });
  }

  @Override
  public void unbind() {
    InvoiceVatInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mAmountEdit = null;
    target.mTaxAmountEdit = null;
    target.mBeforeTaxAmountTv = null;
    target.mMarkEdit = null;
    target.mInvoiceNoEdit = null;
    target.mInvoiceCodeEdit = null;
    target.mInvoiceSellerEdit = null;
    target.mInvoiceSellerNoEdit = null;
    target.mInvoiceSellerMobileEdit = null;
    target.mInvoiceSellerBankEdit = null;
    target.mInvoiceBuyerEdit = null;
    target.mInvoiceBuyerNoEdit = null;
    target.mInvoiceBuyerCheckNoEdit = null;
    target.mExpandLayout = null;
    target.mMoreExpandTv = null;
    target.mPicView = null;
    target.mInvoiceSaveBt = null;
    target.mDateEdit = null;

    // Removing the listeners drops the closures that capture the activity, so these views no
    // longer reach it.
    showPictureView.setOnClickListener(null);
    showPictureView = null;
    saveInvoiceView.setOnClickListener(null);
    saveInvoiceView = null;
    toggleExpandView.setOnClickListener(null);
    toggleExpandView = null;
  }
}
