package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.ui.activity.ConditionSearchActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchActivity;
import cn.com.obmenix.pm.ui.activity.FriendCenterActivity;
import cn.com.obmenix.pm.ui.activity.InputAuthActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import stubs.server.Store;

/** Job C: friend requests (search, send, accept) and the black list, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends AppDriver.ServerTest {
    boolean requested(String from, String to, String action) {
        synchronized (server.store()) {
            return server.store().friendRequests.stream().anyMatch(q -> q.fromId.equals(from) && q.toId.equals(to) && q.action.equals(action));
        }
    }

    /** Search Dave (a colleague, not a friend) from the main screen, open his profile and ask him; the server holds the request for him. */
    @Test
    public void requestToAColleagueFoundBySearchReachesTheServer() {
        Main_Activity main = loggedIn();
        FTSSearchActivity search = mainSearch(main, "Dave");
        search.userView.performClick();   // "search users": the server's user search
        IntroductionActivity profile = (IntroductionActivity) driver.follow(search, 10000);
        assertTrue(driver.waitFor(() -> profile.mainBinding.backButton.getVisibility() == View.VISIBLE, 5000));
        profile.mainBinding.backButton.performClick();   // add as friend
        InputAuthActivity ask = (InputAuthActivity) driver.follow(profile, 5000);
        ask.sendButton.performClick();
        assertTrue(driver.waitFor(() -> requested("u1001", "u1004", "request"), 10000));
        assertTrue(driver.waitFor(ask::isFinishing, 5000));
    }

    /** The condition search (nothing in the app opens it: started by its intent) finds Dave by his real name alone, and by a part of the name with 男 picked (Carol, 女, left out). */
    @Test
    public void conditionSearchByRealNameOrWithSexFindsTheColleague() {
        synchronized (server.store()) {
            server.store().user("u1003").sex = "0";
            server.store().user("u1004").sex = "1";
        }
        loggedIn();
        ConditionSearchActivity search = driver.start(ConditionSearchActivity.class, new Intent(driver.app, ConditionSearchActivity.class));
        ((EditText) search.findViewById(R.id.edit_realname)).setText("Dave");
        AppDriver.tap(search.findViewById(R.id.btn_search));
        assertEquals("u1004", driver.follow(search, 10000).getIntent().getStringExtra("id"));
        ((EditText) search.findViewById(R.id.edit_realname)).setText("");
        ((EditText) search.findViewById(R.id.edit_nickname)).setText("a");
        AppDriver.tap(search.findViewById(R.id.change_sex_container));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 男
        AppDriver.tap(search.findViewById(R.id.btn_search));
        assertEquals("u1004", driver.follow(search, 10000).getIntent().getStringExtra("id"));
    }

    /** A friend request the server holds, made while the other was away (into the sender's group for the other). */
    void heldRequest(String sessionId, String fromId, String toId, String message) {
        Store.FriendRequest q = new Store.FriendRequest();
        q.sessionId = sessionId;
        q.action = "request";
        q.fromId = fromId;
        q.toId = toId;
        q.message = message;
        q.time = System.currentTimeMillis();
        synchronized (server.store()) {
            q.groupId = String.valueOf(server.store().defaultFriendGroup(fromId).id);
            server.store().friendRequests.add(q);
        }
    }

    /** Dave's request held by the server is counted on the contacts tab and accepted from the contacts' friend-request centre; the server and the contacts list have him. */
    @Test
    public void requestHeldByTheServerIsAcceptedAndTheFriendListed() {
        heldRequest("s-dave", "u1004", "u1001", "I am Dave");
        Main_Activity main = contactsTab();
        View root = main.getWindow().getDecorView();
        // sent while she was away: counted on the contacts' new-friends row once she is in
        TextView count = root.findViewById(R.id.menu_item_1).findViewById(R.id.tv_slogan);
        assertTrue(driver.waitFor(() -> count.isShown() && "1".contentEquals(count.getText()), 10000));
        root.findViewById(R.id.menu_item_1).performClick();
        Activity center = driver.follow(main, 5000);
        View requests = center.getWindow().getDecorView();
        assertTrue(AppDriver.texts(requests).toString(), driver.waitFor(() -> ContactsTest.tapRow(requests, "I am Dave"), 10000));
        Activity detail = driver.follow(center, 5000);
        detail.findViewById(R.id.acceptBt).performClick();
        Activity groups = driver.follow(detail, 5000);
        // its toolbar's 添加分组 opens the new group's screen
        AppDriver.tapToolbarItem(groups, "添加分组");
        driver.follow(groups, 5000).finish();
        View pick = groups.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> ContactsTest.tapRow(pick, ContactsTest.FRIENDS), 5000));
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().defaultFriendGroup("u1001").friends.containsKey("u1004")
                        && server.store().defaultFriendGroup("u1004").friends.containsKey("u1001");
            }
        }, 10000));
        // the contacts list shows him in the friend group, at its end
        RecyclerView list = ProfileTest.tree(root);
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(list, ContactsTest.FRIENDS), 5000));
        assertTrue(driver.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppDriver.texts(list).contains("Dave");
        }, 10000));
    }

    /** Dave refuses Alice's request from his phone while her new-friends screen stands empty: it lists his answer. */
    @Test
    public void refusalListedInTheOpenFriendCentre() throws Exception {
        heldRequest("s-alice", "u1001", "u1004", "I am Alice");
        Main_Activity main = contactsTab();
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1001"), 10000));
        main.findViewById(R.id.menu_item_1).performClick();
        FriendCenterActivity center = (FriendCenterActivity) driver.follow(main, 5000);
        assertTrue(driver.waitFor(() -> center.loaded, 10000));   // her own request is not listed
        asColleague("13800000004", "u1004", "api/pmuser/rosteraction/add", "fromId=u1001&toId=u1004&sessionId=s-alice&message=No&action=refuse");
        View requests = center.getWindow().getDecorView();
        assertTrue(AppDriver.texts(requests).toString(), driver.waitFor(() -> AppDriver.texts(requests).contains("I am Alice"), 10000));
    }

    /** Bob put on the black list from his chat's detail (its question asks to add him): conf2 reaches the server, and Me → Common → black list shows him. */
    @Test
    public void colleagueBlackListedReachesTheServerAndTheList() {
        Main_Activity main = contactsTab();
        View root = main.getWindow().getDecorView();
        ContactsTest.tapRow(root, ContactsTest.FRIENDS);
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(root, "Bob"), 5000));
        Activity chat = driver.follow(main, 5000);
        assertTrue(AppDriver.overflow(chat).contains("指纹验证"));   // a colleague's chat offers the fingerprint check
        AppDriver.tapToolbarItem(chat, "聊天信息");
        Activity detail = driver.follow(chat, 5000);
        AppDriver.tap(detail.findViewById(R.id.ly_friend));   // the 黑名单 row: the question names what its answer does
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定将对方加入黑名单吗？ 加入", question.getContentView().getText() + " " + question.getActionButton(DialogAction.POSITIVE).getText());
        AppDriver.tap(question.getActionButton(DialogAction.POSITIVE));
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "u1002".equals(server.store().user("u1001").blackList);
            }
        }, 10000));

        Activity common = tapOnMe(main, R.id.rl_common);
        common.findViewById(R.id.item_black_list).performClick();
        View blackList = driver.follow(common, 5000).getWindow().getDecorView();
        assertTrue(AppDriver.texts(blackList).toString(), driver.waitFor(() -> AppDriver.texts(blackList).contains("Bob"), 10000));
    }

    /** Bob deletes Alice from his phone: her open contacts list drops him (the server's roster_delete). Carol, her last
     * friend, deletes her while she is logged out: her next login's roster sync returns no friend, and at the login after
     * her contacts list shows no Carol either. */
    @Test
    public void friendWhoDeletesTheUserLeavesHerOpenContacts() throws Exception {
        Main_Activity main = contactsTab();
        View root = main.getWindow().getDecorView();
        ContactsTest.tapRow(root, ContactsTest.FRIENDS);
        assertTrue(driver.waitFor(() -> AppDriver.texts(root).contains("Bob") && server.core().isOnline("u1001"), 10000));
        asColleague("13800000002", "u1002", "api/pmuser/roster/delete", "fromId=u1002&toId=u1001");
        assertTrue(AppDriver.texts(root).toString(), driver.waitFor(() -> !AppDriver.texts(root).contains("Bob"), 10000));
        assertTrue(AppDriver.texts(root).toString(), AppDriver.texts(root).contains("Carol"));

        driver.logOut();
        asColleague("13800000003", "u1003", "api/pmuser/roster/delete", "fromId=u1003&toId=u1001");
        // her next login's roster sync (a new version) returns no friend: the group's count reads 0/0
        View synced = contactsTab().getWindow().getDecorView();
        assertTrue(AppDriver.texts(synced).toString(), driver.waitFor(() -> AppDriver.texts(synced).contains("0/0"), 10000));
        // at the login after (the version unchanged) the friend group lists the friends the app stored
        Main_Activity next = contactsTab();
        View again = next.getWindow().getDecorView();
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(again, ContactsTest.FRIENDS), 10000));
        boolean dropped = driver.waitFor(() -> AppDriver.texts(again).contains("0/0") && !AppDriver.texts(again).contains("Carol"), 10000);
        assertTrue("Carol still listed: " + AppDriver.texts(again), dropped);
        if (Boolean.getBoolean("screens")) StartApp.show(next, 6302);
    }
}
