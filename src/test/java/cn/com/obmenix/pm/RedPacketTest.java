package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.content.chat.ChatRedPacketViewHandler;
import cn.com.obmenix.pm.content.chat.ChatTextViewHandler;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.ui.activity.RPSendRedPacketActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;
import cn.com.obmenix.pm.ui.fragment.RPGroupRedPacketDetailFragment;
import cn.com.obmenix.pm.ui.fragment.RPOpenFragment;
import cn.com.obmenix.pm.ui.fragment.RPSendGroupPacketFragment;
import cn.com.obmenix.pm.ui.fragment.RPTipFragment;

/**
 * Job B, red packets: one sent from a group chat's tool menu is stored by the server, announced to
 * the group and shown as a bubble; a colleague opens it and the details list the take; once emptied,
 * the next colleague is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends AppDriver.ServerTest {
    /** From the launcher, logged in as this phone's user, the group g1's chat. */
    ChatFragment groupChat(String phone, boolean notified) {
        Main_Activity main = loggedIn(phone, "123456");
        if (notified) {   // the packet's notice, fetched from the offline queue, is listed first
            LTConversationFragment list = ChatTest.conversations((Main_Activity) main);
            assertTrue(driver.waitFor(() -> ChatTest.listed(list, "g1", "红包") != null, 10000));
        }
        // the group synced: opened before, the chat shows its not-found tip instead of its input (a taller list)
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewGroupManager().getGroup("g1") != null, 10000));
        return groupChat(main);
    }

    ChatFragment groupChat(Main_Activity main) {
        PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
        return ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
    }

    /** The red-packet bubble the chat shows, once bound with the packet's state from the server. */
    static ChatRedPacketViewHandler bubble(ChatFragment chat) {
        return bubble(chat, -1);
    }

    /** The shown bubble of packet rid (-1: any packet's), once its state is known. */
    static ChatRedPacketViewHandler bubble(ChatFragment chat, long rid) {
        RecyclerView list = chat.messageList;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof ChatRedPacketViewHandler && ((ChatRedPacketViewHandler) h).status != null
                    && (rid < 0 || ((ChatRedPacketViewHandler) h).status.getRid() == rid)) {
                return (ChatRedPacketViewHandler) h;
            }
        }
        return null;
    }

    /** Once the packet's state shows, the chat's newest row stands whole above the input bar. */
    static void newestRowWhole(ChatFragment chat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // laid out with the state
        RecyclerView list = chat.messageList;
        View newest = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(newest == null ? "not shown" : newest.getBottom() + " > " + list.getHeight(), newest != null && newest.getBottom() <= list.getHeight());
    }

    /** A finger on the bubble's [红包] line; the content the packet's dialog shows once it knows the packet's state. */
    Fragment openBubble(ChatFragment chat) {
        assertTrue(driver.waitFor(() -> bubble(chat) != null, 10000));
        AppDriver.tap(bubble(chat).itemView.findViewById(R.id.tv_message_item_message));
        Fragment[] content = new Fragment[1];
        assertTrue(driver.waitFor(() -> {
            Fragment dialog = chat.requireActivity().getSupportFragmentManager().findFragmentByTag("RedPacket");
            content[0] = dialog == null ? null : dialog.getChildFragmentManager().findFragmentById(R.id.content_fragment);
            return content[0] != null && content[0].isResumed();
        }, 5000));
        return content[0];
    }

    /** One share of 0.50 (Lunch) sent from the group chat's tool menu: the server's record of it. */
    Map<String, Object> sendPacket(ChatFragment chat) {
        // the form counts the group's members as the chat's tool opens it: the login's member sync first
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewGroupManager().countGroupMembers("g1") > 1, 10000));
        tool((ChatsActivity) chat.getActivity(), R.string.rp_red_packet);   // the tool panel, then its red packet
        RPSendRedPacketActivity send = (RPSendRedPacketActivity) driver.follow(chat.getActivity(), 5000);
        RPSendGroupPacketFragment form = (RPSendGroupPacketFragment) send.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        form.countInput.setText("1");
        form.amountInput.setText("0.50");
        form.remarkInput.setText("Lunch");
        form.sendButton.performClick();
        assertTrue(driver.waitFor(() -> !server.store().redPackets.isEmpty() && send.isFinishing(), 10000));
        return server.store().redPackets.values().iterator().next();
    }

    /** A fixed-amount packet (the form's toggle tapped by a finger): two shares of the smallest amount each, 0.01, are sent as 0.02 in all, of the fixed type (普), which the server shares equally. */
    @Test
    public void fixedPacketOfTheSmallestSharesIsSent() throws Exception {
        ChatFragment chat = groupChat("13800000001", false);
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewGroupManager().countGroupMembers("g1") > 1, 10000));
        tool((ChatsActivity) chat.getActivity(), R.string.rp_red_packet);
        RPSendRedPacketActivity send = (RPSendRedPacketActivity) driver.follow(chat.getActivity(), 5000);
        RPSendGroupPacketFragment form = (RPSendGroupPacketFragment) send.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        AppDriver.tap(form.toggleView);   // the amount is now each share's
        assertTrue(driver.waitFor(() -> !form.isRandom && form.toggleView.isEnabled(), 5000));
        form.countInput.setText("2");
        form.amountInput.setText("0.01");
        AppDriver.tap(form.sendButton);
        assertTrue(driver.waitFor(() -> !server.store().redPackets.isEmpty() && send.isFinishing(), 10000));
        Map<String, Object> packet = server.store().redPackets.values().iterator().next();
        assertEquals("normal 0.02 2", packet.get("rtype") + " " + packet.get("amount") + " " + packet.get("number"));
    }

    /** Bob takes Alice's packet from his phone while she is online: her app is told (the server's redpacket_change), and her
     * packet shows all taken when she comes back to the chat. */
    @Test
    public void colleaguesTakeMarksTheSendersPacketTaken() throws Exception {
        Main_Activity main = loggedInOnline();
        ChatFragment chat = groupChat(main);
        Map<String, Object> packet = sendPacket(chat);
        // the bubble's state is stored (its first load) before Bob takes it, as a person sees it waiting first
        long rid = Long.parseLong(String.valueOf(packet.get("rid")));
        assertTrue(driver.waitFor(() -> bubble(chat, rid) != null && AppClient.getInstance().getRedPacketManager().queryStatus(rid) != null, 5000));
        // and the other loads that the row's binds started before it was stored are back: each stores the state that the server
        // read when it was asked, so one coming back after the take would write waiting over it
        driver.poolDone();
        asColleague("13800000002", "u1002", "api/fund/redpacket/view", "uid=u1002&get=true&rid=" + packet.get("rid"));
        String notice = driver.app.getString(R.string.redpacket_notice2, "Bob");   // told in her open chat
        assertTrue(AppDriver.texts(chat.messageList).toString(), driver.waitFor(() -> {
            chat.messageList.scrollToPosition(chat.messageList.getAdapter().getItemCount() - 1);
            return AppDriver.viewWithText(chat.messageList, notice) != null;
        }, 10000));
        chat.requireActivity().finish();
        ChatFragment again = groupChat(main);
        // her packet's bubble, scrolled to (the chat also holds earlier tests' messages, some stamped later)
        assertTrue(AppDriver.texts(again.messageList).toString(), driver.waitFor(() -> {
            for (int i = 0; i < again.chatAdapter.getItemCount(); i++) {
                if (String.valueOf(again.chatAdapter.getItem(i).getExtra("redpacket")).contains(String.valueOf(rid))) again.messageList.scrollToPosition(i);
            }
            return bubble(again, rid) != null && driver.app.getString(R.string.message_red_packet_status_send_all_got_random)
                    .contentEquals(bubble(again, rid).statusView.getText());
        }, 10000));
    }

    @Test
    public void packetSentInAGroupIsStoredShownAndTakenOnce() throws Exception {
        try (MessageOpsTest.Peer dave = new MessageOpsTest.Peer(server, "u1004")) {   // the group's earlier talk fills its chat
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1004"), 5000));
            for (int i = 0; i < 6; i++) dave.send("<message type='request' module='MID_IM' seq='" + (2 + i) + "'><message type='groupchat' time='"
                    + HistoryTest.now() + "' uuid='dave-" + i + "' retrans='0' group='g1' mode='normal'><subject/><body>Morning " + i
                    + "</body><summary from='u1004' to='g1' type='groupchat'/></message></message>");
            assertTrue(driver.waitFor(() -> server.messagesFrom("u1004").size() == 6, 5000));
        }
        ChatFragment chat = groupChat("13800000001", false);
        Map<String, Object> packet = sendPacket(chat);
        assertEquals("0.50 1 Lunch u1001 g1", packet.get("amount") + " " + packet.get("number") + " "
                + packet.get("remark") + " " + packet.get("uid") + " " + packet.get("receiver"));
        String rid = "rid=\"" + packet.get("rid") + "\"";
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"g1\"") && m.contains("<ext type=\"redpacket\" " + rid)), 10000));
        assertTrue(driver.waitFor(() -> bubble(chat) != null, 5000));
        assertEquals("Lunch", String.valueOf(bubble(chat).remarkView.getText()));

        // u1002, in the group, opens it: the server stores the take and the details list it
        ChatFragment peer = groupChat("13800000002", true);
        assertTrue(driver.waitFor(() -> bubble(peer) != null, 10000));
        newestRowWhole(peer);
        RPOpenFragment open = (RPOpenFragment) openBubble(peer);
        // its dialog fits on the screen, the open button whole inside it
        android.view.WindowManager.LayoutParams at = ((androidx.fragment.app.DialogFragment) open.getParentFragment()).requireDialog().getWindow().getAttributes();
        open.requireView().measure(View.MeasureSpec.makeMeasureSpec(at.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(at.height, View.MeasureSpec.EXACTLY));
        open.requireView().layout(0, 0, at.width, at.height);
        assertTrue(at.width + "x" + at.height + ", button to " + open.openBt.getBottom(), at.height <= open.getResources().getDisplayMetrics().heightPixels && open.openBt.getBottom() <= at.height);
        assertEquals("Alice Lunch", open.nameTv.getText() + " " + open.remarkTv.getText());   // the sender's name
        assertTrue(((ImageView) open.requireView().findViewById(R.id.close_iv)).getDrawable() != null);   // its 关闭 shows
        AppDriver.tap(AppDriver.viewWithText(open.requireView(), "开"));   // a finger on its 开
        RPDetailsActivity details = (RPDetailsActivity) driver.follow(peer.getActivity(), 5000);
        RPGroupRedPacketDetailFragment taken = (RPGroupRedPacketDetailFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        assertTrue(driver.waitFor(() -> taken.userGotAdapter.getItemCount() == 1, 5000));
        RedPacketInfo.RPGotUser take = taken.userGotAdapter.getItems().get(0);
        assertEquals("u1002 0.5", take.getUid() + " " + take.getAmount());

        // u1003 comes too late: the one share is gone, and the app says so instead of opening it
        ChatFragment carol = groupChat("13800000003", true);
        Fragment tip = openBubble(carol);
        assertTrue(String.valueOf(tip), tip instanceof RPTipFragment);
        assertEquals(tip.getString(R.string.rp_tip_finished),
                String.valueOf(((TextView) tip.requireView().findViewById(R.id.rp_tip_text)).getText()));
        assertEquals(1, ((java.util.List<?>) packet.get("grabs")).size());
        // she reads u1002's 领取 message (his app's, in his words) as his, under his name, not as a centred notice
        String got = driver.app.getString(R.string.hint_red_packet_got_message, "Alice");
        assertTrue(driver.waitFor(() -> bobsMessage(carol, packet.get("rid"), got), 10000));

        // Alice back in her chat, whose newest rows are her packet and Bob's 领取 message
        ChatFragment own = groupChat("13800000001", false);
        assertTrue(driver.waitFor(() -> bubble(own) != null, 10000));
        newestRowWhole(own);
        assertTrue(driver.waitFor(() -> bobsMessage(own, packet.get("rid"), got), 10000));   // his message too, under his name
    }

    /** Bob, having taken Alice's packet, leaves a remark from his row of its details (its 添加留言): stored, and shown on his row. */
    @Test
    @SuppressWarnings("unchecked")
    public void takerLeavesARemarkFromHisRow() throws Exception {
        Map<String, Object> packet = sendPacket(groupChat("13800000001", false));
        String rid = "<ext type=\"redpacket\" rid=\"" + packet.get("rid") + "\"";   // its message sent to the group
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(rid)), 10000));
        ChatFragment bob = groupChat("13800000002", true);
        RPOpenFragment open = (RPOpenFragment) openBubble(bob);
        AppDriver.tap(AppDriver.viewWithText(open.requireView(), "开"));
        RPDetailsActivity details = (RPDetailsActivity) driver.follow(bob.getActivity(), 5000);
        RPGroupRedPacketDetailFragment taken = (RPGroupRedPacketDetailFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        assertTrue(driver.waitFor(() -> taken.userGotAdapter.getItemCount() == 1, 5000));
        AppDriver.drag(taken.mRecycler, 0, -taken.mRecycler.getHeight() / 2f);   // his row, under the packet's header, scrolled up
        assertTrue(AppDriver.texts(taken.mRecycler).toString(), AppDriver.viewWithText(taken.mRecycler, "添加留言") != null);
        AppDriver.tap(AppDriver.viewWithText(taken.mRecycler, "添加留言"));
        assertEquals(View.VISIBLE, taken.remarkLayout.getVisibility());   // the remark input
        taken.remarkEdit.setText("谢谢老板");
        AppDriver.tap(taken.confirmBt);
        Map<String, Object> grab = ((java.util.List<Map<String, Object>>) packet.get("grabs")).get(0);
        assertTrue(driver.waitFor(() -> "谢谢老板".equals(grab.get("remark")), 10000));
        assertTrue(AppDriver.texts(taken.mRecycler).toString(), driver.waitFor(() -> AppDriver.texts(taken.mRecycler).contains("谢谢老板")
                && !AppDriver.texts(taken.mRecycler).contains("添加留言") && taken.remarkLayout.getVisibility() == View.GONE, 5000));
    }

    /** The row of the chat's message of this text about packet rid, scrolled to (null: not there, or not laid out yet). */
    static RecyclerView.ViewHolder row(ChatFragment chat, Object rid, String text) {
        for (int i = 0; i < chat.chatAdapter.getItemCount(); i++) {
            Message m = chat.chatAdapter.getItem(i);
            if (text.equals(m.body) && String.valueOf(m.getExtra("redpacket_got")).contains("\"" + rid + "\"")) {
                chat.messageList.scrollToPosition(i);
                return chat.messageList.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    /** Bob's 领取 message shows in the chat as his message, under his name. */
    boolean bobsMessage(ChatFragment chat, Object rid, String text) {
        RecyclerView.ViewHolder h = row(chat, rid, text);
        return h instanceof ChatTextViewHandler && "Bob".contentEquals(((TextView) h.itemView.findViewById(R.id.tv_message_item_from)).getText());
    }
}
