/*
 * Wires an InvoiceHomeActivity to its layout. The constructor finds the background, toolbar,
 * recycler and title views in the source view and stores them on the activity. It then attaches
 * debounced click listeners that pass taps on four views to the activity's handlers. The four
 * click views are kept here so unbind can detach their listeners, and unbind may run only once per
 * binding.
 */
package cn.syrorix.im.component.invoice.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class InvoiceHomeActivity_ViewBinding implements Unbinder {
    public InvoiceHomeActivity target;

    public View taitouClickView;

    public View electronicClickView;

    public View backClickView;

    public View photoUploadClickView;

    public InvoiceHomeActivity_ViewBinding(final InvoiceHomeActivity target, View source) {
        this.target = target;


        // findRequiredView throws, naming this field, if the layout lacks the id, so a layout
        // change shows up at bind time rather than as a later null.
        target.bgContent = Utils.findRequiredView(source, R.id.bg_content, "field 'bgContent'");

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleView'", TextView.class);

        taitouClickView = Utils.findRequiredView(source, R.id.taitou_layout, "method 'toInvoiceTaitou'");
        // DebouncingOnClickListener ignores a click that comes right after one it has just
        // handled, so a double tap does not open the screen twice.
        taitouClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toInvoiceTaitou();
            }
        });

        backClickView = Utils.findRequiredView(source, R.id.nav_back, "method 'onBackImageClick'");
        backClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackImageClick();
            }
        });

        photoUploadClickView = Utils.findRequiredView(source, R.id.uplaod_photo, "method 'toPhotoUpload'");
        photoUploadClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toPhotoUpload();
            }
        });

        electronicClickView = Utils.findRequiredView(source, R.id.jump_electronic, "method 'toElectronic'");
        electronicClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toElectronic();
            }
        });


    }

    @Override
    public void unbind() {
        InvoiceHomeActivity target = this.target;
        // The target is copied to a local and the field cleared first, so a repeated call fails
        // here instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;



        target.bgContent = null;

        target.mToolbar = null;
        target.mRecycler = null;
        target.mTitleView = null;


        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures the activity.
        taitouClickView.setOnClickListener(null);
        taitouClickView = null;

        electronicClickView.setOnClickListener(null);
        electronicClickView = null;
        backClickView.setOnClickListener(null);
        backClickView = null;
        photoUploadClickView.setOnClickListener(null);
        photoUploadClickView = null;


    }
}
