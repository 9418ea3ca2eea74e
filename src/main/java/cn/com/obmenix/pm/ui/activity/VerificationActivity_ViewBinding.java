/*
 * Wires VerificationActivity's five view fields and its two click handlers to the layout, and
 * reverses this in unbind. The constructor finds each required view by id under source. The send
 * and commit buttons are also click targets, and their debouncing listeners call sendCode and
 * commit. The two listener views are kept in sendView and commitView so unbind can detach them,
 * and a second unbind throws because target is cleared on the first.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class VerificationActivity_ViewBinding implements Unbinder {
    public VerificationActivity target;

    public View sendView;
    public View commitView;

    @UiThread
    public VerificationActivity_ViewBinding(final VerificationActivity target, View source) {
        this.target = target;

        View view;
        target.codeEdit = Utils.findRequiredViewAsType(source, R.id.code_edit, "field 'codeEdit'", EditText.class);
        // One lookup serves both the sendBt field and the sendCode click, and the cast to
        // FancyButton follows it.
        view = Utils.findRequiredView(source, R.id.send_bt, "field 'sendBt' and method 'sendCode'");
        target.sendBt = Utils.castView(view, R.id.send_bt, "field 'sendBt'", FancyButton.class);
        sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendCode();
            }
        });
        view = Utils.findRequiredView(source, R.id.commit_bt, "field 'commitBt' and method 'commit'");
        target.commitBt = Utils.castView(view, R.id.commit_bt, "field 'commitBt'", FancyButton.class);
        commitView = view;
        // Clicks go to commit rather than straight to submitDeviceValidate, so the permission
        // check always runs first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.commit();
            }
        });
        // The countdown and tip text views are plain field bindings with no click handler.
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
        target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tipTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VerificationActivity target = this.target;
        // A null target means unbind already ran, and calling it again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.codeEdit = null;
        target.sendBt = null;
        target.commitBt = null;
        target.timeTv = null;
        target.tipTv = null;

        // Listeners are removed from the stored views because the activity's button fields were
        // already nulled above.
        sendView.setOnClickListener(null);
        sendView = null;
        commitView.setOnClickListener(null);
        commitView = null;
    }
}
