package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.ui.activity.FTSSearchActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.QRCodeLoginActivity;

/** Jobs A (a desktop client logged in by QR) and B (global search from the main screen). */
@RunWith(RobolectricTestRunner.class)
public class QrSearchTest extends AppDriver.ServerTest {
    /** The screens the app opens after the login, in order, until one of this type (or none is left). */
    Activity logInUntil(Class<?> type) {
        Activity screen = driver.logIn(loginScreen(), "13800000001", "123456");
        Activity last = screen;
        while (screen != null && !type.isInstance(screen)) {
            screen = driver.follow(last = screen, 10000);
        }
        assertTrue(String.valueOf(last), screen != null);
        return screen;
    }

    @Test
    public void desktopWaitingForTheUserIsLoggedInWhenConfirmed() {
        server.addQrSession("u1001", "desk-1");   // a desktop client waits for u1001's confirmation
        QRCodeLoginActivity confirm = (QRCodeLoginActivity) logInUntil(QRCodeLoginActivity.class);
        confirm.findViewById(R.id.tv_login).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "u1001".equals(server.store().qrLoggedIn.get("desk-1"));
            }
        }, 10000));
        assertTrue(driver.waitFor(confirm::isFinishing, 5000));
    }

    @Test
    public void searchFromTheMainScreenListsAColleague() {
        Main_Activity main = (Main_Activity) logInUntil(Main_Activity.class);
        FTSSearchActivity search = mainSearch(main, "Bob");
        assertTrue(AppDriver.texts(search.mRecyclerView).toString(),
                driver.waitFor(() -> AppDriver.texts(search.mRecyclerView).contains("Bob"), 10000));
    }
}
