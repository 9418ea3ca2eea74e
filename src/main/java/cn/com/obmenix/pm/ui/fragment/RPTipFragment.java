/*
 * Shows a red packet that can no longer be grabbed. newInstance packs the status and type into
 * arguments, and onCreate reads them back into the two public fields. onViewCreated then fills in
 * the sender's avatar and name, picks the tip text from the status and wires the buttons. The
 * detail row shows only for RANDOM packets. Both it and the close button end in close, which
 * dismisses the parent dialog.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.thefinestartist.builders.ActivityBuilder;

/**
 * Content of the red packet dialog when the packet can't be opened any more: who sent it and why
 * (expired, all taken). For a packet shared among several people, the details of who got what
 * can be opened. The parent fragment must be the dialog.
 */
public class RPTipFragment extends BaseFragment {

    public RedPacketStatus status;
    public RedPacketInfo.RPType type;

    public static RPTipFragment newInstance(RedPacketStatus status, RedPacketInfo.RPType rpType) {
        Bundle args = new Bundle();
        args.putParcelable("red_packet_status", status);
        // The type travels as its toString text and is turned back by RPType.fromString in
        // onCreate; a null type is stored as a null string.
        args.putString("red_packet_type", rpType == null ? null : rpType.toString());
        RPTipFragment fragment = new RPTipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_rp_tip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, yet onViewCreated reads status at once, so the
        // fragment is meant to be built through newInstance.
        if (getArguments() != null) {
            status = getArguments().getParcelable("red_packet_status");
            type = RedPacketInfo.RPType.fromString(getArguments().getString("red_packet_type"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlideUtil.loadAvatar(status.getUid(), (ImageView) view.findViewById(R.id.rp_tip_photo));
        ((TextView) view.findViewById(R.id.rp_tip_name)).setText(status.getOwner());

        // EXPIRE and FINISH each get their own text; any other status falls back to the generic
        // unavailable text.
        int tip;
        if (status.getStatus() == RedPacketInfo.RPStatus.EXPIRE) {
            tip = R.string.rp_tip_expired;
        } else if (status.getStatus() == RedPacketInfo.RPStatus.FINISH) {
            tip = R.string.rp_tip_finished;
        } else {
            tip = R.string.rp_tip_unavailable;
        }
        ((TextView) view.findViewById(R.id.rp_tip_text)).setText(tip);

        // Only a packet shared among several people has a list of who got what.
        View detail = view.findViewById(R.id.rp_tip_detail);
        if (type == RedPacketInfo.RPType.RANDOM) {
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the packet id and the RANDOM type as extras, then dismisses the
                    // dialog so it does not stay open behind the details screen.
                    new ActivityBuilder(RPDetailsActivity.class)
                            .set("extra_rid", status.getRid())
                            .set("extra_rtype", RedPacketInfo.RPType.RANDOM.toString())
                            .start();
                    close();
                }
            });
        } else {
            detail.setVisibility(View.GONE);
        }

        view.findViewById(R.id.rp_tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * When the parent is not a DialogFragment nothing happens, so both buttons then leave the view
     * in place.
     */
    public final void close() {
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }
}
