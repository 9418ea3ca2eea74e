/*
 * Lists the users from the stored login info, one row per company, and logs in as the user of the
 * tapped row. A tap sets that user on LTLoginManager and asks SGManager to log in. While a call is
 * active, it logs out first and only switches once the logout reports a result. The fragment
 * receives SGManager login events between onCreate and onDestroy, and onLoginResult sends each
 * result code to the next screen, a verification step, a dialog or a toast. A verification screen
 * that returns OK sends a new login request.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.InvokeStartManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.VerificationActivity;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LTCompanyListFragment extends LTBaseLoginFragment
        implements SGManager.LoginListener {

    @OnClick(R.id.btnJoinCompany) public void toJoinCompany(){
        // Copied to a local first, so the null check and the call use the same reference.
        ILTLogin loginListener = this.loginListener;
        if(loginListener != null) loginListener.showCreateOrJoinView(true);
    }
    @Override public int getLayoutRes() {return R.layout.lt_fragment_companylist;}

    @OnClick(R.id.btnBack) public void onBack(){
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so login results only arrive while the fragment
        // exists.
        SGManager.addLoginListener(this);
    }

    @Override
    public void onDestroy() {
        SGManager.removeLoginListener(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // Without login info the list starts empty instead of failing.
        LTLoginInfo loginInfo = LTLoginManager.getInstance().getLoginInfo();
        final CompanyAdapter adapter = new CompanyAdapter(getContext(),
                loginInfo != null ? loginInfo.getUsers() : new ArrayList<LTUser>());
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, final int position){
                super.onItemClick(holder, position);
                // While a call is active, the current session is logged out before switching. The
                // user change and the new login run only in onNext of that logout.
                if(PmApp.getInstance().isCallActive()) {
                    LTLoginManager.getInstance().logout()
                            .compose(bindUntilEvent(FragmentEvent.DESTROY))
                            .subscribe(new SimpleSubscriber<Boolean>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // Posts the switch event on the bus and shows a progress bar
                                    // as soon as the logout starts, before its result arrives.
                                    RxBus.get().withKey("tag_switch_company").send(Boolean.TRUE);
                                    showProgressBar("", false);
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    super.onNext(aBoolean);
                                    LTLoginManager.getInstance().setUser(adapter.getItem(position));
                                    SGManager.getInstance().requestLogin(false, false);
                                }
                            });
                }else{
                    // With no active call, the user is switched and the login requested right
                    // away.
                    LTLoginManager.getInstance().setUser(adapter.getItem(position));
                    SGManager.getInstance().requestLogin(false, false);
                }
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration dividerDecoration = new SimpleItemDecoration();
        dividerDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_line_span));
        dividerDecoration.setDivideMode(0);
        // A 0.2dp hairline, padded on the left only.
        dividerDecoration.setStrokeWidth(DimenUtils.dpToPx(.2f));
        dividerDecoration.setDivideVerticalPadding(ResourcesUtil.getDimensionPixelSize(R.dimen.divide_line_margin));
        dividerDecoration.setVerticalPaddingOnlyLeft(true);
        dividerDecoration.showHeaderDecoration(true);
        dividerDecoration.showFooterDecoration(false);
        dividerDecoration.setVerticalHeaderPadding(false);
        dividerDecoration.setFooterCount(0);

        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapterWithHF);
    }

    /**
     * Binds each LTUser row to its company name and expiry state.
     */
    public static class CompanyAdapter extends BaseViewAdapter<LTUser> {

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.lt_item_company));
        }

        public CompanyAdapter(Context context, List<LTUser> dataSet) {
            super(context, dataSet);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            LTUser ltUser = getItem(position);
            LTUser.CompanyInfo companyInfo = ltUser.getCompany();
            // Without company info the name is empty. Otherwise getAbbreviateName or
            // getCompanyName is shown, depending on the StringUtils.isEmpty check.
            holder.textView(R.id.tvName).setText(companyInfo != null ? (StringUtils.isEmpty(companyInfo.getAbbreviateName()) ? companyInfo.getCompanyName() : companyInfo.getAbbreviateName() ) : "");
            // A user with no company info counts as not expired. An expired row shows its label
            // and its view is disabled.
            final boolean isExpired = companyInfo != null && companyInfo.isExpired();
            holder.textView(R.id.tvExpired).setVisibility(isExpired ? View.VISIBLE : View.GONE);
            holder.itemView.setEnabled(!isExpired);
        }
    }

    @Override
    public void onLoginStart() {
        // The progress bar stays until onLoginResult dismisses it, whatever the result code.
        showProgressBar(getString(R.string.lt_logining), false);
    }

    @Override
    public void onLoginResult(SGManager.SGLoginResult result) {
        dismissProgressBar();
        // Codes are checked in order. Any unmatched code shows the server message if it passes the
        // StringUtils.isBlank check, otherwise the register-fail text.
        if(result.getCode() == 1){
            Bundle bundle = getArguments();
            // Only when the arguments carry a non-empty id is the whole bundle copied into a chat
            // intent and stored on InvokeStartManager.
            if (bundle != null && !StringUtils.isEmpty(bundle.getString("id"))) {
                Intent intent = new Intent(getContext(), ChatsActivity.class);
                intent.putExtras(bundle);
                InvokeStartManager.getInstance().setIntent(intent);
            }

            // Goes to the data update screen when the full-text search store needs to be set up,
            // otherwise to the main screen. In both cases this activity finishes.
            if (AppClient.getInstance().getFTSMsgManager().needsFtsInit()) {
                new ActivityBuilder(DataUpdateActivity.class).start();
                getActivity().finish();
            } else {
                LTUtil.startActivity(getContext(), Main_Activity.class);
                getActivity().finish();
            }
        }else if(result.getCode() == 13){
            // Codes 13 and 14 both open verification for the user id, with type 2 or 3. Request
            // code 10 is the one onActivityResult answers.
            final Intent intent = new Intent(getContext(), VerificationActivity.class);
            intent.putExtra("extra_type", 2);
            intent.putExtra("extra_phone", result.getUserId());
            startActivityForResult(intent, 10);
        }else if(result.getCode() == 14) {
            final Intent intent = new Intent(getContext(), VerificationActivity.class);
            intent.putExtra("extra_type", 3);
            intent.putExtra("extra_phone", result.getUserId());
            startActivityForResult(intent, 10);
        }else if(result.getCode() == 5){
            LTDialogActivity.showUpdateInfo(getContext(), true);
        }else if(result.getCode() == 8){
            //登录失败
            ToastUtil.showShortResource(getContext(), R.string.lt_warn_login_fail);
        }else if(result.getCode() == 7){
            showRetryLoginDialog();
        }else if(result.getCode() == 4){
            //密码过期
            ToastUtil.showShortResource(getContext(), R.string.lt_warn_password_expired);
        }else if(result.getCode() == 10){
            //验证码过期
            ToastUtil.showShortResource(getContext(), R.string.lt_warn_authorization_code_expired);
        }else if(result.getCode() == 16){
            // Codes 16 and 17 both show the server's message in a dialog.
            dialogMessage(result.getMessage());
        }else if(result.getCode() == 17){
            dialogMessage(result.getMessage());
        }else if(!StringUtils.isBlank(result.getMessage())){
            ToastUtil.showShort(getContext(), result.getMessage());
        }else{
            //注册失败呢
            ToastUtil.showShortResource(getContext(), R.string.lt_warn_register_fail);
        }
    }

    @Override
    public void onLoginCompleted() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so no new login is sent.
        if(resultCode != Activity.RESULT_OK) return;
        // A confirmed verification repeats the login with the same arguments as the retry dialog.
        if(requestCode == 10) //输入验证码
            SGManager.getInstance().requestLogin(true, false);
    }

    /**
     * The button labelled reset_password asks for the login again. The other button opens the
     * login screen and finishes the current activity.
     */
    public final void showRetryLoginDialog(){
        new MaterialDialog.Builder(getContext())
                .title(R.string.lt_dialog_title_network_error_dialog)
                .content(R.string.lt_dialog_content_network_error_dialog)
                .positiveText(R.string.reset_password)
                .negativeText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SGManager.getInstance().requestLogin(true, false);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                LTUtil.startActivity(getContext(), PmLoginActivity.class);
                getActivity().finish();
            }
        }).show();
    }
}
