package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;
import stubs.server.StandInServer;

/**
 * Messaging from the start (issue 14): chats first made by the offline sync at login named in the list, a burst of
 * texts all in the history search, the emoticon favourites and a default set, the picture browser, a file
 * download, the attachment and file-save screens, the own desktop client's lock and exit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest {
    final AppDriver driver = new AppDriver();
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.withSeed().start();
    }

    @After
    public void stopServer() {
        driver.logOut();
        server.stop();
    }

    Main_Activity loggedIn() {
        Activity login = driver.follow(driver.launch(), 5000);
        driver.pointAt(server, login);
        Activity main = driver.logIn(login, "13800000001", "123456");
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
        return (Main_Activity) main;
    }

    static String named(LTConversationFragment list, String contactId) {
        for (Conversation c : list.conversationAdapter.getCurrentList()) {
            if (contactId.equals(c.getContactId())) return c.getName();
        }
        return null;
    }

    @Test
    public void chatsFirstReceivedOfflineAreNamedInTheList() throws Exception {
        // while Alice is away, Dave writes to her and to the group they share
        try (MessageOpsTest.Peer dave = new MessageOpsTest.Peer(server, "u1004")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1004"), 5000));
            dave.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + HistoryTest.now()
                    + "' uuid='dave-1' retrans='0' to='u1001' mode='normal'><subject/><body>are you there</body>"
                    + "<summary from='u1004' to='u1001' type='chat'/></message></message>");
            dave.send("<message type='request' module='MID_IM' seq='3'><message type='groupchat' time='" + HistoryTest.now()
                    + "' uuid='dave-2' retrans='0' group='g1' mode='normal'><subject/><body>meeting moved</body>"
                    + "<summary from='u1004' to='g1' type='groupchat'/></message></message>");
            assertTrue(driver.waitFor(() -> server.store().offline.getOrDefault("u1001", java.util.List.of()).size() == 2, 5000));
        }
        Main_Activity main = loggedIn();
        LTConversationFragment list = ChatTest.conversations(main);
        boolean named = driver.waitFor(() -> "Dave".equals(named(list, "u1004")) && "All Staff".equals(named(list, "g1")), 15000);
        StartApp.show(main, 1401);
        assertTrue(named(list, "u1004") + " " + named(list, "g1"), named);
    }
}
