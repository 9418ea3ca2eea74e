package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.ForgetPwdActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.ModifyPasswdActivity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.fragment.ForgetPwdPhoneCodeFragment;
import cn.com.obmenix.pm.ui.fragment.LTCreateOrJoinFragment;
import cn.com.obmenix.pm.ui.fragment.LTInputPwdFragment;
import cn.com.obmenix.pm.ui.fragment.LTLoginPhoneFragment;
import cn.com.obmenix.pm.ui.fragment.LTRegisterFragment;

/** Job A, register and reset a password; job Q, modify it: from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppDriver.ServerTest {
    static FragmentManager fragments(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager();
    }

    /** The phone step: the number, next; the step the app shows then. */
    <T> T afterPhone(Activity login, String phone, Class<T> next) {
        LTLoginPhoneFragment phoneStep = (LTLoginPhoneFragment) fragments(login).findFragmentById(R.id.fl_container);
        phoneStep.mPhoneEdit.setText(phone);
        phoneStep.getView().findViewById(R.id.next_textview).performClick();
        assertTrue(driver.waitFor(() -> next.isInstance(fragments(login).findFragmentById(R.id.fl_container)), 10000));
        return next.cast(fragments(login).findFragmentById(R.id.fl_container));
    }

    @Test
    public void newPhoneRegistersAndLogsIn() {
        String phone = "13900000009";
        Activity login = loginScreen();
        // a phone the server does not know: the app offers to register it
        LTRegisterFragment register = afterPhone(login, phone, LTRegisterFragment.class);
        register.sendCodeTv.performClick();
        assertTrue(driver.waitFor(() -> server.smsCode(phone) != null, 10000));
        register.mCodeEditText.setText(server.smsCode(phone));
        register.mPwdEditText.setText("secret77");
        register.mConfirmPwdEditText.setText("secret77");
        register.termCk.setChecked(true);
        register.commitBt.performClick();
        // stored, then logged in with the same password: a phone of no company is offered to create or join one
        assertTrue(driver.waitFor(() -> fragments(login).findFragmentById(R.id.fl_container) instanceof LTCreateOrJoinFragment, 15000));
        assertTrue(server.store().accounts.containsKey(phone));
        // the device is listed with the model the app sends (device management shows it)
        assertEquals(com.yuyh.library.utils.DeviceUtils.getModel(), server.store().accounts.get(phone).devices.values().iterator().next().model);
        assertEquals(phone, LTLoginManager.getInstance().getLoginInfo().getPhone());
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        String phone = "13800000002";
        Activity login = loginScreen();
        LTInputPwdFragment passwordStep = afterPhone(login, phone, LTInputPwdFragment.class);
        passwordStep.getView().findViewById(R.id.cancel_action).performClick();
        Activity forget = driver.follow(login, 5000);
        assertTrue(String.valueOf(forget), forget instanceof ForgetPwdActivity);
        ForgetPwdPhoneCodeFragment reset = (ForgetPwdPhoneCodeFragment) fragments(forget).findFragmentById(R.id.container);
        reset.sendCodeTv.performClick();
        assertTrue(driver.waitFor(() -> server.smsCode(phone) != null, 10000));
        reset.mCodeEditText.setText(server.smsCode(phone));
        reset.mPwdEditText.setText("renewed88");
        reset.mPwdEditConfirmText.setText("renewed88");
        reset.commitBt.performClick();
        assertTrue(driver.waitFor(forget::isFinishing, 10000));

        // back on the password step: the old password is refused, the new one logs in
        passwordStep.mPwdEdit.setText("123456");
        passwordStep.termCk.setChecked(true);
        passwordStep.getView().findViewById(R.id.next_textview).performClick();
        assertTrue(driver.refused(login, login.getString(R.string.http_status_error, "20102")));
        Activity next = passwordLogIn(login, "renewed88");
        assertTrue(String.valueOf(next), next instanceof Main_Activity);
    }

    @Test
    public void passwordResetOnAnotherPhoneEndsThisSession() throws Exception {
        Main_Activity main = loggedInOnline();
        // another phone's forgotten-password screen: the SMS code, then a new password
        String base = "http://" + server.httpAddress() + "/lingtalk/";
        post(base + "api/company/password/sms/send", "phone=13800000001", new String[0]);
        post(base + "api/company/setpwd", "phone=13800000001&code=" + server.smsCode("13800000001")
                + "&password=" + stubs.server.Store.md5Hex("renewed88"), new String[0]);
        Activity dialog = driver.follow(main, 10000);
        while (dialog instanceof Main_Activity) dialog = driver.follow(main, 10000);   // a start the login asked for twice
        assertTrue(String.valueOf(dialog), dialog instanceof LTDialogActivity);
        AlertDialog told = ((LTDialogActivity) dialog).dialog;
        assertEquals(dialog.getString(R.string.lt_dialog_pwd_changed), String.valueOf(((TextView) told.findViewById(android.R.id.message)).getText()));
        assertTrue(driver.waitFor(() -> !server.core().isOnline("u1001"), 5000));
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = driver.follow(dialog, 5000);
        while (login instanceof Main_Activity) login = driver.follow(dialog, 5000);
        assertTrue(String.valueOf(login), login instanceof PmLoginActivity);
        Activity again = driver.relaunch(login);   // she leaves it, and later opens the app from the launcher
        assertTrue(String.valueOf(again), again instanceof PmLoginActivity);   // her saved password no longer logs in
    }

    @Test
    public void modifiedPasswordIsTheOneToLogInWith() {
        Main_Activity main = (Main_Activity) driver.logIn(loginScreen(), "13800000003", "123456");
        // Me tab -> common settings -> modify password
        Activity common = tapOnMe(main, R.id.rl_common);
        common.findViewById(R.id.item_modify_passwd).performClick();
        ModifyPasswdActivity modify = (ModifyPasswdActivity) driver.follow(common, 5000);
        modify.mPwdEdit.setText("123456");
        modify.mNewPwdEdit.setText("changed99");
        modify.mConfirmPwdEdit.setText("changed99");
        modify.findViewById(R.id.submit).performClick();
        // the app ends the session and opens the login screen (NEW_TASK | CLEAR_TASK: the last one it
        // launched is the one left); there the new password logs in
        assertTrue(driver.waitFor(() -> LTLoginManager.getInstance().getUser() == null, 15000));
        Intent top = AppDriver.nextStarted(modify);
        while (AppDriver.nextStarted(modify) != null) { }
        Activity login = driver.start(AppDriver.activityOf(top), top);
        assertTrue(String.valueOf(login), login instanceof PmLoginActivity);
        Activity next = passwordLogIn(login, "changed99");
        assertTrue(String.valueOf(next), next instanceof Main_Activity);
    }

    /** The password step of the login screen: the password, the terms agreed, next; the screen opened after. */
    Activity passwordLogIn(Activity login, String password) {
        assertTrue(driver.waitFor(() -> fragments(login).findFragmentById(R.id.fl_container) instanceof LTInputPwdFragment, 10000));
        LTInputPwdFragment step = (LTInputPwdFragment) fragments(login).findFragmentById(R.id.fl_container);
        step.mPwdEdit.setText(password);
        step.termCk.setChecked(true);
        step.getView().findViewById(R.id.next_textview).performClick();
        Activity next = driver.follow(login, 15000);
        while (next instanceof DataUpdateActivity) next = driver.follow(next, 15000);
        return next;
    }
}
