package cn.com.obmenix.pm;

import static cn.com.obmenix.pm.AppDriver.texts;
import static cn.com.obmenix.pm.AppDriver.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.com.obmenix.pm.leave.ui.LeaveDetailActivity;
import cn.com.obmenix.pm.leave.ui.LeaveHomeActivity;
import cn.com.obmenix.pm.meeting.ui.MeetingHomeActivity;
import cn.com.obmenix.pm.ui.activity.AgentWebActivity;
import cn.com.obmenix.pm.ui.activity.AppSplashActivity;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MultiTalkPreCreateActivity;
import cn.com.obmenix.pm.ui.activity.VoteListActivity;
import cn.com.obmenix.pm.ui.fragment.NewExtensionFragment;
import stubs.server.StandInServer;

/** Jobs F (home apps, notices, extensions), G (leave) and H (meetings) from the home and workbench tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAppsTest extends AppDriver.ServerTest {
    @Test
    public void eachNativeHomeAppOpensItsScreen() throws Exception {
        server.addApp(21, "请假", "native://leave", "{}");
        server.addApp(22, "会议", "native://meeting", "{}");
        server.addApp(23, "投票", "native://vote", "{}");
        server.addApp(24, "多方通话", "native://multipartyCall", "{\"baseUrl\":\"" + server.conferenceUrl() + "\"}");
        Main_Activity main = loggedIn();
        // leave: its introduction first, whose button opens the leave home
        Activity intro = tapHomeTile(main, "请假");
        assertTrue(String.valueOf(intro), intro instanceof AppSplashActivity);
        StartApp.show(intro, 1501);
        intro.findViewById(R.id.tv_jump).performClick();
        // The introduction's jump button must start the leave home, and follow returns the screen
        // started from intro.
        assertTrue(driver.follow(intro, 5000) instanceof LeaveHomeActivity);
        // once seen, the tile opens the leave home itself (its action)
        Activity leave = tapHomeTile(main, "请假");
        assertTrue(String.valueOf(leave), leave instanceof LeaveHomeActivity);
        StartApp.show(leave, 1502);
        Activity meeting = tapHomeTile(main, "会议");
        assertTrue(String.valueOf(meeting), meeting instanceof MeetingHomeActivity);
        StartApp.show(meeting, 1503);
        Activity vote = tapHomeTile(main, "投票");
        assertTrue(String.valueOf(vote), vote instanceof VoteListActivity);
        StartApp.show(vote, 1504);
        Activity call = tapHomeTile(main, "多方通话");
        assertTrue(String.valueOf(call), call instanceof MultiTalkPreCreateActivity);
        // MultiTalkPreCreateActivity starts the contact picker as soon as it opens, so the screen
        // shown here is the one followed from call.
        StartApp.show(driver.follow(call, 5000), 1505);   // it opens the contact picker at once
        ImageView qr = main.findViewById(R.id.main_icon);   // the home's QR mark opens the company's code
        assertTrue(qr.isShown() && qr.getDrawable() != null);
        qr.performClick();
        assertTrue(driver.follow(main, 5000) instanceof CompanyQrCodeActivity);
    }

    /** Alice's sick leave today, approved by Bob. */
    void approvedLeave(long id) {
        // LocalDate.toString gives yyyy-MM-dd, so the leave falls on today and counts toward this
        // year's leave records.
        String today = java.time.LocalDate.now().toString();
        synchronized (server.store()) {
            // The leave is half a day of type 2 (病假) on a single date: both noons are "0" and day
            // is 0.5, approved in order by Bob. The lists are wrapped in ArrayList because
            // Arrays.asList is fixed-size and a later test appends a comment to this leave.
            server.store().leaves.put(id, ApprovalTest.map("id", id, "userId", "u1001", "userName", "Alice", "type", 2, "typeName", "病假",
                    "startDate", today, "startNoon", "0", "endDate", today, "endNoon", "0", "day", 0.5, "remarks", "看牙医",
                    "state", "approved", "approveType", "order", "submitTime", today + " 08:00:00",
                    "approveList", new ArrayList<>(Arrays.asList(ApprovalTest.map("userId", "u1002", "userName", "Bob", "state", "approved", "opinion", "好", "time", today + " 09:00:00"))),
                    "ccList", new ArrayList<>(), "comments", new ArrayList<>()));
        }
    }

    /** The row of the own leave list with this title opened: the leave's detail, loaded. */
    LeaveDetailActivity openLeaveRow(LeaveHomeActivity home, String title) {
        // The failure message lists every text on screen, so a missing row shows what the list
        // held instead.
        assertTrue(texts(home.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(home.getWindow().getDecorView()).contains(title), 10000));
        ApprovalTest.rowWithText(home.getWindow().getDecorView(), title).performClick();
        // The cast throws if the row opened some other screen.
        LeaveDetailActivity detail = (LeaveDetailActivity) driver.follow(home, 5000);
        // leaveDetail stays null until the detail has arrived from the server, so the caller gets
        // a fully loaded screen.
        assertTrue(driver.waitFor(() -> detail.leaveDetail != null, 10000));
        return detail;
    }

    @Test
    public void approvedLeaveCancelledAsksItsApproverAgain() throws Exception {
        approvedLeave(7L);
        LeaveHomeActivity home = (LeaveHomeActivity) openFromWorkbench(loggedIn(), R.string.extension_leave);
        // The row title is built from the same resource the list uses, filled with the type name
        // and "0.5", which must match typeName and day in approvedLeave.
        LeaveDetailActivity detail = openLeaveRow(home, home.getString(R.string.label_leave_item_title1, "病假", "0.5"));
        View cancel = detail.findViewById(R.id.leave_detail_btn_resale);
        // The cancel button is looked up right away but only shows once the loaded leave allows
        // cancelling, so its visibility is polled.
        assertTrue(texts(detail.getWindow().getDecorView()).toString(), driver.waitFor(() -> cancel.isShown(), 10000));
        StartApp.show(detail, 1510);
        cancel.performClick();
        ApprovalTest.answerDialog("提前返岗");

        // the server holds a cancel request for Bob to approve, and the applicant's list shows it first
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(detail::isFinishing, 10000));
        // The new request is found by its approveType cancelLeave. get() throws if the server
        // stored no such leave.
        Map<String, Object> asked = server.store().leaves.values().stream().filter(l -> "cancelLeave".equals(l.get("approveType"))).findFirst().get();
        assertEquals("提前返岗", asked.get("remarks"));
        assertEquals("waiting", asked.get("state"));
        // A cancel request's row uses the label_cancel_leave text in place of the leave type, with
        // the same 0.5 days.
        String title = home.getString(R.string.label_leave_item_title1, home.getString(R.string.label_cancel_leave), "0.5");
        assertTrue(texts(home.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(home.getWindow().getDecorView()).contains(title), 10000));
        StartApp.show(home, 1511);
        ApprovalTest.rowWithText(home.getWindow().getDecorView(), title).performClick();
        LeaveDetailActivity cancelDetail = (LeaveDetailActivity) driver.follow(home, 5000);
        assertTrue(texts(cancelDetail.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> cancelDetail.cancelLayout.isShown() && texts(cancelDetail.getWindow().getDecorView()).contains("提前返岗"), 10000));
        StartApp.show(cancelDetail, 1512);
    }

    @Test
    public void leaveRecordsAndTheLeaveAndMeetingCommentsShow() throws Exception {
        approvedLeave(7L);
        // The meeting starts an hour from now (3 600 000 ms) and ends an hour after that, so it is
        // upcoming; it was created two hours before its start.
        long start = System.currentTimeMillis() + 3600_000L;
        synchronized (server.store()) {   // Bob's comments on Alice's leave and on her meeting with him
            ((java.util.List<Object>) server.store().leaves.get(7L).get("comments")).add(ApprovalTest.map("id", 41, "content", "早日康复",
                    "userId", "u1002", "commentTime", System.currentTimeMillis(), "leaveId", 7L, "attachSize", 0));
            // The meetings map is keyed by the int 300, unlike the Long keys of leaves.
            server.store().meetings.put(300, ApprovalTest.map("id", 300, "theme", "周会", "content", "本周进度", "address", "Room 1", "creator", "u1001",
                    "roomId", 1, "startLongTime", start, "endLongTime", start + 3600_000L, "remindTime", 0, "state", 1, "commentNum", 1,
                    "createTime", start - 7200_000L, "updateTime", start - 7200_000L, "annexs", new ArrayList<>(),
                    "meetingUser", new ArrayList<>(Arrays.asList(ApprovalTest.map("userId", "u1002", "state", 1, "remark", "", "sign", 0))),
                    "comments", new ArrayList<>(Arrays.asList(ApprovalTest.map("id", 42, "content", "记得带电脑", "userId", "u1002",
                            "commentTime", System.currentTimeMillis(), "meetingId", 300, "annexs", new ArrayList<>())))));
        }
        Main_Activity main = loggedIn();
        LeaveHomeActivity home = (LeaveHomeActivity) openFromWorkbench(main, R.string.extension_leave);
        LeaveDetailActivity detail = openLeaveRow(home, home.getString(R.string.label_leave_item_title1, "病假", "0.5"));
        // the leave records: this year's approved days by type
        detail.recordButton.performClick();
        Activity records = driver.follow(detail, 5000);
        assertTrue(texts(records.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(records.getWindow().getDecorView()).contains("病假"), 10000));
        StartApp.show(records, 1520);
        // the leave's comments
        shadowOf(detail).clickMenuItem(0);
        Activity leaveComments = driver.follow(detail, 5000);
        assertTrue(texts(leaveComments.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(leaveComments.getWindow().getDecorView()).contains("早日康复"), 10000));
        StartApp.show(leaveComments, 1521);
        // the meeting's comments
        Activity meetings = openFromWorkbench(main, R.string.extension_meeting);
        assertTrue(driver.waitFor(() -> texts(meetings.getWindow().getDecorView()).contains("周会"), 10000));
        ApprovalTest.rowWithText(meetings.getWindow().getDecorView(), "周会").performClick();
        Activity meeting = driver.follow(meetings, 5000);
        assertTrue(driver.waitFor(() -> texts(meeting.getWindow().getDecorView()).contains("本周进度"), 10000));
        shadowOf(meeting).clickMenuItem(0);
        Activity meetingComments = driver.follow(meeting, 5000);
        assertTrue(texts(meetingComments.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> texts(meetingComments.getWindow().getDecorView()).contains("记得带电脑"), 10000));
        StartApp.show(meetingComments, 1522);
    }

    @Test
    public void webAppBannerNewsAndNoticeOpenTheirPages() throws Exception {
        // The same path is both the key in the store's files and the tail of the download URL, so
        // the server serves these bytes at that URL.
        String page = "h5/expense.html";
        server.store().files.put(page, "<html><body>报销审批</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String url = "http://" + server.httpAddress() + "/download/" + page;
        server.addApp(25, "报销审批", url, "{}");
        synchronized (server.store()) {
            server.store().notices.add(SubNoticeTest.notice("n-1", "今晚系统升级", "2026-12-15 09:00:00"));
            server.store().news.add(ApprovalTest.map("id", 1, "title", "年会通知", "content", "<p>年会在周五</p>", "thumbnailSrc", ""));
        }
        Main_Activity main = loggedIn();
        // a web app's tile: its page from the server's own address
        AgentWebActivity web = (AgentWebActivity) tapHomeTile(main, "报销审批");
        WebView view = web.mAgentWeb.getWebCreator().getWebView();
        // The shadow WebView records the last URL loaded, which must be exactly the app's address.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        StartApp.show(web, 1530);
        closedByItsBack(web);
        // the home's banner: the news' text as the page
        main.tabLayout.getTabAt(Main_Activity.TAB_HOME).select();
        android.view.ViewGroup banner = main.findViewById(R.id.home_banner);
        // The banner gains clickable children only after the news arrives; clickableIn returns the
        // first view with a click listener.
        assertTrue(driver.waitFor(() -> clickableIn(banner) != null, 10000));
        clickableIn(banner).performClick();
        AgentWebActivity news = (AgentWebActivity) driver.follow(main, 5000);
        // A news item is shown with loadDataWithBaseURL using its HTML content, not by URL, and
        // the page title is the news title.
        assertEquals("<p>年会在周五</p>", shadowOf(news.mAgentWeb.getWebCreator().getWebView()).getLastLoadDataWithBaseURL().data);
        assertEquals("年会通知", String.valueOf(news.getTitle()));
        StartApp.show(news, 1532);
        closedByItsBack(news);
        // a notice from the home's notice line: its text as the page
        main.tabLayout.getTabAt(Main_Activity.TAB_HOME).select();
        assertTrue(driver.waitFor(() -> texts(main.getWindow().getDecorView()).contains("今晚系统升级"), 10000));
        main.findViewById(R.id.main_home_tips).performClick();
        Activity list = driver.follow(main, 5000);
        assertTrue(driver.waitFor(() -> viewWithText(list.getWindow().getDecorView(), "今晚系统升级") != null, 10000));
        ApprovalTest.rowWithText(list.getWindow().getDecorView(), "今晚系统升级").performClick();
        AgentWebActivity notice = (AgentWebActivity) driver.follow(list, 5000);
        // The notice page is built from data: the notice's text wrapped in a paragraph.
        assertEquals("<p>今晚系统升级</p>", shadowOf(notice.mAgentWeb.getWebCreator().getWebView()).getLastLoadDataWithBaseURL().data);
        assertEquals("今晚系统升级", String.valueOf(notice.getTitle()));
        StartApp.show(notice, 1531);
        closedByItsBack(notice);
    }

    /** A finger on the arrow of the page's toolbar (its navigation button) closes the page. */
    static void closedByItsBack(AgentWebActivity page) {
        // The navigation button has no id of its own here, so it is found among the toolbar's
        // children.
        androidx.appcompat.widget.Toolbar bar = page.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The drawables are compared by identity with the toolbar's navigation icon; the last
            // child that matches wins, and if there is no icon, back stays null and the assertion
            // fails.
            if (child instanceof android.widget.ImageButton && bar.getNavigationIcon() != null
                    && ((android.widget.ImageButton) child).getDrawable() == bar.getNavigationIcon()) back = child;
        }
        assertTrue("no arrow on the page's toolbar: " + texts(bar), back != null && back.isShown());
        // AppDriver.tap is used, unlike performClick, so the back arrow is reached the way the
        // test reaches other views by a finger.
        AppDriver.tap(back);
        assertTrue(page.isFinishing());
    }

    static View clickableIn(View v) {
        // The search is depth-first in preorder: a view with a listener is returned before its
        // children are checked, and null means no view in the subtree has one.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = clickableIn(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void extensionIsDownloadedFromTheServerAndInstalled() throws Exception {
        // the downloader's service, bound as Android would bind it (see ViewFilesTest)
        Intent bind = new Intent(driver.app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(driver.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        // MessageSnapshotGate receives the downloader's progress messages, which drive the app's
        // download callbacks.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The 40 000 bytes come from a seeded Random, so the content is fixed and is compared byte
        // for byte once downloaded.
        byte[] apk = new byte[40_000];
        new java.util.Random(15).nextBytes(apk);
        // The config pairs a package name with its display name, which puts 档案管理 on the workbench.
        server.putConfig("builtin_extensions", "com.example.archive,档案管理");
        // Version code 3 reappears in the downloaded file's name, which is the package name
        // followed by the version code.
        server.addExtension("com.example.archive", 3, "1.2.0", "首个版本", apk);
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_WORK).select();
        NewExtensionFragment work = (NewExtensionFragment) main.getSupportFragmentManager().findFragmentByTag(Main_Activity.tag(Main_Activity.TAB_WORK));
        assertTrue(driver.waitFor(() -> work.adapter != null && work.adapter.getItemCount() > 0, 10000));
        // Scrolling to the last item makes the RecyclerView bind the extension's tile, which is
        // listed after the others.
        work.recyclerView.scrollToPosition(work.adapter.getItemCount() - 1);
        assertTrue(driver.waitFor(() -> viewWithText(main.getWindow().getDecorView(), "档案管理") != null, 10000));
        // The loop climbs from the label's parent until it reaches an ancestor holding the
        // download button, which is the tile itself.
        View tile = (View) viewWithText(main.getWindow().getDecorView(), "档案管理").getParent();
        while (tile.findViewById(R.id.extension_download_btn) == null) tile = (View) tile.getParent();
        View download = tile.findViewById(R.id.extension_download_btn);
        assertTrue(download.isShown());
        StartApp.show(main, 1540);
        download.performClick();
        // downloaded, then handed to the package installer
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is polled until the
        // installer's intent appears after the download.
        assertTrue(driver.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // This is the MIME type of an Android package, which is how the intent is routed to the
        // package installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // downloadPath is joined directly to the file name, so it must end with a separator.
        File file = new File(PmApp.downloadPath + "com.example.archive3.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        StartApp.show(main, 1541);
    }
}
