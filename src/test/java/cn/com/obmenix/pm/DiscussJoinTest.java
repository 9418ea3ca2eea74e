package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.content.chat.ChatDiscussApplyViewHandler;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.DiscussInvitActivity;
import cn.com.obmenix.pm.ui.activity.DiscussSearchActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import stubs.server.Store;

/** Job D: a discussion found by the main search and applied for; its owner approves the joiner from the apply bubble. */
@RunWith(RobolectricTestRunner.class)
public class DiscussJoinTest extends AppDriver.ServerTest {
    /** The seeded discussion "Project Talk": Alice (owner), Bob and Carol; Dave is not in it. */
    Store.Discuss talk;

    @Before
    public void setUp() throws Exception {
        talk = server.store().discusses.values().iterator().next();
    }

    static ChatDiscussApplyViewHandler applyBubble(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof ChatDiscussApplyViewHandler) return (ChatDiscussApplyViewHandler) h;
        }
        return null;
    }

    @Test
    public void discussionFoundAndAppliedForThenTheOwnerApproves() {
        // Dave searches "Project" from the main search bar, picks the discussion and applies
        Main_Activity main = loggedIn("13800000004", "123456");
        FTSSearchActivity search = mainSearch(main, "Project");
        search.discussView.performClick();
        DiscussSearchActivity found = (DiscussSearchActivity) driver.follow(search, 5000);
        View results = found.getWindow().getDecorView();
        assertTrue(AppDriver.texts(results).toString(), driver.waitFor(() -> ContactsTest.tapRow(results, "Project Talk"), 10000));
        DiscussInvitActivity invite = (DiscussInvitActivity) driver.follow(found, 5000);
        assertTrue(String.valueOf(invite.tipTv.getText()), driver.waitFor(
                () -> invite.getString(R.string.discuss_need_apply).equals(String.valueOf(invite.tipTv.getText())), 10000));
        assertEquals("Project Talk", String.valueOf(invite.nameTv.getText()));
        invite.fancyButton.performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return talk.applies.stream().anyMatch(a -> "u1004".equals(a.get("userId")));
            }
        }, 10000));
        assertTrue(driver.waitFor(() -> invite.getString(R.string.discuss_sync).equals(String.valueOf(invite.tipTv.getText())), 5000));

        // Alice, the owner, finds the application in the discussion's chat and agrees
        Main_Activity owner = loggedIn("13800000001", "123456");
        String id = String.valueOf(talk.id);
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        // her app has stored the application's notice (it reports it read right after), as the chat loads what is stored
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return talk.applies.stream().anyMatch(a -> "u1004".equals(a.get("userId")) && Boolean.TRUE.equals(a.get("read")));
            }
        }, 10000));
        PmApp.getInstance().openChat(owner, Contact.Type.discuss, id);
        RecyclerView list = ((ChatsActivity) driver.follow(owner, 5000)).chatFragment.messageList;
        assertTrue(driver.waitFor(() -> applyBubble(list) != null && applyBubble(list).agreeButton.isShown(), 10000));
        ChatDiscussApplyViewHandler bubble = applyBubble(list);
        assertTrue(String.valueOf(bubble.bodyText.getText()), String.valueOf(bubble.bodyText.getText()).contains("Dave"));
        bubble.agreeButton.performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return talk.members.containsKey("u1004");
            }
        }, 10000));
        // the row is marked accepted once the app has the server's answer
        String accepted = list.getContext().getString(R.string.had_accepted);
        assertTrue(String.valueOf(bubble.statusText.getText()), driver.waitFor(() -> accepted.equals(String.valueOf(bubble.statusText.getText())), 5000));
    }
}
