/*
 * Binds the three layout views of MiLiaoConversationFragment after the base class binding has run
 * on the same source view. Each lookup fails at once with an exception naming the field if the id
 * is missing or the view has another type.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class MiLiaoConversationFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    /**
     * Keeps the bound fragment reachable from this binding.
     */
    public MiLiaoConversationFragment target17;

    public MiLiaoConversationFragment_ViewBinding(MiLiaoConversationFragment target17, View source) {
        super(target17, source);
        this.target17 = target17;

        target17.emptyView = Utils.findRequiredViewAsType(source, R.id.conversations_no_results, "field 'emptyView'", TextView.class);
        target17.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target17.multipleChoiceActionsHolder = Utils.findRequiredViewAsType(source, R.id.multiple_choice_actions_holder, "field 'multipleChoiceActionsHolder'", ViewGroup.class);
    }
}
