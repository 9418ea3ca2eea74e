package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.AgentWebActivity;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;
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

    /** 420 texts stored and the search index not yet built: the login rebuilds it (正在更新数据) and opens the main screen. */
    @Test
    public void aRebuiltIndexReachesTheMainScreen() throws Exception {
        LTConversationFragment list = ChatTest.conversations(loggedInOnline());
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            StringBuilder burst = new StringBuilder();
            for (int i = 0; i < 420; i++) {
                burst.append("<message type='request' module='MID_IM' seq='").append(i + 2).append("'><message type='chat' time='").append(HistoryTest.now())
                        .append("' uuid='many-").append(i).append("' retrans='0' fromname='Bob' to='u1001' mode='normal'><subject/><body>text ").append(i)
                        .append("</body><summary from='u1002' to='u1001' type='chat'/></message></message>");
            }
            bob.send(burst.toString());
            assertTrue(driver.waitFor(() -> ChatTest.listed(list, "u1002", "text 419") != null, 30000));
        }
        driver.logOut();
        AppClient.getInstance().getFTSMsgManager().resetFtsInit();   // as an update to the index's v6 leaves it: not yet built
        Activity login = loginScreen();
        driver.submitLogIn(login, "13800000001", "123456");
        Intent[] next = new Intent[1];
        assertTrue(driver.waitFor(() -> (next[0] = AppDriver.nextStarted(login)) != null, 30000) && AppDriver.activityOf(next[0]) == DataUpdateActivity.class);
        // the main thread busy (laying the screen out) while the rebuild runs: none of its progress is handled until the index is built
        ActivityController<DataUpdateActivity> update = Robolectric.buildActivity(DataUpdateActivity.class, next[0]).create();
        driver.started.add(update);
        while (AppClient.getInstance().getFTSMsgManager().needsFtsInit()) Thread.sleep(10);
        Activity main = driver.follow(update.get(), 15000);
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
    }

    /** The server lists its core addresses with a stray separator between them (a blank entry): the login still reaches the main screen. */
    @Test
    public void loginAddressWithABlankEntryReachesTheMainScreen() {
        server.putConfig("login_address", "127.0.0.1:" + server.tcpPort() + ";;127.0.0.1:" + server.tcpPort());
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
