/*
 * Binds RPOpenFragment's views by id into its fields and attaches debounced click listeners to the
 * detail link and close icon, which call toRedPacketGotDetail and close. The open button is only
 * bound here, not given a listener. unbind clears every field and detaches both listeners. It may
 * run only once, and a second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class RPOpenFragment_ViewBinding implements Unbinder {
    public RPOpenFragment target;

    /**
     * detailView and closeView hold the clicked views, so unbind can remove their listeners later.
     */
    public View detailView;

    public View closeView;

    public RPOpenFragment_ViewBinding(final RPOpenFragment target, View source) {
        this.target = target;

        View view;
        // The quoted description names the field in the error raised when the view is missing or
        // has the wrong type.
        target.photoView = Utils.findRequiredViewAsType(source, R.id.user_photo_view, "field 'photoView'", ImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.red_packet_name_tv, "field 'nameTv'", TextView.class);
        target.remarkTv = Utils.findRequiredViewAsType(source, R.id.red_packet_remark_tv, "field 'remarkTv'", TextView.class);
        // The detail view is looked up once and serves both as the field value and as the target
        // of the click listener.
        view = Utils.findRequiredView(source, R.id.detail_tv, "field 'detailTv' and method 'toRedPacketGotDetail'");
        target.detailTv = Utils.castView(view, R.id.detail_tv, "field 'detailTv'", TextView.class);
        detailView = view;
        // The debouncing listener ignores a repeated click that arrives before the previous one
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.toRedPacketGotDetail();
            }
        });
        target.openBt = Utils.findRequiredView(source, R.id.open_btn, "field 'openBt'");
        target.descTV = Utils.findRequiredViewAsType(source, R.id.desc_tv, "field 'descTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close_iv, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        RPOpenFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.nameTv = null;
        target.remarkTv = null;
        target.detailTv = null;
        target.openBt = null;
        target.descTV = null;

        // Removing the listeners drops their references to the fragment.
        detailView.setOnClickListener(null);
        detailView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
