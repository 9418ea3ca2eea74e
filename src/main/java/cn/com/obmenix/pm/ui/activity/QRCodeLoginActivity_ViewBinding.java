/*
 * Connects QRCodeLoginActivity's views. It stores the error text view into the activity's field,
 * and attaches debounced click listeners to tv_close, tv_login and tv_cancel that call close,
 * login and cancel. The clicked views are kept so unbind can detach their listeners and drop the
 * references to them and to the activity.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class QRCodeLoginActivity_ViewBinding implements Unbinder {
    public QRCodeLoginActivity target;

    public View closeView;

    public View loginView;

    public View cancelView;

    /**
     * Each lookup is a required one, so a layout missing any of these ids fails here during
     * binding rather than later at click time.
     */
    public QRCodeLoginActivity_ViewBinding(final QRCodeLoginActivity target, View source) {
        this.target = target;

        View view;
        target.errorTv = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'errorTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        target = null;

        closeView.setOnClickListener(null);
        closeView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
