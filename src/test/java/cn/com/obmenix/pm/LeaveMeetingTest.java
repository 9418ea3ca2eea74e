/*
 * Drives the leave-request and meeting screens from the launcher through their forms, pickers and
 * dialogs under Robolectric. Each test then checks what the server's store received and what the
 * home screens list or badge. Every screen a tap opens is taken with driver.follow, and
 * asynchronous results are polled with driver.waitFor against timeouts. The helpers confirm the
 * latest material dialog and hand a finished picker's result to its caller, which must happen in
 * the order the screens close.
 */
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.obmenix.pm.leave.ui.LeaveCreateActivity;
import cn.com.obmenix.pm.leave.ui.LeaveHomeActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingCreateActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingHomeActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingRoomActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;

/** Jobs G (leave requests) and H (meetings), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMeetingTest extends AppDriver.ServerTest {
    /** The OK button of the dialog the screen just opened. */
    static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the screen takes taps again (its click debouncing)
    }

    /** A screen started for a result hands its answer back to the caller, as Android does. */
    void answer(Activity caller, Activity picker) {
        // Waits up to 5 s for the picker to finish, so its result code and data are set before
        // being read.
        assertTrue(driver.waitFor(picker::isFinishing, 5000));
        // Passes the picker's starting intent, by which the caller's request is matched, along
        // with its result code and data to the caller.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The condition never holds, so this is a fixed wait of up to 300 ms for the caller to
        // handle the result; its return value is ignored.
        driver.waitFor(() -> false, 300);
    }

    @Test
    public void leaveAppliedThroughTheFormIsStoredAndListed() {
        // Set before the form opens. The stored request below must name u1002 as its approver.
        server.store().users.get("u1002").admin = true;   // Bob approves Alice's requests
        LeaveHomeActivity home = (LeaveHomeActivity) openFromWorkbench(R.string.extension_leave);
        home.findViewById(R.id.leave_home_btn_add_new).performClick();
        LeaveCreateActivity form = (LeaveCreateActivity) driver.follow(home, 5000);
        // the form loads the types and the default approver from the server
        assertTrue(driver.waitFor(() -> form.labelsView.getChildCount() == 3
                && form.approvalAdapter.getItemCount() == 1, 10000));
        // the types read as the app's other texts, each chip whole on one line
        List<String> chips = new ArrayList<>();
        // A chip counts only when its text is one line no wider than the width left after padding.
        // A wrapped or clipped chip is left out, so the list comparison fails.
        for (int i = 0; i < form.labelsView.getChildCount(); i++) {
            TextView c = (TextView) form.labelsView.getChildAt(i);
            if (c.getLineCount() == 1 && c.getLayout().getLineWidth(0) <= c.getWidth() - c.getTotalPaddingLeft() - c.getTotalPaddingRight()) chips.add(c.getText().toString());
        }
        assertEquals(Arrays.asList("年假", "病假", "事假"), chips);
        viewWithText(form.labelsView, "病假").performClick();
        form.findViewById(R.id.startDateLayout).performClick();   // today, morning
        confirmDialog();
        form.findViewById(R.id.endDateLayout).performClick();     // today, afternoon: a finger on 下午
        // Runs pending main-thread work so the time picker dialog is showing before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // under the calendar the noon words show whole, the month's title on one line between its arrows
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView afternoon = (TextView) viewWithText(picker, "下午"), month = (TextView) viewWithText(form.calendarView, texts(form.calendarView).get(1));
        // The label must be at least as tall as its text layout plus padding, so no line is cut
        // off; the message carries its pixel height.
        assertTrue(afternoon.getHeight() + " px", afternoon.getHeight() >= afternoon.getLayout().getHeight() + afternoon.getTotalPaddingTop() + afternoon.getTotalPaddingBottom());
        assertEquals(month.getText().toString(), 1, month.getLineCount());
        AppDriver.tap(afternoon);
        confirmDialog();
        form.reasonEdit.setText("看牙医");
        form.findViewById(R.id.leave_create_btn_commit).performClick();
        // Uses the latest toast as the message, so a rejected commit shows the reason the screen
        // gave.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(form::isFinishing, 10000));

        // Takes the first stored request, the one this form sent.
        Map<String, Object> stored = server.store().leaves.values().iterator().next();
        assertEquals("看牙医", stored.get("remarks"));
        assertEquals("病假 1.0", stored.get("typeName") + " " + stored.get("day"));   // morning to afternoon: a day
        assertEquals("u1001", stored.get("userId"));
        assertEquals("u1002", ((Map<?, ?>) ((java.util.List<?>) stored.get("approveList")).get(0)).get("userId"));
        assertTrue(texts(home.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(home.getWindow().getDecorView()).contains("病假 1.0天"), 10000));
    }

    @Test
    public void meetingCreatedThroughTheFormIsStoredAndListed() throws Exception {
        MeetingHomeActivity home = (MeetingHomeActivity) openFromWorkbench(R.string.extension_meeting);
        // Menu item 0 of the meeting home screen opens the create form.
        shadowOf(home).clickMenuItem(0);
        MeetingCreateActivity form = (MeetingCreateActivity) driver.follow(home, 5000);
        form.subjectEditText.setText("周会");
        form.remarkEditText.setText("本周进度");
        // participants: a discussion (the screen's first join mode)
        form.findViewById(R.id.join_ext_view).performClick();
        Activity discussions = driver.follow(form, 5000);
        // Waits for the discussion list to load from the server before reading its row.
        assertTrue(driver.waitFor(() -> viewWithText(discussions.getWindow().getDecorView(), "Project Talk") != null, 10000));
        View row = viewWithText(discussions.getWindow().getDecorView(), "Project Talk");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes on the list's direct child, reached by walking up from the text view.
        row.performClick();
        answer(form, discussions);
        // room, then the time the room screen asks for (the next free hour)
        form.findViewById(R.id.select_room_row).performClick();
        MeetingRoomActivity rooms = (MeetingRoomActivity) driver.follow(form, 5000);
        assertTrue(driver.waitFor(() -> rooms.adapter.getCount() == 2, 10000));
        // Position 1 picks the second of the two rooms, which the stored address below must match.
        rooms.listView.performItemClick(rooms.listView.getChildAt(1), 1, 1);
        Activity time = driver.follow(rooms, 5000);
        shadowOf(time).clickMenuItem(0);
        // Results are handed back in the order the screens close: the time screen to the room
        // screen, then the room screen to the form.
        answer(rooms, time);
        answer(form, rooms);
        // an attachment: 添加附件 → 图片 → the phone's one picture, ticked and done; its row shows its name
        PictureTest.attachedFromAlbum(this, form, form.addAttachmentBt);
        assertTrue(texts(form.attachmentLayout).toString(), driver.waitFor(() -> texts(form.attachmentLayout).contains("IMG_0001.jpg"), 5000));
        form.findViewById(R.id.commit_bt).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(form::isFinishing, 10000));

        Map<String, Object> stored = server.store().meetings.values().iterator().next();
        assertEquals("周会", stored.get("theme"));
        assertEquals("Room 2", stored.get("address"));
        assertEquals(2, ((java.util.List<?>) stored.get("meetingUser")).size());   // Bob and Carol
        assertEquals(5, stored.get("remindTime"));   // the reminder the form shows untouched: 提前5分钟
        Map<?, ?> annex = (Map<?, ?>) ((List<?>) stored.get("annexs")).get(0);
        assertEquals("IMG_0001.jpg", annex.get("name"));
        // The annex URL without its first character must be a key of the server's stored files.
        assertTrue(server.store().files.containsKey(String.valueOf(annex.get("url")).substring(1)));
        assertTrue(texts(home.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(home.getWindow().getDecorView()).contains("周会"), 10000));
        // tapped in the list, it opens with its attachment
        AppDriver.clickable(viewWithText(home.getWindow().getDecorView(), "周会")).performClick();
        Activity detail = driver.follow(home, 5000);
        assertTrue(driver.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("IMG_0001.jpg"), 10000));
    }
    @Test
    public void leaveAwaitingTheUsersApprovalBadgesTheHomeTab() {
        // Seeds the store while holding its monitor, before any screen starts.
        synchronized (server.store()) {
            Map<String, Object> approver = new LinkedHashMap<>();
            approver.put("userId", "u1001");
            // The current user u1001 is the waiting approver of u1002's request, so the home tab
            // has one request to badge.
            approver.put("state", "waiting");
            Map<String, Object> leave = new LinkedHashMap<>();
            leave.put("id", 1L);
            leave.put("userId", "u1002");
            leave.put("state", "waiting");
            leave.put("approveList", new ArrayList<>(Arrays.asList(approver)));
            server.store().leaves.put(1L, leave);
        }
        Main_Activity main = loggedIn();
        TabLayout.Tab home = main.tabLayout.getTabAt(Main_Activity.TAB_HOME);
        // The badge must exist, be visible and show exactly one within 10 s.
        assertTrue(driver.waitFor(() -> home.getBadge() != null && home.getBadge().isVisible() && home.getBadge().getNumber() == 1, 10000));
    }
}
