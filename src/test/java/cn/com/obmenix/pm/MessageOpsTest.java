package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.AgentWebActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.ShowTextActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import stubs.server.StandInServer;
import stubs.server.Store;

/** Job B, operations on a message: recall, read receipt, forward (a finger's long press on the text, the chat's menu); a double tap opens the text. */
@RunWith(RobolectricTestRunner.class)
public class MessageOpsTest extends AppDriver.ServerTest {
    Peer bob;

    /** u1002 on a second client of the core link: what the server sends it is kept. */
    static class Peer implements AutoCloseable {
        final Socket socket;
        final Writer out;
        final StringBuffer received = new StringBuffer();

        Peer(StandInServer server, String uid) throws Exception {
            this(server, uid, "pc");
        }

        /** Logged in as uid/resource: the app addresses its own desktop client as uid/computer. */
        Peer(StandInServer server, String uid, String resource) throws Exception {
            socket = new Socket("127.0.0.1", server.tcpPort());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                byte[] buf = new byte[4096];
                try (InputStream in = socket.getInputStream()) {
                    for (int n; (n = in.read(buf)) > 0; ) received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                } catch (Exception closed) {
                    // the test ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            send("<message type='request' module='base' seq='1'><login id='" + uid + "' passwd='"
                    + Store.md5Hex("123456") + "' resource='" + resource + "' platform='pc'/></message>");
        }

