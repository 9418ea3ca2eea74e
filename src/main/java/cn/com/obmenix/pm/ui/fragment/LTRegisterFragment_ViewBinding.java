/*
 * ButterKnife binding for LTRegisterFragment. The constructor looks up each required view in the
 * inflated layout, assigns it to the fragment's fields, and wires three click handlers that call
 * commit, getPhoneCode and toLogin. The three clickable views are kept in fields so unbind can
 * detach their listeners and drop the fragment reference.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.im.component.conference.R;
import com.luseen.autolinklibrary.AutoLinkTextView;

public class LTRegisterFragment_ViewBinding implements Unbinder {
    public LTRegisterFragment target;

    public View sendCodeView;
    public View commitView;
    public View toLoginView;

    /**
     * Every lookup is required: ButterKnife's Utils fails with an error that quotes the
     * description string if the id is missing or, for the typed lookups, if the view has the wrong
     * class.
     */
    @UiThread
    public LTRegisterFragment_ViewBinding(LTRegisterFragment target, View source) {
        this.target = target;

        View view;
        target.mPhoneEditText = Utils.findRequiredViewAsType(source,
                R.id.et_input_account,
                "field 'mPhoneEditText'",
                AppCompatEditText.class);
        target.mCodeEditText = Utils.findRequiredViewAsType(source,
                R.id.et_register_code,
                "field 'mCodeEditText'",
                AppCompatEditText.class);
        target.mPwdEditText = Utils.findRequiredViewAsType(source,
                R.id.et_register_pwd,
                "field 'mPwdEditText'",
                TextInputEditText.class);
        target.mConfirmPwdEditText = Utils.findRequiredViewAsType(source,
                R.id.et_register_confirm_pwd,
                "field 'mConfirmPwdEditText'",
                TextInputEditText.class);
        // The send-code view is found once and serves both as the sendCodeTv field and as the
        // click source, and it is stored in sendCodeView for unbind.
        target.sendCodeTv = Utils.castView(view = Utils.findRequiredView(source,
                R.id.tv_sent_code,
                "field 'sendCodeTv' and method 'getPhoneCode'"),
                R.id.tv_sent_code,
                "field 'sendCodeTv'",
                TextView.class);
        sendCodeView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been
        // processed, so a fast double tap triggers getPhoneCode only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.getPhoneCode();
            }
        });
        target.commitBt = Utils.castView(view = Utils.findRequiredView(source,
                R.id.tv_login,
                "field 'commitBt' and method 'commit'"),
                R.id.tv_login,
                "field 'commitBt'",
                MaterialButton.class);
        commitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.commit();
            }
        });
        target.termCk = Utils.findRequiredViewAsType(source,
                R.id.ck_term,
                "field 'termCk'",
                AppCompatCheckBox.class);
        target.termTv = Utils.findRequiredViewAsType(source,
                R.id.tv_term,
                "field 'termTv'",
                AutoLinkTextView.class);
        // tv_to_login has no field in the fragment; it is looked up only to attach the toLogin
        // handler.
        toLoginView= Utils.findRequiredView(source,
                R.id.tv_to_login,
                "method 'toLogin'");
        toLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clears this binding's reference to the fragment and removes the three listeners; the
        // view fields inside the fragment keep the values assigned above.
        target = null;
        sendCodeView.setOnClickListener(null);
        sendCodeView = null;
        commitView.setOnClickListener(null);
        commitView = null;
        toLoginView.setOnClickListener(null);
        toLoginView = null;
    }
}
