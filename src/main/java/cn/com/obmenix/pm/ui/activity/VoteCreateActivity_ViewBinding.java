/*
 * Assigns the required options RecyclerView found under source to the activity's field, and clears
 * that field in unbind. A second unbind throws IllegalStateException because the first call nulls
 * target.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

/**
 * Binds VoteCreateActivity.mOptionsRv to the options_recycler view. This is the only binding;
 * no click handlers are attached.
 */
public class VoteCreateActivity_ViewBinding implements Unbinder {
    public VoteCreateActivity target;

    @UiThread
    public VoteCreateActivity_ViewBinding(VoteCreateActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if options_recycler is missing from source or is not a
        // RecyclerView, so the field is never left null after binding.
        target.mOptionsRv = Utils.findRequiredViewAsType(source, R.id.options_recycler, "field 'mOptionsRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoteCreateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any repeat call fail the null check above.
        this.target = null;

        target.mOptionsRv = null;
    }
}
