package cn.com.obmenix.pm;

import static cn.com.obmenix.pm.AppDriver.tapRow;
import static cn.com.obmenix.pm.AppDriver.texts;
import static cn.com.obmenix.pm.AppDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.obmenix.pm.leave.ui.LeaveDetailActivity;
import cn.com.obmenix.pm.leave.ui.LeaveHomeActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingDetailActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingHomeActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingListUserActivity;
import cn.com.obmenix.pm.moments.ui.MomentsDetailActivity;
import cn.com.obmenix.pm.moments.ui.MomentsListActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import stubs.server.Store;

/** Jobs G, H, I: deciding on a colleague's leave, a meeting's detail, a moment's like and comment. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends AppDriver.ServerTest {
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    boolean shows(Activity a, String text) {
        return driver.waitFor(() -> texts(a.getWindow().getDecorView()).contains(text), 10000);
    }

    /** Types into the dialog the screen just opened and presses its OK button. */
    static void answerDialog(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list showing this text. */
    static View rowWithText(View root, String text) {
        View row = viewWithText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void leaveApprovedWithAnOpinionIsStoredAndMovesToTheAuditedList() {
        String title = "Bob的病假 0.5天";
        LeaveHomeActivity home = pendingLeaveTapped(7L, "u1002", "Bob", title);
        LeaveDetailActivity detail = (LeaveDetailActivity) driver.follow(home, 5000);
        assertTrue(driver.waitFor(() -> detail.approvalLayout.isShown(), 10000));
        detail.findViewById(R.id.leave_detail_btn_agree).performClick();
        answerDialog("同意，早日康复");

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> "approved".equals(server.store().leaves.get(7L).get("state")), 10000));
        assertEquals("同意，早日康复", ((Map<?, ?>) ((java.util.List<?>) server.store().leaves.get(7L).get("approveList")).get(0)).get("opinion"));
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), shows(detail, "同意，早日康复"));
        // his approver opens Bob's leave records (对方的请假记录): this year's and last year's (the leave copied a year back)
        String lastYear = java.time.LocalDate.now().minusYears(1).toString();
        synchronized (server.store()) {
            server.store().leaves.put(8L, new LinkedHashMap<>(server.store().leaves.get(7L)));
            server.store().leaves.get(8L).putAll(map("id", 8L, "startDate", lastYear, "endDate", lastYear, "day", 1.5));
        }
        detail.recordButton.performClick();
        Activity records = driver.follow(detail, 5000);
        assertTrue(texts(records.getWindow().getDecorView()).toString(), shows(records, "病假 0.5天") && shows(records, "病假 1.5天"));
        detail.finish();
        // it leaves the pending list and is listed among the audited
        assertTrue(driver.waitFor(() -> viewWithText(page(home, 1), title) == null, 10000));
        home.pager.setCurrentItem(2);
        assertTrue(driver.waitFor(() -> page(home, 2) != null && viewWithText(page(home, 2), title) != null, 10000));
    }

    /** A colleague's half-day leave waiting for Alice, tapped in the leave home's pending list (the home returned). */
    LeaveHomeActivity pendingLeaveTapped(long id, String userId, String userName, String title) {
        String today = java.time.LocalDate.now().toString();
        synchronized (server.store()) {
            server.store().leaves.put(id, map("id", id, "userId", userId, "userName", userName, "type", 2, "typeName", "病假",
                    "startDate", today, "startNoon", "0", "endDate", today, "endNoon", "0", "day", 0.5, "remarks", "看牙医",
                    "state", "waiting", "approveType", "order", "submitTime", today + " 08:00:00",
                    "approveList", new ArrayList<>(Arrays.asList(map("userId", "u1001", "userName", "Alice", "state", "waiting", "opinion", "", "time", ""))),
                    "ccList", new ArrayList<>(), "comments", new ArrayList<>()));
        }
        LeaveHomeActivity home = (LeaveHomeActivity) openFromWorkbench(R.string.extension_leave);
        home.pager.setCurrentItem(1);   // pending
        assertTrue(texts(home.getWindow().getDecorView()).toString(), shows(home, title));
        rowWithText(home.getWindow().getDecorView(), title).performClick();
        return home;
    }

    static View page(LeaveHomeActivity home, int tab) {
        return ((LeaveHomeActivity.LeavePagerAdapter) home.pager.getAdapter()).fragments.get(tab).getView();
    }

    /** The organiser's meeting with one invitee, an hour from now, listed in the workbench's meeting list: the list. */
    MeetingHomeActivity meetingListed(Main_Activity main, String creator, String invitee) {
        long start = System.currentTimeMillis() + 3600_000L;
        synchronized (server.store()) {
            server.store().meetings.put(300, map("id", 300, "theme", "周会", "content", "本周进度", "address", "Room 1", "creator", creator,
                    "roomId", 1, "startLongTime", start, "endLongTime", start + 3600_000L, "remindTime", 0, "state", 1, "commentNum", 0,
                    "createTime", start - 7200_000L, "updateTime", start - 7200_000L, "annexs", new ArrayList<>(),
                    "meetingUser", new ArrayList<>(Arrays.asList(map("userId", invitee, "state", 0, "remark", "", "sign", 0))),
                    "comments", new ArrayList<>()));
        }
        MeetingHomeActivity home = (MeetingHomeActivity) openFromWorkbench(main, R.string.extension_meeting);
        assertTrue(texts(home.getWindow().getDecorView()).toString(), shows(home, "周会"));
        return home;
    }

    /** That meeting opened from the list: its detail. */
    MeetingDetailActivity meetingOpened(Main_Activity main, String creator, String invitee) {
        MeetingHomeActivity home = meetingListed(main, creator, invitee);
        rowWithText(home.getWindow().getDecorView(), "周会").performClick();
        return (MeetingDetailActivity) driver.follow(home, 5000);
    }

    @Test
    public void meetingCancelledByItsOrganiserIsStoredAndShown() {
        MeetingDetailActivity detail = meetingOpened(loggedIn(), "u1001", "u1002");
        View cancel = detail.findViewById(R.id.cancel);
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), driver.waitFor(() -> cancel.getVisibility() == View.VISIBLE, 10000));
        cancel.performClick();

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> Integer.valueOf(0).equals(server.store().meetings.get(300).get("state")), 10000));
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), shows(detail, detail.getString(R.string.meeting_status_cancel)));
        assertEquals(View.GONE, cancel.getVisibility());
    }

    /** Alice, invited to Bob's meeting, has its detail open while Bob cancels it from his own phone: the server tells her and it shows cancelled. */
    @Test
    public void meetingCancelledByItsOrganiserElsewhereIsShownToAnInvitee() throws Exception {
        MeetingDetailActivity detail = meetingOpened(loggedInOnline(), "u1002", "u1001");
        View actions = detail.findViewById(R.id.action_layout);
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), driver.waitFor(() -> actions.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, asColleague("13800000002", "u1002", "api/meeting/operate", "id=300&userId=u1002&state=0").getInt("ret"));

        assertTrue(texts(detail.getWindow().getDecorView()).toString(), shows(detail, detail.getString(R.string.meeting_status_cancel)));
        assertEquals(View.GONE, actions.getVisibility());
    }

    /** Alice refuses Bob's meeting with a reason: stored, and her row among its people shows her refusal at once. */
    @Test
    @SuppressWarnings("unchecked")
    public void meetingRefusedByAnInviteeIsStoredAndShownInItsPeople() {
        MeetingDetailActivity detail = meetingOpened(loggedIn(), "u1002", "u1001");
        RecyclerView users = detail.findViewById(R.id.users);
        assertTrue(driver.waitFor(() -> texts(users).contains("Alice"), 10000));
        detail.findViewById(R.id.reject).performClick();
        answerDialog("出差");
        Map<String, Object> alice = ((java.util.List<Map<String, Object>>) server.store().meetings.get(300).get("meetingUser")).get(0);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> "出差".equals(alice.get("remark")), 10000));
        assertTrue(texts(users).toString(), driver.waitFor(() -> texts(users).contains("(" + detail.getString(R.string.meeting_status_self_reject) + ")"), 5000));
    }

    /** Bob adds Alice to his earlier meeting while her list is open, a later one of his she is in listed first: it is listed (the list's first is the one the server's "add" names). */
    @Test
    public void meetingAnInviteeIsAddedToLaterIsListed() throws Exception {
        MeetingHomeActivity home = meetingListed(loggedInOnline(), "u1002", "u1001");
        int earlier = bobsMeeting("季会", "u1003");
        bobsMeeting("月会", "u1001");
        assertTrue(texts(home.getWindow().getDecorView()).toString(), shows(home, "月会"));
        asColleague("13800000002", "u1002", "api/meeting/save", "{\"id\":" + earlier + ",\"users\":[\"u1001\"],\"by\":\"u1002\"}");
        assertTrue(texts(home.getWindow().getDecorView()).toString(), shows(home, "季会"));
    }

    /** Bob's meeting with this colleague, two hours from now, made from his phone: its id. */
    int bobsMeeting(String theme, String invitee) throws Exception {
        long start = System.currentTimeMillis() + 7200_000L;
        return asColleague("13800000002", "u1002", "api/meeting/save", "{\"theme\":\"" + theme + "\",\"startLongTime\":" + start + ",\"endLongTime\":" + (start + 3600_000L)
                + ",\"roomId\":0,\"address\":\"Room 2\",\"creator\":\"u1002\",\"users\":[\"" + invitee + "\"]}").getInt("data");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void meetingPeopleAddedByItsOrganiserAreStoredAndListed() {
        MeetingDetailActivity detail = meetingOpened(loggedInOnline(), "u1001", "u1002");
        RecyclerView users = detail.findViewById(R.id.users);
        assertTrue(driver.waitFor(() -> texts(users).contains("Bob"), 10000));
        // the add cell after the people (the list's footer, in its row's frame) shows its 40dp image beside Bob; a finger's tap on it
        // opens the contact picker, whose friend group's box adds Carol (Bob is in already)
        View frame = users.getChildAt(users.getChildCount() - 1), add = ((ViewGroup) frame).getChildAt(0);
        int size = Math.round(40 * detail.getResources().getDisplayMetrics().density);
        assertEquals(Arrays.asList(size, size, users.getChildAt(users.getChildCount() - 2).getRight()), Arrays.asList(add.getWidth(), add.getHeight(), frame.getLeft() + add.getLeft()));
        assertTrue(((android.widget.ImageView) add).getDrawable() != null);
        AppDriver.tapRow(add);   // a finger at its centre, in its row's frame
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent pickIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity picker = ContactsTest.friendsTicked(driver, detail);
        ContactsTest.confirmed(picker, detail, pickIntent);
        // the dialog asking to add them (the detail's loading dialog may show above it)
        ((MaterialDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog && d.isShowing())
                .reduce((first, last) -> last).get()).getActionButton(DialogAction.POSITIVE).performClick();

        java.util.List<Map<String, Object>> invited = (java.util.List<Map<String, Object>>) server.store().meetings.get(300).get("meetingUser");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> invited.size() == 2, 10000));
        assertEquals("u1003", invited.get(1).get("userId"));
        // the server tells the organiser of the change: the detail lists Carol too
        assertTrue(texts(users).toString(), driver.waitFor(() -> texts(users).contains("Carol"), 10000));
    }

    /** Alice's meeting, Bob has accepted, Carol refused (出差), Dave not answered: a finger on its 参会人 row lists each with his answer. */
    @Test
    @SuppressWarnings("unchecked")
    public void meetingsPeopleOpenFromItsRowWithTheirAnswers() {
        MeetingHomeActivity home = meetingListed(loggedIn(), "u1001", "u1002");
        synchronized (server.store()) {
            java.util.List<Map<String, Object>> invited = (java.util.List<Map<String, Object>>) server.store().meetings.get(300).get("meetingUser");
            invited.get(0).put("state", 1);
            invited.add(map("userId", "u1003", "state", 2, "remark", "出差", "sign", 0));
            invited.add(map("userId", "u1004", "state", 0, "remark", "", "sign", 0));
        }
        rowWithText(home.getWindow().getDecorView(), "周会").performClick();
        MeetingDetailActivity detail = (MeetingDetailActivity) driver.follow(home, 5000);
        assertTrue(driver.waitFor(() -> texts(detail.findViewById(R.id.users)).toString().contains("Dave"), 10000));
        AppDriver.tap(viewWithText(detail.getWindow().getDecorView(), "参会人"));
        MeetingListUserActivity people = (MeetingListUserActivity) driver.follow(detail, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Bob, 已接受, Carol, 出差, 已拒绝, Dave, ]", texts(people.findViewById(R.id.list_view)).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void momentLikedAndCommentedIsStoredAndShownInItsDetail() {
        server.putConfig("moments_enabled", "1");
        synchronized (server.store()) {   // Bob's moment
            server.store().moments.put(9L, map("momentId", 9L, "authorId", "u1002", "authorName", "Bob", "momentAt", System.currentTimeMillis() - 60_000L,
                    "content", "周末去爬山", "pictures", new ArrayList<String>(), "likes", new ArrayList<String>(),
                    "comments", new ArrayList<Map<String, Object>>(), "push", false));
        }
        MomentsListActivity list = (MomentsListActivity) openFromWorkbench(R.string.extension_circle);
        assertTrue(texts(list.getWindow().getDecorView()).toString(), shows(list, "周末去爬山"));
        // Bob's avatar opens his moments; his moment opens its detail
        rowWithText(list.getWindow().getDecorView(), "周末去爬山").findViewById(R.id.iv_head).performClick();
        Activity person = driver.follow(list, 5000);
        assertTrue(texts(person.getWindow().getDecorView()).toString(), shows(person, "周末去爬山"));
        rowWithText(person.getWindow().getDecorView(), "周末去爬山").performClick();
        MomentsDetailActivity detail = (MomentsDetailActivity) driver.follow(person, 5000);
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), shows(detail, "周末去爬山"));

        // the praise button's popup: like, then comment
        View row = rowWithText(detail.getWindow().getDecorView(), "周末去爬山");
        row.findViewById(R.id.iv_praise).performClick();
        detail.popupWindow.getContentView().findViewById(R.id.like).performClick();
        assertTrue(driver.waitFor(() -> ((java.util.List<String>) server.store().moments.get(9L).get("likes")).contains("u1001"), 10000));
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), shows(detail, "Alice"));   // the likes line
        row.findViewById(R.id.iv_praise).performClick();
        detail.popupWindow.getContentView().findViewById(R.id.comment).performClick();
        detail.emoticonsKeyBoard.getEtChat().setText("注意安全");
        detail.emoticonsKeyBoard.getBtnSend().performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() ->
                ((java.util.List<Map<String, Object>>) server.store().moments.get(9L).get("comments")).stream().anyMatch(c -> "注意安全".equals(c.get("content"))), 10000));
        // listed under the moment (not only left in the input)
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), driver.waitFor(
                () -> texts(detail.getWindow().getDecorView()).contains("Alice: 注意安全"), 10000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leaveTransferredToTwoColleaguesWaitsForThemInTurn() {
        String title = "Dave的病假 0.5天";
        LeaveHomeActivity home = pendingLeaveTapped(9L, "u1004", "Dave", title);
        LeaveDetailActivity detail = (LeaveDetailActivity) driver.follow(home, 5000);
        assertTrue(driver.waitFor(() -> detail.approvalLayout.isShown(), 10000));
        // transfer: the dialog's add cell opens the contact picker, whose friend group's box picks Bob and Carol
        detail.findViewById(R.id.leave_detail_btn_transfer).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView people = (RecyclerView) dialog.getCustomView();
        assertTrue(driver.waitFor(() -> people.getChildCount() == 1, 5000));
        ((ViewGroup) people.getChildAt(0)).getChildAt(0).performClick();   // the add cell, in its row's frame
        android.content.Intent pickIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity picker = ContactsTest.friendsTicked(driver, detail);
        assertTrue(String.valueOf(picker.selectedContacts), driver.waitFor(() -> picker.selectedContacts.size() == 2, 5000));
        ContactsTest.confirmed(picker, detail, pickIntent);
        assertTrue(driver.waitFor(() -> people.getAdapter().getItemCount() == 3, 5000));   // Bob, Carol and the add cell
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        java.util.List<Map<String, Object>> approvers = (java.util.List<Map<String, Object>>) server.store().leaves.get(9L).get("approveList");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> approvers.size() == 3, 10000));
        assertEquals("u1001 transfered, u1002 waiting, u1003 waiting", approvers.get(0).get("userId") + " " + approvers.get(0).get("state")
                + ", " + approvers.get(1).get("userId") + " " + approvers.get(1).get("state") + ", " + approvers.get(2).get("userId") + " " + approvers.get(2).get("state"));
        // the detail lists the three approvers, Alice's transfer first, then Bob and Carol waiting
        assertTrue(driver.waitFor(() -> detail.approvalAdapter.getItemCount() == 3, 10000));
        detail.mRecycler.scrollToPosition(detail.mRecycler.getAdapter().getItemCount() - 1);
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), driver.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Carol"), 5000));
    }
}
