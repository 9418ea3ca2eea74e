/*
 * Binds MsgMassActivity's views and click handlers from an inflated view tree and releases them on
 * unbind. The constructor looks up each required view by id and writes it into the activity's
 * fields. It also wires select_roster_lv to selectRoster and send_msg_tv to sendMsg through
 * debouncing listeners. The two clickable views are kept in fields so that unbind can detach their
 * listeners.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MsgMassActivity_ViewBinding implements Unbinder {
    private MsgMassActivity target;

    private View selectRosterView;
    private View sendMsgView;

    public MsgMassActivity_ViewBinding(final MsgMassActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredViewAsType throws when the id is missing or the view has
        // another type; the description string names the field in that error.
        target.memberRecycler = Utils.findRequiredViewAsType(source, R.id.member_recycler, "field 'memberRecycler'", RecyclerView.class);
        target.picRecycler = Utils.findRequiredViewAsType(source, R.id.pic_recycler, "field 'picRecycler'", RecyclerView.class);
        target.panel = Utils.findRequiredViewAsType(source, R.id.sliding_panel, "field 'panel'", SlidingUpPanelLayout.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.chat_send_tv, "field 'editText'", EditText.class);
        target.selectInfoTv = Utils.findRequiredViewAsType(source, R.id.select_info_tv, "field 'selectInfoTv'", TextView.class);
        target.picTv = Utils.findRequiredViewAsType(source, R.id.pic_tv, "field 'picTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.select_roster_lv, "method 'selectRoster'");
        selectRosterView = view;
        // The DebouncingOnClickListener suppresses repeated clicks that arrive in quick
        // succession, so one tap starts one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectRoster();
            }
        });
        view = Utils.findRequiredView(source, R.id.send_msg_tv, "method 'sendMsg'");
        sendMsgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendMsg();
            }
        });
    }

    @Override
    public void unbind() {
        MsgMassActivity target = this.target;
        // A second unbind throws, because the target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        target.memberRecycler = null;
        target.picRecycler = null;
        target.panel = null;
        target.editText = null;
        target.selectInfoTv = null;
        target.picTv = null;

        // Listeners are detached so the views no longer hold callbacks that reach the activity.
        selectRosterView.setOnClickListener(null);
        selectRosterView = null;
        sendMsgView.setOnClickListener(null);
        sendMsgView = null;
    }
}
