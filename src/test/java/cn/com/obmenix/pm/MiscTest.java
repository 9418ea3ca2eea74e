package cn.com.obmenix.pm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.ui.activity.AboutActivity;
import cn.com.obmenix.pm.ui.activity.ChatGroupDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.NewUpdateActivity;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;

/** Jobs Q (about, check for updates) and B (do-not-disturb, drafts), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest extends AppDriver.ServerTest {
    /** Job Q: About's version row asks the server; the app's own version is "latest", a newer one is offered with its notes. */
    @Test
    public void aboutOffersTheServersNewerVersionWithItsNotes() {
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_ME).select();
        driver.waitFor(() -> main.findViewById(R.id.rl_about) != null, 5000);
        main.findViewById(R.id.rl_about).performClick();
        AboutActivity about = (AboutActivity) driver.follow(main, 5000);
        about.mVersionView.performClick();
        assertTrue(driver.waitFor(() -> "已经是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        synchronized (server.store()) {   // a newer release on the server, with its notes
            server.store().pmVersion = "7.15.0.1a2b3c4d5";
            server.store().config.put("update_info", "faster sync - dark mode");
        }
        about.mVersionView.performClick();
        assertTrue(driver.waitFor(() -> offers(ShadowDialog.getLatestDialog(), "7.15.0.1a2b3c4d5"), 10000));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        NewUpdateActivity update = (NewUpdateActivity) driver.follow(about, 5000);
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).toString(), driver.waitFor(() -> AppDriver.texts(update.getWindow().getDecorView())
                .stream().anyMatch(t -> t.contains("faster sync") && t.contains("dark mode")), 10000));
    }

    /** Job B: do-not-disturb turned on in a group's detail is stored by the server and read back at the next login. */
    @Test
    public void groupDoNotDisturbIsKeptByTheServerAcrossLogins() {
        ChatGroupDetailActivity detail = groupDetail(loggedIn(), "g1");
        assertFalse(((CompoundButton) detail.findViewById(R.id.sb_dnd)).isChecked());
        detail.findViewById(R.id.rl_dnd).performClick();
        assertTrue(driver.waitFor(() -> { synchronized (server.store()) { return "group:g1:1".equals(server.store().user("u1001").silence); } }, 10000));
        // nothing of it left on the phone (as on a new install): the next login learns it from the server
        AppClient.getInstance().getDndManager().dndEntityDao.deleteAll();
        driver.logOut();

        Main_Activity main = loggedIn();
        // learnt in the login's background sync; the detail reads it once, as it opens
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getDndManager().isDnd("g1", Contact.Type.group), 10000));
        ChatGroupDetailActivity again = groupDetail(main, "g1");
        assertTrue(driver.waitFor(() -> ((CompoundButton) again.findViewById(R.id.sb_dnd)).isChecked(), 10000));
    }

    /** Job B: a text typed but not sent is kept as the chat's draft: listed as such, and in the input again on return. */
    @Test
    public void unsentTextIsListedAsDraftAndRestoredInTheChat() {
        Main_Activity main = loggedIn();
        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        chats.chatFragment.keyboard.getEtChat().setText("hello u1002");
        chats.chatFragment.keyboard.operateBt.performClick();
        LTConversationFragment list = ChatTest.conversations(main);
        assertTrue(driver.waitFor(() -> ChatTest.listed(list, "u1002", "hello u1002") != null, 10000));

        chats.chatFragment.keyboard.getEtChat().setText("see you at three");
        chats.onBackPressed();   // leaves the chat without sending
        assertTrue(driver.waitFor(() -> {
            Conversation c = ChatTest.listed(list, "u1002", "see you at three");
            return c != null && c.isHasDraft();
        }, 10000));

        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        ChatsActivity again = (ChatsActivity) driver.follow(main, 5000);
        assertTrue(driver.waitFor(() -> "see you at three".equals(String.valueOf(again.chatFragment.keyboard.getEtChat().getText())), 5000));
    }

    /** Opens the group's chat and its detail screen through the chat's info menu. */
    ChatGroupDetailActivity groupDetail(Main_Activity main, String gid) {
        PmApp.getInstance().openChat(main, Contact.Type.group, gid);
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        shadowOf(chats).clickMenuItem(R.id.action_info);
        return (ChatGroupDetailActivity) driver.follow(chats, 5000);
    }

    static boolean offers(Dialog d, String version) {
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                && String.valueOf(((MaterialDialog) d).getContentView().getText()).contains(version);
    }
}
