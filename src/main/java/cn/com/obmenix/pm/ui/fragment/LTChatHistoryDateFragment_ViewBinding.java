/*
 * Looks up the history fragment's list, refresh layout, speak view and empty view by id after the
 * base binding has bound its own views. Each lookup is required, so a layout without one of these
 * ids fails at binding time, not later on first use.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;
import cn.com.obmenix.pm.ui.view.AudioSpeakView;

public class LTChatHistoryDateFragment_ViewBinding extends BaseLceFragment_ViewBinding {
    public LTChatHistoryDateFragment target;

    public LTChatHistoryDateFragment_ViewBinding(LTChatHistoryDateFragment target, View source) {
        super(target, source);
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,
                R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'listView'", RecyclerView.class);
        target.speakView = Utils.findRequiredViewAsType(source, R.id.speakView, "field 'speakView'", AudioSpeakView.class);

        // Bound as a plain View with no type cast, since the fragment only toggles its visibility.
        target.emptyView = Utils.findRequiredView(source, R.id.error_view, "field 'emptyView'");
    }

}
