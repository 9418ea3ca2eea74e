/*
 * Wires InvoiceElectronicActivity to its layout. The constructor fills mLinkEdit and attaches a
 * debouncing click listener on upload_button that calls onUpload. unbind reverses both steps and
 * can run only once.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class InvoiceElectronicActivity_ViewBinding implements Unbinder {
  public InvoiceElectronicActivity target;

  /**
   * Holds the upload button so unbind can detach its listener later.
   */
  public View uploadView;

  public InvoiceElectronicActivity_ViewBinding(final InvoiceElectronicActivity target, View source) {
    this.target = target;

    View view;
    target.mLinkEdit = Utils.findRequiredViewAsType(source, R.id.link_edit, "field 'mLinkEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.upload_button, "method 'onUpload'");
    uploadView = view;
    // The debouncing listener ignores clicks that follow too closely, so a quick double tap does
    // not run onUpload twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpload();
      }
    });
  }

  @Override
  public void unbind() {
    InvoiceElectronicActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinkEdit = null;

    // Removing the listener means the button no longer holds a path back to the old activity
    // through target.
    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
