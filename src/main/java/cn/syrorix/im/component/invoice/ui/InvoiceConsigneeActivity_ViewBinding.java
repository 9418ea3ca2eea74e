/*
 * Finds InvoiceConsigneeActivity's seven views by id and assigns them to its fields; unbind sets
 * those fields back to null.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InvoiceConsigneeActivity_ViewBinding implements Unbinder {
  public InvoiceConsigneeActivity target;

  public InvoiceConsigneeActivity_ViewBinding(InvoiceConsigneeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has a different type, and
    // the quoted field name appears in that error message.
    target.mCompanyTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_name_tv, "field 'mCompanyTv'", TextView.class);
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_num_tv, "field 'mNumTv'", TextView.class);
    target.mAddrTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_addr_tv, "field 'mAddrTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_phone_tv, "field 'mPhoneTv'", TextView.class);
    target.mBankTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_bank_tv, "field 'mBankTv'", TextView.class);
    target.mBankAccountTv = Utils.findRequiredViewAsType(source, R.id.view_invoice_bank_account_tv, "field 'mBankAccountTv'", TextView.class);
    target.mQrcodeView = Utils.findRequiredViewAsType(source, R.id.view_invoice_qrcode, "field 'mQrcodeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    InvoiceConsigneeActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its view tree once the bindings are
    // released.
    target.mCompanyTv = null;
    target.mNumTv = null;
    target.mAddrTv = null;
    target.mPhoneTv = null;
    target.mBankTv = null;
    target.mBankAccountTv = null;
    target.mQrcodeView = null;
  }
}
