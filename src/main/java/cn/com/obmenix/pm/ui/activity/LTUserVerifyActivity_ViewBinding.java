package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

/**
 * Binds the uid and pwd fields and the login button. All three ids are looked up as required
 * views, so the layout must contain them.
 */
public class LTUserVerifyActivity_ViewBinding implements Unbinder {

    public LTUserVerifyActivity target;
    public View loginView;

    public LTUserVerifyActivity_ViewBinding(LTUserVerifyActivity target, View source) {
        this.target = target;

        target.uidEditText = Utils.findRequiredViewAsType(source, R.id.uid,
                "field 'uidEditText'", AppCompatEditText.class);

        target.pwdEditText = Utils.findRequiredViewAsType(source, R.id.pwd,
                "field 'pwdEditText'", AppCompatEditText.class);

        this.loginView = Utils.findRequiredView(source, R.id.login,
                "method 'onLogin'");
        // The debouncing listener drops rapid repeated taps, so one double tap does not start two
        // login requests.
        this.loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLogin();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
