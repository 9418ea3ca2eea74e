/*
 * Asks the server for the status of the entered phone number, then sends the user on to
 * registration or to the password step through loginListener. A tap detector on the logo opens the
 * configuration screen, and a separate action opens message migration. The server subscription and
 * the tap subscription are both bound to the fragment's DESTROY event.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.RxComboDetector;
import cn.com.obmenix.pm.ui.activity.ConfigActivity;
import cn.com.obmenix.pm.ui.activity.LTMsgMigrationActivity;

import com.common.http.RxHttpSubscriber;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ContextUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 登录用的手机登录页面。
 */
public class LTLoginPhoneFragment extends LTBaseLoginFragment {
  @BindView(R.id.phone_editText)
  public AppCompatEditText mPhoneEdit;

  @Override
  public int getLayoutRes() {
    return R.layout.login_email_fragment;
  }

  /**
   * Changes nothing on this screen itself; navigation happens only inside the response callback.
   */
  @OnClick
  public void doNext() {
    // No request is made when StringUtils.isEmpty holds for the entered text.
    if (StringUtils.isEmpty(mPhoneEdit.getText().toString())) {
      return;
    }
    // The phone text is read again in onNext, so an edit made while the request runs changes the
    // number that is passed on.
    LTLoginManager.getInstance().getPhoneStatus(mPhoneEdit.getText().toString())
            .compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new RxHttpSubscriber<String>() {
              @Override
              public void onStart() {
                super.onStart();
                showProgressBar(R.string.toast_loading);
              }

              @Override
              public void onCompleted() {
                super.onCompleted();
                dismissProgressBar();
              }

              @Override
              public void onNext(String status) {
                super.onNext(status);
                // Status "0" and status "-1" both lead to registration, and "1" leads to the
                // password step. Any other value, or a null loginListener, leaves the user on this
                // screen with no message.
                if (TextUtils.equals(status, "0")) {
                  if (loginListener != null) {
                    loginListener.toRegister(mPhoneEdit.getText().toString());
                  }
                } else if (TextUtils.equals(status, "1")) {
                  if (loginListener != null) {
                    loginListener.toInputPwd(mPhoneEdit.getText().toString());
                  }
                } else if (TextUtils.equals(status, "-1")) {
                  if (loginListener != null) {
                    loginListener.toRegister(mPhoneEdit.getText().toString());
                  }
                }
              }
            });
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Five rapid taps open the configuration screen
    new RxComboDetector.Builder()
            .view(view.findViewById(R.id.view_lytok_logo))
            .build()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new Action1<Integer>() {
              @Override
              public void call(Integer integer) {
                // Only an emitted value of exactly 5 starts ConfigActivity; every other count is
                // ignored.
                if (integer == 5) {
                  ContextUtil.startActivity(ConfigActivity.class);
                }
              }
            });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @OnClick
  public void toMsgMigration() {
    // Starts LTMsgMigrationActivity with no extras and expects no result.
    new ActivityBuilder(LTMsgMigrationActivity.class)
            .start();
  }
}
