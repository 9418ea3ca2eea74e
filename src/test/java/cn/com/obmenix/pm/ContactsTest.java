package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.obmenix.pm.ui.activity.DiscussAddMembersActivity;
import cn.com.obmenix.pm.ui.activity.DiscussNameActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchTypeActivity;
import cn.com.obmenix.pm.ui.activity.InputAuthActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.OsActivity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import stubs.server.Store;

/** Jobs C (contacts, organisation) and D (discussions), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppDriver.ServerTest {
    /** The seeded friend group's name (the server's default group). */
    static final String FRIENDS = "我的好友";


    /** The first row of a list whose texts include text, tapped as a person would. */
    static boolean tapRow(View root, String text) {
        for (View row : rows(root)) {
            if (AppDriver.texts(row).contains(text)) {
                return row.performClick();
            }
        }
        return false;
    }

    /** The box of the first row of a list whose texts include text, tapped by a finger. */
    static boolean tapBox(View root, String text, int box) {
        for (View row : rows(root)) {
            View found = row.findViewById(box);
            if (found != null && AppDriver.texts(row).contains(text)) {
                AppDriver.tap(found);
                return true;
            }
        }
        return false;
    }

    static List<View> rows(View view) {
        List<View> out = new ArrayList<>();
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) out.add(((RecyclerView) view).getChildAt(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The contact picker the screen has just asked for a result, its friend group's box ticked (Bob and Carol) and counted. */
    static cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity friendsTicked(AppDriver driver, Activity from) {
        cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity picker = (cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity) driver.follow(from, 5000);
        View pick = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> AppDriver.texts(pick).contains(FRIENDS), 10000));
        String none = picker.selectInfoTv.getText().toString();
        for (View row : rows(pick)) {
            if (AppDriver.texts(row).contains(FRIENDS)) row.findViewById(R.id.tv_select).performClick();
        }
        // the picker counts them (it takes a box's people off the main thread) before one confirms
        assertTrue(none, driver.waitFor(() -> !none.equals(picker.selectInfoTv.getText().toString()), 5000));
        return picker;
    }

    /** The contact picker's friend group opened, each friend's box tapped until the picker holds one more (a row the
     * roster's late refresh binds again can miss a tap). */
    static void friendsPicked(AppDriver driver, cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity picker, String... names) {
        View pick = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> tapRow(pick, FRIENDS), 10000));
        for (String name : names) {
            int before = picker.selectedContacts.size();
            assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> picker.selectedContacts.size() > before
                    || tapBox(pick, name, R.id.tv_select) && picker.selectedContacts.size() > before, 5000));
        }
    }

    /** The picker confirmed, its result handed to the screen that asked for it with this intent. */
    static void confirmed(cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity picker, Activity from, android.content.Intent asked) {
        picker.confrimBt.performClick();
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Job C: the contacts tab lists the synced friends, its organisation screen the synced departments and colleagues. */
    @Test
    public void contactsAndOrganisationShowWhatTheServerHolds() {
        Main_Activity main = contactsTab();
        View root = main.getWindow().getDecorView();
        // the friend group opens on a tap
        tapRow(root, FRIENDS);
        assertTrue(AppDriver.texts(root).toString(), driver.waitFor(() -> AppDriver.texts(root).containsAll(Arrays.asList("Bob", "Carol")), 5000));

        root.findViewById(R.id.menu_item_0).performClick();
        Activity organisation = driver.follow(main, 5000);
        View org = organisation.getWindow().getDecorView();
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Head Office"), 10000));
        tapRow(org, "Head Office");
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(
                () -> AppDriver.texts(org).containsAll(Arrays.asList("Development", "Sales", "Alice")), 10000));
    }

    /** Job C: with 树形显示 on in the common settings, 组织架构 opens the organisation as a tree; its toolbar's search opens the organisation's search, its refresh reloads the tree, and a person's long press offers 加为好友 and 发消息. */
    @Test
    public void organisationTreeSearchesReloadsAndOffersItsPeople() throws Exception {
        Main_Activity main = contactsTab();
        tapOnMe(main, R.id.rl_common).findViewById(R.id.item_OS_display_tree).performClick();
        main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
        main.getWindow().getDecorView().findViewById(R.id.menu_item_0).performClick();
        OsActivity tree = (OsActivity) driver.follow(main, 5000);
        View org = tree.getWindow().getDecorView();
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Head Office"), 10000));
        GroupTest.look(tree, 1);
        AppDriver.tapToolbarItem(tree, "搜索");
        FTSSearchTypeActivity search = (FTSSearchTypeActivity) driver.follow(tree, 5000);
        assertEquals(search.getString(R.string.search_type_group_msg), String.valueOf(search.searchEditText.getHint()));

        // Head Office opened, then the toolbar's refresh reloads the tree from the top (Head Office closed)
        AppDriver.tapRow(treeRow(org, "Head Office"));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Sales"), 10000));
        AppDriver.tapToolbarItem(tree, "刷新");
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> !AppDriver.texts(org).contains("Sales"), 5000));
        AppDriver.tapRow(treeRow(org, "Head Office"));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Sales"), 10000));
        AppDriver.tapRow(treeRow(org, "Development"));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Bob"), 10000));
        // a long press on Bob's row (a friend already) offers his chat alone
        longPress(treeRow(org, "Bob"));
        android.widget.PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        assertEquals("[发消息]", AppDriver.texts(popup.getContentView()).toString());
        popup.dismiss();
        // Sales, the last department to load: its load ends the organisation's sync, which reloads the tree from the top
        AppDriver.tapRow(treeRow(org, "Sales"));
        assertTrue(driver.waitFor(() -> !AppDriver.texts(org).contains("Sales"), 10000));
        AppDriver.tapRow(treeRow(org, "Head Office"));
        assertTrue(driver.waitFor(() -> AppDriver.texts(org).contains("Sales"), 10000));
        AppDriver.tapRow(treeRow(org, "Sales"));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Dave"), 10000));
        // each level a step in (Dave's avatar right of his department's mark), his row as tall as a department's, and a
        // department's count clear of the list's scrollbar
        View dave = treeRow(org, "Dave"), sales = treeRow(org, "Sales"), count = sales.findViewById(R.id.txtNum);
        assertTrue(dave.findViewById(R.id.ivIcon).getLeft() > sales.findViewById(R.id.ive).getLeft() && dave.getHeight() >= sales.getHeight());
        assertTrue(count.getRight() + " of " + sales.getWidth(), count.getRight() + ((View) sales.getParent()).getVerticalScrollbarWidth() < sales.getWidth());
        // a long press on Dave's row: 加为好友 asks him, 发消息 opens his chat
        longPress(treeRow(org, "Dave"));
        GroupTest.look(tree, 2);
        AppDriver.tapPopupItem("加为好友");
        assertEquals("u1004", ((InputAuthActivity) driver.follow(tree, 5000)).toId);
        longPress(treeRow(org, "Dave"));
        AppDriver.tapPopupItem("发消息");
        View chat = driver.follow(tree, 5000).getWindow().getDecorView();
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains("Dave"));
    }

    /** The tree's row showing this text. */
    static View treeRow(View root, String text) {
        View row = AppDriver.viewWithText(root, text);
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        return row;
    }

    /** A finger held on a list row until the list takes it as a long press. */
    static void longPress(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis(), held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the contacts tab to the group centre's "create discussion" (the picker of its members). */
    static DiscussAddMembersActivity discussPicker(AppDriver driver, Main_Activity main) {
        main.getWindow().getDecorView().findViewById(R.id.menu_item_2).performClick();
        Activity center = driver.follow(main, 5000);
        // the screen's own handler of its create item (the item itself is hidden, see the report)
        shadowOf(center).clickMenuItem(R.id.action_createDiscuss);
        DiscussAddMembersActivity picker = (DiscussAddMembersActivity) driver.follow(center, 5000);
        View pick = picker.getWindow().getDecorView();
        assertTrue(AppDriver.texts(pick).toString(), driver.waitFor(() -> AppDriver.texts(pick).contains(FRIENDS), 10000));
        return picker;
    }

    /** Job D: a discussion with two colleagues, made from the group centre; the server holds it and the app lists it. */
    @Test
    public void discussionIsCreatedWithTwoColleagues() {
        Main_Activity main = contactsTab();
        DiscussAddMembersActivity picker = discussPicker(driver, main);
        // the friend group's box picks both friends (Alice herself is in already)
        for (View row : rows(picker.getWindow().getDecorView())) {
            if (AppDriver.texts(row).contains(FRIENDS)) row.findViewById(R.id.tv_select).performClick();
        }
        assertTrue(driver.waitFor(() -> picker.selectedContacts.size() == 3, 5000));
        picker.confrimBt.performClick();

        DiscussNameActivity naming = (DiscussNameActivity) driver.follow(picker, 5000);
        naming.nameEdit.setText("Launch Team");
        naming.onOptionsItemSelected(new RoboMenuItem());   // its one item, done
        shadowOf(picker).receiveResult(naming.getIntent(), shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());

        Store.Discuss[] made = new Store.Discuss[1];
        assertTrue(driver.waitFor(() -> (made[0] = discuss("Launch Team")) != null, 10000));
        assertEquals(new HashSet<>(Arrays.asList("u1001", "u1002", "u1003")), made[0].members.keySet());

        // back in the group centre, the discussions list shows it
        main.getWindow().getDecorView().findViewById(R.id.menu_item_2).performClick();
        View list = driver.follow(main, 5000).getWindow().getDecorView();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("Launch Team"), 10000));
    }

    /** The picker's rule: a new discussion needs three members, so Alice and one friend are refused before any request. */
    @Test
    public void discussionOfTwoIsRefused() {
        DiscussAddMembersActivity picker = discussPicker(driver, contactsTab());
        View pick = picker.getWindow().getDecorView();
        tapRow(pick, FRIENDS);   // opens the group
        assertTrue(driver.waitFor(() -> tapBox(pick, "Bob", R.id.tv_select), 5000));
        assertTrue(driver.waitFor(() -> picker.selectedContacts.size() == 2, 5000));
        picker.confrimBt.performClick();
        assertEquals(picker.getString(R.string.discuss_create_miss_least_member, 3), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().discusses.size());   // no request: the seeded one only
    }

    Store.Discuss discuss(String name) {
        synchronized (server.store()) {
            for (Store.Discuss d : server.store().discusses.values()) {
                if (name.equals(d.name)) return d;
            }
        }
        return null;
    }
}
