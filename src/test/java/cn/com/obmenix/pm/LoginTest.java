package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.com.obmenix.pm.ui.activity.AgentWebActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.fragment.LTInputPwdFragment;
import cn.com.obmenix.pm.ui.fragment.LTLoginPhoneFragment;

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

    /** The password step's 服务协议 and 隐私政策 links open their pages, which the app ships in its assets. */
    @Test
    public void termsLinksOpenTheShippedPages() throws Exception {
        Activity login = loginScreen();
        FragmentManager fragments = ((PmLoginActivity) login).getSupportFragmentManager();
        LTLoginPhoneFragment phoneStep = (LTLoginPhoneFragment) fragments.findFragmentById(R.id.fl_container);
        phoneStep.mPhoneEdit.setText("13800000001");
        phoneStep.getView().findViewById(R.id.next_textview).performClick();
        assertTrue(driver.waitFor(() -> fragments.findFragmentById(R.id.fl_container) instanceof LTInputPwdFragment, 10000));
        TextView terms = ((LTInputPwdFragment) fragments.findFragmentById(R.id.fl_container)).termTv;
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertTrue(links.length == 2);
        for (ClickableSpan link : links) {
            link.onClick(terms);
            Activity page = driver.follow(login, 5000);
            String title = page.getIntent().getStringExtra("extra_title"), url = page.getIntent().getStringExtra(AgentWebActivity.EXTRA_URL);
            try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(title, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
            }
        }
    }
}
