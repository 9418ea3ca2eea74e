package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;

/** Job A, log in: from the launcher, through the login screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver.ServerTest {
    @Test
    public void logInReachesTheMainScreen() {
        Activity next = driver.logIn(loginScreen(), "13800000001", "123456");
        assertTrue(String.valueOf(next), next instanceof Main_Activity);
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity login = loginScreen();
        driver.submitLogIn(login, "13800000001", "654321");
        // the server's refusal code in the app's own words for an HTTP error
        assertTrue(driver.refused(login, login.getString(R.string.http_status_error, "20102")));
    }

    @Test
    public void expiredCompanyIsRefused() {
        server.expireCompany(1, System.currentTimeMillis() - 86_400_000L);
        Activity login = loginScreen();
        driver.submitLogIn(login, "13800000001", "123456");
        assertTrue(driver.refused(login, login.getString(R.string.notsigned_hint)));
    }

    @Test
    public void expiredPasswordIsToldSo() {
        server.store().accounts.get("13800000001").pwdExpired = true;   // the core login answers 20001
        Activity login = loginScreen();
        driver.submitLogIn(login, "13800000001", "123456");
        assertTrue(driver.refused(login, login.getString(R.string.login_failed_pwd_expire)));
    }
}
