package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;

import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.common.util.CommonExecutor;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MessageTimeWatcher;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.FTSMsgListActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;

/** Job B, conversations and messaging: texts sent and received through the stand-in server, and the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppDriver.ServerTest {
    static LTConversationFragment conversations(Main_Activity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LTConversationFragment) return (LTConversationFragment) f;
        }
        throw new AssertionError("no conversation list");
    }

    static Conversation listed(LTConversationFragment list, String contactId, String text) {
        for (Conversation c : list.conversationAdapter.getCurrentList()) {
            if (contactId.equals(c.getContactId()) && String.valueOf(c.getContent()).contains(text)) return c;
        }
        return null;
    }

    @Test
    public void sentTextReachesTheServerAndTheConversationList() {
        Main_Activity main = loggedIn();
        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        ChatFragment chat = chats.chatFragment;
        chat.keyboard.getEtChat().setText("hello u1002");
        chat.keyboard.operateBt.performClick();
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains("hello u1002")), 10000));
        assertTrue(driver.waitFor(() -> {   // queued for u1002, who is not connected (the server queues it after storing it)
            synchronized (server.store()) {
                return server.store().offline.containsKey("u1002");
            }
        }, 5000));
        LTConversationFragment list = conversations(main);
        assertTrue(driver.waitFor(() -> listed(list, "u1002", "hello u1002") != null, 5000));
    }

    @Test
    public void incomingTextIsStoredAndListedUnread() throws Exception {
        Main_Activity main = loggedIn();
        // u1002 on another client of the core link: logs in and sends u1001 a text
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            Writer out = LocationTest.u1002(bob);
            out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-1' retrans='0'"
                    + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>hi alice</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
            out.flush();
            LTConversationFragment list = conversations(main);
            assertTrue(driver.waitFor(() -> listed(list, "u1002", "hi alice") != null, 10000));
            assertTrue(listed(list, "u1002", "hi alice").getUnReadCount() > 0);
            assertNotNull(AppClient.getInstance().getMessageManager().findByUuid("bob-1"));
        }
    }

    /** The conversation list's row of a chat read and answered shows the answer and no unread count (rows change in place). */
    @Test
    public void conversationRowShowsTheAnswerOnceTheChatWasRead() throws Exception {
        Main_Activity main = loggedIn();
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-answered'"
                    + " retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>hi alice</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
            android.view.View list = conversations(main).getView();
            assertTrue(driver.waitFor(() -> AppDriver.texts(list).containsAll(java.util.Arrays.asList("1", "hi alice")), 10000));
            assertTrue(ContactsTest.tapRow(list, "hi alice"));
            ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
            chats.chatFragment.keyboard.getEtChat().setText("reply one");
            chats.chatFragment.keyboard.operateBt.performClick();
            assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains("reply one")), 10000));
            chats.finish();
            assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("reply one")
                    && !AppDriver.texts(list).contains("hi alice") && !AppDriver.texts(list).contains("1"), 5000));
        }
    }

    static String fromBob(String uuid, String text) {
        return "<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00'" + (uuid == null ? "" : " uuid='" + uuid + "'") + " retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>" + text + "</body>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>";
    }

    /** A text the user's own desktop client (u1001/computer) writes Bob; it sets no uuid. */
    static String fromOwnDesk(String text) {
        return "<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' retrans='0'"
                + " fromname='Alice' to='u1002' toname='Bob' mode='normal'><subject/><body>" + text + "</body>"
                + "<summary from='u1001' to='u1002' type='chat'/></message></message>";
    }

    /** A text that comes while the chat's first load waits (the app's background pool busy, as right after a login on a
     * loaded phone) shows once, below the earlier text the load brings. */
    @Test
    public void textArrivingWhileTheChatLoadsShowsOnceBelowTheEarlierOnes() throws Exception {
        Main_Activity main = loggedIn();
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            bob.send(fromBob("bob-early", "earlier"));
            assertTrue(driver.waitFor(() -> listed(conversations(main), "u1002", "earlier") != null, 10000));
            ThreadPoolExecutor pool = (ThreadPoolExecutor) CommonExecutor.executor;
            CountDownLatch busy = new CountDownLatch(1);
            try {
                for (int i = 0; i < pool.getMaximumPoolSize(); i++) pool.execute(() -> {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
                PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
                ChatFragment chat = ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
                bob.send(fromBob("bob-later", "later"));
                assertTrue(driver.waitFor(() -> listed(conversations(main), "u1002", "later") != null, 10000));   // received
                busy.countDown();
                assertTrue(driver.waitFor(() -> AppDriver.viewWithText(chat.messageList, "earlier") != null, 10000));
                assertEquals(Arrays.asList("earlier", "later"), AppDriver.texts(chat.messageList).stream()
                        .filter(t -> t.equals("earlier") || t.equals("later")).collect(Collectors.toList()));
            } finally {
                busy.countDown();
            }
        }
    }

    /** Types a text in the chat's input and sends it. */
    static void type(ChatFragment chat, String text) {
        chat.keyboard.getEtChat().setText(text);
        chat.keyboard.operateBt.performClick();
    }

    /** Texts typed in the chat with Bob while his come in pairs (two in one write, which the server
     * stamps a millisecond apart; in every third round the second from his desk, without a uuid, and in every third the
     * pair from the user's own desktop, without uuids) are all stored, shown and found by the chat's history search, his,
     * the desktop's and the user's own. As on a loaded phone, two of the three threads that take the
     * server's notifications are busy (his pair is read one after the other) and the store is busy while his first
     * waits to be written: the text typed then goes between his two. */
    @Test
    public void ownTextsTypedWhileAColleaguesPairsArriveAreAllKept() throws Exception {
        Main_Activity main = loggedIn();
        List<String> texts = new ArrayList<>();
        CountDownLatch busy = new CountDownLatch(1);
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002");
             MessageOpsTest.Peer desk = new MessageOpsTest.Peer(server, "u1001", "computer")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
            ChatFragment chat = ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
            ThreadPoolExecutor callbacks = (ThreadPoolExecutor) LTSocketClient.callbackExecutor;
            for (int i = 0; i < 2; i++) callbacks.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            for (int i = 0; i < 6; i++) {   // a round about every 250 ms
                boolean own = i % 3 == 2;   // the pair from the user's own desktop
                String his = (own ? "tide desk " : "tide his ") + i, mine = "tide mine " + i, from = own ? "u1001" : "u1002";
                texts.addAll(Arrays.asList(his + "a", his + "b", mine + "a", mine + "b"));
                synchronized (AppClient.getInstance().getMessageManager()) {
                    for (int k = 0; k < 1000; k++) server.store().nextTs();   // its clock a second ahead: his two stamped 1 ms apart
                    if (own) desk.send(fromOwnDesk(his + "a") + fromOwnDesk(his + "b"));
                    else bob.send(fromBob("bob-" + i + "a", his + "a") + fromBob(i % 3 == 0 ? "bob-" + i + "b" : null, his + "b"));
                    assertTrue(driver.waitFor(() -> server.messagesFrom(from).stream().anyMatch(m -> m.contains(his + "a")
                            && m.contains(String.valueOf(MessageTimeWatcher.getLastReceivedTime()))), 5000));   // his first read
                    type(chat, mine + "a");
                }
                assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(mine + "a"))
                        && callbacks.getActiveCount() == 2 && callbacks.getQueue().isEmpty(), 5000));   // his pair dealt with
                type(chat, mine + "b");
                assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(mine + "b")), 5000));   // sent before his next pair
            }
            busy.countDown();
            List<String> shown = new ArrayList<>(), stored = new ArrayList<>();
            String key = MessageManager.getContactKey(Contact.create("u1002", Contact.Type.user));
            driver.waitFor(() -> {
                shown.clear();
                for (int i = 0; i < chat.chatAdapter.getItemCount(); i++) shown.add(chat.chatAdapter.getItem(i).body);
                stored.clear();
                for (Message m : AppClient.getInstance().getMessageManager().queryMessages("key = ?", new String[]{key})) stored.add(m.body);
                return shown.containsAll(texts) && stored.containsAll(texts);
            }, 10000);
            assertTrue("shown " + shown + ", stored " + stored, shown.containsAll(texts) && stored.containsAll(texts));
            assertEquals(texts.size(), stored.stream().filter(texts::contains).count());   // each once
            long ahead = server.store().nextTs();   // the phone's stamps ran ahead of the clock, which the next test's server starts from
            driver.waitFor(() -> System.currentTimeMillis() > ahead, 6000);
            if (Boolean.getBoolean("screens")) StartApp.show(chat.getActivity(), 3701);
            FTSMsgListActivity search = HistoryTest.search(driver, chat, "tide");   // the chat's info, his chat history, its search
            boolean all = driver.waitFor(() -> search.msgAdapter.getItemCount() == texts.size(), 10000);
            assertTrue(AppDriver.texts(search.mRecyclerView).toString(), all);
        } finally {
            busy.countDown();
        }
    }

    /** A finger's long press on a colleague's avatar in a group chat puts @his name in the input. */
    @Test
    public void longPressOnAColleaguesAvatarInAGroupChatMentionsHim() throws Exception {
        Main_Activity main = loggedIn();
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
            ChatFragment chat = ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
            bob.send("<message type='request' module='MID_IM' seq='2'><message type='groupchat' time='" + HistoryTest.now() + "' uuid='bob-g'"
                    + " retrans='0' group='g1' mode='normal'><subject/><body>who is in</body><summary from='u1002' to='g1' type='groupchat'/></message></message>");
            assertTrue(driver.waitFor(() -> HistoryTest.rowShowing(chat.messageList, "who is in") != null, 10000));
            AppDriver.longPress(HistoryTest.rowShowing(chat.messageList, "who is in").findViewById(R.id.iv_message_item_avatar));
            assertEquals("@Bob ", chat.keyboard.getEtChat().getText().toString());
        }
    }
}
