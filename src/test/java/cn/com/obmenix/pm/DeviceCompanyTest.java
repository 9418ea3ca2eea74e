package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.ScanActivity;
import cn.com.obmenix.pm.ui.activity.VerificationActivity;
import cn.com.obmenix.pm.ui.fragment.LTCreateOrJoinFragment;
import cn.com.obmenix.pm.ui.fragment.LTJoinCompanyFragment;
import cn.com.obmenix.pm.ui.fragment.LTRegisterCompanyFragment;
import stubs.server.Store;

/** Job A, verify a new device by SMS; create a company or join one: from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceCompanyTest extends AppDriver.ServerTest {
    /**
     * The flag is cleared before checkVersion so that the fetch reads it off; in the other order
     * the app would cache verification still on.
     */
    @After
    public void tearDown() {
        // the app keeps the config it last fetched across tests: let it fetch the verification off again
        server.setDeviceValidation(false);
        ManagerProvider.obtainConfigManager().checkVersion();
    }

    /**
     * Reads the fragment now shown in fl_container, or null if there is none, so waitFor can poll
     * it while the login moves through its steps.
     */
    Fragment step(Activity login) {
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void newDeviceIsVerifiedBySmsAndLogsIn() {
        String phone = "13800000001";
        // Switched on before the login screen opens, so that submitting the login leads to
        // VerificationActivity rather than straight into the app.
        server.setDeviceValidation(true);
        Activity login = loginScreen();
        driver.submitLogIn(login, phone, "123456");
        Activity next = driver.follow(login, 15000);
        assertTrue(String.valueOf(next), next instanceof VerificationActivity);
        VerificationActivity verify = (VerificationActivity) next;
        verify.sendBt.performClick();
        // The code is read from the server's record for this phone, which exists only once the
        // send button's request has arrived.
        assertTrue(driver.waitFor(() -> server.smsCode(phone) != null, 10000));
        verify.codeEdit.setText(server.smsCode(phone));
        verify.commitBt.performClick();
        // the screen hands its answer back to the login screen, as Android does; the login completes
        assertTrue(driver.waitFor(verify::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        shadowOf(login).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // Logging in may first pass through one or more DataUpdateActivity screens; the loop below
        // follows each one until another screen opens.
        Activity main = driver.follow(login, 15000);
        while (main instanceof DataUpdateActivity) main = driver.follow(main, 15000);
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
        // The store is locked while it is read; exactly one device must be recorded once
        // verification succeeds.
        synchronized (server.store()) {
            assertEquals(1, server.store().accounts.get(phone).devices.size());
        }
    }

    /** An account of no company: the phone step asks for its password, the login offers to create or join. */
    LTCreateOrJoinFragment createOrJoin(String phone) {
        // A fresh account with a password but no company user, so the login stops at
        // LTCreateOrJoinFragment instead of opening the app.
        server.store().addAccount(phone, "123456");
        Activity login = loginScreen();
        driver.submitLogIn(login, phone, "123456");
        assertTrue(driver.waitFor(() -> step(login) instanceof LTCreateOrJoinFragment, 15000));
        return (LTCreateOrJoinFragment) step(login);
    }

    @Test
    public void companyCreatedHoldsThePerson() throws Exception {
        String phone = "13900000011";
        LTCreateOrJoinFragment choice = createOrJoin(phone);
        Activity login = choice.requireActivity();
        choice.getView().findViewById(R.id.mCreateLayout).performClick();
        assertTrue(driver.waitFor(() -> step(login) instanceof LTRegisterCompanyFragment, 5000));
        LTRegisterCompanyFragment form = (LTRegisterCompanyFragment) step(login);
        form.mCompanyEditText.setText("New Works");
        form.mNameEditText.setText("Erin");
        form.mEmailEditText.setText("erin@example.com");
        form.commitBt.performClick();
        // Waits for the server to record the new company's user under this phone; the creator is
        // expected to be its admin.
        assertTrue(driver.waitFor(() -> server.store().usersOfPhone(phone).size() == 1, 10000));
        Store.User erin = server.store().usersOfPhone(phone).get(0);
        assertEquals("New Works", server.store().companies.get(erin.companyId).name);
        assertEquals("Erin", erin.name);
        assertEquals("erin@example.com", erin.email);
        assertTrue(erin.admin);
        // the app logs in again, now into the new company, and opens the main screen
        Activity main = driver.follow(login, 15000);
        while (main instanceof DataUpdateActivity) main = driver.follow(main, 15000);
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
        StartApp.show(main, 120);
    }

    @Test
    public void joiningTheSeededCompanyIsRecorded() {
        String phone = "13900000012";
        LTCreateOrJoinFragment choice = createOrJoin(phone);
        Activity login = choice.requireActivity();
        choice.getView().findViewById(R.id.mJoinLayout).performClick();
        assertTrue(driver.waitFor(() -> step(login) instanceof LTJoinCompanyFragment, 5000));
        LTJoinCompanyFragment form = (LTJoinCompanyFragment) step(login);
        // the codes come from the company's invite QR code (CompanyQrCodeActivity), scanned
        form.getView().findViewById(R.id.scan).performClick();
        // The scanner's start is taken from the for-result list, so its intent can carry the
        // result back to the login.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();   // the same start, in the plain list
        // The scanner is built by hand and given the login as its caller, so that the result it
        // sets is addressed to that screen.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).create().get();
        shadowOf(scanner).setCallingActivity(login.getComponentName());
        // Company code C1 and invitation code A1 are filled into the invite link format, as if
        // read from the QR code.
        ScanActivity.dispatchResult(scanner, String.format(CompanyQrCodeActivity.INVITE_URL_FORMAT, "C1", "A1"));
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The join form fills both code fields from the returned link; the failure message shows
        // what they held.
        assertTrue(form.companyCodeEdit.getText() + "/" + form.invitationCodeEdit.getText(), driver.waitFor(() ->
                "C1".equals(form.companyCodeEdit.getText().toString()) && "A1".equals(form.invitationCodeEdit.getText().toString()), 2000));
        form.nameEdit.setText("Frank");
        form.getView().findViewById(R.id.commit).performClick();
        assertTrue(driver.waitFor(() -> server.store().usersOfPhone(phone).size() == 1, 10000));
        List<Store.User> users = server.store().usersOfPhone(phone);
        // The user is recorded in the seeded company, whose id is 1.
        assertEquals(1, users.get(0).companyId);
        assertEquals("Frank", users.get(0).name);
        // the app logs in again with the same phone and password, now into the company
        Activity main = driver.follow(login, 15000);
        while (main instanceof DataUpdateActivity) main = driver.follow(main, 15000);
        assertTrue(String.valueOf(main), main instanceof Main_Activity);
    }
}
