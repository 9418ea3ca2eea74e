package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.DiscussSpeakPickerActivity;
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

    /** Job E: the + of a room of no group (the workbench's, as a one-to-one chat's) opens the contact picker; Carol picked there is invited. */
    @Test
    public void plusInARoomInvitesTheColleaguePickedInTheContactPicker() throws Exception {
        Main_Activity main = loggedInWithTheCallApp();
        // the room with Bob: the picker's friend group opened, Bob ticked
        MultiTalkPreCreateActivity pre = (MultiTalkPreCreateActivity) openFromWorkbench(main, R.string.extension_muc);
        Intent asked = shadowOf(pre).peekNextStartedActivityForResult().intent;
        NewContactsPickerActivity picker = (NewContactsPickerActivity) driver.follow(pre, 5000);
        ContactsTest.friendsPicked(driver, picker, "Bob");
        ContactsTest.confirmed(picker, pre, asked);
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MultiTalkRoomActivity room = (MultiTalkRoomActivity) driver.follow(pre, 5000);
        ConferenceWs.Room held = roomWithBob(room);

        // the room's +: the contact picker, Alice and Bob in already; Carol ticked and confirmed
        Intent picking = plusTapped(room, "android.intent.action.MUC_PICKER");
        NewContactsPickerActivity invite = (NewContactsPickerActivity) driver.follow(room, 5000);
        assertEquals(Arrays.asList("u1001", "u1002"), invite.disabledContacts.stream().map(c -> c.id).collect(java.util.stream.Collectors.toList()));
        ContactsTest.friendsPicked(driver, invite, "Carol");
        if (Boolean.getBoolean("screens")) StartApp.show(invite, 5101);
        invite.confrimBt.performClick();
        shadowOf(room).receiveResult(picking, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertTrue(serverSees(room, () -> holds(held, "u1003") && invited("u1003", held.id)));
    }

    /** Job E: the + of a group's room (from the group chat's tool panel) opens the group's member picker; Carol picked there is invited, the group told. */
    @Test
    public void plusInAGroupsRoomInvitesTheMemberPickedInTheGroupsPicker() throws Exception {
        Main_Activity main = loggedInWithTheCallApp();
        assertTrue(driver.waitFor(() -> cn.com.obmenix.pm.manager.AppClient.getInstance().getNewGroupManager().countGroupMembers("g1") > 1, 10000));
        // the group chat's tool 多方通话: its member picker, Bob ticked
        PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
        ChatsActivity chats = loaded((ChatsActivity) driver.follow(main, 5000));
        tool(chats, R.string.mutil_talk_meeting);
        DiscussSpeakPickerActivity members = (DiscussSpeakPickerActivity) driver.follow(chats, 5000);
        memberTicked(members, "Bob");
        members.findViewById(R.id.confirm).performClick();
        shadowOf(chats).receiveResult(members.getIntent(), shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MultiTalkRoomActivity room = (MultiTalkRoomActivity) driver.follow(chats, 5000);
        ConferenceWs.Room held = roomWithBob(room);

        // the room's +: the group's member picker, Alice and Bob in already; Carol ticked and confirmed
        Intent picking = plusTapped(room, "android.intent.action.GROUP_MEMBERS_PICKER");
        DiscussSpeakPickerActivity invite = (DiscussSpeakPickerActivity) driver.follow(room, 5000);
        assertEquals(Arrays.asList("u1001", "u1002"), invite.uids);
        memberTicked(invite, "Carol");
        if (Boolean.getBoolean("screens")) StartApp.show(invite, 5102);
        invite.findViewById(R.id.confirm).performClick();
        shadowOf(room).receiveResult(picking, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // the room holds Carol, and the group has the muc notice of her invitation
        assertTrue(server.messagesFrom("u1001").toString(), serverSees(room, () -> holds(held, "u1003")
                && server.messagesFrom("u1001").stream().anyMatch(m -> m.contains("type=\"muc\"") && m.contains("id=\"" + held.id + "\"")
                && m.contains("invite") && m.contains("u1003"))));
    }

    /** The server offering the multi-party call app (its address), the call's permissions granted; Alice logged in, on the home tab that shows it. */
    Main_Activity loggedInWithTheCallApp() {
        server.addApp(12, "多方通话", "native://multipartyCall", "{\"baseUrl\":\"" + server.conferenceUrl() + "\"}");
        shadowOf(driver.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_HOME).select();
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(main.getWindow().getDecorView(), "多方通话") != null, 10000));
        return main;
    }

    /** The room the server holds once this room screen shows Alice and Bob in it. */
    ConferenceWs.Room roomWithBob(MultiTalkRoomActivity room) {
        ConferenceWs.Room[] held = new ConferenceWs.Room[1];
        assertTrue(driver.waitFor(() -> (held[0] = onlyRoom()) != null, 10000));
        View screen = room.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen).toString(), driver.waitFor(() -> AppDriver.texts(screen).containsAll(Arrays.asList("Alice", "Bob")), 10000));
        return held[0];
    }

    /**
     * What the stand-in server holds comes to be so within 10 s, looked at from here alone; then the room is closed. The main looper
     * is left alone meanwhile: once the invited colleague's cell is added to the room's grid, the grid asks for another layout in
     * each of its layouts (MultiTalkNineGridView binds its cells in onLayout: layout params, name, photo), and Robolectric's main
     * looper never gets past those frames.
     */
    boolean serverSees(MultiTalkRoomActivity room, java.util.function.BooleanSupplier held) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean seen;
        while (!(seen = held.getAsBoolean()) && System.currentTimeMillis() < end) Thread.sleep(50);
        driver.started.stream().filter(c -> c.get() == room).forEach(AppDriver::destroy);
        return seen;
    }

    boolean holds(ConferenceWs.Room room, String colleague) {
        synchronized (server.conference()) {
            return room.all.containsKey(colleague);
        }
    }

    /** The room's + tapped by a finger: what the room asks for, an action a screen in the app's manifest declares. */
    Intent plusTapped(MultiTalkRoomActivity room, String action) {
        View plus = room.findViewById(R.id.view_muc_add);
        assertTrue(driver.waitFor(plus::isShown, 5000));
        AppDriver.tap(plus);
        Intent asked = shadowOf(room).peekNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        assertNotNull("no screen declares " + action, driver.app.getPackageManager().resolveActivity(asked, PackageManager.MATCH_DEFAULT_ONLY));
        return asked;
    }

    /** The member picker's row of this member, its box tapped. */
    void memberTicked(DiscussSpeakPickerActivity picker, String name) {
        View list = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> ContactsTest.tapBox(list, name, R.id.item_group_members_check_box), 10000));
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
