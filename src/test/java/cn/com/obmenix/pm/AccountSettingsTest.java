package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.service.LTMessageMigrationService;
import cn.com.obmenix.pm.ui.activity.LTMsgMigrationActivity;
import cn.com.obmenix.pm.ui.activity.LTMsgMigrationClientActivity;
import cn.com.obmenix.pm.ui.activity.LTMsgMigrationServerActivity;
import cn.com.obmenix.pm.ui.activity.ScanActivity;
import cn.com.obmenix.pm.ui.activity.AboutActivity;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.OperationManualActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.fragment.LTCompanyListFragment;
import cn.com.obmenix.pm.ui.fragment.LTLoginPhoneFragment;
import stubs.server.StandInServer;

/** Job A (frozen while logged in, companies), Q (settings screens): from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest extends AppDriver.ServerTest {
    /** The next screen the app started from this one, past a main screen asked for twice. */
    Activity next(Activity from) {
        Activity next = driver.follow(from, 10000);
        while (next instanceof Main_Activity && next != from) {
            next = driver.follow(from, 10000);
        }
        return next;
    }

    static WebView webView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A dialog's own window as a PNG beside the screens (StartApp.show draws the activity's). */
    static void showDialog(android.app.Dialog dialog, int screen) throws Exception {
        android.view.View root = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        StartApp.SCREENS.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(StartApp.SCREENS, screen + "-dialog.png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void frozenUserIsToldAndLoggedOut() throws Exception {
        Main_Activity main = loggedIn("13800000001", "123456");
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1001"), 10000));
        server.store().setUserState("u1001", 2);
        server.core().notifyEvent("u1001", "user_frozen", "");
        Activity dialog = next(main);
        assertTrue(String.valueOf(dialog), dialog instanceof LTDialogActivity);
        LTDialogActivity frozen = (LTDialogActivity) dialog;
        assertTrue(frozen.dialog.isShowing());
        assertEquals(frozen.getString(R.string.lt_dialog_user_frozen),
                String.valueOf(((TextView) frozen.dialog.findViewById(android.R.id.message)).getText()));
        showDialog(frozen.dialog, 1201);
        frozen.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = next(frozen);
        assertTrue(String.valueOf(login), login instanceof PmLoginActivity);
        assertNull(LTLoginManager.getInstance().getUser());
        assertTrue(driver.waitFor(() -> !server.core().isOnline("u1001"), 5000));
        StartApp.show(login, 1202);
    }

    @Test
    public void operationManualOpensTheShippedHelpPage() throws Exception {
        Main_Activity main = loggedIn("13800000001", "123456");
        Activity manual = tapOnMe(main, R.id.rl_operation_manual);
        assertTrue(String.valueOf(manual), manual instanceof OperationManualActivity);
        StartApp.show(manual, 1203);
        WebView web = webView(manual.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // the page the WebView loads is in the app's assets and names the main parts
        try (InputStream in = manual.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String part : new String[] {"首页", "消息", "通讯录", "工作台", "我的"}) {
                assertTrue(part, page.contains(part));
            }
        }
    }

    @Test
    public void aboutAndSettingsShowTheAppsVersion() throws Exception {
        Main_Activity main = loggedIn("13800000001", "123456");
        main.tabLayout.getTabAt(Main_Activity.TAB_ME).select();
        assertTrue(driver.waitFor(() -> main.findViewById(R.id.tv_sw_version_info) != null, 5000));
        assertEquals("版本 V7.1", String.valueOf(((TextView) main.findViewById(R.id.tv_sw_version_info)).getText()));
        Activity about = tapOnMe(main, R.id.rl_about);
        assertTrue(String.valueOf(about), about instanceof AboutActivity);
        String shown = String.valueOf(((TextView) about.findViewById(R.id.tv_version)).getText());
        // the version the login and the server's version check use
        assertTrue(shown, shown.contains("7.14.0.03487dd39"));
        StartApp.show(about, 1204);
        // a finger held on the version: 打包时间 with when the build was made (tools/aapt.sh writes it)
        AppDriver.longPress(about.findViewById(R.id.version_layout));
        android.app.Dialog built = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String made = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/build-time-res/values/build_time.xml")), StandardCharsets.UTF_8);
        made = made.substring(made.indexOf('>', made.indexOf("build_time")) + 1, made.indexOf("</string>"));
        assertTrue(made, made.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(java.util.Arrays.asList("打包时间", made, "关闭"), AppDriver.texts(built.getWindow().getDecorView()));
    }

    /** The company list the login screen shows; a tap on the row of this company. */
    Activity pickCompany(Activity login, String company) {
        FragmentManager fragments = ((FragmentActivity) login).getSupportFragmentManager();
        assertTrue(driver.waitFor(() -> fragments.findFragmentById(R.id.fl_container) instanceof LTCompanyListFragment, 15000));
        RecyclerView list = fragments.findFragmentById(R.id.fl_container).getView().findViewById(R.id.recyclerView);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 2, 5000));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(company)) row = list.getChildAt(i);
        }
        assertTrue(AppDriver.texts(list).toString(), row != null);
        row.performClick();
        return login;
    }

    /** The main screen the login opened; Android keeps one of it however often it was asked for. */
    Main_Activity mainScreen(Activity login) {
        Activity main = driver.follow(login, 15000);
        while (main instanceof DataUpdateActivity) main = driver.follow(main, 15000);
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
        // the company list and its login screen both start it (the splash too, after an update)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager()
                .resolveActivity(new Intent(main, Main_Activity.class), 0).activityInfo.launchMode);
        return (Main_Activity) main;
    }

    @Test
    public void personOfTwoCompaniesLogsIntoThePickedOneAndSwitches() throws Exception {
        server.store().addCompany(77, "Second Works", 0);
        server.store().addDept("d77", null, "Second Works", 77);
        server.addUser("u7701", "13800000001", "123456", "Alice Second", 77, "d77");
        Activity login = loginScreen();
        driver.submitLogIn(login, "13800000001", "123456");
        StartApp.show(pickCompany(login, "Second Works"), 1205);
        Main_Activity main = mainScreen(login);
        assertEquals("u7701", PmApp.currentUserId());
        assertTrue(driver.waitFor(() -> server.core().isOnline("u7701"), 10000));
        // Me tab: the company card opens the company list again; the other company is logged into
        Activity switching = tapOnMe(main, R.id.card_company_info);
        assertTrue(String.valueOf(switching), switching instanceof PmLoginActivity);
        pickCompany(switching, "Stand-in Company");
        StartApp.show(switching, 1206);
        Main_Activity other = mainScreen(switching);
        // the main screen may show before the other company's login has ended (the app logs in off the main thread)
        assertTrue(PmApp.currentUserId(), driver.waitFor(() -> "u1001".equals(PmApp.currentUserId()), 10000));
        assertTrue(driver.waitFor(() -> server.core().isOnline("u1001") && !server.core().isOnline("u7701"), 10000));
        other.tabLayout.getTabAt(Main_Activity.TAB_ME).select();
        driver.waitFor(() -> false, 500);
        StartApp.show(other, 1207);
    }

    /** A colleague (u1002, on another client of the core link) sends the user a text and the group one. */
    void colleagueWrites(String toUser, String toGroup) throws Exception {
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            Writer out = LocationTest.u1002(bob);
            out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-1' retrans='0'"
                    + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>" + toUser + "</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
            out.write("<message type='request' module='MID_IM' seq='3'><message type='groupchat' time='2026-12-16 08:01:00' uuid='bob-2' retrans='0'"
                    + " fromname='Bob' group='g1' toname='All Staff' mode='normal'><subject/><body>" + toGroup + "</body>"
                    + "<summary from='u1002' to='g1' type='groupchat'/></message></message>");
            out.flush();
            assertTrue(driver.waitFor(() -> AppClient.getInstance().getMessageManager().findByUuid("bob-1") != null
                    && AppClient.getInstance().getMessageManager().findByUuid("bob-2") != null, 10000));
        }
    }

    /** The new phone's migration screen: account and password typed, the old phone's code scanned. */
    void scanOldPhone(LTMsgMigrationActivity migration, String password, String code) {
        migration.passwordInput.setText(password);
        migration.findViewById(R.id.migration_scan).performClick();
        Intent scan = shadowOf(migration).getNextStartedActivityForResult().intent;
        shadowOf(migration).getNextStartedActivity();   // the same start, in the plain list
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner hands back the text it read, as ScanActivity does with extra_only_result
        shadowOf(migration).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", code));
    }

    @Test
    public void chatsMoveToANewPhoneWithTheRightPassword() throws Exception {
        Main_Activity main = loggedIn("13800000001", "123456");
        colleagueWrites("to alice before moving", "to all before moving");
        // Robolectric's native graphics look their java.nio classes up once, from the first thread
        // that needs them, and a worker thread (the QR code is drawn on one) can't: the main one does
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // the old phone: its migration screen binds the service, which Android would create
        Intent bind = new Intent(main, LTMessageMigrationService.class);
        LTMessageMigrationService service = Robolectric.buildService(LTMessageMigrationService.class, bind).create().get();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(main, LTMessageMigrationService.class), service.onBind(bind));
        // its row in the Me tab's settings
        LTMsgMigrationServerActivity old = (LTMsgMigrationServerActivity) tapOnMe(main, R.id.view_msg_migration_tv);
        assertTrue(String.valueOf(old.stateTv.getText()), driver.waitFor(() -> old.mQrcodeView.getDrawable() != null, 10000));
        StartApp.show(old, 1208);
        String code = QrCardTest.decode(((BitmapDrawable) old.mQrcodeView.getDrawable()).getBitmap());
        // the new phone (the same app here): its login screen's message-migration link
        PmLoginActivity login = driver.start(PmLoginActivity.class, new Intent(main, PmLoginActivity.class));
        FragmentManager fragments = login.getSupportFragmentManager();
        View other = AppDriver.viewWithText(login.getWindow().getDecorView(), login.getString(R.string.login_switch_account));
        if (other != null) other.performClick();
        assertTrue(driver.waitFor(() -> fragments.findFragmentById(R.id.fl_container) instanceof LTLoginPhoneFragment, 5000));
        fragments.findFragmentById(R.id.fl_container).getView().findViewById(R.id.migration_action).performClick();
        LTMsgMigrationActivity migration = (LTMsgMigrationActivity) driver.follow(login, 5000);
        assertEquals("13800000001", migration.accountInput.getText().toString());
        scanOldPhone(migration, "654321", code);
        String refused = migration.getString(R.string.ui_migration_unauthorized);
        assertTrue(driver.waitFor(() -> refused.equals(migration.stateView.getText().toString()), 10000));
        StartApp.show(migration, 1209);
        scanOldPhone(migration, "123456", code);
        LTMsgMigrationClientActivity client = (LTMsgMigrationClientActivity) driver.follow(migration, 10000);
        assertTrue(String.valueOf(client.stateTv.getText()), driver.waitFor(() -> "消息迁移完成".equals(client.stateTv.getText().toString()), 20000));
        StartApp.show(client, 1210);
        // every message was written (a one-to-one message's type read by Gson was skipped before)
        assertTrue(String.valueOf(client.total), client.total >= 2);
        assertEquals(client.total, client.savedCount);
        for (String text : new String[] {"to alice before moving", "to all before moving"}) {
            assertEquals(text, 1, AppClient.getInstance().getMessageManager().queryMessages("from_uid = ? AND body LIKE ?",
                    new String[] {"u1002", "%" + text + "%"}).size());
        }
        // the old phone's screen left: its service connection is let go
        old.onBackPressed();
        driver.started.removeIf(c -> c.get() == old && AppDriver.destroy(c));
        assertFalse(shadowOf(main.getApplication()).getBoundServiceConnections().contains(old.serviceConnection));
    }
}
