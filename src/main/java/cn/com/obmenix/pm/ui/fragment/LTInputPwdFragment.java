/*
 * Second login step: shows the phone number passed in, takes a password and requires agreement to
 * the service terms before logging in. Agreement is stored in preferences. If it is missing, a
 * dialog with linked terms can grant it and resume the same step. On a successful login, the
 * fragment hands off to the IM login through the listener or the hosting activity.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.activity.ForgetPwdActivity;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PrefUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.google.android.material.textfield.TextInputEditText;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import timber.log.Timber;

public class LTInputPwdFragment extends LTBaseLoginFragment {

    public String phone;

    @BindView(R.id.mPhoneTv)
    public TextView mPhoneTv;

    @BindView(R.id.mPwdEdit)
    public TextInputEditText mPwdEdit;

    @BindView(R.id.mTermCk)
    public AppCompatCheckBox termCk;

    @BindView(R.id.mTermTv)
    public AutoLinkTextView termTv;

    /**
     * Passes the phone through arguments, so it is read back in onViewCreated and survives
     * fragment recreation.
     */
    public static LTInputPwdFragment newInstance(String phone) {
        LTInputPwdFragment fragment = new LTInputPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_input_pwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the two phrases matched by the custom regex become tappable. Each one opens its
        // bundled HTML page.
        termTv.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
        termTv.setCustomRegex("服务协议|隐私政策");
        termTv.setCustomModeColor(Color.parseColor("#C0C0C0"));
        termTv.enableUnderLine();
        termTv.setAutoLinkText("已阅读并同意服务协议及隐私政策");
        // Without arguments, phone stays null and the phone label shows nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }
        mPhoneTv.setText(phone);

        // Pre-checks the box if the user agreed earlier.
        termCk.setChecked(PrefUtil.getBooleanWithDefault(getContext(), "key_agree_terms", false));
        termTv.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String s, int start, int end) {
                if (TextUtils.equals("服务协议", s)) {
                    FinestWebViewUtils.openWebPageWithMenu("服务协议", "file:///android_asset/lingtalk-service.html", true, false);
                } else if (TextUtils.equals("隐私政策", s)) {
                    FinestWebViewUtils.openWebPageWithMenu("隐私政策", "file:///android_asset/lingtalk-privacy.html", true, false);
                }
            }
        });
    }

    @OnClick(R.id.mForgetPwdBtn)
    public void toSetPwd() {
        // Opens the password-reset screen for the same phone number.
        ForgetPwdActivity.start(phone, "忘记密码", true);
    }


    @OnClick(R.id.mSwitchAccountTv)
    public void switchAccount() {
        if (loginListener != null) {
            loginListener.toInputAccount();
        }
    }

    @OnClick(R.id.mNextBtn)
    public void doNext() {
        // An empty password ends the step silently, without a message.
        if (StringUtils.isEmpty(mPwdEdit.getText().toString())) {
            return;
        }
        // Unchecked terms show the dialog and stop here. The login only proceeds after agreement.
        if (!termCk.isChecked()) {
            AutoLinkTextView autoLinkTextView = new AutoLinkTextView(getContext());
            autoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            autoLinkTextView.setCustomRegex("服务协议|隐私政策");
            autoLinkTextView.setCustomModeColor(ResourcesUtil.getColor(R.color.cr_blue));
            autoLinkTextView.enableUnderLine();
            autoLinkTextView.setAutoLinkText("请先同意服务协议和隐私政策");
            autoLinkTextView.setPadding(DimenUtils.dpToPx(30), DimenUtils.dpToPx(20), DimenUtils.dpToPx(20), DimenUtils.dpToPx(20));
            autoLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            autoLinkTextView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String s, int start, int end) {
                    if (TextUtils.equals("服务协议", s)) {
                        FinestWebViewUtils.openWebPageWithMenu("服务协议", "file:///android_asset/lingtalk-service.html", true, false);
                    } else if (TextUtils.equals("隐私政策", s)) {
                        FinestWebViewUtils.openWebPageWithMenu("隐私政策", "file:///android_asset/lingtalk-privacy.html", true, false);
                    }
                }
            });
            new MaterialDialog.Builder(getContext())
                    .title(R.string.prompt).customView(autoLinkTextView, false)
                    .negativeText("取消")
                    .positiveText("同意")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Agreeing checks the box and persists the choice before calling
                            // doNext again. On that second call the terms check passes, so the
                            // call does not loop.
                            termCk.setChecked(true);
                            PrefUtil.putBoolean(getContext(), "key_agree_terms", true);
                            doNext();
                        }
                    }).show();
            return;
        }
        // The password is encrypted before sending. The request is tied to the fragment's lifetime
        // and uses the shared scheduler switch.
        LTLoginManager.getInstance()
                .login2(phone, LTUtil.encryptPassword(mPwdEdit.getText().toString()))
                .compose(this.<LTLoginInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .compose(Transformers.<LTLoginInfo>switchSchedulers())
                .subscribe(new RxHttpSubscriber<LTLoginInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows a blocking progress indicator while the request runs. It is
                        // dismissed in onCompleted.
                        showProgressBar(R.string.request_wait);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onNext(LTLoginInfo info) {
                        super.onNext(info);
                        // The attached login listener takes priority. Otherwise the hosting
                        // activity is used if it implements ILTLogin, and if neither applies
                        // nothing follows the login.
                        if (loginListener != null) {
                            Timber.tag(LTInputPwdFragment.class.getSimpleName()).d("iLogin.loginIM");
                            loginListener.loginIM();
                        } else if (getActivity() instanceof ILTLogin) {
                            ((ILTLogin) getActivity()).loginIM();
                        }
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
