/*
 * Runs the forgotten-password flow as fragments in one container. start() launches it with a phone
 * number, a title and a skip flag, and onCreate reads them back. The listener methods move between
 * steps: toSetPwdPage pushes the phone-code fragment onto the back stack. toManagerPage reads a
 * config state and shows the admin fragment only when the state is zero and both admin config
 * values are set. onPwdSetSuccess shows a toast and finishes. Back presses pop pushed fragments
 * before they finish the activity.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.listener.ForgetPwdListener;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.ui.fragment.ForgetPwdAdminFragment;
import cn.com.obmenix.pm.ui.fragment.ForgetPwdPhoneCodeFragment;
import cn.com.obmenix.pm.ui.fragment.ForgetPwdQueryInfoFragment;

import com.common.http.Transformers;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.StringUtils;

import java.util.concurrent.Callable;

import rx.Observable;

public class ForgetPwdActivity extends ToolbarActivity implements
    ForgetPwdListener {

  /**
   * These three extra keys are the ones onCreate reads; skip becomes false when its extra is
   * missing.
   */
  public static void start(String phone, String title, boolean skip) {
    new ActivityBuilder(ForgetPwdActivity.class)
        .set("phone", phone)
        .set("title", title)
        .set("skip", skip)
        .start();
  }

  @Override
  public boolean isCenterToolbar() {
    return true;
  }

  @Override
  public void onBackPressed() {
    // When getBackStackEntryCount() reports zero or less, the activity finishes; otherwise popBackStack() is called on the
    // fragment manager instead.
    if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
      finish();
    } else {
      getSupportFragmentManager().popBackStack();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_simple_fragment_container);
    // set title
    setTitle(getIntent().getStringExtra("title"));

    String phone = getIntent().getStringExtra("phone");
    boolean skip = getIntent().getBooleanExtra("skip", false);
    // skip picks the first page: false starts at the query-info step, and true goes straight to
    // the phone-code step with the same phone. Neither transaction joins the back stack, so back
    // from this first page finishes the activity.
    if (!skip) {
      ForgetPwdQueryInfoFragment fragment = ForgetPwdQueryInfoFragment.newInstance(phone);
      getSupportFragmentManager().beginTransaction().
          replace(R.id.container, fragment).
          commit();
    } else {
      ForgetPwdPhoneCodeFragment fragment = ForgetPwdPhoneCodeFragment.newInstance(phone);
      getSupportFragmentManager().beginTransaction().
          replace(R.id.container, fragment).
          commit();
    }
  }

  /**
   * Because the entry is on the back stack, onBackPressed pops it and returns to the fragment it
   * replaced instead of finishing.
   */
  @Override
  public void toSetPwdPage(String phone) {
    // Unlike the transactions in onCreate and toManagerPage, this one calls addToBackStack(null) before commit().
    ForgetPwdPhoneCodeFragment fragment = ForgetPwdPhoneCodeFragment.newInstance(phone);
    getSupportFragmentManager().beginTransaction().
        replace(R.id.container, fragment).
        addToBackStack(null).
        commit();
  }

  /**
   * The config state is read inside fromCallable, so the read runs on subscription and any
   * exception it throws reaches onError. The subscription is bound to end when the activity is
   * destroyed.
   */
  @Override
  public void toManagerPage() {
    /**
     * 获取管理员信息
     */
    Observable.fromCallable(new Callable<Integer>() {

      @Override
      public Integer call() throws Exception {
        return ManagerProvider.obtainConfigManager().getConfigState();
      }
    }).compose(Transformers.switchSchedulers())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new SimpleSubscriber<Integer>() {

          @Override
          public void onCompleted() {
            super.onCompleted();
            hideWaitDialog();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            toastMessage("获取管理员信息失败");
          }

          @Override
          public void onNext(Integer integer) {
            super.onNext(integer);
            // Only a state of 0 counts as success; any other value shows the same failure toast as
            // an error. Even with state 0, an empty admin_name or admin_phone stops here without
            // changing the fragment.
            if (integer == 0) {
              if (StringUtils.isEmpty(PmApp.getInstance().getConfigValue("admin_name")) ||
                  StringUtils.isEmpty(PmApp.getInstance().getConfigValue("admin_phone"))) {
                toastMessage("获取管理员信息失败,管理员信息为空");
                return;
              }
              // The admin fragment replaces the current one without a back-stack entry, so back
              // from it pops an entry pushed by an earlier step, or finishes when there is none.
              ForgetPwdAdminFragment fragment = ForgetPwdAdminFragment.newInstance(PmApp.getInstance().getConfigValue("admin_name"),
                  PmApp.getInstance().getConfigValue("admin_phone"));
              getSupportFragmentManager().beginTransaction().
                  replace(R.id.container, fragment).
                  commit();
            } else {
              toastMessage("获取管理员信息失败");
            }
          }

          @Override
          public void onStart() {
            super.onStart();
            showWaitDialog();
          }
        });
  }

  @Override
  public void onPwdSetSuccess() {
    // Finishing ends the whole flow, including any fragments still on the back stack, after the
    // success toast.
    toastMessage("密码设置成功");
    finish();
  }
}
