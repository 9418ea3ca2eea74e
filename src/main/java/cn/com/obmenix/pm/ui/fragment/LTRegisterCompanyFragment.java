/*
 * Lets the phone account held by LTLoginManager apply to create a company by entering a company
 * name, a personal name and an email. The title and the account tip are built with ColorPhrase, so
 * braced parts get a different colour. commit sends the registration, shows the server's reply in
 * a dialog, then logs in again and starts IM login the same way the join screen does.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.util.ColorPhrase;

import com.common.http.RxHttpSubscriber;
import com.google.android.material.button.MaterialButton;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.StringUtils;

public class LTRegisterCompanyFragment extends LTBaseLoginFragment {

  @BindView(R.id.title)
  public AppCompatTextView mTitleTv;

  @BindView(R.id.tips)
  public AppCompatTextView mAccountTv;

  @BindView(R.id.view_company_edit)
  public AppCompatEditText mCompanyEditText;

  @BindView(R.id.name)
  public AppCompatEditText mNameEditText;

  @BindView(R.id.email)
  public AppCompatEditText mEmailEditText;

  @BindView(R.id.commit)
  public MaterialButton commitBt;

  @Override
  public int getLayoutRes() {
    return R.layout.ltregistercompanyfragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // With the {} separator, text inside braces takes the inner colour and the rest takes the
    // outer one, so 申请 is orange and 企业 is black.
    mTitleTv.setText(ColorPhrase.from("{申请}企业")
        .withSeparator("{}")
        .innerColor(Color.parseColor("#FF8C00"))
        .outerColor(Color.BLACK)
        .format());
    // The phone number and the whole second line are both braced, so they take the indigo colour
    // while 当前账号： stays grey. A phone of 123 renders as 当前账号：123 followed by a blank line.
    mAccountTv.setText(ColorPhrase.from(String.format("当前账号：{%s}\n\n{创建新企业后，你将成为企业的管理员}", LTLoginManager.getInstance().getPhone()))
        .withSeparator("{}")
        .innerColor(ResourcesUtil.getColor(R.color.indigo))
        .outerColor(Color.parseColor("#666666"))
        .format());
  }

  @OnClick
  public void onBack() {
    getActivity().onBackPressed();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @OnClick
  public void commit() {
    String companyName = mCompanyEditText.getText().toString();
    String name = mNameEditText.getText().toString();
    String email = mEmailEditText.getText().toString();
    // When StringUtils.isEmpty holds for any field, nothing is sent and the button stays enabled.
    if (StringUtils.isEmpty(companyName) || StringUtils.isEmpty(name) || StringUtils.isEmpty(email)) {
      return;
    }
    // The button is disabled before the request so that another tap cannot send a second
    // registration while this one runs.
    commitBt.setEnabled(false);
    LTLoginManager.getInstance().registerCompany2(LTLoginManager.getInstance().getPhone(), name, companyName, email)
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
            // The button is re-enabled only on normal completion, together with hiding the
            // progress bar.
            commitBt.setEnabled(true);
            dismissProgressBar();
          }

          @Override
          public void onNext(String result) {
            super.onNext(result);
            // The returned text is shown; the login info cached before holds no company, so the
            // app logs in again (as after joining) and then starts IM login.
            dialogMessage(result);
            LTLoginManager.getInstance().reLogin().subscribe(new RxHttpSubscriber<LTLoginInfo>() {
              @Override
              public void onNext(LTLoginInfo info) {
                super.onNext(info);
                // As on the join screen, loginListener takes precedence, then a host activity that
                // implements ILTLogin.
                if (loginListener != null) {
                  loginListener.loginIM();
                } else {
                  if (getActivity() instanceof ILTLogin) {
                    ((ILTLogin) getActivity()).loginIM();
                  }
                }
              }
            });
          }
        });
  }
}
