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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.activity.ChangePhoneActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;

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
