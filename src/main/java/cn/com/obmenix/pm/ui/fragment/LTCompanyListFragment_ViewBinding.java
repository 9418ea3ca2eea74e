/*
 * Connects the company list's back and join buttons to onBack and toJoinCompany through debouncing
 * click listeners. It keeps both views so that unbind can detach their listeners.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class LTCompanyListFragment_ViewBinding implements Unbinder {
    public LTCompanyListFragment target;

    public View backButtonView;
    public View joinButtonView;

    public LTCompanyListFragment_ViewBinding(final LTCompanyListFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {target.onBack();}
        });

        view = Utils.findRequiredView(source, R.id.btnJoinCompany, "method 'toJoinCompany'");
        joinButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {target.toJoinCompany();}
        });

    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // Clearing the listeners frees the buttons' references to the fragment, and nulling the
        // fields frees the binding's references to the views.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        joinButtonView.setOnClickListener(null);
        joinButtonView = null;
    }
}
