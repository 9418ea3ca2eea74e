package cn.com.obmenix.pm;

import static cn.com.obmenix.pm.AppDriver.clickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.com.obmenix.pm.ui.activity.LTOauthActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceCameraActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceConsigneeActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceConsigneeListActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceHomeActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceInvoiceInfoActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceQuotaInfoActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceTaxiInfoActivity;
import cn.syrorix.im.component.invoice.ui.InvoiceVatInfoActivity;
import com.syrorix.library.picker.GLPicturePickerActivity;

/** Job K (invoices), from the launcher against the stand-in server and its invoice service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the forms are drawn: a form dragged by a finger comes to rest only as it draws
public class InvoiceTest extends AppDriver.ServerTest {
    /** The screen a startActivityForResult opened, run until it finished, its result handed back. */
    static Activity answer(AppDriver driver, Activity from, java.util.function.Consumer<Activity> act) {
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity opened = driver.follow(from, 5000);
        act.accept(opened);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(opened::isFinishing, 10000));
        ShadowActivity done = shadowOf(opened);
        shadowOf(from).receiveResult(asked, done.getResultCode(), done.getResultIntent());
        return opened;
    }

    /** From the launcher: log in, open the home's invoice app; it logs in to the invoice service with a code the user grants. */
    static InvoiceHomeActivity openHome(AppDriver.ServerTest test) {
        // the invoice service's address comes only from the workbench app the server holds
        test.server.addApp(9, "发票管理", "native://receipt", "{\"baseUrl\":\"http://" + test.server.httpAddress() + "/receipt/\"}");
        InvoiceHomeActivity home = (InvoiceHomeActivity) test.tapHomeTile(test.loggedIn(), "发票管理");
        // the invoice home asks the app's own authorisation screen for a code, then logs in with it
        // (once granted, and the app keeps that between tests, the code comes silently)
        answer(test.driver, home, oauth -> {
            if (oauth.findViewById(R.id.accept_tv) != null) oauth.findViewById(R.id.accept_tv).performClick();
        });
        assertTrue(test.driver.waitFor(() -> home.loading, 10000));
        return home;
    }

    static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** "photo upload" on the home: a portrait photo picked, the invoice type picked by a finger in the list under it, submitted; returns the info screen opened on the recognition. */
    Activity photographed(InvoiceHomeActivity home, String type) throws Exception {
        home.findViewById(R.id.uplaod_photo).performClick();
        InvoiceCameraActivity camera = (InvoiceCameraActivity) driver.follow(home, 5000);
        File picture = new File(camera.getCacheDir(), "invoice.jpg");
        ImageIO.write(new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);   // a phone's portrait photo
        camera.takeBt.performClick();
        // the picture picker's answer (the picker itself is the photo job's screen)
        Intent picked = shadowOf(camera).getNextStartedActivityForResult().intent;
        GLPicturePickerActivity picker = driver.start(GLPicturePickerActivity.class, new Intent(picked));
        assertTrue(driver.waitFor(() -> picker.gridView.getChildCount() > 0, 5000));   // its first cell, the camera's: no edited-picture mark
        assertFalse(picker.gridView.getChildAt(0).findViewById(R.id.view_pic_filter).isShown());
        assertTrue(AppDriver.texts(picker.gridView.getChildAt(0)).contains("拍照"));   // its caption
        while (AppDriver.nextStarted(camera) != null) {
            // the picker and what the app started earlier from its own context: not the screen looked for
        }
        ArrayList<String> selects = new ArrayList<>();
        selects.add(picture.getAbsolutePath());
        shadowOf(camera).receiveResult(picked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_selects", selects));
        assertTrue(driver.waitFor(() -> camera.mPhotoView.getDrawable() != null, 5000));
        // under the photo, the button to pick again and the type list; the type's row shown whole under a finger
        assertTrue(String.valueOf(onScreen(camera.takeBt)), shownWhole(camera.takeBt));
        View list = camera.findViewById(R.id.view_invoice_recycler);
        for (int i = 0; i < 6 && !shownWhole(AppDriver.viewWithText(list, type)); i++) AppDriver.drag(list, 0, -40);
        View row = AppDriver.viewWithText(list, type);
        assertTrue(type + " " + (row == null ? "not in the list" : onScreen(row)) + " in " + onScreen(list), shownWhole(row));
        AppDriver.tap(row);
        shadowOf(camera).clickMenuItem(0);
        Activity info = driver.follow(camera, 10000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), info);
        return info;
    }

    /** v drawn whole in its window (not cut off by its list or form, nor 0 high). */
    static boolean shownWhole(View v) {
        Rect shown = new Rect();
        return v != null && v.getHeight() > 0 && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight();
    }

    /** A finger on v, its form dragged by a finger until it shows v whole. */
    static void tapInForm(View v) {
        View form = v;
        while (form.getParent() instanceof View && !(form instanceof android.widget.ScrollView)) form = (View) form.getParent();
        for (int i = 0; i < 10 && !shownWhole(v); i++) AppDriver.drag(form, 0, onScreen(v).top < onScreen(form).top ? 150 : -150);
        assertTrue(v + " at " + onScreen(v) + " in " + onScreen(form), shownWhole(v));
        AppDriver.tap(v);
    }

    /** A finger on the form's 保存, then on its confirmation's 确定. */
    static void saveByFinger(View save) {
        tapInForm(save);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(confirm), confirm != null && confirm.isShowing());
        clickable(AppDriver.viewWithText(confirm.getWindow().getDecorView(), save.getContext().getString(R.string.get_ok_str))).performClick();
    }

    @Test
    public void quotaInvoiceAddedIsStoredAndListed() throws Exception {
        InvoiceHomeActivity home = openHome(this);
        // its back mark sits in the blue title bar, left of 发票管理
        Rect back = onScreen(home.findViewById(R.id.nav_back)), bar = onScreen(home.mToolbar), title = onScreen(home.mTitleView);
        assertTrue(back + " " + bar + " " + title, bar.contains(back) && back.right <= title.left);
        InvoiceQuotaInfoActivity info = (InvoiceQuotaInfoActivity) photographed(home, "定额发票");
        assertTrue(driver.waitFor(() -> info.mPicView.getDrawable() != null && !info.mPicView.isLayoutRequested(), 5000));   // the photo shown in the form

        info.mAmountEdit.setText("100");
        info.mNoEdit.setText("12345678");
        info.mCodeEdit.setText("144031900110");
        saveByFinger(info.mInvoiceSaveBt);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(info::isFinishing, 10000));

        Map<String, Object> stored = server.store().invoices.values().iterator().next();
        assertEquals("quota", stored.get("type"));
        assertEquals("12345678", ((Map<?, ?>) ((Map<?, ?>) stored.get("modify")).get("base")).get("num"));
        // the saved invoice reloads the home list, which shows it
        boolean listed = driver.waitFor(() -> AppDriver.texts(home.getWindow().getDecorView()).contains("发票号码：12345678"), 10000);
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).toString(), listed);
        AppDriver.tapRow(home.findViewById(R.id.nav_back));   // its back button closes it
        assertTrue(driver.waitFor(home::isFinishing, 5000));
    }

    @Test
    public void generalInvoiceAddedIsStored() throws Exception {
        InvoiceInvoiceInfoActivity info = (InvoiceInvoiceInfoActivity) photographed(openHome(this), "通用机打发票");
        assertTrue(driver.waitFor(() -> info.mPicView.getDrawable() != null && !info.mPicView.isLayoutRequested(), 5000));   // the photo shown in the form
        info.mAmountEdit.setText("58");
        info.mNoEdit.setText("23456789");
        info.mCodeEdit.setText("144031900220");
        saveByFinger(info.mInvoiceSaveBt);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(info::isFinishing, 10000));
        Map<String, Object> stored = server.store().invoices.values().iterator().next();
        assertEquals("invoice", stored.get("type"));
        assertEquals("23456789", ((Map<?, ?>) ((Map<?, ?>) stored.get("modify")).get("base")).get("num"));
    }

    @Test
    public void vatInvoiceIsSavedWithItsCheckCodeAndDate() throws Exception {
        InvoiceVatInfoActivity info = (InvoiceVatInfoActivity) photographed(openHome(this), "增值税发票");
        assertTrue(driver.waitFor(() -> info.mPicView.getDrawable() != null && !info.mPicView.isLayoutRequested(), 5000));   // the photo shown in the form
        info.mInvoiceCodeEdit.setText("044031900111");
        info.mInvoiceNoEdit.setText("87654321");
        info.mAmountEdit.setText("113");
        info.mTaxAmountEdit.setText("13");
        saveByFinger(info.mInvoiceSaveBt);   // no check code yet: refused
        assertEquals("请输入校验码", ShadowToast.getTextOfLatestToast());
        info.mInvoiceBuyerCheckNoEdit.setText("12345678901234567890");
        tapInForm(info.mDateEdit);   // the date: a finger on its row opens the calendar
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendar.updateDate(2026, 11, 1);
        AppDriver.tap(calendar.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026-12-01", info.mDateEdit.getText().toString());
        saveByFinger(info.mInvoiceSaveBt);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(info::isFinishing, 10000));

        Map<String, Object> stored = server.store().invoices.values().iterator().next();
        assertEquals("vat", stored.get("type"));
        Map<?, ?> modify = (Map<?, ?>) stored.get("modify");
        assertEquals("87654321 2026-12-01 12345678901234567890", ((Map<?, ?>) modify.get("base")).get("num") + " "
                + ((Map<?, ?>) modify.get("base")).get("date") + " " + ((Map<?, ?>) modify.get("specific")).get("check_code"));
    }

    @Test
    public void photographedTaxiInvoiceShowsItsPicture() throws Exception {
        // the info screen loads the phone's file by its path (a String, not the camera screen's file uri)
        InvoiceTaxiInfoActivity info = (InvoiceTaxiInfoActivity) photographed(openHome(this), "出租车发票");
        assertTrue(driver.waitFor(() -> info.mPicView.getDrawable() != null, 5000));
    }

    @Test
    public void savedTaxiInvoiceOpensReadOnlyFromTheList() {
        Map<String, Object> saved = new LinkedHashMap<>();   // a taxi invoice Alice saved, as the service holds it
        saved.put("uuid", "t1");
        saved.put("base", new LinkedHashMap<>(Map.of("amount", "32", "num", "00112233", "code", "144001", "date", "2026-12-01")));
        saved.put("specific", new LinkedHashMap<>(Map.of("time", "08:30")));
        synchronized (server.store()) {
            server.store().invoices.put("t1", new LinkedHashMap<>(Map.of("uuid", "t1", "user", "u1001", "type", "taxi",
                    "add_date", "2026-12-01 09:00:00", "modify_date", "2026-12-01 09:00:00", "ocr", saved, "modify", saved)));
        }
        InvoiceHomeActivity home = openHome(this);
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(home.getWindow().getDecorView(), "发票号码：00112233") != null, 10000));
        clickable(AppDriver.viewWithText(home.getWindow().getDecorView(), "发票号码：00112233")).performClick();
        InvoiceTaxiInfoActivity info = (InvoiceTaxiInfoActivity) driver.follow(home, 5000);
        // its values shown, none of them editable, and no save
        assertEquals("144001 00112233 08:30", info.mCodeEdit.getText() + " " + info.mNoEdit.getText() + " " + info.mTimeEdit.getText());
        for (View field : Arrays.asList(info.mAmountEdit, info.mNoEdit, info.mCodeEdit, info.mTimeEdit)) assertFalse(field.isEnabled());
        assertEquals(View.GONE, info.mInvoiceSaveBt.getVisibility());
    }

    @Test
    public void buyerInfoTheServerHoldsIsListedAndShown() throws Exception {
        Map<String, Object> buyer = new LinkedHashMap<>();
        buyer.put("company", "深圳市园区科技有限公司");
        buyer.put("no", "91440300MA5F000001");
        buyer.put("address", "深圳市南山区科技园1号");
        buyer.put("phone", "0755-88880000");
        buyer.put("bank", "招商银行深圳分行");
        buyer.put("account", "755900000010001");
        synchronized (server.store()) {
            server.store().invoiceConsignees.put("pm", new ArrayList<>(Arrays.asList(buyer)));
        }
        InvoiceHomeActivity home = openHome(this);
        // "invoice titles": the buyers the service holds for the app, each opening its details
        home.findViewById(R.id.taitou_layout).performClick();
        Activity list = driver.follow(home, 5000);
        assertTrue(String.valueOf(list), list instanceof InvoiceConsigneeListActivity);
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(list.getWindow().getDecorView(), "深圳市园区科技有限公司") != null, 10000));
        clickable(AppDriver.viewWithText(list.getWindow().getDecorView(), "深圳市园区科技有限公司")).performClick();
        Activity info = driver.follow(list, 5000);
        assertTrue(String.valueOf(info), info instanceof InvoiceConsigneeActivity);
        List<String> shown = AppDriver.texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("91440300MA5F000001", "招商银行深圳分行", "755900000010001")));
        // with the QR code of the title the service makes, for a seller to scan
        assertNotNull(((android.widget.ImageView) info.findViewById(R.id.view_invoice_qrcode)).getDrawable());
    }
}
