/*
 * Drives the project-management module end to end under Robolectric. Each test seeds the test
 * server's pms store, logs in through the launcher and opens the module's home, then taps through
 * its screens and checks both what the server stored and what the screens list. Screens are taken
 * one at a time with driver.follow, so each tap that starts a screen must come before the follow
 * that expects it. pause idles the main looper before most taps, and pick and pickDate wrap the
 * common picker-list and date-dialog steps. openHome and unsignedProjects are the shared ways in.
 */
package cn.com.obmenix.pm;

import static cn.com.obmenix.pm.AppDriver.clickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;


import cn.com.obmenix.pm.ui.activity.Main_Activity;
import com.syrorix.pms.view.activity.HomeActivity;
import com.syrorix.pms.view.activity.pms.AddMissionActivity;
import com.syrorix.pms.view.activity.pms.AddProjectApprovalActivity;
import com.syrorix.pms.view.activity.pms.ApprovalActivity;
import com.syrorix.pms.view.activity.pms.DailyActivity;
import com.syrorix.pms.view.activity.pms.DailyListActivity;
import com.syrorix.pms.view.activity.pms.MissionManagementActivity;
import com.syrorix.pms.view.activity.pms.ProjectApprovalActivity;

/** Job M (project management), from the launcher against the stand-in server's pms service. */
@RunWith(RobolectricTestRunner.class)
public class PmsTest extends AppDriver.ServerTest {
    /** A person's pause between taps (the screens drop a second tap within half a second). */
    static void pause() {
        // Idling the main looper for one second runs the queued main-thread work and moves the
        // clock past the half-second window, so the next tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** From the launcher: log in (Alice, else the phone given), tap the workbench's pms app (its address is the server's), wait for the home's grid. */
    static HomeActivity openHome(AppDriver.ServerTest test, String... phone) {
        // The workbench tile is registered only on a call with no phone given. A later call for
        // another account reuses the tile already there. Its config points the module at the
        // server's own HTTP address under /pms.
        if (phone.length == 0) test.server.addApp(11, "项目管理", "native://pms", "{\"baseUrl\":\"http://" + test.server.httpAddress() + "/pms\"}");
        // With no phone given, the account 13800000001 logs in; otherwise the given phone logs in.
        // Both use the password 123456.
        Main_Activity main = test.loggedIn(phone.length == 0 ? "13800000001" : phone[0], "123456");
        HomeActivity home = (HomeActivity) test.tapHomeTile(main, "项目管理");
        // The daily-report label showing in the home's window is the sign that its grid has
        // loaded; the wait is up to ten seconds.
        assertTrue(test.driver.waitFor(() -> AppDriver.viewWithText(home.getWindow().getDecorView(), home.getString(R.string.pms_daily)) != null, 10000));
        // The loop runs until nextStarted yields null, emptying the home's record of started
        // screens. After that, the next driver.follow(home, ...) can only return a screen started
        // by a later tap.
        while (AppDriver.nextStarted(home) != null) {
            // what the app started earlier from its own context: not the screen looked for
        }
        return home;
    }

    @Test
    public void dailyReportOnAProjectIsStoredAndListed() throws Exception {
        // Every test here seeds the store inside a block synchronized on the store object.
        synchronized (server.store()) {
            // Project p1 is managed by u1002, counts u1001 among its members and has no modules
            // entry, which the form later shows as its no-module text.
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", "p1");
            p.put("code", "XM-001");
            p.put("name", "园区网改造");
            p.put("pmId", "u1002");
            p.put("pmName", "Bob");
            p.put("members", Arrays.asList("u1002", "u1001"));
            p.put("roles", Arrays.asList("DEV"));
            server.store().pmsProjects.put("p1", p);
        }
        HomeActivity home = openHome(this);
        String daily = home.getString(R.string.pms_daily);
        // the daily report asks for its project from the user's project list
        pause();
        clickable(AppDriver.viewWithText(home.getWindow().getDecorView(), daily)).performClick();
        // follow waits up to five seconds for the screen the home starts; the cast fails if a
        // different screen opened.
        DailyActivity form = (DailyActivity) driver.follow(home, 5000);
        pause();
        // textView1 is the project row. Tapping it starts the project picker, which pick then
        // answers.
        form.findViewById(com.syrorix.pms.R.id.textView1).performClick();
        pick(driver.follow(form, 5000), "园区网改造");
        // the project has no modules: the form says so ("无"); today is the default day
        TextView module = form.findViewById(com.syrorix.pms.R.id.textView2);
        // p1 has no modules, so the module row must come to show the pms_wu resource text.
        assertTrue(driver.waitFor(() -> form.getString(R.string.pms_wu).equals(module.getText().toString()), 10000));
        ((EditText) form.findViewById(com.syrorix.pms.R.id.editText1)).setText("7.5");
        ((EditText) form.findViewById(com.syrorix.pms.R.id.editText2)).setText("核心交换机割接");
        pause();
        // The floating button submits the daily, after which the test polls the server's map until
        // an entry appears.
        form.findViewById(com.syrorix.pms.R.id.fab).performClick();
        assertTrue(driver.waitFor(() -> !server.store().pmsDailies.isEmpty(), 10000));
        // Only one daily exists, so the iterator's first value is the one just sent.
        Map<String, Object> stored = server.store().pmsDailies.values().iterator().next();
        assertEquals("p1", stored.get("projectId"));
        assertEquals("u1001", stored.get("createBy"));
        // The "7.5" typed into the hours field arrives as the double 7.5.
        assertEquals(7.5, stored.get("cost"));
        // No day was picked, so workDay must equal today's date in ISO form, the form's default.
        assertEquals(java.time.LocalDate.now().toString(), stored.get("workDay"));

        // "write another?" - no: the day's list of dailies opens and shows it
        String no = form.getString(R.string.pms_no);
        // The follow-up dialog can show after the store has changed. The test therefore waits
        // until the latest dialog is showing and holds the pms_no text before tapping it.
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), no) != null, 10000));
        clickable(AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), no)).performClick();
        Activity list = driver.follow(form, 5000);
        // instanceof is used rather than a cast, so a wrong screen fails with its own name in the
        // message.
        assertTrue(String.valueOf(list), list instanceof DailyListActivity);
        // the month calendar fills this small screen: a swipe up folds it to its week, the day's list below
        View calendar = list.findViewById(com.syrorix.pms.R.id.ncalendar);
        long t = android.os.SystemClock.uptimeMillis();
        // A press at y=250 released at y=50 a hundred milliseconds later is a 200-pixel upward
        // swipe.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        // If the daily never shows within ten seconds, the assertion message lists every text on
        // the screen.
        boolean listed = driver.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView()).contains("核心交换机割接"), 10000);
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), listed);
        // its row shows its work day
        if (Boolean.getBoolean("screens")) StartApp.show(list, 6506);
        // The row's day text must equal today's ISO date, the same value the server stored as
        // workDay.
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(),
                AppDriver.texts(list.getWindow().getDecorView()).contains(java.time.LocalDate.now().toString()));
    }

    @Test
    public void dailyEditedFromTheHistoryIsStoredAndListedAndDeleted() throws Exception {
        synchronized (server.store()) {
            // p1 belongs to u1001 and has two modules. d1 uses m1, so the edit form should show
            // that module's name.
            server.store().pmsProjects.put("p1", new LinkedHashMap<>(Map.of("id", "p1", "code", "XM-001", "name", "园区网改造", "pmId", "u1001",
                    "modules", Arrays.asList(Map.of("id", "m1", "name", "割接"), Map.of("id", "m2", "name", "验收")))));
            // p2 has no modules and is only the project named in the preferences as last used.
            server.store().pmsProjects.put("p2", new LinkedHashMap<>(Map.of("id", "p2", "code", "XM-002", "name", "机房搬迁", "pmId", "u1001")));
            // d1's cost is the integer 4, which the edit form is expected to show as "4".
            server.store().pmsDailies.put("d1", new LinkedHashMap<>(Map.of("id", "d1", "projectId", "p1", "moduleId", "m1", "moduleName", "割接",
                    "createBy", "u1001", "cost", 4, "remark", "需求调研", "workDay", java.time.LocalDate.now().toString())));
        }
        // the user's last daily was on p2 (no modules): the form offers it for a new daily
        driver.app.getSharedPreferences("syrorix_share_data", 0).edit().putString("u1001project_id", "p2").putString("u1001project_name", "机房搬迁").commit();
        HomeActivity home = openHome(this);
        pause();
        clickable(AppDriver.viewWithText(home.getWindow().getDecorView(), home.getString(R.string.pms_daily))).performClick();
        DailyActivity form = (DailyActivity) driver.follow(home, 5000);
        pause();
        // The history menu item on the new-daily form opens the list of past dailies.
        shadowOf(form).clickMenuItem(com.syrorix.pms.R.id.action_history);
        Activity list = driver.follow(form, 5000);
        View calendar = list.findViewById(com.syrorix.pms.R.id.ncalendar);
        long t = android.os.SystemClock.uptimeMillis();
        // The same 200-pixel upward swipe folds the calendar, so today's list with d1's remark
        // comes into view.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(list.getWindow().getDecorView(), "需求调研") != null, 10000));
        pause();
        // Tapping the remark opens d1 in a second DailyActivity for editing.
        clickable(AppDriver.viewWithText(list.getWindow().getDecorView(), "需求调研")).performClick();
        // the daily opens with its own project and module, its hours and text; its text changed is stored
        DailyActivity edit = (DailyActivity) driver.follow(list, 5000);
        ((EditText) edit.findViewById(com.syrorix.pms.R.id.editText2)).setText("需求调研和方案");
        pause();
        // The project, module and hours must read back d1's p1, m1 name and cost, not the p2 kept
        // in preferences. This shows the edit form loads the daily itself.
        assertEquals(Arrays.asList("园区网改造", "割接", "4"), Arrays.asList(((TextView) edit.findViewById(com.syrorix.pms.R.id.textView1)).getText().toString(),
                ((TextView) edit.findViewById(com.syrorix.pms.R.id.textView2)).getText().toString(), ((EditText) edit.findViewById(com.syrorix.pms.R.id.editText1)).getText().toString()));
        edit.findViewById(com.syrorix.pms.R.id.fab).performClick();
        // The remark changes on the server while the project and module stay p1 and m1.
        assertTrue(driver.waitFor(() -> "需求调研和方案".equals(server.store().pmsDailies.get("d1").get("remark")), 10000));
        assertEquals(Arrays.asList("p1", "m1"), Arrays.asList(server.store().pmsDailies.get("d1").get("projectId"), server.store().pmsDailies.get("d1").get("moduleId")));
        // After saving, the edit form finishes. The list, still open beneath it, must then show
        // the changed remark.
        assertTrue(driver.waitFor(edit::isFinishing, 10000));
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), driver.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView()).contains("需求调研和方案"), 10000));
        // its delete mark, confirmed: the server drops it and the day lists none
        pause();
        // closeImageView is the row's delete mark; tapping it opens a confirm dialog whose
        // positive button is pressed next.
        list.findViewById(com.syrorix.pms.R.id.closeImageView).performClick();
        pause();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's map of dailies empties first, then the list drops the row.
        assertTrue(driver.waitFor(() -> server.store().pmsDailies.isEmpty(), 10000));
        assertTrue(driver.waitFor(() -> !AppDriver.texts(list.getWindow().getDecorView()).contains("需求调研和方案"), 10000));
    }

    /** A row of a picker list, tapped once it shows; the picker answers on the bus and closes. */
    void pick(Activity picker, String text) {
        // The wait is up to ten seconds for the row; on timeout the message lists every text on
        // the picker.
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> AppDriver.viewWithText(picker.getWindow().getDecorView(), text) != null, 10000));
        pause();
        clickable(AppDriver.viewWithText(picker.getWindow().getDecorView(), text)).performClick();
        // The picker finishing shows that the choice was taken; the form behind it then reads the
        // answer.
        assertTrue(driver.waitFor(picker::isFinishing, 5000));
    }

    /** A date picked in the form's date dialog (today, as it opens). */
    void pickDate(Activity form, int field) {
        // The first pause comes before the tap that opens the date dialog, and the second before
        // its positive button. Neither tap then falls within half a second of the one before it.
        pause();
        form.findViewById(field).performClick();
        // The positive button keeps the date the dialog opened on, which is today.
        pause();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pms home's unsigned projects (their approvals). */
    ProjectApprovalActivity unsignedProjects() {
        // Logs in with the default account, which also registers the pms tile.
        HomeActivity home = openHome(this);
        String unsigned = home.getString(R.string.pms_not_signed);
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(home.getWindow().getDecorView(), unsigned) != null, 10000));
        pause();
        clickable(AppDriver.viewWithText(home.getWindow().getDecorView(), unsigned)).performClick();
        // The cast fails unless the tap started the project-approvals screen.
        return (ProjectApprovalActivity) driver.follow(home, 5000);
    }

    @Test
    public void unsignedProjectAppliedForIsStored() throws Exception {
        synchronized (server.store()) {
            // u1001 holds only the SALE role, and the stored application is expected to name u1001
            // as saleId.
            server.store().pmsRoles.put("u1001", Arrays.asList("SALE"));
            Map<String, Object> sa = new LinkedHashMap<>();
            sa.put("id", "sa1");
            sa.put("name", "智慧园区一期");
            // sa1 and a1 are the only entries, so each picker lists exactly one row to pick.
            server.store().pmsSaProjects.put("sa1", sa);
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("id", "a1");
            area.put("name", "华东大区");
            server.store().pmsAreas.put("a1", area);
        }
        ProjectApprovalActivity approvals = unsignedProjects();
        pause();
        // The approvals list's floating button opens the form for a new application.
        approvals.findViewById(com.syrorix.pms.R.id.fab).performClick();
        AddProjectApprovalActivity form = (AddProjectApprovalActivity) driver.follow(approvals, 5000);

        pause();
        form.findViewById(com.syrorix.pms.R.id.textView1).performClick();
        // Each row opens its own picker; pick waits for the named entry, taps it and waits for the
        // picker to close.
        pick(driver.follow(form, 5000), "智慧园区一期");
        pause();
        form.findViewById(com.syrorix.pms.R.id.textView2).performClick();
        pick(driver.follow(form, 5000), "华东大区");
        ((EditText) form.findViewById(com.syrorix.pms.R.id.editText1)).setText("3");
        ((RatingBar) form.findViewById(com.syrorix.pms.R.id.rating1)).setRating(2);
        ((RatingBar) form.findViewById(com.syrorix.pms.R.id.rating2)).setRating(4);
        // Both date rows, textView5 and textView6, take today from their dialogs.
        pickDate(form, com.syrorix.pms.R.id.textView5);
        pickDate(form, com.syrorix.pms.R.id.textView6);
        ((EditText) form.findViewById(com.syrorix.pms.R.id.editText2)).setText("三个人做需求调研");
        pause();
        form.findViewById(com.syrorix.pms.R.id.fab).performClick();
        // Only the form finishing is awaited. If it stays open, the message lists its texts.
        assertTrue(AppDriver.texts(form.getWindow().getDecorView()).toString(), driver.waitFor(form::isFinishing, 10000));

        // There is one application in the store, so the first value is the one submitted.
        Map<String, Object> stored = server.store().pmsUnsigned.values().iterator().next();
        assertEquals("sa1", stored.get("saProjectId"));
        assertEquals("a1", stored.get("areaId"));
        assertEquals("u1001", stored.get("saleId"));
        // The typed "3" and the ratings 2 and 4 are compared as doubles (3.0, 2.0, 4.0), so an
        // integer 3 would fail assertEquals.
        assertEquals(3.0, stored.get("numberOfPeoplePerDay"));
        assertEquals(2.0, stored.get("implementDifficultyLevel"));   // the stars picked
        assertEquals(4.0, stored.get("payBackDifficultyLevel"));
        assertEquals("三个人做需求调研", stored.get("remark"));
    }

    @Test
    public void taskAddedForAColleagueIsStoredAndListed() throws Exception {
        synchronized (server.store()) {
            // u1001 holds the PM role and manages p1, whose members u1001 and u1002 are the people
            // the owner picker can offer.
            server.store().pmsRoles.put("u1001", Arrays.asList("PM"));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", "p1");
            p.put("code", "XM-001");
            p.put("name", "园区网改造");
            p.put("pmId", "u1001");
            p.put("pmName", "Alice");
            p.put("members", Arrays.asList("u1001", "u1002"));
            server.store().pmsProjects.put("p1", p);
        }
        shadowOf(driver.app).grantPermissions("android.permission.CAMERA");
        HomeActivity home = openHome(this);
        pause();
        clickable(AppDriver.viewWithText(home.getWindow().getDecorView(), home.getString(R.string.pms_mission))).performClick();
        MissionManagementActivity missions = (MissionManagementActivity) driver.follow(home, 5000);
        pause();
        missions.findViewById(com.syrorix.pms.R.id.fab).performClick();
        AddMissionActivity form = (AddMissionActivity) driver.follow(missions, 5000);
        // Tapping the pms_xingongneng text chooses the task's type, which is stored below as
        // "新功能".
        AppDriver.viewWithText(form.getWindow().getDecorView(), form.getString(R.string.pms_xingongneng)).performClick();
        // the content line and the project and owner rows read what they take until it is picked, each row a finger's height
        TextView project = form.findViewById(com.syrorix.pms.R.id.textView1), owner = form.findViewById(com.syrorix.pms.R.id.textView2);
        // The hints are read before anything is picked. All four values sit in one list, so a
        // mismatch shows every hint and both row heights together.
        assertEquals(Arrays.asList("请输入任务内容", "项目", "负责人", "48 48"), Arrays.asList(String.valueOf(((EditText) form.findViewById(com.syrorix.pms.R.id.editText)).getHint()),
                String.valueOf(project.getHint()), String.valueOf(owner.getHint()), project.getHeight() + " " + owner.getHeight()));
        pause();
        AppDriver.tap(project);
        pick(driver.follow(form, 5000), "园区网改造");
        pause();
        AppDriver.tap(owner);
        // The owner picker lists p1's members, and u1002's display name is picked.
        pick(driver.follow(form, 5000), "Bob");
        // Both rows now show the picked names in place of their hints.
        assertEquals("园区网改造 Bob", project.getText() + " " + owner.getText());
        ((EditText) form.findViewById(com.syrorix.pms.R.id.editText)).setText("核心交换机配置备份");
        pause();
        form.findViewById(com.syrorix.pms.R.id.fab).performClick();
        assertTrue(driver.waitFor(() -> !server.store().pmsTasks.isEmpty(), 10000));
        Map<String, Object> stored = server.store().pmsTasks.values().iterator().next();
        // The task must record u1001 as initiator and u1002 as assignee on p1, with the chosen
        // type and the typed content.
        assertEquals(Arrays.asList("p1", "u1001", "u1002", "新功能", "核心交换机配置备份"), Arrays.asList(stored.get("projectId"),
                stored.get("initiatorId"), stored.get("assigneeId"), stored.get("type"), stored.get("content")));
        // the form closes and the pending list reads the task again
        assertTrue(driver.waitFor(form::isFinishing, 10000));
        // missions is the list opened earlier; it must show the new task once it reloads.
        boolean listed = driver.waitFor(() -> AppDriver.texts(missions.getWindow().getDecorView()).contains("核心交换机配置备份"), 10000);
        assertTrue(AppDriver.texts(missions.getWindow().getDecorView()).toString(), listed);

        // Bob, its assignee, finds it pending and takes it up (关注)
        driver.logOut();
        // Passing a phone logs in as u1002's account. The tile from the first call is still
        // registered, so none is added.
        HomeActivity bobs = openHome(this, "13800000002");
        pause();
        clickable(AppDriver.viewWithText(bobs.getWindow().getDecorView(), bobs.getString(R.string.pms_mission))).performClick();
        MissionManagementActivity pending = (MissionManagementActivity) driver.follow(bobs, 5000);
        // u1002's pending list must show the task u1001 just created.
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(pending.getWindow().getDecorView(), "核心交换机配置备份") != null, 10000));
        pause();
        clickable(AppDriver.viewWithText(pending.getWindow().getDecorView(), "核心交换机配置备份")).performClick();
        // The task's detail screen is kept as a plain Activity, since only its button and dialog
        // are used.
        Activity task = driver.follow(pending, 5000);
        pause();
        // The detail's button opens a dialog with a comment field, which the pms_yes button then
        // confirms.
        task.findViewById(com.syrorix.pms.R.id.button).performClick();
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.syrorix.pms.R.id.editText)).setText("今天开始");
        clickable(AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), task.getString(R.string.pms_yes))).performClick();
        // The wait reads the map fetched earlier, so the server's change to nodeId must land in
        // that same map object.
        assertTrue(driver.waitFor(() -> "begin".equals(stored.get("nodeId")), 10000));
        // The comment is expected at index 1 of nodeInfos, after an entry at index 0.
        assertEquals("今天开始", ((Map<?, ?>) ((java.util.List<?>) stored.get("nodeInfos")).get(1)).get("comment"));
        assertTrue(driver.waitFor(task::isFinishing, 10000));
    }

    @Test
    public void unsignedProjectApprovedByTheApproverIsStoredAndListedApproved() throws Exception {
        synchronized (server.store()) {
            // u1001 holds only the APPROVE role, so it acts as the approver of up1.
            server.store().pmsRoles.put("u1001", Arrays.asList("APPROVE"));
            Map<String, Object> sa = new LinkedHashMap<>();
            sa.put("id", "sa1");
            sa.put("name", "智慧园区一期");
            server.store().pmsSaProjects.put("sa1", sa);
            // The single node n1 goes into a mutable list, so the approval can write its comment
            // into entry 0.
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", "n1");
            node.put("name", "审批");
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("id", "up1");
            u.put("saProjectId", "sa1");
            u.put("saleId", "u1004");
            u.put("sale", "Dave");
            u.put("area", "华东大区");
            u.put("implementDifficultyLevel", 2);
            u.put("payBackDifficultyLevel", 3);
            u.put("planToCompleteTime", "2027-03-31T00:00:00Z");
            u.put("planToSignTime", "2027-01-31T00:00:00Z");
            u.put("remark", "三个人做需求调研");
            // up1 starts as APPROVING, which puts it on the approver's pending list.
            u.put("approveStatus", "APPROVING");
            u.put("nodeInfos", new java.util.ArrayList<>(Arrays.asList(node)));
            server.store().pmsUnsigned.put("up1", u);
        }
        ProjectApprovalActivity approvals = unsignedProjects();
        // awaiting the user's approval: the project; its row opens the approval
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(approvals.getWindow().getDecorView(), "智慧园区一期") != null, 10000));
        pause();
        clickable(AppDriver.viewWithText(approvals.getWindow().getDecorView(), "智慧园区一期")).performClick();
        ApprovalActivity approval = (ApprovalActivity) driver.follow(approvals, 5000);
        ((EditText) approval.findViewById(com.syrorix.pms.R.id.editText1)).setText("同意立项");
        // payBackDifficultyLevel 3 is shown as three stars on rating2.
        assertEquals(3f, ((RatingBar) approval.findViewById(com.syrorix.pms.R.id.rating2)).getRating(), 0f);   // the level as stars
        pause();
        // button2 approves. Its confirm dialog must be showing before its pms_yes text is tapped.
        approval.findViewById(com.syrorix.pms.R.id.button2).performClick();
        String yes = approval.getString(R.string.pms_yes);
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        clickable(AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes)).performClick();
        assertTrue(driver.waitFor(approval::isFinishing, 10000));
        Map<String, Object> stored = server.store().pmsUnsigned.get("up1");
        // Approving sets approveStatus to "Y" and writes the comment onto node 0, n1.
        assertEquals("Y", stored.get("approveStatus"));
        assertEquals("同意立项", ((Map<?, ?>) ((java.util.List<?>) stored.get("nodeInfos")).get(0)).get("comment"));

        // the approved tab lists it as approved
        pause();
        // Switching to the approved tab reloads the list. The project's name and the pms_yitongguo
        // text must then show together.
        approvals.findViewById(com.syrorix.pms.R.id.pms_approvaled).performClick();
        String approved = approvals.getString(R.string.pms_yitongguo);
        boolean listed = driver.waitFor(() -> AppDriver.texts(approvals.getWindow().getDecorView()).containsAll(Arrays.asList("智慧园区一期", approved)), 10000);
        assertTrue(AppDriver.texts(approvals.getWindow().getDecorView()).toString(), listed);
    }
}
