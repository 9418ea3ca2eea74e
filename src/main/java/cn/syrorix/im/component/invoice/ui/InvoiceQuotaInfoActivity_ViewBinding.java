/*
 * Connects an InvoiceQuotaInfoActivity to its layout. The constructor looks up the expand layout,
 * its label, the picture, the save button and the three edit fields in the source view and assigns
 * them to the activity. It then hooks debounced clicks to showPicture, saveInvoice and
 * toggleExpand. The clickable views are kept so unbind can remove their listeners after clearing
 * the activity's fields, and unbind works only once.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.common.view.expand.ExpandLayout;

public class InvoiceQuotaInfoActivity_ViewBinding implements Unbinder {
    public InvoiceQuotaInfoActivity target;

    public View expandClickView;

    public View picClickView;

    public View saveClickView;

    public InvoiceQuotaInfoActivity_ViewBinding(final InvoiceQuotaInfoActivity target, View source) {
        this.target = target;


        target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.expand_layout, "field 'mExpandLayout'", ExpandLayout.class);
        target.mMoreExpandTv = Utils.findRequiredViewAsType(source, R.id.more_tv, "field 'mMoreExpandTv'", TextView.class);
        View view;
        // One lookup serves both the mPicView field and the picture click: castView verifies the
        // ImageView type, and the same view becomes picClickView.
        view = Utils.findRequiredView(source, R.id.invoice_pic_iv, "field 'mPicView' and method 'showPicture'");
        target.mPicView = Utils.castView(view, R.id.invoice_pic_iv, "field 'mPicView'", ImageView.class);
        picClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPicture();
            }
        });

        view = Utils.findRequiredView(source, R.id.invoice_save, "field 'mInvoiceSaveBt' and method 'saveInvoice'");
        // Stored as a plain View, so the save id may belong to any widget type.
        target.mInvoiceSaveBt = view;
        saveClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveInvoice();
            }
        });

        target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.invoice_amount_et, "field 'mAmountEdit'", EditText.class);
        target.mCodeEdit = Utils.findRequiredViewAsType(source, R.id.invoice_code_et, "field 'mCodeEdit'", EditText.class);
        target.mNoEdit = Utils.findRequiredViewAsType(source, R.id.invoice_no_et, "field 'mNoEdit'", EditText.class);

        // more_rl is not a field of the activity; it is fetched only to receive the toggle
        // listener.
        expandClickView = Utils.findRequiredView(source, R.id.more_rl, "method 'toggleExpand'");
        expandClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleExpand();
            }
        });


    }

    @Override
    public void unbind() {
        InvoiceQuotaInfoActivity target = this.target;
        // The target doubles as the bound flag: once it is null, a repeated unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;



        target.mExpandLayout = null;
        target.mMoreExpandTv = null;
        target.mPicView = null;
        target.mInvoiceSaveBt = null;
        target.mAmountEdit = null;
        target.mCodeEdit = null;
        target.mNoEdit = null;


        // Removing the listeners releases the references they hold to the activity.
        picClickView.setOnClickListener(null);
        picClickView = null;
        saveClickView.setOnClickListener(null);
        saveClickView = null;
        expandClickView.setOnClickListener(null);
        expandClickView = null;


    }
}
