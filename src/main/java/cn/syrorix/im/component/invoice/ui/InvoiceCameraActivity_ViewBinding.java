/*
 * Finds InvoiceCameraActivity's views by id and assigns them to its fields. Clicks on the take
 * button call takePhoto, and unbind clears the fields and the listener.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvoiceCameraActivity_ViewBinding implements Unbinder {
  public InvoiceCameraActivity target;

  /**
   * Kept so unbind can still remove the click listener after the activity's own field is cleared.
   */
  public View takeBtView;

  public InvoiceCameraActivity_ViewBinding(final InvoiceCameraActivity target, View source) {
    this.target = target;

    View view;
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.view_invoice_photo, "field 'mPhotoView'", ImageView.class);
    target.mPhotoLayout = Utils.findRequiredView(source, R.id.view_invoice_pic_layout, "field 'mPhotoLayout'");
    // The quoted text names the field and the click method in the error thrown when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.view_invoice_take_bt, "field 'takeBt' and method 'takePhoto'");
    target.takeBt = view;
    takeBtView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.takePhoto();
      }
    });
  }

  @Override
  public void unbind() {
    InvoiceCameraActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mPhotoLayout = null;
    target.takeBt = null;

    takeBtView.setOnClickListener(null);
    takeBtView = null;
  }
}
