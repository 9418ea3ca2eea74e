/*
 * Hosts the login flow in one container, swapping fragments for phone entry, password entry,
 * company list, create-or-join, registration and joining a company. replaceFragment picks the
 * first screen from the launch intent: a scanned company id, a company switch that refreshes login
 * info before showing the list, or the password screen when a phone is cached. After password
 * login the fragments call loginIM, which may detour through VerificationActivity with request
 * code 10 before choosing a company and asking SGManager to log in. SGManager reports back through
 * the registered LoginListener, and onLoginResult either opens the next activity or shows the
 * failure.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.InvokeStartManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.fragment.LTBaseLoginFragment;
import cn.com.obmenix.pm.ui.fragment.LTCompanyListFragment;
import cn.com.obmenix.pm.ui.fragment.LTCreateOrJoinFragment;
import cn.com.obmenix.pm.ui.fragment.LTInputPwdFragment;
import cn.com.obmenix.pm.ui.fragment.LTJoinCompanyFragment;
import cn.com.obmenix.pm.ui.fragment.LTLoginPhoneFragment;
import cn.com.obmenix.pm.ui.fragment.LTRegisterCompanyFragment;
import cn.com.obmenix.pm.ui.fragment.LTRegisterFragment;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.StatusBarUtil;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import timber.log.Timber;

public class PmLoginActivity extends BaseActivity implements LTBaseLoginFragment.ILTLogin, SGManager.LoginListener {
    /**
     * Set from the "extra_switch_company" extra in replaceFragment. When true and no call is
     * active, back leads to a login screen instead of popping or finishing.
     */
    public boolean switchCompany;
    /**
     * Company id from the "extra_scan_join_company" extra. A non-null value opens the join screen
     * at start, and toJoinCompany passes it on as well.
     */
    public String scanJoinCompanyId;

    /**
     * Combines the phone and password held by LTLoginManager with the scanned id. The container is
     * replaced without a back stack entry, so back from here finishes the activity unless the
     * company-switch redirect in onBackPressed applies.
     */
    public final void showScanJoinCompany() {
        Fragment lTJoinCompanyFragment = LTJoinCompanyFragment.newInstance(LTLoginManager.getInstance().getPhone(), LTLoginManager.getInstance().getPwd(), scanJoinCompanyId);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, lTJoinCompanyFragment).commit();
    }

    /**
     * Continues after password login using the info stored in LTLoginManager. It first runs the
     * device checks, then records the login time, then picks the next step from the number of
     * users (companies) in the info.
     */
    @Override
    public void loginIM() {
        LTLoginInfo info = LTLoginManager.getInstance().getLoginInfo();

        // test_accounts is a comma-separated list of phones that skip device validation. Each
        // entry must equal the phone exactly, so an entry with surrounding spaces does not match.
        String accounts = PmApp.getInstance().getConfigValue("test_accounts");
        boolean isTestAccount = false;
        if (!StringUtils.isEmpty(accounts)) {
            String[] array = accounts.split(",");
            for (String account : array) {
                if (TextUtils.equals(account, info.getPhone())) {
                    isTestAccount = true;
                    break;
                }
            }
        }


        //开启手机号验证且非指定验证手机号
        if (TextUtils.equals("1",
                PmApp.getInstance().getConfigValue("device_validate_enabled")) &&
                !isTestAccount) {
            // Validation applies only when the config value is exactly "1". The unknown-device
            // case is checked before the out-of-date case. Both open VerificationActivity with
            // request code 10 and return, and the flow resumes in onActivityResult.
            if (info.getUnknownDevice() == 1) {
                //新设备
                Intent changeDevice = new Intent(this, VerificationActivity.class);
                // Type 2 goes with the unknown-device case here; onLoginResult sends the same type
                // for result code 13.
                changeDevice.putExtra("extra_type", 2);
                changeDevice.putExtra("extra_phone", info.getPhone());
                startActivityForResult(changeDevice, 10);
                return;
            } else if (info.getOutOfDateDevice() == 1) {
                //多次未登录
                Intent changeDevice = new Intent(this, VerificationActivity.class);
                changeDevice.putExtra("extra_type", 3);
                changeDevice.putExtra("extra_phone", info.getPhone());
                startActivityForResult(changeDevice, 10);
                return;
            }
        }

        // Reached only when no verification screen was started, so the time is written just before
        // the company step.
        PrefUtil.putLong(this, "key_login_pwd_time", System.currentTimeMillis());
        // No users shows create-or-join without a back stack entry. Exactly one user is selected
        // and the SG login starts at once. Two or more users open the company list so the user can
        // choose.
        if (CheckUtils.isEmpty(info.getUsers())) {
            //没有要加入的
            showCreateOrJoinView(false);
        } else {

            //直接进入
            if (info.getUsers().size() == 1) {
                LTLoginManager.getInstance().setUser(info.getUsers().get(0));
                Timber.tag(PmLoginActivity.class.getSimpleName()).d("loginSG start");
                // The outcome arrives later through onLoginStart and onLoginResult on this
                // activity, which is registered as a login listener.
                SGManager.getInstance().requestLogin(true, false);
            } else {
                toCompanyList();
            }
        }
    }


    /**
     * Picks up loginIM's company step after VerificationActivity returns OK for request 10. Any
     * other result code leaves the current screen in place. Unlike loginIM, this path does not
     * write key_login_pwd_time. When the login info is null, neither branch matches, and the
     * company list is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 10:
                LTLoginInfo info = LTLoginManager.getInstance().getLoginInfo();
                if (info != null && !CheckUtils.isEmpty(info.getUsers()) && info.getUsers().size() == 1) {
                    LTLoginManager.getInstance().setUser(info.getUsers().get(0));
                    SGManager.getInstance().requestLogin(true, false);
                } else if (info != null && CheckUtils.isEmpty(info.getUsers())) {
                    showCreateOrJoinView(false);
                } else {
                    toCompanyList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // During a company switch, back goes to a login screen: the password screen if a phone is
        // cached, otherwise phone entry. While a call is active this case is skipped and ordinary
        // back stack handling applies.
        if (!PmApp.getInstance().isCallActive() && switchCompany) {
            //切换公司
            String phone = LTLoginManager.getInstance().getCachedPhone();
            if (!StringUtils.isEmpty(phone)) {
                //有密码缓存
                toInputPwd(phone);
            } else {
                LTLoginPhoneFragment loginFragment = new LTLoginPhoneFragment();
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.fl_container, loginFragment).commit();
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // With an empty back stack the activity finishes. Otherwise the last screen added with
            // addToBackStack (registration, join, or create-or-join) is popped.
            if (fm.getBackStackEntryCount() <= 0) {
                finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_container);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, Color.WHITE);
        StatusBarUtil.setPaddingTop(this, findViewById(R.id.fl_container));
        // Kept ahead of replaceFragment so the flag is reset before any login can start from the
        // first screen.
        SGManager.getInstance().setKickFlag(false);//初始化被踢标记

        replaceFragment();
        // Paired with removeLoginListener in onDestroy, so the listener is held by SGManager only
        // for the activity's lifetime.
        SGManager.addLoginListener(this);

    }

    @Override
    public void onDestroy() {
        SGManager.removeLoginListener(this);
        super.onDestroy();
    }

    /**
     * Dismisses the wait dialog shown by onLoginStart and branches on the result code. Code 1
     * finishes login: a non-empty "id" in the launch extras is forwarded to InvokeStartManager as
     * a ChatsActivity intent. The app then opens DataUpdateActivity when full-text search needs
     * initialising, otherwise Main_Activity. Codes 13 and 14 reopen verification with types 2 and
     * 3 under request code 10, as loginIM does. Code 7 offers a repeated login, and code 5 shows
     * update info. Other codes give a toast or a dialog with the server message.
     */
    @Override
    public void onLoginResult(SGManager.SGLoginResult result) {
        hideWaitDialog();
        if (result.getCode() == 1) {
            //其他登录成功事项
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !StringUtils.isEmpty(bundle.getString("id"))) {
                Intent newIntent = new Intent(this, ChatsActivity.class);
                newIntent.putExtras(bundle);
                InvokeStartManager.getInstance().setIntent(newIntent);
            }
            if (AppClient.getInstance().getFTSMsgManager().needsFtsInit()) {
                ActivityBuilder builder = new ActivityBuilder(DataUpdateActivity.class);
                builder.start();
                finish();
                return;
            } else {
                LTUtil.startActivity(this, Main_Activity.class);
                finish();
            }
        } else if (result.getCode() == 13) {
            Intent changeDevice = new Intent(this, VerificationActivity.class);
            changeDevice.putExtra("extra_type", 2);
            // Here the verification phone comes from result.getUserId() rather than from the
            // stored login info.
            changeDevice.putExtra("extra_phone", result.getUserId());
            startActivityForResult(changeDevice, 10);
        } else if (result.getCode() == 14) {
            Intent changeDevice = new Intent(this, VerificationActivity.class);
            changeDevice.putExtra("extra_type", 3);
            changeDevice.putExtra("extra_phone", result.getUserId());
            startActivityForResult(changeDevice, 10);
        } else if (result.getCode() == 5) {
            LTDialogActivity.showUpdateInfo(this, true);
        } else if (result.getCode() == 8) {   // the core login's 20001: password expired
            ToastUtil.showShortResource(this, R.string.login_failed_pwd_expire);
        } else if (result.getCode() == 7) {
            confirmLogin();
        } else if (result.getCode() == 4) {
            ToastUtil.showShortResource(this, R.string.wrong_password);
        } else if (result.getCode() == 10) {
            ToastUtil.showShortResource(this, R.string.login_fail);
        } else if (result.getCode() == 16) {
            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(result.getMessage())
                    .positiveText(R.string.close)
                    .show();
        } else if (result.getCode() == 17) {
            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(result.getMessage())
                    .positiveText(R.string.close)
                    .show();
        } else {
            // A blank message falls back to the generic unknown-error text, so the toast is never
            // empty.
            if (StringUtils.isBlank(result.getMessage())) {
                ToastUtil.showShortResource(this, R.string.login_unknown_error);
            } else {
                ToastUtil.showShort(this, result.getMessage());
            }
        }
    }

    @Override
    public void onLoginStart() {
        showWaitDialog(getString(R.string.login_ing));
    }

    @Override
    public void onLoginCompleted() {

    }


    /**
     * Chooses the first screen in priority order: a scanned company id beats the switch flag, and
     * both beat the cached-phone check. It also sets switchCompany and scanJoinCompanyId, which
     * onBackPressed and toJoinCompany read later.
     */
    public final void replaceFragment() {
        switchCompany = getIntent().getBooleanExtra("extra_switch_company", false);
        scanJoinCompanyId = getIntent().getStringExtra("extra_scan_join_company");
        if (scanJoinCompanyId != null) {
            showScanJoinCompany();
        } else if (switchCompany) {
            //切换公司
            LTLoginManager.getInstance().reLogin()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(Transformers.switchSchedulers())
                    .subscribe(new RxHttpSubscriber<LTLoginInfo>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Runs once the refreshed login info has arrived. The subscription is
                            // bound to DESTROY, so it is dropped if the activity goes away first.
                            toCompanyList();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed refresh still opens the company list, after a toast.
                            toastMessage("获取最新列表失败");
                            toCompanyList();
                        }
                    });
        } else {
            String phone = LTLoginManager.getInstance().getCachedPhone();
            if (!StringUtils.isEmpty(phone)) {
                //有密码缓存
                toInputPwd(phone);
            } else {
                LTLoginPhoneFragment loginFragment = new LTLoginPhoneFragment();
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.fl_container, loginFragment).commit();
            }
        }
    }


    /**
     * This is the same phone-entry screen that replaceFragment shows when no phone is cached.
     */
    @Override
    public void toInputAccount() {
        LTLoginPhoneFragment loginFragment = new LTLoginPhoneFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, loginFragment).commit();
    }

    /**
     * Shown for result code 7. The positive button repeats the SG login with the same arguments
     * loginIM uses; the negative one just lets the dialog close.
     */
    public final void confirmLogin() {
        new MaterialDialog.Builder(this)
                .title(R.string.tip)
                .content(R.string.account_kicked)
                .positiveText(R.string.relogin)
                .negativeText(R.string.cancel)
                .onPositive(PmLoginActivity::startSGLoginFromDialog)
                .onNegative(PmLoginActivity::dismissLoginDialog)
                .show();
    }

    /**
     * Static method-reference targets for confirmLogin's buttons; neither touches any activity
     * state.
     */
    public static void startSGLoginFromDialog(MaterialDialog dialog, DialogAction which) {
        SGManager.getInstance().requestLogin(true, false);
    }

    public static void dismissLoginDialog(MaterialDialog dialog, DialogAction which) {

    }

    /**
     * The flag decides whether back returns to the previous screen: true adds a back stack entry,
     * false replaces outright. loginIM and onActivityResult pass false.
     */
    @Override
    public void showCreateOrJoinView(boolean removeFromBackStack) {
        if (removeFromBackStack) {
            Fragment create = new LTCreateOrJoinFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fl_container, create)
                    .addToBackStack(null)
                    .commit();
        } else {
            Fragment create = new LTCreateOrJoinFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fl_container, create)
                    .commit();
        }
    }

    /**
     * Added without a back stack entry, so back from the list finishes the activity unless the
     * company-switch redirect applies.
     */
    @Override
    public void toCompanyList() {
        LTCompanyListFragment companyListFragment = new LTCompanyListFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, companyListFragment).commit();
    }

    @Override
    public void toRegisterCompany() {
        Fragment create = new LTRegisterCompanyFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, create)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Passes the stored scanJoinCompanyId, which is null unless the launch intent carried a
     * scanned company.
     */
    @Override
    public void toJoinCompany(String phone, String pwd) {
        Fragment create = LTJoinCompanyFragment.newInstance(phone, pwd, scanJoinCompanyId);
        //将两步注册界面压入栈
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, create)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Replaces without a back stack entry. onBackPressed also uses this screen during a company
     * switch when a phone is cached.
     */
    @Override
    public void toInputPwd(String account) {
        Fragment fg = LTInputPwdFragment.newInstance(account);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, fg).commit();
    }

    /**
     * Added to the back stack, so back returns to the screen that opened registration.
     */
    @Override
    public void toRegister(String phone) {
        Fragment fg = LTRegisterFragment.newInstance(phone);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_container, fg)
                .addToBackStack(null)
                .commit();
    }


}