        void send(String xml) throws Exception {
            out.write(xml);
            out.flush();
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    interface Step {
        void run() throws Exception;
    }

    /** Logged in as u1001 with Bob (u1002) online; Bob's step runs before the chat with him is opened. */
    ChatFragment chatWithBob(Step bobFirst) throws Exception {
        Main_Activity main = loggedIn();
        bob = new Peer(server, "u1002");
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
        bobFirst.run();
        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        return loaded((ChatsActivity) driver.follow(main, 5000)).chatFragment;
    }

    /** Sends a text from the chat's input and waits until it shows as a row. */
    View sendAndShow(ChatFragment chat, String text) {
        chat.keyboard.getEtChat().setText(text);
        chat.keyboard.operateBt.performClick();
        View[] row = new View[1];
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(text))
                && (row[0] = AppDriver.viewWithText(chat.messageList, text)) != null, 10000));
        return row[0];
    }

    /** A finger's long press on the text shown, then the menu entry with this text. */
    static void longPressChoose(View text, int entry) {
        AppDriver.longPress(text);
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        int at = menu.getItems().stream().map(String::valueOf).collect(java.util.stream.Collectors.toList())
                .indexOf(text.getContext().getString(entry));
        assertTrue(menu.getItems().toString(), at >= 0);
        menu.getListView().performItemClick(null, at, at);
    }

    @Test
    public void doubleTapOpensTheTextOnItsOwnScreen() throws Exception {
        ChatFragment chat = chatWithBob(() -> { });
        sendAndShow(chat, "read me large");
        // a finger's double tap on the text; again, as a person would, if its row was bound anew between the two taps (its sent state coming in)
        Intent[] opened = new Intent[1];
        assertTrue(driver.waitFor(() -> {
            View text = AppDriver.viewWithText(chat.messageList, "read me large");
            AppDriver.tap(text);
            AppDriver.tap(text);
            return (opened[0] = AppDriver.nextStarted(chat.getActivity())) != null;
        }, 5000));
        ShowTextActivity shown = (ShowTextActivity) driver.start(AppDriver.activityOf(opened[0]), new Intent(opened[0]));
        assertEquals("read me large", String.valueOf(shown.textView.getText()));
        AppDriver.tap(AppDriver.viewWithText(shown.getWindow().getDecorView(), "关闭"));   // a finger on its 关闭 closes it
        assertTrue(shown.isFinishing());
    }

    @Test
    public void recalledMessageIsWithdrawnOnTheServerAndRelayedToThePeer() throws Exception {
        ChatFragment chat = chatWithBob(() -> { });
        View row = sendAndShow(chat, "www.example.com/recall-me");
        // long press → select several → delete, with "delete on the server too" ticked (the app's recall)
        longPressChoose(row, R.string.multi_choice);
        chat.keyboard.deleteBt.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.getCustomView().findViewById(R.id.view_ck)).setChecked(true);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> !server.store().withdraws.isEmpty() && bob.received.indexOf("<withdraw") >= 0, 10000));
        assertTrue(server.messagesFrom("u1001").isEmpty());
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(chat.messageList, "www.example.com/recall-me") == null, 5000));
    }

    /** A finger on an address with digits in a chat text opens the whole address, one link (not its digits as a phone number). */
    @Test
    public void addressWithDigitsOpensAsOneLink() throws Exception {
        ChatFragment chat = chatWithBob(() -> { });
        AppDriver.tap(sendAndShow(chat, "www.rooms.example.com/r412"));
        Intent opened = AppDriver.nextStarted(chat.getActivity());
        assertEquals(AgentWebActivity.class, opened == null ? null : AppDriver.activityOf(opened));
        assertEquals("www.rooms.example.com/r412", opened.getStringExtra(AgentWebActivity.EXTRA_URL));
    }

    /** A questionnaire linked in a chat text opens with the login's parameters on the app's own server only, not on another site. */
    @Test
    public void questionnaireOnAnotherSiteOpensWithoutTheLogin() throws Exception {
        ChatFragment chat = chatWithBob(() -> { });
        AppDriver.tap(sendAndShow(chat, "http://survey.example.com/questionnaire_h5/"));
        assertEquals("http://survey.example.com/questionnaire_h5/", AppDriver.nextStarted(chat.getActivity()).getStringExtra(AgentWebActivity.EXTRA_URL));
        AppDriver.tap(sendAndShow(chat, "http://" + server.httpAddress() + "/questionnaire_h5/"));
        assertTrue(AppDriver.nextStarted(chat.getActivity()).getStringExtra(AgentWebActivity.EXTRA_URL).contains("apiKey="));
    }

    /** Another site (127.0.0.1 on a port of its own) serving body; the headers of each request it gets are kept. */
    static HttpServer otherSite(List<Headers> asked, byte[] body) throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            asked.add(ex.getRequestHeaders());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        return site;
    }

    /** A file that another site's page, opened from a chat's link, hands to the download is fetched without the login's headers. */
    @Test
    public void fileFromAnotherSitesPageIsDownloadedWithoutTheLogin() throws Exception {
        List<Headers> asked = new CopyOnWriteArrayList<>();
        HttpServer site = otherSite(asked, "menu".getBytes(StandardCharsets.UTF_8));
        try {
            ViewFilesTest.bindDownloader();
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/menu.txt";
            ChatFragment chat = chatWithBob(() -> { });
            AppDriver.tap(sendAndShow(chat, url));
            AgentWebActivity web = (AgentWebActivity) driver.follow(chat.getActivity(), 5000);
            shadowOf(web.mAgentWeb.getWebCreator().getWebView()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 4);
            driver.follow(web, 5000);
            assertTrue(driver.waitFor(() -> !asked.isEmpty(), 10000));
            assertTrue(asked.stream().allMatch(h -> h.getFirst("apiKey") == null));
        } finally {
            site.stop(0);
        }
    }

    /** A text Bob withdraws while the user is away is shown withdrawn after her next login, in the list and the chat (stored with the message); Dave's text with no uuid is listed and stored once. */
    @Test
    public void messageWithdrawnWhileAwayStaysWithdrawnAfterTheNextLogin() throws Exception {
        ChatFragment chat = chatWithBob(() -> bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00'"
                + " uuid='bob-w1' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>wrong chat</body>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>"));
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(chat.messageList, "wrong chat") != null, 10000));
        driver.logOut();
        bob.send("<message type='request' module='MID_IM' seq='3'><withdraw uuid='bob-w1' type='chat' to='u1001'/></message>");
        assertTrue(driver.waitFor(() -> !server.store().withdraws.isEmpty(), 5000));
        try (Peer dave = new Peer(server, "u1004")) {   // his desktop client sets no uuid
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1004"), 5000));
            dave.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:02:00' retrans='0'"
                    + " to='u1001' mode='normal'><subject/><body>from my desk</body><summary from='u1004' to='u1001' type='chat'/></message></message>");
            assertTrue(driver.waitFor(() -> server.store().offline.getOrDefault("u1001", java.util.List.of()).size() == 1, 5000));
        }
        String notice = driver.app.getString(R.string.chat_withdraw_with_fmt, "Bob");
        Main_Activity main = loggedIn();
        View list = ChatTest.conversations(main).getView();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains(notice), 10000));
        View messages = loaded(chatWithU1002(main)).chatFragment.messageList;
        assertTrue(AppDriver.texts(messages).toString(), driver.waitFor(() -> AppDriver.texts(messages).contains(notice)
                && !AppDriver.texts(messages).contains("wrong chat"), 5000));
        assertTrue(AppDriver.texts(list).contains("from my desk"));
        driver.poolDone();
        assertEquals(1, cn.com.obmenix.pm.manager.AppClient.getInstance().getMessageManager()   // Dave's, stored once
                .queryMessages("body = ?", new String[]{"from my desk"}).size());
    }

    @Test
    public void readReceiptOfAReadMessageReachesTheServerAndTheSender() throws Exception {
        ChatFragment chat = chatWithBob(() -> { bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat'"
                + " time='2026-12-16 08:00:00' uuid='bob-r1' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='receipt'>"
                + "<subject/><body>please read</body><summary from='u1002' to='u1001' type='chat'/></message></message>");
            // opened once the message has come in, as a person would
            assertTrue(driver.waitFor(() -> cn.com.obmenix.pm.manager.AppClient.getInstance().getMessageManager().getMessageByUuid("bob-r1") != null, 10000));
        });
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(chat.messageList, "please read") != null, 10000));
        assertEquals(Integer.valueOf(0), server.store().receipts.get("bob-r1").get("u1001"));
        // read and left with the back key: the app tells the server, and the server tells Bob
        ((ChatsActivity) chat.getActivity()).onBackPressed();
        assertTrue(driver.waitFor(() -> Integer.valueOf(2).equals(server.store().receipts.get("bob-r1").get("u1001"))
                && bob.received.indexOf("<msgstatus") >= 0, 10000));
    }

    @Test
    public void forwardedMessageReachesAnotherColleague() throws Exception {
        ChatFragment chat = chatWithBob(() -> { });
        View row = sendAndShow(chat, "pass it on");
        // long press → select several → forward → one by one → the share screen's contacts → Carol
        longPressChoose(row, R.string.multi_choice);
        assertEquals(java.util.List.of("转发", "删除", "发送邮件"), AppDriver.texts(chat.keyboard.moreLayout));   // the bar's words
        // a finger on the toolbar's arrow (its navigation button) only leaves multi-select: the chat stays, its input back; then again
        androidx.appcompat.widget.Toolbar bar = AppDriver.toolbar(chat.getActivity());
        java.util.ArrayList<View> up = new java.util.ArrayList<>();
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        AppDriver.tap(up.get(0));
        if (Boolean.getBoolean("screens")) StartApp.show(chat.getActivity(), 3801);
        assertTrue("the arrow closed the chat, or left it selecting", !chat.getActivity().isFinishing()
                && !chat.isMultiSelectMode() && chat.keyboard.getEtChat().isShown());
        longPressChoose(AppDriver.viewWithText(chat.messageList, "pass it on"), R.string.multi_choice);
        chat.keyboard.forwardBt.performClick();
        MaterialDialog how = (MaterialDialog) ShadowDialog.getLatestDialog();
        how.getListView().performItemClick(null, 0, 0);   // 逐条转发, one by one
        shareToFriend(driver.follow(chat.getActivity(), 5000), "Carol");
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1003\"") && m.contains("pass it on")), 10000));
    }
}
