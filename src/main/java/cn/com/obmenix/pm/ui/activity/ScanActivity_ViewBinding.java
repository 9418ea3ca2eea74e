/*
 * Wires a ScanActivity's toolbar and scanner view fields to the views with matching ids in the
 * source view, and failing lookups throw. unbind nulls those fields and the target. It may run
 * only once, because a second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanActivity_ViewBinding implements Unbinder {
  public ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.barcodeScannerView = null;
  }
}
