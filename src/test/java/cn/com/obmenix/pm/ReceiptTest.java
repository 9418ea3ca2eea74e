package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.ReceiptDetailActivity;
import cn.com.obmenix.pm.ui.activity.SMSRemindMembersActivity;
import cn.com.obmenix.pm.ui.activity.ShowTextActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;

/** Job B, read receipts: two receipt-mode group messages, read by members (each label in the open chat following its own reads), the first's receipt details, and an SMS reminder to the rest. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends AppDriver.ServerTest {
    MessageOpsTest.Peer bob, carol;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        if (carol != null) carol.close();
    }

    /** Logged in as u1001, the step run, then the chat of group g1 (Alice, Bob, Carol, Dave). */
    ChatsActivity groupChat(MessageOpsTest.Step first) throws Exception {
        Main_Activity main = loggedIn();
        first.run();
        PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
        return (ChatsActivity) driver.follow(main, 5000);
    }

    @Test
    public void receiptDetailsListReadersAndTheUnreadAreRemindedBySms() throws Exception {
        ChatsActivity chats = groupChat(() -> { bob = new MessageOpsTest.Peer(server, "u1002"); carol = new MessageOpsTest.Peer(server, "u1003"); });
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1002") && server.core().isOnline("u1003"), 5000));
        ChatFragment chat = chats.chatFragment;
        // the tool panel's receipt entry turns receipt mode on; the text then goes out as a receipt message
        tool(chats, R.string.chat_receipt_on);
        // two receipt texts, A then B: each label counts the reads of its own text
        for (String text : new String[] {A, B}) {
            chat.keyboard.getEtChat().setText(text);
            chat.keyboard.operateBt.performClick();
            assertTrue(text, driver.waitFor(() -> receiptMessage(text) != null, 10000));
        }
        String[] uuid = {receiptMessage(A), receiptMessage(B)};
        chat.keyboard.plugBt.performClick();   // closes the tool panel, so both rows show
        // the open chat's receipt label follows each read: 未读, 1人已读 once Bob reads A, 2人已读 once Carol does
        driver.waitFor(() -> "未读".equals(receiptLabel(chat, A)) && "未读".equals(receiptLabel(chat, B)), 10000);
        assertEquals("未读 未读", receiptLabel(chat, A) + " " + receiptLabel(chat, B));
        // and reads clearly on its colour (4.5:1 at its 12sp)
        assertTrue(ColorUtils.calculateContrast(((TextView) label).getCurrentTextColor(), ((ColorDrawable) label.getBackground()).getColor()) >= 4.5);
        // and every load of its state that the chat started is back (a row bound and scrolled to asks twice): one coming back
        // after a read would write the state the server read before it
        driver.poolDone();
        reads(bob, "u1002", uuid[0], chat, A, "1人已读");
        reads(carol, "u1003", uuid[0], chat, A, "2人已读");
        reads(carol, "u1003", uuid[1], chat, B, "1人已读");
        assertEquals("2人已读", receiptLabel(chat, A));
        if (Boolean.getBoolean("screens")) StartApp.show(chats, 1);
        // the row's receipt label opens the receipt details
        label.performClick();
        Activity shown = driver.follow(chats, 5000);
        assertTrue(String.valueOf(shown) + (shown == null || shown.getIntent().getExtras() == null ? "" : shown.getIntent().getExtras().keySet().stream()
                .map(k -> k + "=" + shown.getIntent().getExtras().get(k)).collect(java.util.stream.Collectors.joining("; "))), shown instanceof ReceiptDetailActivity);
        ReceiptDetailActivity detail = (ReceiptDetailActivity) shown;
        ViewPager pager = detail.findViewById(R.id.receipt_detail_pager);
        assertTrue(driver.waitFor(() -> pager.getAdapter() != null, 10000));
        // unread: Dave; read: Bob and Carol
        assertEquals(Collections.singletonList("Dave"), names(detail, 0));
        assertEquals(Arrays.asList("Bob", "Carol"), names(detail, 1));
        // the reminder bar sends an SMS to everyone who has not read
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.receipt_detail_bottom).getVisibility());
        detail.findViewById(R.id.receipt_detail_sms).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> server.store().smsReminds.containsKey("u1004"), 10000));
        assertEquals(Collections.singletonList("u1001"), server.store().smsReminds.get("u1004"));
        assertTrue(!server.store().smsReminds.containsKey("u1002") && !server.store().smsReminds.containsKey("u1003"));
    }

    /** The tool panel's SMS reminder of a group picks every other member, and the server records a reminder for each. */
    @Test
    public void smsReminderFromTheGroupToolPanelReachesTheChosenMembers() throws Exception {
        server.putConfig("sms_reminder_enabled", "1");   // the panel offers the reminder only when the server config enables it
        ChatsActivity chats = groupChat(() -> { });
        // the picker lists the members stored once, as it opens: the login's member sync first
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewGroupManager().countGroupMembers("g1") > 1, 10000));
        tool(chats, R.string.chat_sms_remind);
        SMSRemindMembersActivity pick = (SMSRemindMembersActivity) driver.follow(chats, 5000);
        View root = pick.getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).toString(), driver.waitFor(() -> AppDriver.viewWithText(root, "Alice") != null, 10000));   // the members have loaded
        assertTrue(ContactsTest.tapBox(root, "Carol", R.id.checkbox));   // Carol unticked
        // the chosen list, opened by a finger on its bar: Bob taken off by a finger on his 删除
        AppDriver.tap(root.findViewById(R.id.selectInfoTv));
        assertTrue(ContactsTest.tapBox(root.findViewById(R.id.pickerShowRecycler), "Bob", R.id.removeBt));
        root.findViewById(R.id.confirm).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> server.store().smsReminds.containsKey("u1004"), 10000));
        assertTrue(server.store().smsReminds.keySet().toString(), !server.store().smsReminds.containsKey("u1001")
                && !server.store().smsReminds.containsKey("u1002") && !server.store().smsReminds.containsKey("u1003"));
    }

    /** A finger on the receipt detail's text opens the whole text on its own screen. */
    @Test
    public void receiptDetailsTextOpensWholeByAFinger() throws Exception {
        ChatsActivity chats = groupChat(() -> { });
        ChatFragment chat = chats.chatFragment;
        tool(chats, R.string.chat_receipt_on);
        chat.keyboard.getEtChat().setText(WHOLE);
        chat.keyboard.operateBt.performClick();
        assertTrue(driver.waitFor(() -> receiptMessage(WHOLE) != null, 10000));
        chat.keyboard.plugBt.performClick();   // closes the tool panel
        // its label shown whole above the input bar before the finger goes on it: where the list stayed off its bottom
        // (the app scrolls only a list at its bottom), the finger drags it up as a person would
        java.util.function.BooleanSupplier whole = () -> "未读".equals(receiptLabel(chat, WHOLE)) && InvoiceTest.shownWhole(label);
        for (int i = 0; i < 5 && !driver.waitFor(whole, 2000); i++) AppDriver.drag(chat.messageList, 0, -300);
        assertTrue(whole.getAsBoolean());
        AppDriver.tap(label);
        ReceiptDetailActivity detail = (ReceiptDetailActivity) driver.follow(chats, 5000);
        assertNotNull(detail);
        View text = detail.findViewById(R.id.receipt_detail_content);
        assertTrue(driver.waitFor(text::isShown, 10000));   // its receipts loaded, the screen shows its message
        AppDriver.tap(text);
        Activity shown = driver.follow(detail, 5000);
        assertTrue(String.valueOf(shown), shown instanceof ShowTextActivity);
        assertEquals(WHOLE, String.valueOf(((ShowTextActivity) shown).textView.getText()));
        if (Boolean.getBoolean("screens")) StartApp.show(shown, 2);
    }

    View label;
    static final String A = "read this please", B = "and this one too", WHOLE = "the whole of this text, please";

    /** The text of the receipt label under the row of text, while it shows. */
    String receiptLabel(ChatFragment chat, String text) {
        View row = AppDriver.viewWithText(chat.messageList, text);
        if (row == null) return null;
        while (row.getParent() != chat.messageList) row = (View) row.getParent();
        label = row.findViewById(R.id.quick_information);
        return label.getVisibility() == View.VISIBLE ? String.valueOf(((android.widget.TextView) label).getText()) : null;
    }

    /** A member reads it on his client (the server records it and relays it to the sender); the open chat's label then reads want. */
    void reads(MessageOpsTest.Peer peer, String uid, String uuid, ChatFragment chat, String text, String want) throws Exception {
        peer.send("<message type='request' module='MID_IM' seq='2'><msgstatus type='set' to='u1001' from='" + uid + "' messageid='"
                + uuid + "' status='2'><msg type='groupchat' id='g1'/></msgstatus></message>");
        assertTrue(driver.waitFor(() -> Integer.valueOf(2).equals(server.store().receipts.get(uuid).get(uid)), 10000));
        driver.waitFor(() -> want.equals(receiptLabel(chat, text)), 10000);
        assertEquals(want, receiptLabel(chat, text));
    }

    /** The uuid of the receipt message with this text that the server holds from u1001. */
    String receiptMessage(String text) {
        synchronized (server.store()) {
            for (stubs.server.Store.Msg m : server.store().messages) if (m.xml.contains(text) && server.store().receipts.containsKey(m.uuid)) return m.uuid;
        }
        return null;
    }

    /** The names listed on one page of the receipt pager. */
    java.util.List<String> names(ReceiptDetailActivity detail, int page) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(driver.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>"
                if (String.valueOf(f.getTag()).endsWith(":" + page) && f.getView() instanceof RecyclerView) list[0] = (RecyclerView) f.getView();
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() == list[0].getAdapter().getItemCount();
        }, 5000));
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list[0].getChildCount(); i++) out.add(String.valueOf(((android.widget.TextView) list[0].getChildAt(i).findViewById(R.id.nameTv)).getText()));
        Collections.sort(out);
        return out;
    }
}
