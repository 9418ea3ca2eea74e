package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.view.expand.ExpandLayout;

/**
 * Binds views by id and wires the click handlers of InvoiceAirPlaneInfoActivity. It must run after
 * setContentView, since every view is looked up in source. The clicked views are kept so unbind
 * can detach their listeners.
 */
public class InvoiceAirPlaneInfoActivity_ViewBinding implements Unbinder {
  public InvoiceAirPlaneInfoActivity target;

  public View picView;

  public View saveView;

  public View toggleView;

  public InvoiceAirPlaneInfoActivity_ViewBinding(final InvoiceAirPlaneInfoActivity target,
      View source) {
    this.target = target;

    View view;
    target.mExpandLayout = Utils.findRequiredViewAsType(source, 2131298509, "field 'mExpandLayout'", ExpandLayout.class);
    target.mMoreExpandTv = Utils.findRequiredViewAsType(source, 2131298491, "field 'mMoreExpandTv'", TextView.class);
    view = Utils.findRequiredView(source, 2131298527, "field 'mPicView' and method 'showPicture'");
    target.mPicView = Utils.castView(view, 2131298527, "field 'mPicView'", ImageView.class);
    picView = view;
    // Debouncing listeners ignore rapid repeat taps, so a double tap does not open two picture
    // browsers or two save dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showPicture();
      }
    });
    view = Utils.findRequiredView(source, 2131298539, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
    target.mInvoiceSaveBt = view;
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveInvoice();
      }
    });
    target.mAmountEdit = Utils.findRequiredViewAsType(source, 2131298517, "field 'mAmountEdit'", EditText.class);
    target.mNameEdit = Utils.findRequiredViewAsType(source, 2131298520, "field 'mNameEdit'", EditText.class);
    target.mStartEdit = Utils.findRequiredViewAsType(source, 2131298546, "field 'mStartEdit'", EditText.class);
    target.mEndEdit = Utils.findRequiredViewAsType(source, 2131298508, "field 'mEndEdit'", EditText.class);
    target.mNoEdit = Utils.findRequiredViewAsType(source, 2131298524, "field 'mNoEdit'", EditText.class);
    target.mDateEdit = Utils.findRequiredViewAsType(source, 2131298505, "field 'mDateEdit'", TextView.class);
    view = Utils.findRequiredView(source, 2131298489, "method 'toggleExpand'");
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
    // unbind may run only once; a second call throws.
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

    // The listeners hold the target, so clearing them releases the activity.
    picView.setOnClickListener(null);
    picView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    toggleView.setOnClickListener(null);
    toggleView = null;
  }
}
