package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.DiscussInvitActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PersonQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.ScanActivity;
import cn.com.obmenix.pm.ui.activity.ThirdAppQRCodeLoginActivity;

/** Jobs C (my QR card; a colleague's card scanned), D (a discussion's code scanned) and A (a third-party web app logged in by QR). */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest extends AppDriver.ServerTest {
    /** The scanner's camera reads this text. */
    Activity scan(String text) {
        ScanActivity scan = driver.start(ScanActivity.class, new Intent(driver.app, ScanActivity.class));
        ScanActivity.dispatchResult(scan, text);
        assertTrue(scan.isFinishing());
        return driver.follow(scan, 5000);
    }

    /** The text of the app's drawn code: read as a pure code (zxing's finder search misses some of them, a flaky NotFoundException). */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Me → the company's code and my QR card, each by a finger on its mark: my code names Alice; Bob's card scanned opens Bob's profile. */
    @Test
    public void myCardNamesMeAndAColleaguesCardOpensHisProfile() throws Exception {
        Main_Activity main = loggedIn();
        main.tabLayout.getTabAt(Main_Activity.TAB_ME).select();
        driver.waitFor(() -> main.findViewById(R.id.btn_my_qr_code) != null, 5000);
        ImageView mine = main.findViewById(R.id.btn_my_qr_code), company = main.findViewById(R.id.btn_company_qr_code);
        assertTrue(mine.getDrawable() != null && company.getDrawable() != null);   // the marks a finger finds
        AppDriver.tap(company);
        assertTrue(driver.follow(main, 5000) instanceof CompanyQrCodeActivity);
        AppDriver.tap(mine);
        PersonQrCodeActivity card = (PersonQrCodeActivity) driver.follow(main, 5000);
        assertTrue(driver.waitFor(() -> card.qrCodeView.getDrawable() instanceof BitmapDrawable, 10000));
        String text = decode(((BitmapDrawable) card.qrCodeView.getDrawable()).getBitmap());
        assertTrue(text, text.contains("FN:Alice") && text.contains("ACTION:addfriend:u1001"));

        Activity profile = scan("BEGIN:VCARD\nFN:Bob\nTEL:13800000002\nACTION:addfriend:u1002\nEND:VCARD");
        assertTrue(String.valueOf(profile), profile instanceof IntroductionActivity);
        assertEquals("u1002", profile.getIntent().getStringExtra("id"));
    }

    /** A web app's login code scanned and confirmed: the server has Alice logged in for that web session. */
    @Test
    public void thirdPartyWebAppIsLoggedInWhenConfirmed() {
        synchronized (server.store()) {
            server.store().webQrSessions.put("web-1", "Wiki");   // a web app shows its login code
        }
        loggedIn();
        ThirdAppQRCodeLoginActivity confirm = (ThirdAppQRCodeLoginActivity) scan("/api/application/validate?sessionId=web-1&appName=Wiki");
        assertTrue(String.valueOf(confirm.appTv.getText()), String.valueOf(confirm.appTv.getText()).contains("Wiki"));
        confirm.confirmBt.performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return "u1001".equals(server.store().webQrLoggedIn.get("web-1"));
            }
        }, 10000));
        assertTrue(driver.waitFor(confirm::isFinishing, 5000));
    }

    /** Dave scans the code Alice's discussion screen shows (its add url naming her): the invite counts its three members, and entering adds him on the server. */
    @Test
    public void discussionCodeScannedAndEntered() {
        loggedIn("13800000004", "123456");
        String id = String.valueOf(server.store().discusses.values().iterator().next().id);
        DiscussInvitActivity invite = (DiscussInvitActivity) scan(ApiUrlBuilder.buildDiscussAddUrl(id, "u1001"));
        assertTrue(String.valueOf(invite.tipTv.getText()), driver.waitFor(
                () -> invite.getString(R.string.discuss_able_join).equals(String.valueOf(invite.tipTv.getText())), 10000));
        assertEquals(invite.getString(R.string.format_discuss_members, 3), String.valueOf(invite.sizeTv.getText()));
        invite.fancyButton.performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().discuss(id).members.containsKey("u1004");
            }
        }, 10000));
    }
}
