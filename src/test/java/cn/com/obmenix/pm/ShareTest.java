/*
 * Drives the app's share, mass-message and own-desktop screens as a person would, then checks what
 * the test server received or what the phone did. Each test logs in through the inherited helpers,
 * opens a screen by intent, workbench entry or banner, clicks its views, and polls with
 * driver.waitFor until the server's messages or store show the result, so the checks wait instead
 * of sleeping a fixed time. MessageOpsTest peers stand in as extra core connections for the own
 * desktop client or a colleague. The desktop-client manager is a singleton that outlives each
 * test, so the silence flag set here is cleared in a finally block.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.GroupCenterActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MsgMassActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.ui.activity.ShareActivity;
import cn.com.obmenix.pm.ui.activity.WindowClientSettingActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import stubs.server.Store;

/** Job B: content shared into the app by another app; a mass message to several colleagues. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppDriver.ServerTest {
    @Test
    public void pictureSharedByAnotherAppReachesTheChosenColleague() throws Exception {
        loggedIn();
        // A real 400x300 JPEG is written so the shared stream points at a readable file; mkdirs
        // creates the DCIM folder first so the output stream can open.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0002.jpg");
        picture.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // a gallery app's "share": Android sends it to the activity whose intent filter takes it
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).putExtra(Intent.EXTRA_TEXT, "our new office");
        // activityOf resolves which activity takes this ACTION_SEND intent, so the next assertion
        // fails if the manifest's filter stops routing shared images to ShareActivity.
        Activity share = driver.start(AppDriver.activityOf(send), send);
        assertTrue(String.valueOf(share), share instanceof ShareActivity);
        shareToFriend(share, "Carol");
        // A one-element array because the lambda can only capture effectively final locals; the
        // matching message is stored from inside the wait condition and read afterwards.
        String[] sent = new String[1];
        // Only a message to Carol (u1003) that carries both the caption and an attachment element
        // counts.
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> (sent[0] = server.messagesFrom("u1001").stream()
                .filter(m -> m.contains("to=\"u1003\"") && m.contains("our new office") && m.contains("<attachment ")).findFirst().orElse(null)) != null, 15000));
        // The source element names the uploaded file, and it must be in the server's file store,
        // so the upload happened and the message refers to it.
        Matcher source = Pattern.compile("<source>([^<]+)</source>").matcher(sent[0]);
        assertTrue(sent[0], source.find() && server.store().files.containsKey(source.group(1)));
    }

    @Test
    public void massMessageReachesEachPickedColleague() {
        // the workbench's 群发 entry
        MsgMassActivity mass = (MsgMassActivity) openFromWorkbench(R.string.extension_star);
        // the colleagues: the picker's roster tab, the friend group opened, Bob and Carol ticked
        mass.findViewById(R.id.select_roster_lv).performClick();
        // The roster button opens the contact picker, which returns the ticked colleagues as an
        // activity result.
        NewContactsPickerActivity picker = (NewContactsPickerActivity) driver.follow(mass, 5000);
        ContactsTest.friendsPicked(driver, picker, "Bob", "Carol");
        picker.findViewById(R.id.view_confirm_bt).performClick();
        assertTrue(driver.waitFor(picker::isFinishing, 5000));
        // Robolectric does not hand the picker's result back by itself, so it is delivered to the
        // mass screen once the picker is finishing.
        shadowOf(mass).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView members = mass.findViewById(R.id.member_recycler);
        // Two rows, one each for Bob and Carol.
        assertTrue(String.valueOf(members.getAdapter().getItemCount()), driver.waitFor(() -> members.getAdapter().getItemCount() == 2, 5000));

        ((EditText) mass.findViewById(R.id.chat_send_tv)).setText("meeting at three");
        mass.findViewById(R.id.send_msg_tv).performClick();
        // The mass message is checked per recipient: each of u1002 and u1003 must get its own
        // message with the text.
        for (String to : new String[] {"u1002", "u1003"}) {
            assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                    .anyMatch(m -> m.contains("to=\"" + to + "\"") && m.contains("meeting at three")), 10000));
        }
        // sent, the screen closes and opens the main screen once
        assertTrue(driver.waitFor(mass::isFinishing, 10000));
        // Drains the queue of intents the screen started; nextStarted returns null when it is
        // empty, ending the loop.
        int mains = 0;
        for (Intent next; (next = AppDriver.nextStarted(mass)) != null; ) {
            if (Main_Activity.class.getName().equals(next.getComponent().getClassName())) mains++;
        }
        // Exactly one start of the main screen; two would open it twice.
        assertTrue("main screen started " + mains + " times", mains == 1);
    }

    @Test
    public void textFromTheDesktopBannerReachesTheOwnDesktopClient() throws Exception {
        Main_Activity main = loggedIn();
        // the user's desktop client logs in on another core connection
        try (MessageOpsTest.Peer desktop = new MessageOpsTest.Peer(server, "u1001")) {
            // the conversation list shows the desktop banner; a tap opens its screen, whose 传文件 opens the chat with the own desktop
            View banner = MyWindowsClientManager.getInstance().getView();
            // The banner is a view owned by the singleton manager; it is attached and shown only
            // once the desktop peer is online and the conversation list holds it.
            assertTrue(driver.waitFor(() -> banner.getParent() != null && banner.isShown(), 10000));
            banner.performClick();
            Activity desktopScreen = driver.follow(main, 5000);
            assertTrue(String.valueOf(desktopScreen), desktopScreen instanceof WindowClientSettingActivity);
            desktopScreen.findViewById(R.id.send_file_tv).performClick();
            // The chat screen's fragment is reached directly to type into its keyboard and press
            // its send button.
            ChatFragment chat = ((ChatsActivity) driver.follow(desktopScreen, 5000)).chatFragment;
            chat.keyboard.getEtChat().setText("note for my desktop");
            chat.keyboard.operateBt.performClick();
            // The desktop peer's received buffer collects the raw frames delivered to that
            // connection.
            assertTrue(desktop.received.toString(), driver.waitFor(() -> desktop.received.indexOf("note for my desktop") >= 0, 10000));
        }
        // the desktop gone, the banner goes
        assertTrue(driver.waitFor(() -> MyWindowsClientManager.getInstance().getView().getParent() == null, 10000));
    }

    /** Job B: with the own desktop client online, a text still alerts the phone (vibrates) until 手机静音 is ticked on the desktop screen. */
    @Test
    public void phoneAlertedWhileTheDesktopIsOnlineUntilSilenced() throws Exception {
        Main_Activity main = loggedInOnline();
        // The shadow vibrator records the last pattern, which is how an alert is detected.
        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf((android.os.Vibrator) driver.app.getSystemService(android.content.Context.VIBRATOR_SERVICE));
        try (MessageOpsTest.Peer desktop = new MessageOpsTest.Peer(server, "u1001"); MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            View banner = MyWindowsClientManager.getInstance().getView();
            // Waiting for both the banner and Bob being online means the first alert is checked
            // with the desktop already present.
            assertTrue(driver.waitFor(() -> banner.isShown() && server.core().isOnline("u1002"), 10000));
            // With the desktop online but not silenced the phone still vibrates; after ticking the
            // silence box it must not.
            assertTrue(alerted(bob, vibrator, "bob-v1"));
            banner.performClick();
            ((WindowClientSettingActivity) driver.follow(main, 5000)).silenceCk.performClick();
            assertFalse(alerted(bob, vibrator, "bob-v2"));
        } finally {
            // Resetting the flag keeps later tests from starting with a silenced phone.
            MyWindowsClientManager.getInstance().setSilenced(false);   // the singleton outlives the test's reset preferences
        }
    }

    /** Bob's text stored by the app: whether it vibrated the phone. */
    boolean alerted(MessageOpsTest.Peer bob, org.robolectric.shadows.ShadowVibrator vibrator, String uuid) throws Exception {
        // Clears the recorded pattern so each call sees only the vibration its own message causes.
        org.robolectric.shadows.ShadowVibrator.reset();
        // Bob's message frame; the uuid is both the message id and its body, so the stored copy
        // can be looked up by it.
        bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + HistoryTest.now() + "' uuid='" + uuid + "' retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>" + uuid + "</body><summary from='u1002' to='u1001' type='chat'/></message></message>");
        // Waiting until the app has stored the message keeps the vibration check from running
        // before the message was handled.
        assertTrue(driver.waitFor(() -> cn.com.obmenix.pm.manager.AppClient.getInstance().getMessageManager().findByUuid(uuid) != null, 10000));
        // Gives the alert one second; no pattern in that time returns false.
        return driver.waitFor(() -> vibrator.getPattern() != null, 1000);
    }

    /** Job B: a text shared from another app to a discussion picked from the share screen's group list (the group
     * centre in share mode) reaches the server as the discussion's message, and its chat opens. */
    @Test
    public void textSharedToADiscussionPickedInTheGroupCentre() throws Exception {
        loggedIn();
        // The store's first discussion, which is Alice's Project Talk.
        long talk = server.store().discusses.keySet().iterator().next();   // Project Talk, Alice's
        Activity share = shareScreen(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "minutes of today"));
        GroupTest.look(share, 4);
        share.findViewById(R.id.btn_group).performClick();
        GroupCenterActivity center = (GroupCenterActivity) driver.follow(share, 5000);
        View list = center.findViewById(R.id.recyclerView);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Project Talk"), 10000));
        android.widget.ImageView rowAvatar = list.findViewById(R.id.head_image);
        assertTrue(driver.waitFor(() -> rowAvatar.getDrawable() != null && rowAvatar.getDrawable().getIntrinsicWidth() > 24, 5000));
        GroupTest.look(center, 5);
        // tapRow returns whether a row with that text was found and tapped.
        assertTrue(ContactsTest.tapRow(list, "Project Talk"));
        // Picking a discussion in share mode asks for confirmation in a MaterialDialog naming the
        // discussion.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).toString(), confirm.isShowing()
                && AppDriver.texts(confirm.getWindow().getDecorView()).contains("Project Talk"));
        android.widget.ImageView avatar = confirm.getWindow().getDecorView().findViewById(R.id.iv_avatar);
        assertTrue(driver.waitFor(() -> avatar.getDrawable() != null, 5000));   // the discussion's nine-avatar
        GroupTest.look(confirm.getWindow().getDecorView(), 6);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The store is read under its own lock, as other checks in these tests do, while the
        // server may still be adding messages.
        stubs.server.Store store = server.store();
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> {
            synchronized (store) {
                // A discussion message is addressed to the discussion's id, compared here as a
                // string.
                return store.messages.stream().anyMatch(m -> "discuss".equals(m.type) && String.valueOf(talk).equals(m.to) && m.xml.contains("minutes of today"));
            }
        }, 10000));
        // After sending, the group centre opens the discussion's chat, which must show the shared
        // text.
        ChatsActivity chat = (ChatsActivity) driver.follow(center, 5000);
        assertTrue(driver.waitFor(() -> AppDriver.texts(chat.getWindow().getDecorView()).contains("minutes of today"), 5000));
        GroupTest.look(chat, 7);
    }

    /** The share rule: a member muted in the discussion is told so when he picks it, and nothing is sent. */
    @Test
    public void mutedMemberCannotShareToTheDiscussion() {
        Store.Discuss talk = server.store().discusses.values().iterator().next();
        // -1 in isSpeak is what marks Bob as muted in this discussion.
        talk.members.get("u1002").isSpeak = -1;   // Bob muted by Alice
        // Logs in as Bob's account, the muted member.
        loggedIn("13800000002", "123456");
        Activity share = shareScreen(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "not for them"));
        share.findViewById(R.id.btn_group).performClick();
        View list = driver.follow(share, 5000).findViewById(R.id.recyclerView);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Project Talk"), 10000));
        // Dialogs are cleared so the null check below proves the tap opened no confirmation.
        ShadowDialog.reset();
        assertTrue(ContactsTest.tapRow(list, "Project Talk"));
        // The muted member gets the app's talk-limited toast instead.
        assertTrue(driver.waitFor(() -> share.getString(R.string.pmTalkLimited).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(ShadowDialog.getLatestDialog());
        // The condition never holds, so this only waits one second, giving a wrongly sent message
        // time to reach the server before the empty check.
        driver.waitFor(() -> false, 1000);
        assertTrue(server.messagesFrom("u1002").toString(), server.messagesFrom("u1002").isEmpty());
    }
}
