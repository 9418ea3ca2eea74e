/*
 * Drives the logged-in app through its chat history screens under Robolectric and checks what they
 * show against the messages the server has recorded. Each test opens a one-to-one chat with
 * chatWith, fills it either by typing (send) or through a MessageOpsTest.Peer that writes
 * core-protocol XML as another user, and then reaches the history through history() or search().
 * row() is the shared wait: it scrolls the list to the matching adapter item and polls until a
 * laid-out row shows the text, so later clicks act on a real view. The bob field is shared by a
 * test and tearDown.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatUserDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.FTSMsgListActivity;
import cn.com.obmenix.pm.ui.activity.LTSearchChatHistoryActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MergeMsgShowActivity;
import cn.com.obmenix.pm.ui.adapter.ChatAdapter;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.fragment.LTChatHistoryDateFragment;

/**
 * Job B, chat history and merged forwards: a chat's history searched by a word (FTS); by date, with what the
 * server holds and the phone not (roaming); two texts forwarded as one merged record, opened by the colleague.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppDriver.ServerTest {
    /**
     * Null unless a test opened Bob's peer connection.
     */
    MessageOpsTest.Peer bob;

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, passed or failed, so an open peer is closed even when
        // an assertion threw.
        if (bob != null) bob.close();
    }

    /** A message's time as the core protocol writes it (MessageTimeHelper: GMT+0800). */
    static String now() {
        // Locale.US keeps the digits and field layout independent of the device locale.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        // A fixed zone instead of the JVM default, so the text is the wall-clock time in GMT+0800
        // wherever the test runs.
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0800"));
        return f.format(new java.util.Date());
    }

    ChatFragment chatWith(Main_Activity main, String uid) {
        PmApp.getInstance().openChat(main, Contact.Type.user, uid);
        return ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
    }

    ChatFragment chatWithBob(Main_Activity main) {
        return chatWith(main, "u1002");
    }

    /** The row of the list showing this message's body (its last one), scrolled to as a person would. */
    View row(RecyclerView list, ChatAdapter messages, String body, String shown) {
        // Each poll scans every adapter item; if several have the same body, the last match's
        // scroll comes last and wins.
        assertTrue(body, driver.waitFor(() -> {
            for (int i = 0; i < messages.getItemCount(); i++) {
                // The scroll is needed because RecyclerView lays out only visible children, and
                // rowShowing looks at nothing else.
                if (body.equals(messages.getItem(i).body)) list.scrollToPosition(i);
            }
            // The item is matched by its exact stored body, but the row by a substring of what it
            // shows; the two differ for a merged record, whose body is "[聊天记录]" while its bubble
            // shows "…的聊天记录".
            return rowShowing(list, shown) != null;
        }, 10000));
        // Looked up again after the wait, since the polling lambda can only return a boolean.
        return rowShowing(list, shown);
    }

    View row(ChatFragment chat, String text) {
        return row(chat.messageList, chat.chatAdapter, text, text);
    }

    /**
     * Checks the laid-out children in order and returns the first one with any text containing the
     * given string, or null if there is none.
     */
    static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    void send(ChatFragment chat, String text) {
        chat.keyboard.getEtChat().setText(text);
        chat.keyboard.operateBt.performClick();
        // Waits for the server to have received the text from u1001, and only then for the row on
        // screen, so the send is confirmed at both ends.
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(text)), 10000));
        row(chat, text);
    }

    /** The chat's info menu → the user's detail → chat history. */
    static LTSearchChatHistoryActivity history(AppDriver driver, ChatFragment chat) {
        shadowOf(chat.getActivity()).clickMenuItem(R.id.action_info);
        ChatUserDetailActivity detail = (ChatUserDetailActivity) driver.follow(chat.getActivity(), 5000);
        detail.findViewById(R.id.btn_chat_history).performClick();
        return (LTSearchChatHistoryActivity) driver.follow(detail, 5000);
    }

    /** The chat's history, then its search (in the history's menu), the query typed. */
    static FTSMsgListActivity search(AppDriver driver, ChatFragment chat, String query) {
        LTSearchChatHistoryActivity history = history(driver, chat);
        // Returns without waiting for results; callers poll the result list.
        shadowOf(history).clickMenuItem(3);   // the search in the menu
        FTSMsgListActivity search = (FTSMsgListActivity) driver.follow(history, 5000);
        search.searchInput.setText(query);
        return search;
    }

    /**
     * Alice types one text and Bob's peer sends another; a search for a word of Bob's text must
     * list his and not hers.
     */
    @Test
    public void aWordOfAMessageFindsItInTheChatHistory() throws Exception {
        Main_Activity main = loggedIn();
        bob = new MessageOpsTest.Peer(server, "u1002");
        // Bob must be online at the server before Alice's chat opens, or his peer's message would
        // not be delivered live.
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
        ChatFragment chat = chatWithBob(main);
        send(chat, "lunch at noon");
        // A chat from u1002 to u1001 in the core protocol's XML, with a fixed uuid and the current
        // time from now().
        bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + now() + "' uuid='bob-h1' retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>the quarterly report is ready</body>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
        // Searching only after the text shows in the open chat means the search runs once the
        // message has reached the phone.
        row(chat, "the quarterly report is ready");

        FTSMsgListActivity search = search(driver, chat, "quarterly");
        View list = search.mRecyclerView;
        boolean found = driver.waitFor(() -> AppDriver.texts(list).stream().anyMatch(t -> t.contains("quarterly report")), 10000);
        assertTrue(AppDriver.texts(list).toString(), found);   // what the list shows after the wait
        // Alice's own "lunch at noon" shares no word with the query, so its absence shows the
        // search filters.
        assertTrue(AppDriver.texts(list).stream().noneMatch(t -> t.contains("lunch")));
    }

    @Test
    public void historyByDateShowsWhatTheServerHoldsFromAnotherDevice() throws Exception {
        // before this login, the user's desktop client sent Bob a text: the server holds it, the phone does not
        try (MessageOpsTest.Peer desktop = new MessageOpsTest.Peer(server, "u1001")) {
            // This peer logs in as u1001 itself; the try block closes it before Alice's phone logs
            // in.
            desktop.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + now() + "' uuid='pc-h1' retrans='0'"
                    + " fromname='Alice' to='u1002' toname='Bob' mode='normal'><subject/><body>sent from my desktop</body>"
                    + "<summary from='u1001' to='u1002' type='chat'/></message></message>");
            assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains("sent from my desktop")), 5000));
        }
        Main_Activity main = loggedIn();
        ChatFragment chat = chatWithBob(main);
        // Precondition for the roaming check: the phone has no local message with this uuid, so
        // anything shown later must come from the server.
        assertNull(AppClient.getInstance().getMessageManager().findByUuid("pc-h1"));

        LTSearchChatHistoryActivity history = history(driver, chat);
        View rows = history.findViewById(R.id.rv_labels);
        // Waits for the date row to appear, then finds it again to click it.
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(rows, history.getString(R.string.click_and_choose_date_to_search)) != null, 5000));
        View byDate = AppDriver.viewWithText(rows, history.getString(R.string.click_and_choose_date_to_search));
        byDate.performClick();
        FragmentActivity day = (FragmentActivity) driver.follow(history, 5000);
        // The date screen's fragment is looked up by its container id; its list and adapter feed
        // row().
        LTChatHistoryDateFragment today = (LTChatHistoryDateFragment) day.getSupportFragmentManager().findFragmentById(R.id.chat_date_history_container);
        row(today.listView, today.adapter, "sent from my desktop", "sent from my desktop");
        // Once the date view has shown it, the server's message is also stored on the phone under
        // its uuid.
        assertTrue(AppClient.getInstance().getMessageManager().findByUuid("pc-h1") != null);
    }

    @Test
    public void mergedForwardReachesAColleagueWhoOpensBothTexts() {
        ChatFragment chat = chatWithBob(loggedIn());
        send(chat, "first point");
        send(chat, "second point");
        // long press → select several, the second text too → forward → merged
        MessageOpsTest.longPressChoose(row(chat, "first point").findViewById(R.id.tv_message_item_message), R.string.multi_choice);
        row(chat, "second point").performClick();
        chat.keyboard.forwardBt.performClick();
        MaterialDialog how = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the forward dialog is checked by its label before position 1 is clicked.
        assertEquals("合并转发", String.valueOf(how.getItems().get(1)));
        how.getListView().performItemClick(null, 1, 1);
        // the share screen's contacts → Carol
        shareToFriend(driver.follow(chat.getActivity(), 5000), "Carol");
        // Polls the server's raw outgoing messages from u1001 for one addressed to Carol (u1003)
        // with the merged-forward type.
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1003\"") && m.contains("type=\"mergeforward\"")), 10000));

        // Carol, on her phone, opens the merged record: the texts come from the server
        ChatFragment carol = chatWith(loggedIn("13800000003", "123456"), "u1001");
        // Tapping the bubble background opens the merged record, not the text inside it.
        row(carol.messageList, carol.chatAdapter, "[聊天记录]", "的聊天记录").findViewById(R.id.bubble_bg).performClick();
        Activity merged = driver.follow(carol.getActivity(), 5000);
        assertTrue(merged instanceof MergeMsgShowActivity);
        View shown = merged.getWindow().getDecorView();
        // Both texts must appear in the opened record, which loads them from the server.
        assertTrue(AppDriver.texts(shown).toString(), driver.waitFor(() -> AppDriver.viewWithText(shown, "first point") != null
                && AppDriver.viewWithText(shown, "second point") != null, 10000));
        // both of one day: the date heads the first record only
        assertEquals(AppDriver.texts(shown).toString(), 1, AppDriver.texts(shown).stream().filter(t -> t.matches("\\d{4}-\\d{2}-\\d{2}")).count());
    }
}
