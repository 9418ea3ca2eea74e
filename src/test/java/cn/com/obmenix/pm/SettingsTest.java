package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.activity.ChangePhoneActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import com.syrorix.im.push.PushTargetManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.target.huawei.HuaweiHmsMessageService;

/** Job A (log out, kicked out) and Q (change phone), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppDriver.ServerTest {
    @Test
    public void logOutEndsTheSessionOnTheServer() {
        Main_Activity main = loggedInOnline();
        LinkedHashMap<String, String> push = new LinkedHashMap<>();
        push.put("platform", "android");
        synchronized (server.store()) {   // a push registration the logout removes
            server.store().pushTokens.put("u1001", push);
        }
        Activity next = tapOnMe(main, R.id.btn_logout);
        assertTrue(String.valueOf(next), next instanceof PmLoginActivity);
        assertNull(LTLoginManager.getInstance().getUser());
        assertTrue(driver.waitFor(() -> !server.core().isOnline("u1001"), 5000));
        assertTrue(driver.waitFor(() -> { synchronized (server.store()) { return !server.store().pushTokens.containsKey("u1001"); } }, 5000));
    }

    /** On a Huawei phone the token its push service gives is registered on the server, and so is the one it gives later in its place. */
    @Test
    public void refreshedPushTokenIsRegistered() {
        PushTargetEnum before = PushTargetManager.getInstance().getPushTarget();
        ShadowBuild.setManufacturer("HUAWEI");
        PushTargetManager.getInstance().init(driver.app);   // as the app's start does on that phone
        try {
            loggedInOnline();
            HuaweiHmsMessageService hms = Robolectric.setupService(HuaweiHmsMessageService.class);
            hms.onNewToken("token-1");
            assertTrue(driver.waitFor(() -> "token-1".equals(pushToken()), 5000));
            driver.waitFor(() -> false, 500);   // the app has the server's answer
            hms.onNewToken("token-2");
            assertTrue(String.valueOf(pushToken()), driver.waitFor(() -> "token-2".equals(pushToken()), 5000));
        } finally {
            PushTargetManager.getInstance().pushTarget = before;   // the next tests' phone
        }
    }

    String pushToken() {
        synchronized (server.store()) {
            return server.store().pushTokens.getOrDefault("u1001", new LinkedHashMap<>()).get("deviceToken");
        }
    }

    @Test
    public void kickedOutUserConfirmsAndGetsTheLoginScreen() throws Exception {
        Main_Activity main = loggedInOnline();
        MessageOpsTest.Peer phone = new MessageOpsTest.Peer(server, "u1001", "phone");   // her number on another phone
        Activity dialog = driver.follow(main, 10000);
        while (dialog instanceof Main_Activity) {   // a start the login asked for twice, left in the queue
            dialog = driver.follow(main, 10000);
        }
        assertTrue(String.valueOf(dialog), dialog instanceof LTDialogActivity);
        LTDialogActivity kick = (LTDialogActivity) dialog;
        assertTrue(kick.dialog.isShowing());
        assertFalse(SGManager.getInstance().isLoginSG());   // the app let go of the core link
        kick.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = driver.follow(kick, 5000);
        while (next instanceof Main_Activity) {   // a start the login asked for twice, left in the queue
            next = driver.follow(kick, 5000);
        }
        assertTrue(String.valueOf(next), next instanceof PmLoginActivity);
        Activity again = driver.relaunch(next);   // she leaves it, and later opens the app from the launcher
        // her saved login logs in again: the main screen, connected, and the other phone kicked
        assertTrue(String.valueOf(again), again instanceof Main_Activity);
        assertTrue(driver.waitFor(() -> PmApp.getInstance().isSocketConnected() && phone.received.indexOf("<kick") >= 0, 10000));
        if (Boolean.getBoolean("screens")) StartApp.show(again, 37);
        phone.close();
    }

    @Test
    public void changedPhoneIsTheAccountsOnTheServer() {
        Main_Activity main = loggedInOnline();
        Activity common = tapOnMe(main, R.id.rl_common);
        common.findViewById(R.id.change_phone_number).performClick();
        ChangePhoneActivity change = (ChangePhoneActivity) driver.follow(common, 5000);
        change.binding.secondInput.setText("13900000009");
        change.binding.thirdLabel.performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                driver.waitFor(() -> server.smsCode("13900000009") != null, 10000));
        change.binding.firstInput.setText(server.smsCode("13900000009"));
        change.binding.submitButton.performClick();
        Activity login = driver.follow(change, 15000);
        assertTrue(String.valueOf(login) + " " + ShadowToast.getTextOfLatestToast(), login instanceof PmLoginActivity);
        synchronized (server.store()) {
            assertFalse(server.store().accounts.containsKey("13800000001"));
            assertEquals("13900000009", server.store().users.get("u1001").phone);
        }
        Activity again = driver.logIn(login, "13900000009", "123456");
        assertTrue(String.valueOf(again), again instanceof Main_Activity);
    }

    /** Alice's profile as the colleague logged in sees it (the screen a contact's photo opens): its phone row. */
    android.widget.TextView alicesPhoneRow(Main_Activity main) {
        return driver.start(IntroductionActivity.class, new Intent(main, IntroductionActivity.class).putExtra("id", "u1001"))
                .mainBinding.infoLayout.phoneItem.valueText;
    }

    @Test
    public void changedPhoneIsWhatAColleagueSeesNext() throws Exception {
        android.widget.TextView before = alicesPhoneRow(loggedIn("13800000002", "123456"));
        assertTrue(driver.waitFor(() -> "13800000001".equals(String.valueOf(before.getText())), 10000));
        driver.logOut();
        // Alice changes her number from her own phone
        asColleague("13800000001", "u1001", "api/pmuser/phone/smscode", "phone=13900000009");
        asColleague("13800000001", "u1001", "api/pmuser/phone/change", "phone=13900000009&code=" + server.smsCode("13900000009") + "&oldPhone=13800000001");
        android.widget.TextView after = alicesPhoneRow(loggedIn("13800000002", "123456"));
        assertTrue(String.valueOf(after.getText()), driver.waitFor(() -> "13900000009".equals(String.valueOf(after.getText())), 10000));
    }
}
