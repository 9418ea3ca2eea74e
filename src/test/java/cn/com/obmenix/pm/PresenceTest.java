package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;

/** Job C, presence: a friend's online state, subscribed by the app and relayed by the server, in his chat's title. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest extends AppDriver.ServerTest {
    /** Alice subscribes to her friend Bob's presence; Bob online on a pc client shows in his chat's subtitle, and offline once he leaves. */
    @Test
    public void friendOnlineThenOfflineShownInTheChatTitle() throws Exception {
        Main_Activity main = loggedIn();
        // the friends synced at login are subscribed to (<presences type='subscribe'>)
        assertTrue(driver.waitFor(() -> server.core().subscribed("u1001", "u1002"), 10000));
        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        ChatsActivity chat = (ChatsActivity) driver.follow(main, 5000);
        String online = chat.getString(R.string.pm_client_pc) + " " + chat.getString(R.string.pm_presence_online);
        String offline = chat.getString(R.string.pm_presence_offline);

        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {   // u1002 logs in on a pc client
            LocationTest.u1002(bob);
            assertTrue(String.valueOf(chat.toolbar.getSubtitle()),
                    driver.waitFor(() -> online.equals(String.valueOf(chat.toolbar.getSubtitle())), 10000));
        }
        // his connection closed: the server tells the subscriber he is offline
        assertTrue(String.valueOf(chat.toolbar.getSubtitle()),
                driver.waitFor(() -> offline.equals(String.valueOf(chat.toolbar.getSubtitle())), 10000));
    }
}
