/*
 * Binds the four views of LTOauthActivity and connects the close, accept and refuse views to the
 * methods of the same names. unbind clears the fields and detaches those click listeners.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class LTOauthActivity_ViewBinding implements Unbinder {
    public LTOauthActivity target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    public View closeView;
    public View acceptView;
    public View refuseView;

    /**
     * target is final so the anonymous click listeners can call it.
     */
    public LTOauthActivity_ViewBinding(final LTOauthActivity target, View source) {
        this.target = target;

        target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.app_icon_imageview, "field 'appIconImageView'", ImageView.class);
        target.appTitleView = Utils.findRequiredViewAsType(source, R.id.app_title_view, "field 'appTitleView'", TextView.class);
        target.userImageView = Utils.findRequiredViewAsType(source, R.id.user_imageview, "field 'userImageView'", ImageView.class);
        target.userTv = Utils.findRequiredViewAsType(source, R.id.user_tv, "field 'userTv'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.close_imageview, "method 'close'");
        closeView = view;
        // DebouncingOnClickListener ignores a second tap that arrives right after the first, so
        // close, accept or refuse can't fire twice from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.close();
            }
        });

        view = Utils.findRequiredView(source, R.id.accept_tv, "method 'accept'");
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.accept();
            }
        });

        view = Utils.findRequiredView(source, R.id.refuse_tv, "method 'refuse'");
        refuseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.refuse();
            }
        });
    }

    @Override
    public void unbind() {
        LTOauthActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appIconImageView = null;
        target.appTitleView = null;
        target.userImageView = null;
        target.userTv = null;

        // Each listener is removed before its view reference is dropped, so the views no longer
        // call into the activity.
        closeView.setOnClickListener(null);
        closeView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
        refuseView.setOnClickListener(null);
        refuseView = null;
    }
}
