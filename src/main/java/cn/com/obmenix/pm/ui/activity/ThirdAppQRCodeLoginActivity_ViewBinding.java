/*
 * Connects ThirdAppQRCodeLoginActivity's view fields and click handlers to the inflated layout,
 * and undoes this in unbind. The constructor looks up each required view by id under source and
 * assigns the activity's fields. It wraps the confirm and cancel clicks in debouncing listeners
 * that call confirmLogin and cancelLogin. unbind may run only once, and it clears the target, the
 * fields and both listeners.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class ThirdAppQRCodeLoginActivity_ViewBinding implements Unbinder {
    public ThirdAppQRCodeLoginActivity target;

    /**
     * Kept so unbind can detach the click listeners after the activity's own fields have been
     * nulled.
     */
    public View confirmView;
    public View cancelView;

    @UiThread
    public ThirdAppQRCodeLoginActivity_ViewBinding(final ThirdAppQRCodeLoginActivity target, View source) {
        this.target = target;

        View view;
        target.appTv = Utils.findRequiredViewAsType(source, R.id.app_tv, "field 'appTv'", TextView.class);
        // The confirm button is both a field and a click target, so one lookup serves both and the
        // cast to FancyButton happens afterwards.
        view = Utils.findRequiredView(source, R.id.confirm_bt, "field 'confirmBt' and method 'confirmLogin'");
        target.confirmBt = Utils.castView(view, R.id.confirm_bt, "field 'confirmBt'", FancyButton.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmLogin();
            }
        });
        // The cancel button has a click handler but no field, so only its view reference is kept.
        view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'cancelLogin'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ThirdAppQRCodeLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes any later unbind call hit the check above and
        // throw.
        this.target = null;

        target.appTv = null;
        target.confirmBt = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
