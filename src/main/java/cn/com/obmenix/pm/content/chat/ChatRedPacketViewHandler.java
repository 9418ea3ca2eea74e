/*
 * Binds a red-packet chat row. It parses the message's "redpacket" extra as JSON to get the
 * remark, type ("rtype") and id ("rid"), shows the remark, and asks the red-packet manager for the
 * packet's status, which updateStatus turns into an icon, a status text and a bubble color. The
 * last status received is cached, and bindBubble reapplies it at once when its rid matches the
 * newly bound id. Asynchronous results are dropped when their rid no longer matches the bound
 * redPacketId, because the handler is reused for other rows. Tapping the bubble opens
 * RPRedPacketDialogFragment for that packet.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.fragment.RPRedPacketDialogFragment;

import com.cpiz.android.bubbleview.BubbleRelativeLayout;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRedPacketViewHandler extends ChatViewHandler {

    public TextView remarkView;
    public TextView statusView;
    /**
     * Filled in bindBubble and read by the click listener, so it stays null until the first bind.
     */
    public HashMap<String, String> extras;
    public BubbleRelativeLayout bubbleLayout;
    public RedPacketInfo.RPType rpType;
    public ImageView iconView;
    public String redPacketId;
    /**
     * Last status delivered for this handler. A rebind does not clear it; it is only reused when
     * its rid matches.
     */
    public RedPacketStatus status;

    public ChatRedPacketViewHandler(View itemView, ChatCompatListener listener) {
        super(itemView, listener);
        remarkView = (TextView) itemView.findViewById(R.id.message_red_packet_remark);
        statusView = (TextView) itemView.findViewById(R.id.message_red_packet_status);
        bubbleLayout = (BubbleRelativeLayout) itemView.findViewById(R.id.chat_bubble_view);
        iconView = (ImageView) itemView.findViewById(R.id.message_red_packet_icon);

        bubbleLayout.setOnLongClickListener(listener.getDestroyLongClickListener());
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString throws JSONException when "rid", "remark" or "rtype" is missing; the
                // exception is caught and printed, and no dialog opens. A non-numeric rid is
                // passed as 0.
                try {
                    JSONObject extra = new JSONObject(extras.get("redpacket"));
                    RPRedPacketDialogFragment.newInstance(NumberUtils.parseLong(extra.getString("rid"), 0L),
                            extra.getString("remark"),
                            extra.getString("rtype"),
                            message.contactId(), message.type.toString()).show(listener.getFragmentManager(), "RedPacket");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void bindBubble() {
        bubbleLayout.setTag(R.id.tag_message, message);
        bubbleLayout.setTag(R.id.CHAT_ITEM_POSITION, position);
        extras = message.getExtras();
        try {
            JSONObject extra = new JSONObject(extras.get("redpacket"));
            String remark = null;
            if (extra.has("remark")) {
                remark = extra.getString("remark");
            }
            rpType = null;
            if (extra.has("rtype")) {
                // rpType and redPacketId are assigned only when their keys are present. Otherwise
                // they stay null.
                rpType = RedPacketInfo.RPType.fromString(extra.getString("rtype"));
            }
            remarkView.setText(remark);
            redPacketId = null;
            if (extra.has("rid")) {
                redPacketId = extra.getString("rid");
            } else {
                // Without an id no status is loaded, so the previous row's status and icon are cleared.
                bubbleLayout.setFillColor(ResourcesUtil.getColor(R.color.colorRPBubble));
                statusView.setText(null);
                iconView.setImageDrawable(null);
            }
            // The cached status is compared as text: a status with rid 42 applies when redPacketId
            // is "42". This shows the old result before the new request returns.
            if (status != null && TextUtils.equals(String.valueOf(status.getRid()), redPacketId)) {
                updateStatus(status);
            }
            if (redPacketId != null) {
                // A rid that does not parse as a number is requested as id 0.
                AppClient.getInstance().getRedPacketManager().loadRedPacketStatus(NumberUtils.parseLong(redPacketId, 0L)).subscribe(new SimpleSubscriber<RedPacketStatus>() {
                    @Override
                    public void onNext(RedPacketStatus status) {
                        super.onNext(status);
                        if (status == null) {return;}
                        // Ignore results for a red packet this view no longer shows
                        if (TextUtils.equals(String.valueOf(status.getRid()), redPacketId)) {
                            ChatRedPacketViewHandler.this.status = status;
                            updateStatus(status);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the fill color first so a row that showed an expired packet does not keep the expire
     * color. The icon for NORMAL packets shows opened only on FINISH; other types also show opened
     * once the packet has been got. Status text is set for EXPIRE, FINISH and INPROCESS only, and
     * a FINISH with direction other than 0 that is neither a got NORMAL nor a RANDOM packet leaves
     * the previous text in place.
     */
    public final void updateStatus(RedPacketStatus status) {
        bubbleLayout.setFillColor(ResourcesUtil.getColor(R.color.colorRPBubble));
        if (rpType == RedPacketInfo.RPType.NORMAL) {
            iconView.setImageResource(status.getStatus() == RedPacketInfo.RPStatus.FINISH
                    ? R.drawable.rp_lixian : R.drawable.rp_weilingqu);
        } else {
            iconView.setImageResource(status.getGot() || status.getStatus() == RedPacketInfo.RPStatus.FINISH
                    ? R.drawable.rp_lixian : R.drawable.rp_weilingqu);
        }
        if (status.getStatus() == RedPacketInfo.RPStatus.EXPIRE) {
            statusView.setText(R.string.message_red_packet_status_expire);
            bubbleLayout.setFillColor(ResourcesUtil.getColor(R.color.colorRPExpireBubble));
        } else if (status.getStatus() == RedPacketInfo.RPStatus.FINISH) {
            if (message.direction == 0) {
                if (rpType == RedPacketInfo.RPType.NORMAL) {
                    statusView.setText(R.string.message_red_packet_status_send_all_got);
                } else {
                    statusView.setText(R.string.message_red_packet_status_send_all_got_random);
                }
            } else {
                if (status.getGot() && rpType == RedPacketInfo.RPType.NORMAL) {
                    statusView.setText(R.string.message_red_packet_status_got_only);
                } else if (rpType == RedPacketInfo.RPType.RANDOM) {
                    statusView.setText(R.string.message_red_packet_status_send_all_got_random);
                }
            }
        } else if (status.getStatus() == RedPacketInfo.RPStatus.INPROCESS) {
            if (message.direction == 0) {
                statusView.setText(R.string.message_red_packet_status_wait_to_got);
            } else {
                if (rpType == RedPacketInfo.RPType.NORMAL) {
                    statusView.setText(status.getGot() ? R.string.message_red_packet_status_got_only
                            : R.string.message_red_packet_status_unread);
                } else {
                    statusView.setText(R.string.message_red_packet_status_wait_to_got);
                }
            }
        }
    }

    @Override
    public void updateCountdown() {

    }

    @Override
    public void setSelectionVisible(boolean isSelected) {

    }

    @Override
    public Spannable createDestroyedText() {
        // Returns no destroyed text for red packets.
        return null;
    }

}
