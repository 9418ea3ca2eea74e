package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatDiscussDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileListActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileSearchActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileUploadActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileUploadListActivity;
import cn.com.obmenix.pm.ui.activity.DiscussAddMembersActivity;
import cn.com.obmenix.pm.ui.activity.DiscussManageActivity;
import cn.com.obmenix.pm.ui.activity.DiscussManageTransferActivity;
import cn.com.obmenix.pm.ui.activity.DiscussSpeakPickerActivity;
import cn.com.obmenix.pm.ui.activity.DiscussSpeakerSettingActivity;
import cn.com.obmenix.pm.ui.activity.EditGroupActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchActivity;
import cn.com.obmenix.pm.ui.activity.MsgMassActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.Os2Activity;
import stubs.server.Store;

/** Jobs C and D: organisation members, friend groups, the contacts picker, discussion management, group files. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationGroupsTest extends AppDriver.ServerTest {
    int screen;

    /** -Dscreens=true (with -Drobolectric.graphicsMode=NATIVE): each screen the test passes saved as a PNG under target/screens/. */
    void look(Activity activity) {
        if (Boolean.getBoolean("screens")) {
            try {
                StartApp.show(activity, 100 + screen++);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the row showing text in a list under root, scrolled to it as a person would. */
    boolean tapListed(View root, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        lists(root, lists);
        for (RecyclerView list : lists) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                if (ContactsTest.tapRow(list, text)) return true;
            }
        }
        return false;
    }

    /** The texts of every row of the lists under root, each list scrolled through as a person would. */
    List<String> listed(View root) {
        List<RecyclerView> lists = new ArrayList<>();
        lists(root, lists);
        List<String> out = new ArrayList<>();
        for (RecyclerView list : lists) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                out.addAll(AppDriver.texts(list));
            }
        }
        return out;
    }

    static void lists(View view, List<RecyclerView> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) out.add((RecyclerView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
    }

    static long count(List<String> texts, String text) {
        return texts.stream().filter(text::equals).count();
    }

    /**
     * Organisation → Head Office → the administrator's "add members" lists the one colleague in no
     * department, who is added on the server and listed; Development renamed is listed once, by its new name.
     */
    @Test
    public void departmentMemberAddedAndDepartmentRenamed() {
        server.addUser("u1005", "13800000005", "123456", "Erin", 1, null);
        // the company loads a department when it is opened: the open one is listed again when read again
        Os2Activity organisation = ProfileTest.headOffice(this);
        View org = organisation.getWindow().getDecorView();
        Menu menu = organisation.toolbar.getMenu();

        menu.performIdentifierAction(R.id.menu_add_os_member, 0);
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000));
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Collections.singletonList("Erin"), pick.getItems().stream().map(String::valueOf).collect(Collectors.toList()));
        pick.getListView().performItemClick(null, 0, 0);
        pick.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "d1".equals(server.store().user("u1005").deptId);
            }
        }, 10000));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Erin"), 10000));
        look(organisation);

        // Development, then its rename from the settings: back at Head Office it is listed once, renamed
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(org, "Development"), 5000));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Bob"), 10000));
        menu.performIdentifierAction(R.id.menu_os_rename, 0);
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Research");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "Research".equals(server.store().depts.get("d2").name);
            }
        }, 10000));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> count(AppDriver.texts(org), "Research") == 1
                && !AppDriver.texts(org).contains("Development") && count(AppDriver.texts(org), "Sales") == 1, 10000));
        look(organisation);
    }

    /** The seeded discussion "Project Talk" (Alice the owner, Bob, Carol): its chat, detail and manage screens. */
    DiscussManageActivity discussManage(Main_Activity main) {
        String id = String.valueOf(talk().id);
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(id) != null
                && AppClient.getInstance().getNewDiscussManager().findMember(id, "u1003") != null, 10000));
        PmApp.getInstance().openChat(main, Contact.Type.discuss, id);
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        shadowOf(chats).clickMenuItem(R.id.action_info);
        ChatDiscussDetailActivity detail = (ChatDiscussDetailActivity) driver.follow(chats, 5000);
        detail.findViewById(R.id.invite_other_members_container).performClick();
        DiscussManageActivity manage = (DiscussManageActivity) driver.follow(detail, 5000);
        look(manage);
        return manage;
    }

    Store.Discuss talk() {
        return server.store().discusses.values().iterator().next();
    }

    /** Speak permissions: the mute picker lists every member; Bob muted is stored as -1 and listed among the muted. */
    @Test
    public void discussionMemberMutedFromTheManageScreen() {
        DiscussManageActivity manage = discussManage(loggedIn());
        manage.findViewById(R.id.discussSpeakerSession).performClick();
        DiscussSpeakerSettingActivity speak = (DiscussSpeakerSettingActivity) driver.follow(manage, 5000);
        RecyclerView rows = speak.findViewById(R.id.recycler_view);
        assertTrue(driver.waitFor(() -> rows.getAdapter().getItemCount() >= 4, 5000));
        look(speak);
        // the "add muted members" row (after the tips, no one muted yet)
        rows.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        DiscussSpeakPickerActivity picker = (DiscussSpeakPickerActivity) driver.follow(speak, 5000);
        View members = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(members).toString(), driver.waitFor(() -> listed(members).containsAll(Arrays.asList("Alice", "Bob", "Carol")), 5000));
        look(picker);
        assertTrue(ContactsTest.tapBox(members, "Bob", R.id.item_group_members_check_box));
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(speak).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return talk().members.get("u1002").isSpeak == -1 && talk().members.get("u1003").isSpeak == 0 && talk().isSpeak == 1;
            }
        }, 10000));
        // the app syncs the discussion: Bob's row among the muted, with its button to lift it
        assertTrue(AppDriver.texts(rows).toString(), driver.waitFor(() -> listed(rows).contains("Bob"), 10000));
        look(speak);
        AppDriver.tap(rows.findViewById(R.id.switch_compat));   // 全员禁言 on: the discussion is stored muted
        assertTrue(driver.waitFor(() -> talk().isSpeak == 0, 10000));
    }

    /** The owner turns 允许被搜索 off: the server stores it, and his manage screen shows it off after the next login. */
    @Test
    public void discussionMadeUnsearchableStaysSoAfterTheNextLogin() {
        DiscussManageActivity manage = discussManage(loggedIn());
        assertTrue(driver.waitFor(() -> manage.searchSwitch.isChecked(), 5000));
        manage.searchSwitch.performClick();
        assertTrue(driver.waitFor(() -> talk().searchable == 0, 10000));
        DiscussManageActivity again = discussManage(loggedIn());
        assertTrue(driver.waitFor(() -> again.inviteSwitch.isChecked() && !again.searchSwitch.isChecked(), 5000));
    }

    /** Owner transfer: Bob picked on the transfer screen becomes the owner on the server, and the screen closes. */
    @Test
    public void discussionOwnershipTransferred() {
        DiscussManageActivity manage = discussManage(loggedIn());
        manage.findViewById(R.id.speakerSession).performClick();
        DiscussManageTransferActivity transfer = (DiscussManageTransferActivity) driver.follow(manage, 5000);
        View members = transfer.getWindow().getDecorView();
        assertTrue(AppDriver.texts(members).toString(), driver.waitFor(() -> tapListed(members, "Bob"), 5000));
        look(transfer);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "u1002".equals(talk().owner);
            }
        }, 10000));
        assertTrue(driver.waitFor(transfer::isFinishing, 10000));
    }

    /** Own profile: an education picked from the server's dictionary and a job description added are stored and shown. */
    @Test
    public void ownEducationAndJobStoredAndShown() {
        IntroductionActivity profile = (IntroductionActivity) tapOnMe(loggedIn(), R.id.rl_introduction);
        View card = profile.getWindow().getDecorView();
        assertTrue(AppDriver.texts(card).toString(), driver.waitFor(() -> AppDriver.texts(card).contains("Alice") && profile.educations != null, 10000));

        profile.mainBinding.infoLayout.educationItem.getRoot().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);   // Master
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().user("u1001").education == 5;
            }
        }, 10000));
        assertTrue(driver.waitFor(() -> "Master".equals(String.valueOf(profile.mainBinding.infoLayout.educationItem.valueText.getText())), 5000));

        profile.mainBinding.infoLayout.textJobAdd.performClick();
        profile.jobEditBinding.editText.setText("Quarterly planning");
        profile.editDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().user("u1001").jobs.size() == 1;
            }
        }, 10000));
        assertEquals("Quarterly planning", server.store().user("u1001").jobs.get(0).get("desc"));
        // the profile read again (pulled down) lists it, and the education the server answers
        profile.loadData();
        assertTrue(AppDriver.texts(card).toString(), driver.waitFor(() -> AppDriver.texts(card).contains("Quarterly planning"), 10000));
        look(profile);
    }

    List<String> serverGroups() {
        synchronized (server.store()) {
            return server.store().friendGroupsOf("u1001").stream().map(g -> g.name).collect(Collectors.toList());
        }
    }

    /** EditGroupActivity: groups added, one renamed, one deleted and two reordered by a drag reach the server and the list. */
    @Test
    public void friendGroupsEditedFromTheirScreen() {
        EditGroupActivity groups = ProfileTest.friendGroups(driver, contactsTab());
        View list = groups.findViewById(R.id.recycler_view);
        look(groups);   // only the default group: the empty page
        // each edit's notice (roster_group_change) has the app read the roster again, and a read replaces the rows when
        // it comes back: the drag waits until the reads of all five edits (three adds, a rename, a delete) are back
        List<String> syncs = new java.util.concurrent.CopyOnWriteArrayList<>();
        MyContactsManager.LTRostersSyncListener read = new MyContactsManager.LTRostersSyncListener() {
            @Override public void onRosterSyncStart() { syncs.add("start"); }
            @Override public void onRosterSyncSuccess() { if (syncs.contains("start")) syncs.add("read"); }
            @Override public void onRosterSyncFailed(int code, String error) { }
        };
        AppClient.getInstance().getMyContactsManager().addSyncListener(read);
        for (String name : Arrays.asList("Family", "Work", "Clients")) {
            shadowOf(groups).clickMenuItem(R.id.action_add);
            ProfileTest.editGroup(driver, groups, name, DialogAction.POSITIVE);
        }
        assertEquals(Arrays.asList(ContactsTest.FRIENDS, "Family", "Work", "Clients"), serverGroups());
        assertTrue(list.isShown());
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).equals(Arrays.asList("Family", "Work", "Clients")), 5000));
        look(groups);

        AppDriver.tapRow(ProfileTest.rowOf(list, "Family"));   // the list takes taps through its touch listener
        ProfileTest.editGroup(driver, groups, "Home", DialogAction.POSITIVE);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).equals(Arrays.asList("Home", "Work", "Clients")), 5000));
        AppDriver.tapRow(ProfileTest.rowOf(list, "Work"));
        ProfileTest.editGroup(driver, groups, null, DialogAction.NEUTRAL);   // delete
        assertEquals(Arrays.asList(ContactsTest.FRIENDS, "Home", "Clients"), serverGroups());
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).equals(Arrays.asList("Home", "Clients")), 5000));

        // (a read tells its listeners twice: RxHttpSubscriber.onNext calls onCompleted, then the answer's end does)
        assertTrue(driver.waitFor(() -> Collections.frequency(syncs, "start") >= 5
                && Collections.frequency(syncs, "read") == 2 * Collections.frequency(syncs, "start"), 10000));
        AppClient.getInstance().getMyContactsManager().removeSyncListener(read);
        // Home dragged below Clients (a long press, then the finger moved down), the order sent on leaving
        drag((RecyclerView) list, 0, 1);
        assertEquals(Arrays.asList("Clients", "Home"), AppDriver.texts(list));
        groups.onBackPressed();
        assertTrue(driver.waitFor(() -> serverGroups().equals(Arrays.asList(ContactsTest.FRIENDS, "Clients", "Home")), 10000));
        look(groups);
    }

    /** A finger's long press on row from, moved down past the bottom of row to, and lifted. */
    void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from), target = list.getChildAt(to);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, end = target.getBottom() - 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / steps, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, end, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The contacts picker's search finds a colleague who is no friend by name (the company loads its organisation at once), and picks him. */
    @Test
    public void pickerSearchFindsAndPicksAColleague() {
        server.putConfig("os_load_all", "1");
        DiscussAddMembersActivity picker = ContactsTest.discussPicker(driver, contactsTab());
        // the organisation the login loads is stored before Dave, no friend, is typed (the search reads it once)
        assertTrue(driver.waitFor(() -> !AppClient.getInstance().getNewOsManager().searchUsers("Dave", 1).isEmpty(), 10000));
        picker.searchMenuItem.expandActionView();
        picker.searchView.setQuery("Dave", false);
        View results = picker.searchFragment.mRecyclerView;
        assertTrue(AppDriver.texts(results).toString(), driver.waitFor(() -> AppDriver.texts(results).contains("Dave"), 5000));
        assertTrue(results.isShown() && !picker.pkLayout.isShown());   // the results take the picker's body from its tabs
        look(picker);
        assertTrue(ContactsTest.tapRow(results, "Dave"));
        assertTrue(driver.waitFor(() -> picker.selectedContacts.stream().anyMatch(c -> "u1004".equals(c.id)), 5000));
        assertTrue(picker.searchFragment.isHidden());
    }

    /** The company shows contacts as an index: the friends under their initials, the footer counting them. */
    @Test
    public void contactsIndexListsFriendsWithTheirCount() {
        server.putConfig("roster_display_list", "1");
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
        View root = main.getWindow().getDecorView();
        String footer = main.getString(R.string.roster_footer, 2);
        assertTrue(AppDriver.texts(root).toString(), driver.waitFor(() -> listed(root).containsAll(Arrays.asList("Bob", "Carol", footer)), 10000));
        look(main);
    }

    /** The main search bar: "Staff" finds the fixed group All Staff in its own section, and a tap opens its chat. */
    @Test
    public void mainSearchFindsAFixedGroup() {
        Main_Activity main = loggedIn();
        assertTrue(driver.waitFor(() -> !AppClient.getInstance().getNewGroupManager().searchGroups("Staff", 1).isEmpty(), 10000));
        FTSSearchActivity search = mainSearch(main, "Staff");
        View results = search.mRecyclerView;
        assertTrue(AppDriver.texts(results).toString(), driver.waitFor(() -> AppDriver.texts(results).containsAll(
                Arrays.asList(search.getString(R.string.conference), "All Staff")), 10000));
        look(search);
        // the group's row in its section's own list
        assertTrue(ContactsTest.rows(results).stream().anyMatch(section -> ContactsTest.tapRow(section, "All Staff")));
        assertTrue(driver.follow(search, 5000) instanceof ChatsActivity);
        Contact open = AppClient.getInstance().getChatConversationManager().getCurrentContact();
        assertEquals(Contact.Type.group + " g1", open.type + " " + open.id);
    }

    /** The mass message's picker (no "only people"): its tab tapped as a person would. */
    NewContactsPickerActivity massPicker(int tab) {
        MsgMassActivity mass = (MsgMassActivity) openFromWorkbench(R.string.extension_star);
        mass.findViewById(R.id.select_roster_lv).performClick();
        NewContactsPickerActivity picker = (NewContactsPickerActivity) driver.follow(mass, 5000);
        String title = String.valueOf(picker.pager.getAdapter().getPageTitle(tab));
        assertTrue(AppDriver.texts(picker.indicator).toString(), driver.waitFor(() -> AppDriver.viewWithText(picker.indicator, title) != null, 5000));
        AppDriver.clickable(AppDriver.viewWithText(picker.indicator, title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, picker.pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pager slides to the tab as it is drawn
        View screen = picker.getWindow().getDecorView();   // drawn whole: a 1-pixel canvas clips the pager out under native graphics
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return picker;
    }

    /** The picker's discussion tab lists Project Talk; ticked, the discussion is picked. */
    @Test
    public void pickerDiscussionTabPicksADiscussion() {
        NewContactsPickerActivity picker = massPicker(2);
        View pick = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> ContactsTest.tapBox(pick, "Project Talk", R.id.checkbox), 10000));
        String id = String.valueOf(talk().id);
        assertTrue(driver.waitFor(() -> picker.selectedContacts.stream().anyMatch(c -> c.type == Contact.Type.discuss && id.equals(c.id)), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        look(picker);
    }

    /** The picker's chosen list: Bob and Carol ticked, a finger's drag up on its 已选择 bar opens it, a finger on Bob's
     * 移除 takes him off the choice and the list, and a tap on the bar closes it again. */
    @Test
    public void pickedColleagueRemovedFromTheListTheBarOpens() {
        NewContactsPickerActivity picker = massPicker(0);
        ContactsTest.friendsPicked(driver, picker, "Bob", "Carol");
        AppDriver.drag(picker.selectInfoTv, 0, -300);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, picker.panel.getPanelState());
        look(picker);
        RecyclerView chosen = picker.findViewById(R.id.view_member_recycler);
        assertTrue(ContactsTest.tapBox(chosen, "Bob", R.id.view_delete_bt));
        assertEquals(Collections.singletonList("u1003"), picker.selectedContacts.stream().map(c -> c.id).collect(Collectors.toList()));
        assertTrue(driver.waitFor(() -> AppDriver.texts(chosen).contains("Carol") && !AppDriver.texts(chosen).contains("Bob"), 5000));
        look(picker);
        AppDriver.tap(picker.selectInfoTv);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, picker.panel.getPanelState());
    }

    /** The picker's chosen list longer than its open panel: the friend group's box picks Bob, Carol and 16 more, a finger's
     * drag up on the 已选择 bar opens the panel, drags up on its list scroll it (the panel stays open) until its last row shows, and a
     * finger on that friend's 移除 takes him off the choice and the list, the panel still open. */
    @Test
    public void longChosenListScrolledInTheOpenPanelItsLastRemoved() {
        synchronized (server.store()) {
            for (int i = 1; i <= 16; i++) {
                String id = String.format("u2%03d", i);
                server.addUser(id, String.format("13900000%03d", i), "123456", String.format("Friend %02d", i), 1, null);
                server.store().befriend("u1001", id);
            }
        }
        NewContactsPickerActivity picker = massPicker(0);
        View pick = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> ContactsTest.tapBox(pick, ContactsTest.FRIENDS, R.id.tv_select), 10000));
        assertTrue(picker.selectedContacts.toString(), driver.waitFor(() -> picker.selectedContacts.size() == 18, 5000));
        shadowOf(Looper.getMainLooper()).idle();   // the picker's count shown before the finger comes
        AppDriver.drag(picker.selectInfoTv, 0, -300);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, picker.panel.getPanelState());
        RecyclerView chosen = picker.findViewById(R.id.view_member_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chosen.getChildCount() + " rows shown", chosen.getChildCount() < 18);
        look(picker);
        Contact last = picker.selectedContacts.get(17);
        java.util.function.Supplier<View> lastRow = () -> {
            RecyclerView.ViewHolder h = chosen.findViewHolderForAdapterPosition(17);
            return h != null && h.itemView.getTop() >= 0 && h.itemView.getBottom() <= chosen.getHeight() ? h.itemView : null;
        };
        for (int i = 0; i < 10 && lastRow.get() == null; i++) {
            AppDriver.drag(chosen, 0, -chosen.getHeight() / 3f);
            assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, picker.panel.getPanelState());
        }
        assertTrue(AppDriver.texts(chosen).toString(), lastRow.get() != null);
        look(picker);
        String name = String.valueOf(((android.widget.TextView) lastRow.get().findViewById(R.id.roster_name_tv)).getText());
        assertTrue(ContactsTest.tapBox(chosen, name, R.id.view_delete_bt));
        assertTrue(picker.selectedContacts.toString(), picker.selectedContacts.size() == 17 && !picker.selectedContacts.contains(last));
        assertTrue(AppDriver.texts(chosen).toString(), driver.waitFor(() -> !AppDriver.texts(chosen).contains(name), 5000));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, picker.panel.getPanelState());
        look(picker);
    }

    /** The picker's organisation tab: Head Office ticked picks its people, those of its departments too. */
    @Test
    public void pickerOrganisationTabPicksADepartmentsPeople() {
        server.putConfig("os_load_all", "1");
        NewContactsPickerActivity picker = massPicker(1);
        View pick = picker.getWindow().getDecorView();
        java.util.function.Supplier<View> row = () -> {
            View v = AppDriver.texts(pick).stream().filter(t -> t.startsWith("Head Office(")).findFirst().map(t -> AppDriver.viewWithText(pick, t)).orElse(null);
            while (v != null && v.getId() != R.id.group) v = (View) v.getParent();
            return v;
        };
        // its people loaded (the login loads it with os_load_all): its spinner gone and its box enabled, as a person waits for
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> {
            View v = row.get();
            return v != null && v.findViewById(R.id.group_checkbox).isEnabled() && v.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
        }, 10000));
        row.get().performClick();
        assertTrue(picker.selectedContacts.toString(), driver.waitFor(() -> picker.selectedContacts.stream().map(c -> c.id)
                .collect(Collectors.toList()).containsAll(Arrays.asList("u1002", "u1003", "u1004")), 10000));
        look(picker);
    }

    /**
     * Group files: an upload the server refuses (its limit lowered after the user's check) is listed on the
     * upload records screen as failed; a long press re-uploads it once the limit is back, and the server stores it.
     */
    @Test
    public void failedGroupFileUploadListedAndRetriedFromTheRecords() throws Exception {
        GroupFileListActivity files = FileTest.groupFileChosen(this);
        GroupFileUploadActivity upload = (GroupFileUploadActivity) driver.follow(files, 5000);
        server.putConfig("group_file_max_length", "0");
        upload.uploadBt.performClick();
        assertTrue(driver.waitFor(() -> upload.uploadBt.isShown(), 10000));   // failed: the upload button back
        upload.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        files.onResume();   // back on the files screen, which resumes
        assertTrue(driver.waitFor(() -> files.menuItem.isVisible(), 5000));
        AppDriver.tapToolbarItem(files, "上传列表");   // the upload records' warning in the toolbar
        GroupFileUploadListActivity records = (GroupFileUploadListActivity) driver.follow(files, 5000);
        View rows = records.mRecyclerView;
        String failed = records.getString(R.string.pf_upload_err);
        assertTrue(AppDriver.texts(rows).toString(), driver.waitFor(() -> AppDriver.texts(rows).containsAll(Arrays.asList("minutes.txt", failed)), 5000));
        look(records);

        server.putConfig("group_file_max_length", "500");
        records.mRecyclerView.getChildAt(0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().groupFiles.values().stream().anyMatch(f -> "minutes.txt".equals(f.get("fileName")));
            }
        }, 10000));
        // finished: the row's progress and cancel button give way to its label
        View row = records.mRecyclerView.getChildAt(0);
        assertTrue(AppDriver.texts(rows).toString(), driver.waitFor(() -> !row.findViewById(R.id.cancel).isShown()
                && AppDriver.texts(rows).contains(records.getString(R.string.pm_waite)), 5000));
        look(records);
    }

    /** Group files' search: a file uploaded is found by part of its name, and a word of no file finds nothing. */
    @Test
    public void groupFileSearchFindsAnUploadedFile() throws Exception {
        GroupFileListActivity files = FileTest.groupFileChosen(this);
        GroupFileUploadActivity upload = (GroupFileUploadActivity) driver.follow(files, 5000);
        upload.uploadBt.performClick();
        assertTrue(driver.waitFor(upload::isFinishing, 10000));
        shadowOf(files).clickMenuItem(R.id.action_search);
        GroupFileSearchActivity search = (GroupFileSearchActivity) driver.follow(files, 5000);
        View list = search.mRecyclerView;
        search.searchEditText.setText("minu");
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> list.isShown() && AppDriver.texts(list).contains("minutes.txt"), 10000));
        look(search);
        search.searchEditText.setText("nomatch");
        View screen = search.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen).toString(), driver.waitFor(() -> !AppDriver.texts(screen).contains("minutes.txt"), 10000));
        look(search);
    }
}
