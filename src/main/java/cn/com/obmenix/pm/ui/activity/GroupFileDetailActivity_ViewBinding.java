/*
 * Binds GroupFileDetailActivity's views and click handlers against an inflated view tree, and
 * undoes this on unbind. The constructor looks up each required view and casts it into the
 * activity's field. For the six clickable views it also installs a debounced listener that calls
 * the matching activity method, and keeps the view in a field of its own. unbind clears those
 * activity fields and detaches every listener, and it may run only once per binding.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.ui.view.NumberProgressBar;

import com.syrorix.im.component.conference.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class GroupFileDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as cleared.
     */
    public GroupFileDetailActivity target;

    /**
     * These six fields hold the clickable views, so unbind can remove their listeners even after
     * the activity's fields have been nulled.
     */
    public View view2131298396;
    public View view2131298807;
    public View view2131298899;
    public View view2131298819;
    public View view2131298956;
    public View view2131298426;

    public GroupFileDetailActivity_ViewBinding(final GroupFileDetailActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail when the id is absent or the view has the wrong type. The quoted
        // text names the field and method in that error message.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.iconView, "field 'iconView'", ImageView.class);
        target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.fileNameTv, "field 'fileNameTv'", TextView.class);
        target.sizeTv = Utils.findRequiredViewAsType(source, R.id.sizeTv, "field 'sizeTv'", TextView.class);
        // For a clickable view, the view is found once, cast into the field, and kept so its
        // listener can be attached now and removed later.
        view = Utils.findRequiredView(source, R.id.downloadBt, "field 'downloadBt' and method 'download'");
        target.downloadBt = Utils.castView(view, R.id.downloadBt, "field 'downloadBt'", FancyButton.class);
        view2131298396 = view;
        // ButterKnife's debouncing listener ignores further clicks until the first has been
        // handled, so a double tap does not start the download twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.download();
            }
        });
        view = Utils.findRequiredView(source, R.id.openBt, "field 'openBt' and method 'open'");
        target.openBt = Utils.castView(view, R.id.openBt, "field 'openBt'", FancyButton.class);
        view2131298807 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.open();
            }
        });
        view = Utils.findRequiredView(source, R.id.resumeBt, "field 'resumeBt' and method 'resume'");
        target.resumeBt = Utils.castView(view, R.id.resumeBt, "field 'resumeBt'", FancyButton.class);
        view2131298899 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resume();
            }
        });
        view = Utils.findRequiredView(source, R.id.pauseBt, "field 'pauseBt' and method 'pause'");
        target.pauseBt = Utils.castView(view, R.id.pauseBt, "field 'pauseBt'", FancyButton.class);
        view2131298819 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pause();
            }
        });
        view = Utils.findRequiredView(source, R.id.stopBt, "field 'stopBt' and method 'stop'");
        target.stopBt = Utils.castView(view, R.id.stopBt, "field 'stopBt'", FancyButton.class);
        view2131298956 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stop();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", NumberProgressBar.class);
        view = Utils.findRequiredView(source, R.id.preViewTv, "field 'preViewTv' and method 'preview'");
        target.preViewTv = Utils.castView(view, R.id.preViewTv, "field 'preViewTv'", TextView.class);
        view2131298426 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Only preview receives the clicked view, which it hands on to the presenter.
                target.preview(p0);
            }
        });
        target.actionView = Utils.findRequiredView(source, R.id.actionView, "field 'actionView'");
        target.saveTv = Utils.findRequiredViewAsType(source, R.id.saveTv, "field 'saveTv'", TextView.class);
    }

    @Override
    public void unbind() {
        GroupFileDetailActivity target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconView = null;
        target.fileNameTv = null;
        target.sizeTv = null;
        target.downloadBt = null;
        target.openBt = null;
        target.resumeBt = null;
        target.pauseBt = null;
        target.stopBt = null;
        target.progressBar = null;
        target.preViewTv = null;
        target.actionView = null;
        target.saveTv = null;

        // Listeners are removed from the kept views before those references are dropped, so the
        // views no longer call back into the activity.
        view2131298396.setOnClickListener(null);
        view2131298396 = null;
        view2131298807.setOnClickListener(null);
        view2131298807 = null;
        view2131298899.setOnClickListener(null);
        view2131298899 = null;
        view2131298819.setOnClickListener(null);
        view2131298819 = null;
        view2131298956.setOnClickListener(null);
        view2131298956 = null;
        view2131298426.setOnClickListener(null);
        view2131298426 = null;
    }
}
