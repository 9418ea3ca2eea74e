package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatDiscussDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatGroupDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.DiscussMembersListActivity;
import cn.com.obmenix.pm.ui.activity.DiscussNameActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchTypeActivity;
import cn.com.obmenix.pm.ui.activity.GroupCenterActivity;
import cn.com.obmenix.pm.ui.activity.GroupMembersActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import stubs.server.Store;

/** Job D: discussion details, quitting a discussion, group details, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppDriver.ServerTest {
    /** The seeded discussion "Project Talk": Alice (owner), Bob and Carol. */
    Store.Discuss talk;

    @Before
    public void setUp() throws Exception {
        talk = server.store().discusses.values().iterator().next();
    }

    ChatsActivity chats;

    /** The discussion's chat, then its detail screen from the chat's info item. */
    ChatDiscussDetailActivity discussDetail(Activity from, String id) {
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        return (ChatDiscussDetailActivity) chatInfo(from, Contact.Type.discuss, id);
    }

    /** The chat, then 聊天信息 in its toolbar (its ⋮ offers no fingerprint check in a group's chat); the detail it opens lists nothing under ⋮ (its toolbar holds its refresh). */
    Activity chatInfo(Activity from, Contact.Type type, String id) {
        PmApp.getInstance().openChat(from, type, id);
        chats = (ChatsActivity) driver.follow(from, 5000);
        assertFalse(AppDriver.overflow(chats).contains("指纹验证"));
        AppDriver.tapToolbarItem(chats, "聊天信息");
        Activity detail = driver.follow(chats, 5000);
        assertEquals(Arrays.asList(), AppDriver.overflow(detail));
        return detail;
    }

    static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Job D: the owner renames the discussion and removes Carol; the server stores both and the screens show them. */
    @Test
    public void discussionIsRenamedAndAMemberRemoved() {
        Main_Activity main = loggedIn("13800000001", "123456");
        String id = String.valueOf(talk.id);
        ChatDiscussDetailActivity detail = discussDetail(main, id);
        TextView title = detail.findViewById(R.id.nick_name);
        assertTrue(driver.waitFor(() -> "Project Talk".equals(String.valueOf(title.getText())), 5000));
        TextView count = detail.findViewById(R.id.members_count_tv);   // online / members
        assertTrue(String.valueOf(count.getText()), driver.waitFor(() -> String.valueOf(count.getText()).endsWith("/ 3"), 5000));

        detail.findViewById(R.id.group_edit_name).performClick();
        DiscussNameActivity naming = (DiscussNameActivity) driver.follow(detail, 5000);
        naming.nameEdit.setText("Launch Crew");
        naming.onOptionsItemSelected(new RoboMenuItem());   // its one item, done
        assertTrue(driver.waitFor(() -> "Launch Crew".equals(talk.name), 10000));
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        confirmDialog();   // "renamed": its dismissal answers the detail screen
        assertTrue(driver.waitFor(naming::isFinishing, 5000));
        shadowOf(detail).receiveResult(naming.getIntent(), shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        assertEquals("Launch Crew", String.valueOf(title.getText()));
        assertTrue(String.valueOf(chats.getTitle()), driver.waitFor(() -> "Launch Crew".equals(String.valueOf(chats.getTitle())), 5000));

        detail.findViewById(R.id.members_ll).performClick();
        DiscussMembersListActivity members = (DiscussMembersListActivity) driver.follow(detail, 5000);
        View list = members.recyclerView;
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Carol"), 10000));
        shadowOf(members).clickMenuItem(R.id.menu_manage);   // the owner's manage mode: remove buttons
        View[] carol = new View[1];
        assertTrue(driver.waitFor(() -> {
            for (View row : ContactsTest.rows(list)) {
                if (AppDriver.texts(row).contains("Carol")) carol[0] = row.findViewById(R.id.remove_member_view);
            }
            return carol[0] != null && carol[0].isShown();
        }, 5000));
        carol[0].performClick();
        confirmDialog();
        assertTrue(driver.waitFor(() -> !talk.members.containsKey("u1003"), 10000));
        assertTrue(talk.members.containsKey("u1002"));
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> !AppDriver.texts(list).contains("Carol"), 5000));
    }

    /** Job D: Bob renames the discussion from his phone while Alice has its detail open: her detail shows the new name, her chat tells who renamed it. */
    @Test
    public void discussionRenamedByAColleagueShownInTheOpenDetail() throws Exception {
        ChatDiscussDetailActivity detail = discussDetail(loggedInOnline(), String.valueOf(talk.id));
        TextView title = detail.findViewById(R.id.nick_name);
        assertTrue(driver.waitFor(() -> "Project Talk".equals(String.valueOf(title.getText())), 5000));
        look(detail, 1);
        assertEquals(0, asColleague("13800000002", "u1002", "api/discuss/changeName", "discussId=" + talk.id + "&name=Launch+Crew&by=u1002").getInt("ret"));
        assertTrue(String.valueOf(title.getText()), driver.waitFor(() -> "Launch Crew".equals(String.valueOf(title.getText())), 10000));
        look(detail, 2);
        View chat = chats.getWindow().getDecorView();
        String told = chats.getString(R.string.discuss_name_changed_other, "Project Talk", "Bob", "Launch Crew");
        assertTrue(AppDriver.texts(chat).toString(), driver.waitFor(() -> AppDriver.texts(chat).contains(told), 5000));
        look(chats, 3);
    }

    /** Job D: Bob creates a discussion with Alice from his phone: her open conversation list shows it (the server's discuss_add). */
    @Test
    public void discussionAColleagueCreatesWithTheUserListed() throws Exception {
        View list = loggedInOnline().getWindow().getDecorView();
        assertEquals(0, asColleague("13800000002", "u1002", "api/discuss/create", "name=Trip+Planning&userList=u1001,u1003&creator=u1002").getInt("ret"));
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Trip Planning"), 10000));
    }

    /** Job D: Bob mutes his discussion from his phone while Alice has its chat open: her chat tells so and takes no text; unmuted, it tells that and takes text again. */
    @Test
    public void discussionMutedByItsOwnerShownInTheOpenChat() throws Exception {
        String id = String.valueOf(server.store().addDiscuss("Coffee Club", "u1002", Arrays.asList("u1001", "u1004")).id);
        Main_Activity main = loggedInOnline();
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        PmApp.getInstance().openChat(main, Contact.Type.discuss, id);
        chats = loaded((ChatsActivity) driver.follow(main, 5000));
        View chat = chats.getWindow().getDecorView(), input = chats.chatFragment.keyboard.inputLayout;
        look(chats, 1);
        assertEquals(0, asColleague("13800000002", "u1002", "api/discuss/setSpeak", "discussId=" + id + "&by=u1002&speakState=0").getInt("ret"));
        assertTrue(AppDriver.texts(chat).toString(), driver.waitFor(() -> AppDriver.texts(chat).contains(chats.getString(R.string.discuss_speak_on)) && !input.isShown(), 10000));
        look(chats, 2);
        asColleague("13800000002", "u1002", "api/discuss/setSpeak", "discussId=" + id + "&by=u1002&speakState=1");
        assertTrue(AppDriver.texts(chat).toString(), driver.waitFor(() -> AppDriver.texts(chat).contains(chats.getString(R.string.discuss_speak_off)) && input.isShown(), 10000));
        look(chats, 3);
        // an @ typed there picks Dave from the members: his name's label stands in the box with room around the name
        EditText box = chats.chatFragment.keyboard.getEtChat();
        box.getText().insert(box.getSelectionStart(), "@");   // typed at the cursor
        Activity members = driver.follow(chats, 5000);
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(members.getWindow().getDecorView(), "Dave"), 5000));
        shadowOf(chats).receiveResult(members.getIntent(), shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        android.graphics.drawable.LayerDrawable label = (android.graphics.drawable.LayerDrawable) box.getText().getSpans(0, box.length(), android.text.style.ImageSpan.class)[0].getDrawable();
        android.graphics.Rect at = label.getBounds(), name = label.findDrawableByLayerId(999).getBounds();
        assertTrue(name + " in " + at, Math.min(name.left - at.left, name.top - at.top) >= 3 * chats.getResources().getDisplayMetrics().density);
        look(chats, 4);
    }

    /** Job D: Bob quits the discussion from its detail screen; the server no longer holds him in it and his group centre no longer lists it. */
    @Test
    public void memberQuitsAndTheDiscussionIsNoLongerListed() {
        Main_Activity main = loggedIn("13800000002", "123456");
        main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
        View contacts = main.getWindow().getDecorView();
        assertTrue(driver.waitFor(() -> AppDriver.texts(contacts).contains(ContactsTest.FRIENDS), 10000));
        contacts.findViewById(R.id.menu_item_2).performClick();
        Activity center = driver.follow(main, 5000);
        View list = center.getWindow().getDecorView();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Project Talk"), 10000));

        ChatDiscussDetailActivity detail = discussDetail(center, String.valueOf(talk.id));
        TextView quit = detail.findViewById(R.id.quit_discuss_tv);
        assertTrue(driver.waitFor(() -> quit.isShown() && detail.getString(R.string.fmt_leave_group).equals(String.valueOf(quit.getText())), 5000));
        quit.performClick();
        confirmDialog();
        assertTrue(driver.waitFor(detail::isFinishing, 10000));
        assertFalse(talk.members.containsKey("u1002"));
        assertFalse(talk.deleted);   // Alice and Carol keep it
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> !AppDriver.texts(list).contains("Project Talk"), 10000));
    }

    /** Job D: group g1's detail lists the members the server holds; the nickname Alice gives herself in it is stored by the server. */
    @Test
    public void groupMembersListedAndOwnNicknameStored() {
        ChatGroupDetailActivity detail = groupDetail(loggedIn("13800000001", "123456"));
        View list = groupMembers(detail).findViewById(R.id.lv_roster);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(
                () -> AppDriver.texts(list).containsAll(Arrays.asList("Alice", "Bob", "Carol", "Dave")), 10000));

        nickname(detail.findViewById(R.id.ll_card_name), "Ally");
        assertTrue(driver.waitFor(() -> "Ally".equals(server.store().groups.get("g1").members.get("u1001").cardName), 10000));
        TextView cardName = detail.findViewById(R.id.tv_card_name);
        assertTrue(String.valueOf(cardName.getText()), driver.waitFor(() -> "Ally".equals(String.valueOf(cardName.getText())), 5000));
    }

    /** Group g1's chat, then its detail screen from the chat's info item. */
    ChatGroupDetailActivity groupDetail(Activity from) {
        return (ChatGroupDetailActivity) chatInfo(from, Contact.Type.group, "g1");
    }

    GroupMembersActivity groupMembers(ChatGroupDetailActivity detail) {
        detail.findViewById(R.id.ib_more).performClick();
        return (GroupMembersActivity) driver.follow(detail, 5000);
    }

    /** Job D: Bob gives himself a nickname in group g1 from his phone while Alice has its members open: her list names him so. */
    @Test
    public void colleaguesGroupNicknameShownInTheOpenMembers() throws Exception {
        GroupMembersActivity members = groupMembers(groupDetail(loggedInOnline()));
        View list = members.findViewById(R.id.lv_roster);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Bob"), 10000));
        look(members, 1);
        assertEquals(0, asColleague("13800000002", "u1002", "api/group/modifycardname", "groupId=g1&userId=u1002&cardName=Bobby").getInt("ret"));
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Bobby"), 10000));
        look(members, 2);
    }

    /** Job D: Bob adds a file to group g1's files from his phone while Alice has them open: her list shows it, her chat tells who added it. */
    @Test
    public void colleaguesGroupFileListedInTheOpenFiles() throws Exception {
        ChatGroupDetailActivity detail = groupDetail(loggedInOnline());
        detail.findViewById(R.id.ll_group_file).performClick();
        Activity files = driver.follow(detail, 5000);
        View list = files.getWindow().getDecorView();
        look(files, 1);
        bobAddsAgenda();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("agenda.txt"), 10000));
        look(files, 2);
        View chat = chats.getWindow().getDecorView();
        assertTrue(AppDriver.texts(chat).toString(), driver.waitFor(() -> AppDriver.texts(chat).contains(chats.getString(R.string.group_file_add_notice, "Bob")), 5000));
    }

    /** Bob adds agenda.txt to group g1's files from his phone. */
    void bobAddsAgenda() throws Exception {
        String part = "--b\r\nContent-Disposition: form-data; name=\"uploadUserId\"\r\n\r\nu1002\r\n--b\r\nContent-Disposition: form-data; name=\"gType\"\r\n\r\ngroup\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"gId\"\r\n\r\ng1\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"agenda.txt\"\r\n\r\nitems\r\n--b--\r\n";
        assertEquals(0, asColleague("13800000002", "u1002", "api/groupfile/upload", part, "Content-Type", "multipart/form-data; boundary=b").getInt("ret"));
    }

    /** Bob adds a file to group g1's files while Alice has its detail open: its 群文件 row shows the new-file badge. */
    @Test
    public void colleaguesGroupFileBadgesTheOpenDetail() throws Exception {
        ChatGroupDetailActivity detail = groupDetail(loggedInOnline());
        ImageView badge = detail.findViewById(R.id.iv_file_badge);
        bobAddsAgenda();
        assertTrue(driver.waitFor(() -> badge.isShown() && badge.getWidth() > 0 && badge.getDrawable() != null, 10000));
        look(detail, 1);
    }

    /** The own nickname row of a group's or discussion's detail tapped, the name typed and saved. */
    static void nickname(View row, String name) {
        row.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.auto_complete_text_view)).setText(name);
        confirmDialog();
    }

    /** Job D: the nickname Alice gives herself in the discussion is stored by the server and names her in its members (told to them as a change). */
    @Test
    public void discussionNicknameStoredAndShownInTheMembers() {
        ChatDiscussDetailActivity detail = discussDetail(loggedIn(), String.valueOf(talk.id));
        nickname(detail.findViewById(R.id.btn_edit_in_group), "Ally");
        assertTrue(driver.waitFor(() -> "Ally".equals(talk.members.get("u1001").cardName), 10000));
        detail.findViewById(R.id.members_ll).performClick();
        View list = ((DiscussMembersListActivity) driver.follow(detail, 5000)).recyclerView;
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Ally"), 10000));
    }

    /** Job D: Alice, its owner, disbands the discussion from her phone; Bob opens its members from its detail: they are
     * listed and the screen settles, with no manage item and its toolbar menu built no more. */
    @Test
    public void disbandedDiscussionsMembersListedAndSettled() throws Exception {
        Main_Activity main = loggedIn("13800000002", "123456");
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 10000));
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(String.valueOf(talk.id)) != null, 10000));
        assertEquals(0, asColleague("13800000001", "u1001", "api/discuss/disband", "discussId=" + talk.id + "&by=u1001").getInt("ret"));
        View home = main.getWindow().getDecorView();   // its conversation tells so
        assertTrue(AppDriver.texts(home).toString(), driver.waitFor(() -> AppDriver.texts(home).contains(main.getString(R.string.delete_discuss_body)), 10000));
        ChatDiscussDetailActivity detail = discussDetail(main, String.valueOf(talk.id));
        TextView count = detail.findViewById(R.id.members_count_tv);   // the screen has its discussion
        assertTrue(String.valueOf(count.getText()), driver.waitFor(() -> String.valueOf(count.getText()).endsWith("/ 3"), 5000));
        AppDriver.tap(count);   // the members row, at its count
        DiscussMembersListActivity members = (DiscussMembersListActivity) driver.follow(detail, 5000);
        View list = members.recyclerView;
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).containsAll(Arrays.asList("Alice", "Bob", "Carol")), 10000));
        android.view.Menu menu = members.toolbar.getMenu();
        assertTrue("管理 offered", driver.waitFor(() -> !menu.findItem(R.id.menu_manage).isVisible(), 5000));
        android.view.MenuItem manage = menu.findItem(R.id.menu_manage);
        assertFalse("its menu built again and again", driver.waitFor(() -> menu.findItem(R.id.menu_manage) != manage, 2000));
        look(members, 6301);
    }

    /** A picture of the screen under target/screens when run with -Dscreens=true. */
    static void look(Activity screen, int n) throws Exception {
        if (Boolean.getBoolean("screens")) StartApp.show(screen, n);
    }

    /** The same of a dialog's window. */
    static void look(View window, int n) throws Exception {
        if (!Boolean.getBoolean("screens")) return;
        // a dialog's window is not laid out under Robolectric: at the phone's width, its own height
        window.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(StartApp.SCREENS, n + "-dialog.png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Job D: the group centre (contacts header) lists the discussions Alice created and joined, each under its section
     * with its nine-avatar; a row opens its chat, and the menu's search finds a discussion by name. */
    @Test
    public void groupCentreListsCreatedAndJoinedDiscussions() throws Exception {
        Store.Discuss club = server.store().addDiscuss("Coffee Club", "u1002", Arrays.asList("u1001", "u1004"));
        Main_Activity main = contactsTab();
        main.findViewById(R.id.menu_item_2).performClick();
        GroupCenterActivity center = (GroupCenterActivity) driver.follow(main, 5000);
        RecyclerView list = center.findViewById(R.id.recyclerView);
        String group = center.getString(R.string.parent_group);
        java.util.List<String> shown = Arrays.asList(center.getString(R.string.parents_group_category_t1, group, 1), "Project Talk",
                center.getString(R.string.parents_group_category_t2, group, 1), "Coffee Club");
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).containsAll(shown), 10000));
        java.util.List<String> texts = AppDriver.texts(list);
        for (int i = 1; i < shown.size(); i++) assertTrue(texts.toString(), texts.indexOf(shown.get(i - 1)) < texts.indexOf(shown.get(i)));
        for (String name : new String[] {"Project Talk", "Coffee Club"}) {
            ImageView avatar = (ImageView) ContactsTest.rows(list).stream().filter(r -> AppDriver.texts(r).contains(name)).findFirst().get()
                    .findViewById(R.id.head_image);
            // the nine-avatar drawn from the members' pictures (45dp), not the 24px placeholder
            assertTrue(name, driver.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() > 24, 5000));
        }
        look(center, 1);

        assertTrue(ContactsTest.tapRow(list, "Coffee Club"));
        ChatsActivity chat = (ChatsActivity) driver.follow(center, 5000);
        assertTrue(driver.waitFor(() -> AppDriver.texts(chat.getWindow().getDecorView()).contains("Coffee Club"), 5000));
        assertEquals(Contact.Type.discuss + " " + club.id, openChat());
        look(chat, 2);

        android.view.Menu menu = center.toolbar.getMenu();
        assertTrue(driver.waitFor(() -> menu.findItem(R.id.action_search) != null && menu.findItem(R.id.action_search).isVisible(), 5000));
        menu.performIdentifierAction(R.id.action_search, 0);
        FTSSearchTypeActivity search = (FTSSearchTypeActivity) driver.follow(center, 5000);
        search.searchEditText.setText("Coffee");
        View results = search.mRecyclerView;
        assertTrue(AppDriver.texts(results).toString(), driver.waitFor(() -> AppDriver.texts(results).contains("Coffee Club"), 5000));
        assertFalse(AppDriver.texts(results).contains("Project Talk"));
        look(search, 3);
        assertTrue(ContactsTest.tapRow(results, "Coffee Club"));
        assertTrue(driver.follow(search, 5000) instanceof ChatsActivity);
        assertEquals(Contact.Type.discuss + " " + club.id, openChat());
    }

    /** Job D: an extension asks the app's provider for the discussions (content://cn.com.obmenix.pm.provider/discuss): Alice's one, by id and name. */
    @Test
    public void providerListsTheDiscussions() {
        loggedIn();
        String id = String.valueOf(talk.id);
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        try (android.database.Cursor rows = driver.app.getContentResolver().query(android.net.Uri.parse("content://cn.com.obmenix.pm.provider/discuss"), null, null, null, null)) {
            assertTrue(rows != null && rows.moveToFirst());
            assertEquals(Arrays.asList(id, "Project Talk"), Arrays.asList(rows.getString(0), rows.getString(1)));
            assertEquals(1, rows.getCount());
        }
    }

    static String openChat() {
        Contact open = AppClient.getInstance().getChatConversationManager().getCurrentContact();
        return open.type + " " + open.id;
    }

    /** Job D: the owner's announcement is stored and shown; the chat is told of it alone (the members synced are the stored ones, none counted as removed). */
    @Test
    public void announcementStoredAndShownWithNoMemberCountedRemoved() {
        Main_Activity main = loggedIn();
        ChatDiscussDetailActivity detail = discussDetail(main, String.valueOf(talk.id));
        TextView count = detail.findViewById(R.id.members_count_tv);   // the screen has its discussion
        assertTrue(driver.waitFor(() -> String.valueOf(count.getText()).endsWith("/ 3"), 5000));
        detail.findViewById(R.id.group_announc).performClick();
        cn.com.obmenix.pm.ui.activity.DiscussAnntEditActivity edit = (cn.com.obmenix.pm.ui.activity.DiscussAnntEditActivity) driver.follow(detail, 5000);
        assertTrue(driver.waitFor(() -> edit.mDiscussEntity != null, 5000));   // the screen has loaded its discussion
        edit.onOptionsItemSelected(new RoboMenuItem(2));   // edit
        edit.anntEdit.setText("Standup at nine");
        edit.onOptionsItemSelected(new RoboMenuItem(1));   // save
        assertTrue(driver.waitFor(() -> "Standup at nine".equals(talk.annt) && edit.isFinishing(), 10000));
        TextView annt = detail.findViewById(R.id.group_announc_tv);
        assertTrue(driver.waitFor(() -> "Standup at nine".equals(String.valueOf(annt.getText())), 5000));
        View list = chats.chatFragment.messageList;
        assertTrue(driver.waitFor(() -> AppDriver.texts(list).contains(detail.getString(R.string.set_discuss_group_announcement_body)), 5000));
        assertFalse(AppDriver.texts(list).toString(), AppDriver.texts(list).contains(detail.getString(R.string.me_been_remove_body)));
        assertFalse(detail.isFinishing());
    }

    /** Job D: at the next login the discussion synced is the stored one: its chat gets no second "created" notice. */
    @Test
    public void discussionNotCreatedAgainAtTheNextLogin() {
        String id = String.valueOf(talk.id);
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        loggedIn();
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null, 10000));
        Main_Activity again = loggedIn();   // after the first login's logout
        driver.waitFor(() -> false, 3000);   // the second login's sync of the discussions
        PmApp.getInstance().openChat(again, Contact.Type.discuss, id);
        chats = (ChatsActivity) driver.follow(again, 5000);
        View list = chats.chatFragment.messageList;
        assertTrue(driver.waitFor(() -> !AppDriver.texts(list).isEmpty(), 5000));
        assertFalse(AppDriver.texts(list).toString(), AppDriver.texts(list).contains(again.getString(R.string.create_discuss_body)));
    }
}
