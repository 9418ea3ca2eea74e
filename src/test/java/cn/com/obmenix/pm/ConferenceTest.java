package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MultiTalkPreCreateActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import stubs.server.ConferenceWs;
import stubs.server.Store;

/** Job E, multi-party calls: the room over the conference WebSocket of the stand-in server (the WebRTC engine is a stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest extends AppDriver.ServerTest {
    @Test
    public void callWithTwoColleaguesHoldsTheRoomAndInvitesThem() {
        // the conference server's address comes only from the workbench app the server holds
        server.addApp(12, "多方通话", "native://multipartyCall", "{\"baseUrl\":\"" + server.conferenceUrl() + "\"}");
        shadowOf(driver.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_HOME).select();
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(main.getWindow().getDecorView(), "多方通话") != null, 10000));

        // the workbench's multi-party call: the contact picker, Alice in already
        MultiTalkPreCreateActivity pre = (MultiTalkPreCreateActivity) openFromWorkbench(main, R.string.extension_muc);
        Intent asked = shadowOf(pre).peekNextStartedActivityForResult().intent;
        // the friend group's box picks both friends
        NewContactsPickerActivity picker = ContactsTest.friendsTicked(driver, pre);
        assertTrue(driver.waitFor(() -> picker.selectedContacts.size() == 3, 5000));
        ContactsTest.confirmed(picker, pre, asked);
        assertTrue(picker.isFinishing());

        // the subject dialog, as the app fills it in; OK opens the room
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MultiTalkRoomActivity room = (MultiTalkRoomActivity) driver.follow(pre, 5000);

        // the server holds the room: Alice in it, Bob and Carol called
        ConferenceWs.Room[] held = new ConferenceWs.Room[1];
        assertTrue(driver.waitFor(() -> (held[0] = onlyRoom()) != null, 10000));
        synchronized (server.conference()) {
            assertEquals(new HashSet<>(Arrays.asList("u1001")), held[0].joined);
            assertEquals(new HashSet<>(Arrays.asList("u1001", "u1002", "u1003")), held[0].all.keySet());
        }
        // the room screen shows its members, the room created
        View screen = room.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen).toString(),
                driver.waitFor(() -> AppDriver.texts(screen).containsAll(Arrays.asList("Alice", "Bob", "Carol")), 10000));
        assertFalse(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("正在创建..."));
        // the muc invitation to the room is stored for each colleague
        for (String colleague : new String[] {"u1002", "u1003"}) {
            assertTrue(colleague, driver.waitFor(() -> invited(colleague, held[0].id), 10000));
        }
    }

    ConferenceWs.Room onlyRoom() {
        synchronized (server.conference()) {
            return server.conference().rooms.size() == 1 ? server.conference().rooms.values().iterator().next() : null;
        }
    }

    /** A message from Alice to the colleague carries the muc ext of the room, queued for them. */
    boolean invited(String colleague, String roomId) {
        synchronized (server.store()) {
            List<Long> queued = server.store().offline.get(colleague);
            for (Store.Msg m : server.store().messages) {
                if ("u1001".equals(m.from) && colleague.equals(m.to) && m.xml.contains("type=\"muc\"")
                        && m.xml.contains("id=\"" + roomId + "\"") && queued != null && queued.contains(m.ts)) return true;
            }
        }
        return false;
    }
}
