/*
 * Exercises the office modules under Robolectric with native graphics against a local server:
 * sign-in, pms projects and teams, sales assistant, reimburse budget, subscription report and
 * electronic invoice. Each test seeds the server's store, often under its lock. It opens the
 * screen either from the app or by an intent carrying the extras the screen's code reads, acts
 * through views, follows each started activity with driver.follow, and asserts on both the store
 * and the screen. Helpers build maps (map), poll for text (shows), pick from list screens (pick),
 * and walk the sales assistant's tiles and forms (openSa, tapTile, addForm, submitted,
 * placePickedAgain).
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.view.activity.HomeActivity;
import com.syrorix.pms.view.activity.pms.ProjectInfoActivity;
import com.syrorix.pms.view.activity.pms.ProjectManagementActivity;
import com.syrorix.pms.view.activity.pms.SalerListActivity;
import com.syrorix.pms.view.activity.pms.TeamInfoActivity;
import com.syrorix.pms.view.activity.pms.TeamListActivity;
import com.syrorix.pms.view.activity.pms.UpdateProjectActivity;
import com.syrorix.pms.view.activity.reimburse.BudgetActivity;
import com.syrorix.pms.view.activity.reimburse.ReimburseActivity;
import com.syrorix.pms.view.activity.sa.AddCustomerActivity;
import com.syrorix.pms.view.activity.sa.AddressSelectActivity;
import com.syrorix.pms.view.activity.sa.CustomerListActivity;
import com.syrorix.pms.view.activity.sa.SaActivity;
import com.syrorix.pms.view.activity.sa.VisitsActivity;
import com.syrorix.pms.view.activity.sign.ReasonReporterActivity;
import com.syrorix.pms.view.activity.sign.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.syrorix.im.component.invoice.ui.InvoiceCameraActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceElectronicActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceHomeActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceQuotaInfoActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceWebActivity;
import cn.com.obmenix.pm.ui.activity.SearchSubscriptionActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionDetailActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import stubs.server.StandInServer;

/** Jobs L (late sign-in), M (pms projects, teams), N (sales assistant), O (reimburse), P (subscription report), K (electronic invoice), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeModulesTest extends AppDriver.ServerTest {
    /**
     * Builds an insertion-ordered map from alternating keys and values: map("id", "p7", "code",
     * "XM-007") gives {id=p7, code=XM-007}. Keys must be Strings or the cast throws. An odd count
     * throws on the missing last value. A repeated key keeps the later value in the first key's
     * position.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }


    @Test
    public void lateSignInIsStoredWithItsReason() throws Exception {
        // the company works from midnight at the phone's place: any sign-in today is late, none out of place
        server.store().signRules.put(1, map("start", "00:00", "end", "23:59", "lat", 31.2304, "lon", 121.4737, "radius", 500));
        SignActivity sign = SignTest.openSign(this, "31.230416", "121.473701", "人民大道200号");
        // the place picked from the address picker's list is the one signed at
        PmsTest.pause();
        sign.addressTv.performClick();
        Activity picker = driver.follow(sign, 5000);
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(), shows(picker, "人民大道200号"));
        StartApp.show(picker, 1603);
        // Kept by reference, so the wait below detects a new point object being set rather than
        // comparing values.
        com.syrorix.im.component.MapPoiInfo before = sign.pointInfo;
        pick(picker, "人民大道200号");
        // Reference inequality: the pick must have replaced the sign screen's point, even with an
        // equal address.
        assertTrue(driver.waitFor(() -> sign.pointInfo != before, 5000));
        assertEquals("人民大道200号", sign.addressTv.getText().toString());
        PmsTest.pause();
        sign.findViewById(R.id.tv_sign).performClick();
        // Waits for the latest dialog to be showing and to hold a tv_message view, so an earlier
        // dialog without that view cannot satisfy the wait.
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null, 10000));
        Dialog late = ShadowDialog.getLatestDialog();
        // Compared with the app's own string resource, so the check does not depend on the
        // locale's wording.
        assertEquals(sign.getString(R.string.sign_be_late), ((TextView) late.findViewById(R.id.tv_message)).getText().toString());
        StartApp.show(sign, 1601);
        // The dialog's report-reason action starts the reason screen over the sign screen, which
        // is why follow is asked of sign.
        late.findViewById(R.id.tv_report_reason).performClick();
        ReasonReporterActivity reason = (ReasonReporterActivity) driver.follow(sign, 5000);
        assertFalse(reason.findViewById(R.id.btn_report).isEnabled());   // no empty reason: 提交 waits for one typed
        ((EditText) reason.findViewById(R.id.et_reason)).setText("地铁故障");
        StartApp.show(reason, 1602);
        reason.findViewById(R.id.btn_report).performClick();
        // Waits until the store holds a sign log; the first entry is then the only one this test
        // makes.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> !server.store().signLogs.isEmpty(), 10000));
        Map<String, Object> stored = server.store().signLogs.get(0);
        assertEquals("地铁故障", stored.get("remark"));
        assertEquals("0", stored.get("code"));   // late
        assertEquals("0", stored.get("type"));   // a sign-in
    }

    @Test
    public void subscriptionReportLeavesTheNewerMessagesCountedAndFollowersShown() throws Exception {
        server.store().subscriptions.add(map("id", 501, "name", "公司新闻", "type", 1, "introduction", "每日要闻"));
        // Both users follow account 501. Each gets its own TreeSet, since Set.of is immutable and
        // the sets must not be shared.
        for (String u : new String[]{"u1001", "u1002"}) server.store().subscribed.put(u, new TreeSet<>(Set.of("501")));
        // The first message's id is kept as the point to report up to; the second is published
        // after it.
        long first = ((Number) stubs.server.SubNoticeApi.publish(server, 501, "第一条").get("id")).longValue();
        stubs.server.SubNoticeApi.publish(server, 501, "第二条");
        Main_Activity main = loggedIn();
        SearchSubscriptionActivity search = driver.start(SearchSubscriptionActivity.class, new Intent(main, SearchSubscriptionActivity.class));
        search.mEditText.setText("新闻");
        search.mEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(driver.waitFor(() -> search.mRecyclerView.findViewHolderForAdapterPosition(0) != null, 10000));
        search.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        SubscriptionDetailActivity detail = (SubscriptionDetailActivity) driver.follow(search, 5000);
        // the account's num is its follower count
        assertEquals(main.getString(R.string.subc_sub_count, "2"), ((TextView) detail.findViewById(R.id.count_tv)).getText().toString());
        // A condition that never holds makes waitFor simply wait its full second, letting the
        // screen's pending work finish before it is shown.
        driver.waitFor(() -> false, 1000);
        StartApp.show(detail, 1605);
        // the app reports what it received up to the first message: one newer message is counted
        LTSubscriptionManager.api().report("u1001", first).toBlocking().first();
        // The server keeps the last id each user reported.
        assertEquals(Long.valueOf(first), server.store().subReports.get("u1001"));
        // The unread counts come back keyed by account id as a string.
        Map<String, Integer> numbers = LTSubscriptionManager.api().querySubMessageNum("u1001", null).toBlocking().first().body().getResponseData();
        // Only the second message is newer than the reported first one, so account 501 counts 1.
        assertEquals(Integer.valueOf(1), numbers.get("501"));
    }

    @Test
    public void electronicInvoiceDownloadedFromItsPageIsUploadedAsPdf() throws Exception {
        // Bytes starting with the PDF header. They are served as the invoice file and later
        // compared with the stored receipt.
        byte[] pdf = "%PDF-1.4 发票 %%EOF".getBytes(StandardCharsets.UTF_8);
        // Stored under einvoice/1.pdf, which the server serves at the fserver path used for the
        // page link below.
        server.store().files.put("einvoice/1.pdf", pdf);
        // the home logs in to the invoice service with a code from the app's own authorisation screen
        InvoiceHomeActivity home = InvoiceTest.openHome(this);

        home.findViewById(R.id.jump_electronic).performClick();
        InvoiceElectronicActivity electronic = (InvoiceElectronicActivity) driver.follow(home, 5000);
        String page = "http://" + server.httpAddress() + "/fserver/einvoice/1.pdf";
        electronic.mLinkEdit.setText(page);
        StartApp.show(electronic, 1611);
        electronic.findViewById(R.id.upload_button).performClick();
        InvoiceWebActivity web = (InvoiceWebActivity) driver.follow(electronic, 5000);
        // The web screen must be loading exactly the link typed into the electronic-invoice
        // screen.
        assertEquals(page, web.url);
        StartApp.show(web, 1612);
        // the page's link to its PDF (no page runs in this host's WebView): the download the WebView hands on
        shadowOf(web.agentWeb.getWebCreator().getWebView()).getDownloadListener().onDownloadStart(page, "", "", "application/pdf", pdf.length);
        // A longer follow, because the download runs before the camera screen starts.
        InvoiceCameraActivity camera = (InvoiceCameraActivity) driver.follow(web, 10000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), camera);
        // The entry with that text is clicked through its nearest clickable ancestor, which
        // chooses the quota invoice type.
        AppDriver.clickable(AppDriver.viewWithText(camera.getWindow().getDecorView(), "定额发票")).performClick();
        StartApp.show(camera, 1613);
        // The camera screen's first options-menu item is clicked; the follow below expects the
        // quota info screen from it.
        shadowOf(camera).clickMenuItem(0);
        InvoiceQuotaInfoActivity info = (InvoiceQuotaInfoActivity) driver.follow(camera, 10000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), info);
        StartApp.show(info, 1614);
        // The first stored invoice; this test makes only one.
        Map<String, Object> stored = server.store().invoices.values().iterator().next();
        assertEquals("quota", stored.get("type"));
        // The receipt uploaded under receipt/ plus the invoice's uuid must match the served PDF
        // byte for byte.
        assertTrue(java.util.Arrays.equals(pdf, server.store().files.get("receipt/" + stored.get("uuid"))));
    }

    @Test
    public void budgetEnteredInReimburseIsTotalled() throws Exception {
        Main_Activity main = loggedIn();
        // nothing in the app starts the reimburse list: started by an intent
        ReimburseActivity reimburse = driver.start(ReimburseActivity.class, new Intent(main, ReimburseActivity.class));
        PmsTest.pause();
        // The floating button on the reimburse list opens the budget form.
        reimburse.findViewById(R.id.fab).performClick();
        BudgetActivity budget = (BudgetActivity) driver.follow(reimburse, 5000);
        ((EditText) budget.findViewById(R.id.mdd)).setText("北京");
        ((EditText) budget.findViewById(R.id.jtfcs)).setText("2");
        ((EditText) budget.findViewById(R.id.jtfmcfy)).setText("150");
        ((EditText) budget.findViewById(R.id.zsfcs)).setText("1");
        ((EditText) budget.findViewById(R.id.zsfmcfy)).setText("400");
        // Two trips at 150 make 300 for transport; one night at 400 makes 400 for lodging; 300 +
        // 400 = 700, which both total views show.
        assertEquals("300", ((TextView) budget.findViewById(R.id.jtfhj)).getText().toString());
        assertEquals("700", ((TextView) budget.findViewById(R.id.yshj)).getText().toString());
        assertEquals("700", ((TextView) budget.findViewById(R.id.yshj1)).getText().toString());
        // the return day tapped before the start day: no date dialog opens, so none is set
        PmsTest.pause();
        // The latest dialog before the tap, compared by reference after it: the same object means
        // no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        budget.findViewById(R.id.hcrq).performClick();
        PmsTest.pause();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // the trip's start day, picked in the date dialog
        PmsTest.pause();
        budget.findViewById(R.id.qcrq).performClick();
        PmsTest.pause();
        androidx.appcompat.app.AlertDialog dates = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) SignTest.find(dates.getWindow().getDecorView(), android.widget.DatePicker.class)).updateDate(2026, 2, 9);
        // The positive button applies the picked date to the start-day view.
        dates.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PmsTest.pause();
        assertEquals("2026-03-09", ((TextView) budget.findViewById(R.id.qcrq)).getText().toString());
        // Waits 300 ms with a never-true condition so the form settles before it is shown.
        driver.waitFor(() -> false, 300);
        StartApp.show(budget, 1641);
    }

    boolean shows(Activity a, String text) {
        // Finds a view through AppDriver.viewWithText instead of a list of texts, polling up to
        // ten seconds and returning false if nothing appears.
        return driver.waitFor(() -> AppDriver.viewWithText(a.getWindow().getDecorView(), text) != null, 10000);
    }

    /**
     * Waits for the text, clicks the nearest clickable view that holds it, then asserts the picker
     * finishes within five seconds, which is how a picker returns its choice.
     */
    void pick(Activity picker, String text) {
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(), shows(picker, text));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(picker.getWindow().getDecorView(), text)).performClick();
        assertTrue(driver.waitFor(picker::isFinishing, 5000));
    }

    /** From the launcher: the home's pms app (its address is the server's), its home screen loaded. */
    HomeActivity openPmsHome() {
        // Delegates to PmsTest.openHome with this test as the driver holder.
        return PmsTest.openHome(this);
    }

    @Test
    public void pendingProjectClaimedUpdatedAndAModuleAdded() throws Exception {
        synchronized (server.store()) {
            // The ADMIN role lets u1001 see and claim any project.
            server.store().pmsRoles.put("u1001", Arrays.asList("ADMIN"));
            // No pmId, so the project has no manager and is listed as unclaimed.
            server.store().pmsProjects.put("p7", map("id", "p7", "code", "XM-007", "name", "数据中心迁移", "status", "实施", "teamId", "d2", "totalCost", 12,
                    "createTime", "2026-01-05T09:00:00Z"));
        }
        HomeActivity home = openPmsHome();
        // nothing in the app starts the project list: started with the roles its code reads
        ProjectManagementActivity projects = driver.start(ProjectManagementActivity.class,
                new Intent(home, ProjectManagementActivity.class).putStringArrayListExtra("roles", new ArrayList<>(Arrays.asList("ADMIN"))));
        com.google.android.material.tabs.TabLayout tabs = projects.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();   // all, mine, unclaimed
        assertTrue(AppDriver.texts(projects.getWindow().getDecorView()).toString(), shows(projects, "数据中心迁移"));
        StartApp.show(projects, 1621);
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(projects.getWindow().getDecorView(), "数据中心迁移")).performClick();
        PmsTest.pause();
        // Tapping the row shows a dialog; its button2 claims the project.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // Claiming records u1001 as the project's manager in the store.
        assertTrue(driver.waitFor(() -> "u1001".equals(server.store().pmsProjects.get("p7").get("pmId")), 10000));
        // the user's own projects now hold it; its info, then its update
        tabs.getTabAt(1).select();
        // its row in his own projects (the all-projects tab's rows carry no user's roles, and may show Alice first)
        android.view.View mine = projects.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.syrorix.pms.view.fragment.pms.ProjectFragment).findFirst().get().getView();
        // Both the project's name and the manager's name must show in that fragment, which means
        // its row is loaded.
        boolean listed = driver.waitFor(() -> AppDriver.texts(mine).contains("数据中心迁移") && AppDriver.texts(mine).contains("Alice"), 10000);
        assertTrue(AppDriver.texts(mine).toString(), listed);
        PmsTest.pause();
        // Tapping the manager's name in the row opens the project's info from the own-projects
        // page.
        AppDriver.clickable(AppDriver.viewWithText(mine, "Alice")).performClick();
        ProjectInfoActivity info = (ProjectInfoActivity) driver.follow(projects, 5000);
        assertTrue(shows(info, "XM-007"));
        StartApp.show(info, 1622);
        // its manager adds a module from the modules tab
        ((androidx.viewpager.widget.ViewPager) info.findViewById(R.id.viewPager)).setCurrentItem(1);
        PmsTest.pause();
        info.findViewById(R.id.fab).performClick();
        Activity module = driver.follow(info, 5000);
        ((EditText) module.findViewById(R.id.editText1)).setText("机房搬迁");
        PmsTest.pause();
        module.findViewById(R.id.fab).performClick();
        // The project's modules are compared as text, since the store keeps them as a nested
        // structure.
        assertTrue(driver.waitFor(() -> String.valueOf(server.store().pmsProjects.get("p7").get("modules")).contains("机房搬迁"), 10000));
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(), shows(info, "机房搬迁"));
        // a long press on its row pops up its delete; picked there, it leaves the project and its list
        PmsTest.pause();
        android.view.View row = AppDriver.viewWithText(info.getWindow().getDecorView(), "机房搬迁");
        while (!(row.getParent() instanceof RecyclerView)) row = (android.view.View) row.getParent();
        row.performLongClick();
        // the window shown last: the popup
        android.view.View popup = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(info.getWindowManager()))
                .getViews().stream().reduce((a, b) -> b).get();
        assertTrue("no delete in a popup", driver.waitFor(() -> AppDriver.viewWithText(popup, info.getString(R.string.delete)) != null, 5000));
        GroupTest.look(popup, 1629);
        android.view.View delete = AppDriver.viewWithText(popup, info.getString(R.string.delete));
        while (!(delete.getParent() instanceof android.widget.ListView)) delete = (android.view.View) delete.getParent();
        AppDriver.tapRow(delete);
        // The module must leave the store first, then the info's screen.
        assertTrue(driver.waitFor(() -> !String.valueOf(server.store().pmsProjects.get("p7").get("modules")).contains("机房搬迁"), 10000));
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(), driver.waitFor(() -> AppDriver.viewWithText(info.getWindow().getDecorView(), "机房搬迁") == null, 10000));
        PmsTest.pause();
        // A click listener on the project's name is how the manager reaches the update form.
        info.findViewById(R.id.textView1).performClick();   // its manager edits it from its name
        UpdateProjectActivity update = (UpdateProjectActivity) driver.follow(info, 5000);
        ((EditText) update.findViewById(R.id.editText)).setText("割接延后一周");
        StartApp.show(update, 1623);
        PmsTest.pause();
        update.findViewById(R.id.fab).performClick();
        // The remark typed in the update form is stored on p7.
        assertTrue(driver.waitFor(() -> "割接延后一周".equals(server.store().pmsProjects.get("p7").get("remark")), 10000));
    }

    /** The administrator's project p7 (team d2) in the all-projects tab, its info, then its update form. */
    UpdateProjectActivity p7UpdateOpened() throws Exception {
        // Here p7 already has u1001 as manager and member, so it is listed on the own-projects tab
        // without a claim.
        synchronized (server.store()) {
            server.store().pmsRoles.put("u1001", Arrays.asList("ADMIN"));
            server.store().pmsProjects.put("p7", map("id", "p7", "code", "XM-007", "name", "数据中心迁移", "teamId", "d2", "totalCost", 12,
                    "createTime", "2026-01-05T09:00:00Z", "pmId", "u1001", "members", new ArrayList<>(Arrays.asList("u1001"))));
        }
        HomeActivity home = openPmsHome();
        ProjectManagementActivity projects = driver.start(ProjectManagementActivity.class,
                new Intent(home, ProjectManagementActivity.class).putStringArrayListExtra("roles", new ArrayList<>(Arrays.asList("ADMIN"))));
        ((com.google.android.material.tabs.TabLayout) projects.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(AppDriver.texts(projects.getWindow().getDecorView()).toString(), shows(projects, "数据中心迁移"));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(projects.getWindow().getDecorView(), "数据中心迁移")).performClick();
        ProjectInfoActivity info = (ProjectInfoActivity) driver.follow(projects, 5000);
        PmsTest.pause();
        info.findViewById(R.id.textView1).performClick();
        UpdateProjectActivity update = (UpdateProjectActivity) driver.follow(info, 5000);
        // Returned with p7 and its manager set up, for tests that edit the update form.
        return update;
    }

    @Test
    public void projectTeamPickedFromTheUpdateChipsIsStoredAndTheChipShowsChecked() throws Exception {
        UpdateProjectActivity update = p7UpdateOpened();
        // the project's team (Development) shows checked; Sales tapped takes its place, in a colour of its own
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).toString(), shows(update, "Sales"));
        // Chips are found by their text; the cast fails if that text is not on a Chip.
        com.google.android.material.chip.Chip dev = (com.google.android.material.chip.Chip) AppDriver.viewWithText(update.getWindow().getDecorView(), "Development");
        com.google.android.material.chip.Chip sales = (com.google.android.material.chip.Chip) AppDriver.viewWithText(update.getWindow().getDecorView(), "Sales");
        PmsTest.pause();
        sales.performClick();
        // Single selection: checking Sales unchecks the project's current team, Development.
        assertTrue(sales.isChecked() && !dev.isChecked());
        // Each chip's background colour for its current drawable state is compared, so checked and
        // unchecked chips must differ in colour.
        assertTrue(sales.getChipBackgroundColor().getColorForState(sales.getDrawableState(), 0)
                != dev.getChipBackgroundColor().getColorForState(dev.getDrawableState(), 0));
        StartApp.show(update, 1627);
        PmsTest.pause();
        update.findViewById(R.id.fab).performClick();
        // The Sales team's id is d3, replacing d2 on p7.
        assertTrue(driver.waitFor(() -> "d3".equals(server.store().pmsProjects.get("p7").get("teamId")), 10000));
        // updated from the all-projects tab (no user's roles there), it is still its manager's to update from his own projects
        ProjectManagementActivity projects = driver.start(ProjectManagementActivity.class,
                new Intent(update, ProjectManagementActivity.class).putStringArrayListExtra("roles", new ArrayList<>(Arrays.asList("ADMIN"))));
        ((com.google.android.material.tabs.TabLayout) projects.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The own-projects page, found as in pendingProjectClaimedUpdatedAndAModuleAdded.
        android.view.View mine = projects.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.syrorix.pms.view.fragment.pms.ProjectFragment).findFirst().get().getView();
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(mine, "数据中心迁移") != null, 10000));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(mine, "数据中心迁移")).performClick();
        // A click listener on the name means the manager can still open the update from his own
        // projects.
        assertTrue(((ProjectInfoActivity) driver.follow(projects, 5000)).findViewById(R.id.textView1).hasOnClickListeners());
    }

    @Test
    public void projectMembersListedAndOneAddedAndItsSchedulesShown() throws Exception {
        synchronized (server.store()) {
            server.store().pmsRoles.put("u1001", Arrays.asList("ADMIN"));
            // Role r3 is the one offered as a chip when adding a member.
            server.store().pmsProjectRoles.add(map("id", "r3", "code", "test", "name", "测试"));
            server.store().pmsProjects.put("p7", map("id", "p7", "code", "XM-007", "name", "数据中心迁移", "status", "实施", "teamId", "d2", "totalCost", 12,
                    "createTime", "2026-01-05T09:00:00Z", "pmId", "u1001", "members", new ArrayList<>(Arrays.asList("u1001"))));
            // A schedule at rate 40 for p7, which the progress tab shows as 40%.
            server.store().pmsSchedules.add(map("id", "s1", "projectId", "p7", "rate", 40, "createTime", "2026-01-06T10:00:00Z"));
            // p8 has u1002 as its only manager and member; the admin's all tab must still list it.
            server.store().pmsProjects.put("p8", map("id", "p8", "code", "XM-008", "name", "园区网改造", "pmId", "u1002", "members", new ArrayList<>(Arrays.asList("u1002"))));
        }
        HomeActivity home = openPmsHome();
        ProjectManagementActivity projects = driver.start(ProjectManagementActivity.class,
                new Intent(home, ProjectManagementActivity.class).putStringArrayListExtra("roles", new ArrayList<>(Arrays.asList("ADMIN"))));
        // the administrator's "all" tab, no person picked, lists a colleague's project too
        assertTrue(AppDriver.texts(projects.getWindow().getDecorView()).toString(), shows(projects, "园区网改造"));
        ((com.google.android.material.tabs.TabLayout) projects.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(AppDriver.texts(projects.getWindow().getDecorView()).toString(), shows(projects, "数据中心迁移"));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(projects.getWindow().getDecorView(), "数据中心迁移")).performClick();
        ProjectInfoActivity info = (ProjectInfoActivity) driver.follow(projects, 5000);
        // the members tab lists its manager; he adds Bob as a tester
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(), driver.waitFor(() ->
                AppDriver.texts(info.getWindow().getDecorView()).stream().filter("Alice"::equals).count() >= 1, 10000));
        StartApp.show(info, 1624);
        info.findViewById(R.id.fab).performClick();
        Activity add = driver.follow(info, 5000);
        assertTrue(AppDriver.texts(add.getWindow().getDecorView()).toString(), shows(add, "Bob") && shows(add, "测试"));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(add.getWindow().getDecorView(), "Bob")).performClick();
        // The role chip is clicked itself, not through a clickable ancestor.
        AppDriver.viewWithText(add.getWindow().getDecorView(), "测试").performClick();   // the role chip
        StartApp.show(add, 1625);
        PmsTest.pause();
        add.findViewById(R.id.fab).performClick();
        // The members list, read as text, must now include u1002.
        assertTrue(driver.waitFor(() -> String.valueOf(server.store().pmsProjects.get("p7").get("members")).contains("u1002"), 10000));
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(), shows(info, "Bob"));
        // the progress tab lists the stored schedule
        ((androidx.viewpager.widget.ViewPager) info.findViewById(R.id.viewPager)).setCurrentItem(3);
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).toString(), shows(info, "40%"));
        StartApp.show(info, 1626);
    }

    @Test
    public void teamsListedWithTheirCostAndMembers() throws Exception {
        synchronized (server.store()) {
            // Only p7 and its team d2 are seeded; team membership comes from the server's own
            // data.
            server.store().pmsProjects.put("p7", map("id", "p7", "code", "XM-007", "name", "数据中心迁移", "teamId", "d2", "totalCost", 12));
            // A daily of cost 8 dated today, so it falls within this week's total.
            server.store().pmsDailies.put("d9", map("id", "d9", "projectId", "p7", "createBy", "u1002", "cost", 8,
                    "workDay", java.time.LocalDate.now().toString()));
        }
        HomeActivity home = openPmsHome();
        ArrayList<String> roles = new ArrayList<>(Arrays.asList("ADMIN"));
        // nothing in the app starts the team list: started with the roles its code reads
        TeamListActivity teams = driver.start(TeamListActivity.class, new Intent(home, TeamListActivity.class).putStringArrayListExtra("roles", roles));
        // Development: two people, one project, 8 hours of dailies this week, 4 a person
        assertTrue(AppDriver.texts(teams.getWindow().getDecorView()).toString(), driver.waitFor(() ->
                String.join(" ", AppDriver.texts(teams.getWindow().getDecorView())).contains("Development 2 1 4.0"), 10000));
        StartApp.show(teams, 1624);
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(teams.getWindow().getDecorView(), "Development")).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the pending intent. nextStarted takes it without
        // starting anything, so the screen is started by hand below.
        assertTrue(driver.waitFor(() -> (next[0] = AppDriver.nextStarted(teams)) != null, 5000));
        // the team screen adds a menu item per member: its menu comes with its first frame, before the
        // network's answer on a device; here the server answers once that frame has passed
        TeamInfoActivity team;
        // Holding the store's lock while the screen starts and the main looper idles 100 ms keeps
        // any server handler that locks the store waiting until after that first frame.
        synchronized (server.store()) {
            team = driver.start(TeamInfoActivity.class, new Intent(next[0]));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(AppDriver.texts(team.getWindow().getDecorView()).toString(), shows(team, "Carol"));
        StartApp.show(team, 1625);
    }

    @Test
    public void teamLeaderOfNoRoleOpensHisOwnTeam() throws Exception {
        // Registers app 11 as the native pms app, with its baseUrl on the server's HTTP address.
        server.addApp(11, "项目管理", "native://pms", "{\"baseUrl\":\"http://" + server.httpAddress() + "/pms\"}");
        HomeActivity home = PmsTest.openHome(this, "13800000002");   // Bob, Development's leader, neither ADMIN nor DM
        // An empty roles list: the user holds no role at all.
        TeamListActivity teams = driver.start(TeamListActivity.class, new Intent(home, TeamListActivity.class).putStringArrayListExtra("roles", new ArrayList<>()));
        assertTrue(AppDriver.texts(teams.getWindow().getDecorView()).toString(), shows(teams, "Development"));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(teams.getWindow().getDecorView(), "Development")).performClick();
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.texts(teams.getWindow().getDecorView()).toString(), driver.waitFor(() -> (next[0] = AppDriver.nextStarted(teams)) != null, 5000));
        // Only the intent's target is checked; the team screen is not started here.
        assertEquals(TeamInfoActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void teamMembersCalendarTurnedToAnotherMonthReturnsToTodayFromItsWordedButton() throws Exception {
        HomeActivity home = openPmsHome();
        TeamListActivity teams = driver.start(TeamListActivity.class, new Intent(home, TeamListActivity.class)
                .putStringArrayListExtra("roles", new ArrayList<>(Arrays.asList("ADMIN"))));
        assertTrue(AppDriver.texts(teams.getWindow().getDecorView()).toString(), shows(teams, "Development"));
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(teams.getWindow().getDecorView(), "Development")).performClick();
        Intent[] next = new Intent[1];
        assertTrue(driver.waitFor(() -> (next[0] = AppDriver.nextStarted(teams)) != null, 5000));
        TeamInfoActivity team;
        synchronized (server.store()) {   // the server answers once the screen's menu is there, as in teamsListedWithTheirCostAndMembers
            team = driver.start(TeamInfoActivity.class, new Intent(next[0]));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(AppDriver.texts(team.getWindow().getDecorView()).toString(), shows(team, "Bob"));
        // The calendar's widgets sit on the pager's first child page.
        android.view.View page = ((androidx.viewpager.widget.ViewPager) team.findViewById(R.id.viewPager)).getChildAt(0);
        TextView month = page.findViewById(R.id.show_month_view);
        String today = String.valueOf(java.time.LocalDate.now().getMonthValue());
        // getMonthValue gives 1 to 12, so the view is expected to show the month number with no
        // leading zero.
        assertTrue(driver.waitFor(() -> today.contentEquals(month.getText()), 5000));
        // a swipe to the left turns the calendar to the next month
        android.view.View calendar = page.findViewById(R.id.ncalendar);
        // Both events share down time t; the up event comes 100 ms later.
        long t = android.os.SystemClock.uptimeMillis();
        // From x 280 to x 40 at the same height: a 240-pixel swipe to the left.
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 280, 200, 0));
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 40, 200, 0));
        assertTrue(driver.waitFor(() -> !today.contentEquals(month.getText()), 5000));
        android.widget.Button back = page.findViewById(R.id.back_today_button);
        // The button must carry a word, not just an icon.
        assertTrue("the button shows no word", back.getText().length() > 0);
        StartApp.show(team, 1628);
        PmsTest.pause();
        back.performClick();
        // Tapping the button brings the calendar back to the current month.
        assertTrue(driver.waitFor(() -> today.contentEquals(month.getText()), 5000));
    }

    /** The native sales assistant: nothing in the app starts it; started as its code reads, pointed at the server's SA service. */
    SaActivity openSa(String contentPath) {
        // An SA account for u1001 with the sa permission, so the service accepts its login.
        server.store().saAccounts.put("u1001", map("password", "888888", "permissions", Arrays.asList("sa")));
        // The location preferences named there; the forms below show this address as the phone's
        // place.
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location_standin", 0).edit()
                .putString("latitude", "31.230416").putString("longitude", "121.473701").putString("address", "人民大道200号").commit();
        Main_Activity main = loggedIn();
        // The extras point the assistant at the server's HTTP port on the loopback address, under
        // the given content path, as u1001.
        SaActivity sa = driver.start(SaActivity.class, new Intent(main, SaActivity.class).putExtra("ip", "127.0.0.1")
                .putExtra("port", server.httpPort()).putExtra("content_path", contentPath)
                .putExtra("user_id", "u1001").putExtra("user_name", "Alice"));
        // The visits tile's text appears only once the home has loaded.
        assertTrue(AppDriver.texts(sa.getWindow().getDecorView()).toString(), shows(sa, sa.getString(R.string.pms_visits)));
        return sa;
    }

    /** The home's tile of that name, scrolled to as a person would. */
    void tapTile(SaActivity sa, int name) {
        RecyclerView grid = sa.findViewById(R.id.recyclerView);
        // Scrolls one position at a time, 100 ms apart, until the tile's text is on screen or
        // every position has been tried. A tile already visible needs no scroll.
        for (int i = 0; i < grid.getAdapter().getItemCount() && AppDriver.viewWithText(grid, sa.getString(name)) == null; i++) {
            grid.scrollToPosition(i);
            driver.waitFor(() -> false, 100);
        }
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(grid, sa.getString(name))).performClick();
    }

    /** The list the home's tile opens, then the add form its add button opens. */
    Activity[] addForm(SaActivity sa, int tile) {
        // Opens the tile's list, then its add form from the list's floating button; both are
        // returned, list first.
        tapTile(sa, tile);
        Activity list = driver.follow(sa, 5000);
        PmsTest.pause();
        list.findViewById(R.id.fab).performClick();
        Activity form = driver.follow(list, 5000);
        PmsTest.pause();
        return new Activity[] {list, form};
    }

    /** The form submitted: the SA service holds it and the list shows its name. */
    void submitted(Activity list, Activity form, java.util.function.BooleanSupplier stored, String name) {
        PmsTest.pause();
        // Submits the form and waits for the service to hold it; the latest toast is the failure
        // message.
        form.findViewById(R.id.subButton).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(stored, 10000));
        // The list must then show the new record's name.
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), shows(list, name));
    }

    @Test
    public void customerAndVisitAddedFromTheSalesAssistant() throws Exception {
        // the district picker's lookup goes to this machine (its setting), which holds these districts
        for (Object[] d : new Object[][]{{"100000", "中华人民共和国", "country", null}, {"310000", "上海市", "province", "100000"},
                {"310100", "上海城区", "city", "310000"}, {"310101", "黄浦区", "district", "310100"}}) {
            server.store().districts.add(map("adcode", d[0], "name", d[1], "level", d[2], "parent", d[3]));
        }
        // Points the district lookup at the server, with a trailing slash on the base address.
        RuntimeEnvironment.getApplication().getSharedPreferences("syrorix_share_data", 0).edit()
                .putString("district_server", "http://" + server.httpAddress() + "/").commit();
        SaActivity sa = openSa("sa");
        StartApp.show(sa, 1631);
        Activity[] form = addForm(sa, R.string.pms_customer);
        CustomerListActivity customers = (CustomerListActivity) form[0];
        AddCustomerActivity add = (AddCustomerActivity) form[1];
        add.findViewById(R.id.textView1).performClick();
        AddressSelectActivity districts = (AddressSelectActivity) driver.follow(add, 5000);
        // Each tap goes down one level. The last level is chosen with pick, which also waits for
        // the picker to close.
        for (String level : new String[]{"上海市", "上海城区"}) {
            assertTrue(AppDriver.texts(districts.getWindow().getDecorView()).toString(), shows(districts, level));
            PmsTest.pause();
            AppDriver.clickable(AppDriver.viewWithText(districts.getWindow().getDecorView(), level)).performClick();
        }
        assertTrue(AppDriver.texts(districts.getWindow().getDecorView()).toString(), shows(districts, "黄浦区"));
        StartApp.show(districts, 1635);
        pick(districts, "黄浦区");
        // The three chosen names, joined with slashes, become both the region text and the stored
        // region.
        assertTrue(driver.waitFor(() -> "上海市/上海城区/黄浦区".equals(((TextView) add.findViewById(R.id.textView1)).getText().toString()), 5000));
        ((EditText) add.findViewById(R.id.editText1)).setText("园区科技有限公司");
        StartApp.show(add, 1632);
        PmsTest.pause();
        add.findViewById(R.id.subButton).performClick();
        // getOrDefault with an empty map keeps the check from throwing before the customers
        // resource exists.
        assertTrue(driver.waitFor(() -> !server.store().sa.getOrDefault("customers", Map.of()).isEmpty(), 10000));
        // The first stored customer is the only one, and its id ties the contact below to it.
        Map<String, Object> customer = server.store().sa.get("customers").values().iterator().next();
        assertEquals("园区科技有限公司", customer.get("organization"));
        assertEquals("u1001", customer.get("createBy"));
        assertEquals("上海市/上海城区/黄浦区", customer.get("region"));
        assertTrue(AppDriver.texts(customers.getWindow().getDecorView()).toString(), shows(customers, "园区科技有限公司"));
        StartApp.show(customers, 1633);

        // a visit to that customer's contact about a product, as the SA service holds them
        synchronized (server.store()) {
            // Contact cc1 belongs to the new customer, so it is offered once that customer is the
            // visit's object.
            server.store().sa.computeIfAbsent("customer-contacts", k -> new java.util.LinkedHashMap<>()).put("cc1",
                    map("id", "cc1", "customerId", customer.get("id"), "name", "王经理", "phoneNumber", "13900000000", "createBy", "u1001"));
            server.store().sa.computeIfAbsent("products", k -> new java.util.LinkedHashMap<>()).put("pr1", map("id", "pr1", "name", "核心交换机", "type", "硬件"));
        }
        tapTile(sa, R.string.pms_visits);
        VisitsActivity visit = (VisitsActivity) driver.follow(sa, 5000);
        // The visit's address shows the place from the location preferences.
        assertTrue(driver.waitFor(() -> "人民大道200号".contentEquals(((TextView) visit.findViewById(R.id.address)).getText()), 10000));
        PmsTest.pause();
        visit.findViewById(R.id.object).performClick();
        // The object picker lists the customers; picking one closes it.
        pick(driver.follow(visit, 5000), "园区科技有限公司");
        PmsTest.pause();
        visit.findViewById(R.id.contacts).performClick();
        pick(driver.follow(visit, 5000), "王经理");
        PmsTest.pause();
        visit.findViewById(R.id.addProduct).performClick();
        Activity products = driver.follow(visit, 5000);
        assertTrue(AppDriver.texts(products.getWindow().getDecorView()).toString(), driver.waitFor(() ->
                AppDriver.texts(products.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("核心交换机")), 10000));
        // The first text containing the product's name is clicked.
        AppDriver.texts(products.getWindow().getDecorView()).stream().filter(t -> t.contains("核心交换机")).findFirst()
                .ifPresent(t -> AppDriver.viewWithText(products.getWindow().getDecorView(), t).performClick());   // its check box
        products.getWindow().getDecorView().jumpDrawablesToCurrentState();   // the box's tick drawn at its end, as a moment later
        StartApp.show(products, 1636);
        // Confirming in the toolbar returns the ticked products to the visit.
        AppDriver.tapToolbarItem(products, products.getString(R.string.pms_confirm));
        ((com.google.android.material.chip.ChipGroup) visit.findViewById(R.id.chipGroup)).getChildAt(0).performClick();
        ((EditText) visit.findViewById(R.id.content)).setText("演示新方案");
        // Waits half a second so the visit form settles before it is shown.
        driver.waitFor(() -> false, 500);
        StartApp.show(visit, 1634);
        PmsTest.pause();
        visit.findViewById(R.id.subButton).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> !server.store().sa.getOrDefault("visits", Map.of()).isEmpty(), 10000));
        Map<String, Object> stored = server.store().sa.get("visits").values().iterator().next();
        assertEquals("cc1", stored.get("customerContactsId"));
        assertEquals("演示新方案", stored.get("content"));
        assertEquals("人民大道200号", stored.get("address"));
        // The visit stores each product by its id alone.
        assertEquals(Arrays.asList(map("id", "pr1")), stored.get("products"));
        // Reopens the stored visit from the work log and checks that a new place is saved.
        placePickedAgain(sa, "演示新方案", "visits");
    }

    /** The record of that content opened again from the work log by its creator, who picks the place the phone is now at: that place is stored. */
    void placePickedAgain(SaActivity sa, String content, String resource) {
        // The work-log tile lists records by their content.
        tapTile(sa, R.string.pms_work_log);
        Activity log = driver.follow(sa, 5000);
        assertTrue(AppDriver.texts(log.getWindow().getDecorView()).toString(), shows(log, content));
        PmsTest.pause();
        // Each nextStarted call takes one pending start off the queue, so this loop drains the
        // queued starts and the follow below sees the form.
        while (AppDriver.nextStarted(log) != null) {
            // the permission requests the forms made, which no one answers here
        }
        // A tap on the row's clickable view opens the record's form again.
        AppDriver.tap(AppDriver.clickable(AppDriver.viewWithText(log.getWindow().getDecorView(), content)));
        Activity form = driver.follow(log, 5000);
        assertTrue(driver.waitFor(() -> "人民大道200号".contentEquals(((TextView) form.findViewById(R.id.address)).getText()), 10000));
        // Moves the phone's address, so the place picked next differs from the one stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location_standin", 0).edit().putString("address", "南京东路1号").commit();
        PmsTest.pause();
        // The form's own pending start is drained, for the same reason as above.
        while (AppDriver.nextStarted(form) != null) {
            // the form's own permission request
        }
        AppDriver.tap(form.findViewById(R.id.address));
        pick(driver.follow(form, 5000), "南京东路1号");
        android.view.View submit = form.findViewById(R.id.subButton);
        // Asks for the button's bounds to be scrolled into view immediately, so the tap reaches
        // it.
        submit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, submit.getWidth(), submit.getHeight()), true);   // scrolled to
        PmsTest.pause();
        AppDriver.tap(submit);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() ->
                "南京东路1号".equals(server.store().sa.get(resource).values().iterator().next().get("address")), 10000));
        // Finishes the log so the next tile's follow starts from the home.
        log.finish();
    }

    /** The sales assistant's other tiles: each list shows what the SA service stores; a routine added reaches it and the log. */
    @Test
    public void salesAssistantListsShowTheStoredRecordsAndARoutineIsLogged() throws Exception {
        synchronized (server.store()) {
            Map<String, Map<String, Map<String, Object>>> sa = server.store().sa;
            // Three cooperators: two share the search prefix, and one has a bracket in its name.
            sa.computeIfAbsent("cooperators", k -> new java.util.LinkedHashMap<>()).put("co1", map("id", "co1", "name", "联合集成公司", "type", 1, "createBy", "u1001"));
            sa.get("cooperators").put("co2", map("id", "co2", "name", "远景通信公司", "type", 1, "createBy", "u1001"));
            sa.get("cooperators").put("co3", map("id", "co3", "name", "联合(华东)公司", "type", 1, "createBy", "u1001"));
            sa.computeIfAbsent("partners", k -> new java.util.LinkedHashMap<>()).put("pa1", map("id", "pa1", "name", "赵伙伴", "phoneNumber", "13800000001", "createBy", "u1001"));
            sa.computeIfAbsent("customers", k -> new java.util.LinkedHashMap<>()).put("cu1", map("id", "cu1", "organization", "园区科技有限公司", "createBy", "u1001"));
            sa.computeIfAbsent("customer-contacts", k -> new java.util.LinkedHashMap<>()).put("cc1", map("id", "cc1", "customerId", "cu1", "name", "王经理", "createBy", "u1001"));
            sa.computeIfAbsent("projects", k -> new java.util.LinkedHashMap<>()).put("pj1", map("id", "pj1", "name", "园区网络改造", "customerId", "cu1", "createBy", "u1001"));
        }
        SaActivity sa = openSa("sa");
        // Pairs of tile name and a record that its list must show.
        Object[][] lists = {{R.string.pms_hezuogongsi, "联合集成公司"}, {R.string.pms_hezuogeren, "赵伙伴"}, {R.string.pms_contacts, "王经理"}, {R.string.pms_project, "园区网络改造"}};
        for (int i = 0; i < lists.length; i++) {
            tapTile(sa, (Integer) lists[i][0]);
            Activity list = driver.follow(sa, 5000);
            String name = (String) lists[i][1];
            // shows polls for ten seconds inside an outer wait, so the list may load late.
            assertTrue(name + AppDriver.texts(list.getWindow().getDecorView()), driver.waitFor(() -> shows(list, name), 10000));
            if (i == 0) {   // the toolbar's search: the words typed narrow the list to the cooperator named so
                assertTrue(shows(list, "远景通信公司"));
                AppDriver.tapToolbarItem(list, list.getString(R.string.search));
                // Climbs from the search text view to the SearchView that holds it.
                android.view.View typed = list.findViewById(R.id.search_src_text);
                while (!(typed instanceof androidx.appcompat.widget.SearchView)) typed = (android.view.View) typed.getParent();
                assertTrue("the search field shows in the toolbar", typed.isShown());
                ((androidx.appcompat.widget.SearchView) typed).setQuery("联合", false);
                assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), driver.waitFor(() -> AppDriver.viewWithText(list.getWindow().getDecorView(),
                        "远景通信公司") == null && AppDriver.viewWithText(list.getWindow().getDecorView(), name) != null, 10000));
                // a bracket typed is searched for as itself
                ((androidx.appcompat.widget.SearchView) typed).setQuery("联合(", false);
                // Now the name without a bracket must disappear and only the bracketed cooperator
                // show.
                assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), driver.waitFor(() -> AppDriver.viewWithText(list.getWindow().getDecorView(),
                        name) == null && AppDriver.viewWithText(list.getWindow().getDecorView(), "联合(华东)公司") != null, 10000));
            }
            StartApp.show(list, 1640 + i);
            // Finishing each list returns to the home for the next tile.
            list.finish();
        }
        tapTile(sa, R.string.pms_operation);
        Activity operation = driver.follow(sa, 5000);
        // Waits half a second so the operation form settles before it is shown.
        driver.waitFor(() -> false, 500);
        StartApp.show(operation, 1645);
        operation.finish();
        tapTile(sa, R.string.pms_routine);
        Activity routine = driver.follow(sa, 5000);
        PmsTest.pause();
        ((com.google.android.material.chip.ChipGroup) routine.findViewById(R.id.chipGroup)).getChildAt(0).performClick();
        ((EditText) routine.findViewById(R.id.content)).setText("整理本周客户资料");
        StartApp.show(routine, 1646);
        routine.findViewById(R.id.subButton).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> !server.store().sa.getOrDefault("routines", Map.of()).isEmpty(), 10000));
        tapTile(sa, R.string.pms_work_log);
        Activity log = driver.follow(sa, 5000);
        // The new routine must reach the work log.
        assertTrue(AppDriver.texts(log.getWindow().getDecorView()).toString(), driver.waitFor(() -> shows(log, "整理本周客户资料"), 10000));
        StartApp.show(log, 1647);
        log.finish();
        // Reopens the routine from the log and checks that a new place is saved.
        placePickedAgain(sa, "整理本周客户资料", "routines");
    }

    /** A partner, a cooperator, a contact and a project added from their lists' add buttons, an operation on a contact's project: each reaches the SA service. */
    @Test
    public void partnerCooperatorContactOperationAndProjectAddedFromTheSalesAssistant() throws Exception {
        synchronized (server.store()) {
            Map<String, Map<String, Map<String, Object>>> sa = server.store().sa;
            sa.computeIfAbsent("customers", k -> new java.util.LinkedHashMap<>()).put("cu1", map("id", "cu1", "organization", "园区科技有限公司", "createBy", "u1001"));
            sa.computeIfAbsent("customer-contacts", k -> new java.util.LinkedHashMap<>()).put("cc1", map("id", "cc1", "customerId", "cu1", "name", "王经理", "createBy", "u1001"));
            sa.computeIfAbsent("projects", k -> new java.util.LinkedHashMap<>()).put("pj1", map("id", "pj1", "name", "园区网络改造", "customerId", "cu1", "createBy", "u1001"));
        }
        SaActivity sa = openSa("sa");
        Activity[] form = addForm(sa, R.string.pms_hezuogeren);
        Activity partners = form[0], partner = form[1];
        ((EditText) partner.findViewById(R.id.editText1)).setText("赵伙伴");
        ((EditText) partner.findViewById(R.id.editText2)).setText("13800000001");
        StartApp.show(partner, 1650);
        // Only one partner exists, so a non-empty store means this one was added.
        submitted(partners, partner, () -> !server.store().sa.getOrDefault("partners", Map.of()).isEmpty(), "赵伙伴");
        partners.finish();

        form = addForm(sa, R.string.pms_hezuogongsi);
        Activity cooperators = form[0], cooperator = form[1];
        ((com.google.android.material.chip.ChipGroup) cooperator.findViewById(R.id.chipGroup)).getChildAt(0).performClick();
        ((EditText) cooperator.findViewById(R.id.editText1)).setText("联合集成公司");
        ((EditText) cooperator.findViewById(R.id.editText2)).setText("02100000000");
        StartApp.show(cooperator, 1651);
        submitted(cooperators, cooperator, () -> !server.store().sa.getOrDefault("cooperators", Map.of()).isEmpty(), "联合集成公司");
        cooperators.finish();

        form = addForm(sa, R.string.pms_contacts);
        Activity contacts = form[0], contact = form[1];
        contact.findViewById(R.id.textView1).performClick();
        // The contact's customer is picked from the customers list.
        pick(driver.follow(contact, 5000), "园区科技有限公司");
        ((EditText) contact.findViewById(R.id.editText1)).setText("李工");
        ((EditText) contact.findViewById(R.id.editText2)).setText("13900000002");
        StartApp.show(contact, 1653);
        // cc1 was seeded, so a size of 2 means the new contact was added.
        submitted(contacts, contact, () -> server.store().sa.get("customer-contacts").size() == 2, "李工");
        contacts.finish();

        tapTile(sa, R.string.pms_operation);
        Activity operation = driver.follow(sa, 5000);
        // The operation's address comes from the location preferences.
        assertTrue(driver.waitFor(() -> "人民大道200号".contentEquals(((TextView) operation.findViewById(R.id.address)).getText()), 10000));
        PmsTest.pause();
        operation.findViewById(R.id.contacts).performClick();
        pick(driver.follow(operation, 5000), "王经理");
        PmsTest.pause();
        operation.findViewById(R.id.project).performClick();
        pick(driver.follow(operation, 5000), "园区网络改造");
        ((com.google.android.material.chip.ChipGroup) operation.findViewById(R.id.chipGroup)).getChildAt(0).performClick();
        ((EditText) operation.findViewById(R.id.content)).setText("确认改造方案");
        driver.waitFor(() -> false, 500);
        StartApp.show(operation, 1652);
        PmsTest.pause();
        operation.findViewById(R.id.subButton).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> !server.store().sa.getOrDefault("operations", Map.of()).isEmpty(), 10000));
        Map<String, Object> stored = server.store().sa.get("operations").values().iterator().next();
        // The project picked on the form is stored as the operation's projectId.
        assertEquals("pj1", stored.get("projectId"));
        assertEquals("确认改造方案", stored.get("content"));
        placePickedAgain(sa, "确认改造方案", "operations");

        // The product is seeded only now, before the project form reads its product list.
        server.store().sa.computeIfAbsent("products", k -> new java.util.LinkedHashMap<>()).put("pr1", map("id", "pr1", "name", "核心交换机", "type", "硬件"));
        form = addForm(sa, R.string.pms_project);
        Activity projects = form[0], project = form[1];
        ((com.google.android.material.chip.ChipGroup) project.findViewById(R.id.chipGroup)).getChildAt(0).performClick();
        ((EditText) project.findViewById(R.id.name)).setText("数据中心扩容");
        project.findViewById(R.id.customer).performClick();
        pick(driver.follow(project, 5000), "园区科技有限公司");
        PmsTest.pause();
        project.findViewById(R.id.contacter).performClick();
        pick(driver.follow(project, 5000), "王经理");
        PmsTest.pause();
        project.findViewById(R.id.addProduct).performClick();
        Activity products = driver.follow(project, 5000);
        assertTrue(driver.waitFor(() -> AppDriver.texts(products.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("核心交换机")), 10000));
        AppDriver.texts(products.getWindow().getDecorView()).stream().filter(t -> t.contains("核心交换机")).findFirst()
                .ifPresent(t -> AppDriver.viewWithText(products.getWindow().getDecorView(), t).performClick());
        AppDriver.tapToolbarItem(products, products.getString(R.string.pms_confirm));
        driver.waitFor(() -> false, 500);
        StartApp.show(project, 1654);
        // pj1 was seeded, so a size of 2 means the new project was added.
        submitted(projects, project, () -> server.store().sa.get("projects").size() == 2, "数据中心扩容");
        // opened again from its list: its type, contact and product as stored; renamed, it is stored and listed so
        PmsTest.pause();
        AppDriver.clickable(AppDriver.viewWithText(projects.getWindow().getDecorView(), "数据中心扩容")).performClick();
        Activity again = driver.follow(projects, 5000);
        assertTrue(shows(again, "王经理"));
        // The first chip, the type chosen when adding, shows checked when the project is reopened.
        assertTrue(((android.widget.Checkable) ((android.view.ViewGroup) again.findViewById(R.id.chipGroup)).getChildAt(0)).isChecked());
        ((EditText) again.findViewById(R.id.name)).setText("数据中心扩容二期");
        // After the rename, the store holds the new name and the same list shows it.
        submitted(projects, again, () -> server.store().sa.get("projects").values().stream().anyMatch(m -> "数据中心扩容二期".equals(m.get("name"))), "数据中心扩容二期");
    }

    /** The operation's contact picker opens on its partner page; its add button there opens the partner form. */
    @Test
    public void operationContactPickerAddsWhatItsShownPageLists() throws Exception {
        SaActivity sa = openSa("sa");
        tapTile(sa, R.string.pms_operation);
        Activity operation = driver.follow(sa, 5000);
        PmsTest.pause();
        operation.findViewById(R.id.contacts).performClick();
        Activity picker = driver.follow(operation, 5000);
        PmsTest.pause();
        com.google.android.material.tabs.TabLayout tabs = picker.findViewById(R.id.dictionary_tl);
        // The picker opens with the partners tab selected.
        assertEquals(picker.getString(R.string.pms_hezuogeren), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        picker.findViewById(R.id.fab).performClick();
        Activity form = driver.follow(picker, 5000);
        StartApp.show(form, 6507);
        // The add button opens the partner form itself, not another form.
        assertEquals(com.syrorix.pms.view.activity.sa.AddPartnerActivity.class, form.getClass());
    }

    @Test
    public void areaSalesListedAndOnePicked() throws Exception {
        synchronized (server.store()) {
            // Area a1 has two salespeople, u1002 and u1004.
            server.store().pmsAreas.put("a1", map("id", "a1", "name", "华东大区", "sales", Arrays.asList("u1002", "u1004")));
        }
        HomeActivity home = openPmsHome();
        java.util.List<com.syrorix.pms.core.model.UserInfo> picked = new ArrayList<>();
        // Collects every UserInfo posted on the RxBus, which is how the sales list returns a pick.
        com.syrorix.base.manager.RxBus.get().toObservable(com.syrorix.pms.core.model.UserInfo.class).subscribe(picked::add);
        // nothing in the app starts the sales list: started with the area its code reads
        SalerListActivity sales = driver.start(SalerListActivity.class, new Intent(home, SalerListActivity.class).putExtra("areaId", "a1"));
        assertTrue(AppDriver.texts(sales.getWindow().getDecorView()).toString(), shows(sales, "Dave"));
        // Both of the area's salespeople are listed.
        assertTrue(AppDriver.texts(sales.getWindow().getDecorView()).contains("Bob"));
        StartApp.show(sales, 1626);
        pick(sales, "Dave");
        // Exactly one pick is posted: u1004's.
        assertEquals(1, picked.size());
        assertEquals("u1004", picked.get(0).getId());
    }

    @Test
    public void projectAreaAndSaleChosenOnItsUpdateAreStored() throws Exception {
        synchronized (server.store()) {
            server.store().pmsAreas.put("a1", map("id", "a1", "name", "华东大区", "sales", Arrays.asList("u1002", "u1004")));
        }
        UpdateProjectActivity update = p7UpdateOpened();
        // the update asks for all the areas at once (ps 0): the service's area is offered, then its sales
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).toString(), shows(update, "华东大区"));
        PmsTest.pause();
        // Tapping the area loads its salespeople on the update form.
        AppDriver.viewWithText(update.getWindow().getDecorView(), "华东大区").performClick();
        assertTrue(AppDriver.texts(update.getWindow().getDecorView()).toString(), shows(update, "Bob"));
        PmsTest.pause();
        AppDriver.viewWithText(update.getWindow().getDecorView(), "Bob").performClick();
        StartApp.show(update, 1628);
        PmsTest.pause();
        update.findViewById(R.id.fab).performClick();
        // Both the area and the salesperson must be stored on p7. On failure, the message shows
        // p7's stored map.
        assertTrue(String.valueOf(server.store().pmsProjects.get("p7")), driver.waitFor(() -> "a1".equals(server.store().pmsProjects.get("p7").get("areaId"))
                && "u1002".equals(server.store().pmsProjects.get("p7").get("salerId")), 10000));
    }
}
