/*
 * Lets a user with a phone and password join a company by entering a company code, an invitation
 * code and a name, then logs in again with the same credentials and hands off to IM login. The
 * phone, the password and an optional link arrive as fragment arguments, and the link, or a later
 * QR scan result, fills both code fields. commit sends the join request, and only its success
 * triggers loginAfterJoin. Both requests are bound to the fragment's DESTROY event, so responses
 * that arrive after that are dropped.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.activity.ScanActivity;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.StringUtils;

import retrofit2.converter.gson.NoBodyEntity;

public class LTJoinCompanyFragment extends LTBaseLoginFragment {
  /**
   * Request code for ScanActivity, which onActivityResult tells apart from request code 10.
   */
  private static final int SCAN_QR_CODE = 10000;
  @BindView(R.id.name)
  public AppCompatEditText companyCodeEdit, invitationCodeEdit, nameEdit;
  @BindView(R.id.phone)
  public TextView phoneTv;
  /**
   * phone, pwd and data are read from the arguments in onViewCreated, and data is overwritten by
   * each successful scan.
   */
  public String phone;
  public String pwd;
  public String data;

  @Override
  public int getLayoutRes() {
    return R.layout.fragment_ltjoin_company;
  }

  /**
   * The three values go under the extra_phone, extra_pwd and extra_data keys that onViewCreated
   * reads back.
   */
  public static Fragment newInstance(String phoneValue, String pwdValue, String companyDate) {
    Fragment fragment = new LTJoinCompanyFragment();
    Bundle bundle = new Bundle();
    bundle.putString("extra_phone", phoneValue);
    bundle.putString("extra_pwd", pwdValue);
    bundle.putString("extra_data", companyDate);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments the three fields stay null, so the phone label shows empty text and no
    // codes are filled.
    if (bundle != null) {
      phone = bundle.getString("extra_phone");
      pwd = bundle.getString("extra_pwd");
      data = bundle.getString("extra_data");
    }

    phoneTv.setText(phone);
    fillCodesFromLink();
  }

  public final void fillCodesFromLink() {
    // Codes are filled only for an https link to exactly this host and the /download.html path.
    // For example, the query companyCode=A1&applyCode=B2 writes A1 and B2, while the same link
    // over http, or any other text, leaves both fields unchanged. A missing parameter yields null,
    // which empties that field.
    if (data != null) {
      Uri uri = Uri.parse(data);
      if ("https".equals(uri.getScheme()) && "www.app.example".equals(uri.getHost()) && "/download.html".equals(uri.getPath())) {
        String companyCode = uri.getQueryParameter("companyCode");
        String applyCode = uri.getQueryParameter("applyCode");
        companyCodeEdit.setText(companyCode);
        invitationCodeEdit.setText(applyCode);
      }
    }
  }

  @OnClick
  public void onBack() {
    requireActivity().onBackPressed();
  }

  @OnClick
  public void onScan() {
    startActivityForResult(new Intent(requireActivity(), ScanActivity.class), SCAN_QR_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results are ignored for both request codes.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (requestCode == 10) {
      if (loginListener != null) {
        loginListener.toCompanyList();
      }
    } else if (requestCode == SCAN_QR_CODE) {
      // The parameter data shadows the field, hence this.data; the scanned text replaces any link
      // from the arguments before the fields are refilled.
      this.data = data.getStringExtra("extra_decode_result");
      fillCodesFromLink();
    }
  }

  @OnClick
  public void commit() {
    String companyCode = companyCodeEdit.getText().toString();
    String applyCode = invitationCodeEdit.getText().toString();
    String joinName = nameEdit.getText().toString();
    // Nothing is sent when StringUtils.isEmpty holds for any of the three fields.
    if (StringUtils.isEmpty(companyCode) || StringUtils.isEmpty(applyCode) || StringUtils.isEmpty(joinName)) {
      return;
    }
    // phone is the argument value, not text read back from the screen; the label only displays it.
    LTLoginManager.getInstance().joinCompany2(phone, joinName, companyCode, applyCode)
        .compose(this.<NoBodyEntity>bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
          @Override
          public void onStart() {
            super.onStart();
            showProgressBar(R.string.toast_loading);
          }

          @Override
          public void onCompleted() {
            super.onCompleted();
            // RxJava calls onCompleted only after a normal finish, so this is the only shown path
            // that hides the progress bar.
            dismissProgressBar();
          }

          @Override
          public void onNext(NoBodyEntity result) {
            super.onNext(result);
            toastMessage("加入成功");
            // Logs in again with the phone and password taken from the arguments.
            loginAfterJoin();
          }
        });
  }

  public final void loginAfterJoin() {
    // Unlike commit, this chain applies switchSchedulers before the lifecycle binding.
    LTLoginManager.getInstance().login2(phone, pwd)
        .compose(Transformers.<LTLoginInfo>switchSchedulers())
        .compose(this.<LTLoginInfo>bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(new RxHttpSubscriber<LTLoginInfo>() {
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
          public void onNext(LTLoginInfo result) {
            super.onNext(result);
            // IM login goes through loginListener when it is set, otherwise through the host
            // activity if that implements ILTLogin; with neither, a successful login does nothing
            // further here.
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

}
