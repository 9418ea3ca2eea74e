package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import cn.com.obmenix.pm.manager.LTAuthorizeManager;
import cn.com.obmenix.pm.ui.activity.LTOauthActivity;
import cn.com.obmenix.pm.ui.activity.LTOauthDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.SAPreActivity;

/**
 * Job N (sales assistant), from the launcher against the stand-in server: the home's flutter://sale
 * app asks the app's own OAuth screen for a code and opens the Flutter sales page with it. (The
 * native SA screens start only from SaActivity, which nothing in the app starts.)
 */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends AppDriver.ServerTest {
    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test fresh preferences but keeps the app's singletons: the grant
        // store reads its preferences again, as a new install would
        LTAuthorizeManager.instance = null;
    }

    /** Tap the home tab's sales app; returns the screen it opens. */
    SAPreActivity openSales(Main_Activity main) {
        return (SAPreActivity) tapHomeTile(main, "销售助手");
    }

    Main_Activity logIn() {
        server.addApp(12, "销售助手", "flutter://sale", "{\"appKey\":\"sa-key\"}");
        // the contacts permissions SAPreActivity asks for, as the person would grant them
        shadowOf(driver.app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        return loggedIn();
    }

    /** Android hands the OAuth screen's answer back to the screen that asked; returns the page opened then. */
    PmFlutterActivity answer(SAPreActivity pre, Activity oauth) {
        assertTrue(driver.waitFor(oauth::isFinishing, 10000));
        ShadowActivity.IntentForResult request = shadowOf(pre).getNextStartedActivityForResult();
        shadowOf(pre).receiveResult(request.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        return (PmFlutterActivity) driver.follow(pre, 5000);
    }

    /** The page starts with the code the server issued last, for the logged-in user and the app's key. */
    void startsWithIssuedCode(PmFlutterActivity sale, int issuedCodes) {
        assertNotNull(sale);
        assertEquals("sale", sale.getIntent().getStringExtra("entryPoint"));
        assertEquals(issuedCodes, server.store().oauthCodes.size());
        Map.Entry<String, Map<String, String>> issued = null;
        for (Map.Entry<String, Map<String, String>> e : server.store().oauthCodes.entrySet()) issued = e;
        assertEquals("u1001", issued.getValue().get("userId"));
        assertEquals("sa-key", issued.getValue().get("appKey"));
        assertEquals("?lyntokCode=" + issued.getKey(), sale.getFlutterEngine().getNavigationChannel().getInitialRoute());
    }

    @Test
    public void codeTheServerIssuesOpensTheSalesPage() {
        Main_Activity main = logIn();
        SAPreActivity pre = openSales(main);
        // the app's own OAuth screen asks the person first
        LTOauthActivity oauth = (LTOauthActivity) driver.follow(pre, 5000);
        oauth.findViewById(R.id.accept_tv).performClick();
        startsWithIssuedCode(answer(pre, oauth), 1);
    }

    @Test
    public void onceGrantedTheSalesAppGetsItsCodeWithoutAsking() {
        Main_Activity main = logIn();
        SAPreActivity pre = openSales(main);
        LTOauthActivity oauth = (LTOauthActivity) driver.follow(pre, 5000);
        oauth.findViewById(R.id.accept_tv).performClick();
        answer(pre, oauth);
        // the second opening: the provider says the key is granted, the code comes without the accept screen
        pre = openSales(main);
        Activity silent = driver.follow(pre, 5000);
        assertTrue(String.valueOf(silent), silent instanceof LTOauthDialogActivity);
        startsWithIssuedCode(answer(pre, silent), 2);
    }
}
