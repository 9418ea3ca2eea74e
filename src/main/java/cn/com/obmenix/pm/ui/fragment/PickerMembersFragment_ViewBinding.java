/*
 * Binds the picker fragment's views from the inflated layout after the base class has bound its
 * own, and routes taps on confirm and select-all to onConfirm and onSelectAll. Each required
 * lookup throws if the id is missing from the layout or the view has the wrong type. The
 * debouncing listeners ignore a second tap that arrives before the first has been handled.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;
import cn.com.obmenix.pm.ui.view.FButton;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import me.yokeyword.indexablerv.IndexableLayout;

public class PickerMembersFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    private PickerMembersFragment target;

    /**
     * The clickable views that received listeners from this binding.
     */
    private View confirmBtView;
    private View selectAllCkView;

    public PickerMembersFragment_ViewBinding(final PickerMembersFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.indexableLayout = Utils.findRequiredViewAsType(source, R.id.indexableLayout, "field 'indexableLayout'", IndexableLayout.class);
        target.pickerShowRecycler = Utils.findRequiredViewAsType(source, R.id.pickerShowRecycler, "field 'pickerShowRecycler'", RecyclerView.class);
        target.selectInfoTv = Utils.findRequiredViewAsType(source, R.id.selectInfoTv, "field 'selectInfoTv'", TextView.class);
        target.panelLayout = Utils.findRequiredViewAsType(source, R.id.panelLayout, "field 'panelLayout'", SlidingUpPanelLayout.class);
        // Found first as a plain View so it can take the click listener and also be cast to
        // FButton for the field.
        view = Utils.findRequiredView(source, R.id.confirm, "field 'confirmBt' and method 'onConfirm'");
        target.confirmBt = Utils.castView(view, R.id.confirm, "field 'confirmBt'", FButton.class);
        confirmBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirm();
            }
        });
        // The checkbox toggles itself before this listener fires, so onSelectAll reads the new
        // checked state.
        view = Utils.findRequiredView(source, R.id.selectAllCk, "field 'selectAllCk' and method 'onSelectAll'");
        target.selectAllCk = Utils.castView(view, R.id.selectAllCk, "field 'selectAllCk'", AppCompatCheckBox.class);
        selectAllCkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectAll();
            }
        });


    }
}
