/*
 * Binds the detail fragment's views and clicks in the ButterKnife style. The constructor first
 * lets the base binding run, then finds each required view, assigns it to the fragment's field,
 * and attaches debouncing click listeners that call closeRemark and remark. unbind undoes this in
 * reverse: it clears the fragment fields, removes both listeners, and then calls the base unbind.
 * Calling unbind a second time throws.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class RPRedPacketDetailFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    /**
     * Non-null from construction until unbind. unbind uses its null state to detect a second call.
     */
    public RPRedPacketDetailFragment fragmentTarget;

    /**
     * Kept so unbind can remove the click listeners after the fragment's own fields have been
     * cleared.
     */
    public View remarkLayoutView;
    public View confirmButtonView;

    public RPRedPacketDetailFragment_ViewBinding(final RPRedPacketDetailFragment target, View source) {
        super(target, source);

        this.fragmentTarget = target;

        // findRequiredView fails with an exception naming the quoted field if the view is not in
        // the layout.
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
        View remarkLayoutView = Utils.findRequiredView(source, R.id.remark_layout, "field 'remarkLayout' and method 'closeRemark'");
        target.remarkLayout = remarkLayoutView;
        this.remarkLayoutView = remarkLayoutView;
        // The debouncing listener drops extra clicks that arrive before the first one has been
        // handled, and forwards the click to closeRemark.
        remarkLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeRemark();
            }
        });
        target.remarkLoadingLayout = Utils.findRequiredView(source, R.id.remark_layout_loading, "field 'remarkLoadingLayout'");
        target.remarkEdit = Utils.findRequiredViewAsType(source, R.id.remark_edit, "field 'remarkEdit'", EditText.class);
        View confirmButtonView = Utils.findRequiredView(source, R.id.confirm_bt, "field 'confirmBt' and method 'remark'");
        // castView also checks that the view is a FancyButton before it is stored.
        target.confirmBt = Utils.castView(confirmButtonView, R.id.confirm_bt, "field 'confirmBt'", FancyButton.class);
        this.confirmButtonView = confirmButtonView;
        confirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.remark();
            }
        });
    }

    @Override
    public void unbind() {
        RPRedPacketDetailFragment target = this.fragmentTarget;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragmentTarget = null;

        target.mRecycler = null;
        target.remarkLayout = null;
        target.remarkLoadingLayout = null;
        target.remarkEdit = null;
        target.confirmBt = null;

        // Listeners are removed through the views stored here, because the fragment's fields were
        // nulled just above.
        remarkLayoutView.setOnClickListener(null);
        remarkLayoutView = null;
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;

        // The base unbind runs last, after this class has released its own views.
        super.unbind();
    }

}
