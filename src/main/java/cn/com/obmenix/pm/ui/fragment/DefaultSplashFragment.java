/*
 * Splash fragment that, once its view exists, either resumes a saved session or sends the user to
 * the login screen, then routes the login outcome. checkLoginState opens the chat or finishes if a
 * call is active; otherwise, with a saved user whose password time is under seven days, it
 * restores the message queue and requests a non-auto login through SGManager, and with no saved
 * user it goes to login after one second. SGManager calls back onLoginStart and onLoginCompleted
 * to show or hide the step view, and onLoginResult to choose the next screen by result code. A
 * "tag_skip_update" bus event also starts an auto login.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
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
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.notify.NotifyUtil;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Observable;
import rx.functions.Action1;

public class DefaultSplashFragment extends BaseFragment implements SGManager.LoginListener {
    @BindView(R.id.mp_bar) public MaterialProgressBar mpBar;
    @BindView(R.id.step_layout) public View stepLayout;
    @BindView(R.id.step_tv) public TextView stepTv;


    @Override public int getLayoutRes() {
        return R.layout.fragment_splash_default;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Boolean posted under "tag_skip_update" starts an auto login on the main thread; the
        // payload is ignored. The subscription is bound to this fragment and disposed in
        // onDestroy.
        RxBusBuilder.create(Boolean.class)
                .withBound(this)
                .withKey("tag_skip_update")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Boolean>() {
                    @Override public void accept(Boolean aBooleanPair) {
                            startLogin(DefaultSplashFragment.this, true);
                    }
                });

        // Paired with removeLoginListener in onDestroy.
        SGManager.addLoginListener(this);
    }

    @Override public void onLoginCompleted() {
        stepLayout.setVisibility(View.GONE);
    }

    @Override public void onLoginStart() {
        stepTv.setText(R.string.login_step_1);
        stepLayout.setVisibility(View.VISIBLE);
    }

    @Override public void onLoginResult(SGManager.SGLoginResult result) {
        // Code 1 continues into the app; every other code handled below ends in verification, a
        // dialog, an update prompt or the login screen.
        if(result.getCode()==1){
            Bundle bundle = getArguments();
            // A non-empty "id" argument means a chat should open; the intent is stored in
            // InvokeStartManager rather than started here.
            if (bundle!=null && !StringUtils.isEmpty(bundle.getString("id"))){
                Intent intent = new Intent(getContext(), ChatsActivity.class);
                intent.putExtras(bundle);
                InvokeStartManager.getInstance().setIntent(intent);
            }

            // When full-text search needs initialising, DataUpdateActivity runs instead of the
            // main screen and this host activity is closed.
            if (AppClient.getInstance().getFTSMsgManager().needsFtsInit()) {
                new ActivityBuilder(DataUpdateActivity.class).start();
                if (getActivity()!=null) {
                    getActivity().finish();
                }
            } else {
                openMainActivity();
            }
        } else if (result.getCode()==13) {
            // Codes 13 and 14 both open VerificationActivity with the user id as "extra_phone",
            // differing only in "extra_type" 2 versus 3; request code 10 brings an OK result back
            // to onActivityResult, which retries the login.
            Intent intent = new Intent(getContext(), VerificationActivity.class);
            intent.putExtra("extra_type", 2);
            intent.putExtra("extra_phone", result.getUserId());
            startActivityForResult(intent, 10);
        } else if (result.getCode()==14) {
            Intent intent = new Intent(getContext(), VerificationActivity.class);
            intent.putExtra("extra_type", 3);
            intent.putExtra("extra_phone", result.getUserId());
            startActivityForResult(intent, 10);
        }else if(result.getCode()==18){
            ToastUtil.showShort(getContext(), result.getMessage());
            toLogin();
        }else if (result.getCode() == 5) {
            // Code 5 only shows the update prompt and does not navigate away.
            LTDialogActivity.showUpdateInfo(getContext(), true);
        } else if (result.getCode() == 8) {
            ToastUtil.showShortResource(getContext(), R.string.invalid_username);
            toLogin();
        } else if (result.getCode() ==7) {
            showRetryDialog();
        } else if (result.getCode() ==4) {
            ToastUtil.showShortResource(getContext(), R.string.code_4_tips);
            toLogin();
        } else if (result.getCode() == 10) {
            ToastUtil.showShortResource(getContext(), R.string.code_10);
            toLogin();
        } else if (result.getCode() == 16) {
            // Codes 16 and 17 behave the same: the message is shown and any dismissal, including
            // the button, goes to the login screen.
            new MaterialDialog.Builder(getContext())
                    .title(R.string.title_error)
                    .content(result.getMessage())
                    .positiveText(R.string.text_btn_sure)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            toLoginFor(DefaultSplashFragment.this);
                        }
                    })
                    .show();
        } else if (result.getCode() == 17) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.title_error)
                    .content(result.getMessage())
                    .positiveText(R.string.text_btn_sure)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            toLoginFor(DefaultSplashFragment.this);
                        }
                    })
                    .show();
        }else {
            // Any unlisted code shows the server message if it has text, else a generic failure
            // string, then goes to login.
            if (!StringUtils.isBlank(result.getMessage())) {
                ToastUtil.showShort(getContext(), result.getMessage());
            } else {
                ToastUtil.showShortResource(getContext(), R.string.login_fail);
            }

            toLogin();
        }
    }

    public final void showRetryDialog() {
        // Not cancelable, so the user must pick retry, which repeats an auto login, or later,
        // which opens the login screen.
        new MaterialDialog.Builder(getContext())
                .title(R.string.title_error)
                .content(R.string.login_network_error_tips)
                .positiveText(R.string.login_network_error_retry)
                .negativeText(R.string.login_network_error_later)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        toLoginFor(DefaultSplashFragment.this);
                    }
                })
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        startLogin(DefaultSplashFragment.this, true);
                    }
                })
                .show();
    }

    /**
     * Does not call super and writes nothing into outState.
     */
    @Override public void onSaveInstanceState(Bundle outState) {

    }


    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkLoginState();
    }

    @Override public void onDestroy() {
        // Releases bus subscriptions bound with withBound(this) and stops SGManager callbacks
        // before the fragment goes away.
        RxDisposableManager.unsubscribe(this);
        SGManager.removeLoginListener(this);
        super.onDestroy();
    }

    public final void toLogin() {
        Bundle bundle = getArguments();
        // Forwards the splash launch arguments to the login screen, then closes the host activity.
        new ActivityBuilder(PmLoginActivity.class).putExtras(bundle).start();
        getActivity().finish();
    }

    public void toLoginDelayed() {
        // Bound until DESTROY, so a fragment destroyed within the 1000 ms delay never navigates.
        Observable.just(1).delay(1000, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override public void call(Integer integer) {
                       toLoginFor(DefaultSplashFragment.this);
                    }
                });
    }

    public void loginSilently() {

        // Silent means auto is false; user-driven retries pass true.
        login(false);
    }

    public final void openChatOrFinish() {
        Bundle bundle = getArguments();
        // With a chat id the chat opens directly; without one, a host that is not the task root
        // just finishes to reveal the activity beneath, and a root host opens the main screen.
        if (bundle!=null && !StringUtils.isEmpty(bundle.getString("id"))) {
            Intent intent = new Intent(getContext(), ChatsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            if(!getActivity().isTaskRoot()){
                getActivity().finish();
            }else {
                openMainActivity();
            }
        }
    }

    public final void openMainActivity() {
        // Started from the application context, so it works even when getActivity returns null,
        // which is checked before finishing.
        LTUtil.startActivity(AppUtils.getAppContext(), Main_Activity.class);
        if (getActivity()!=null) {
            getActivity().finish();
        }
    }

    public final void checkLoginState() {
        // An active call short-circuits before notifications are cancelled or any login is
        // attempted.
        if (PmApp.getInstance().isCallActive()) {
            openChatOrFinish();
            return;
        }



        NotifyUtil.cancelAll();

        if (LTLoginManager.getInstance().getUser()!=null){
            // get last login time.
            long lastPwdTime = PrefUtil.getLongWithDefault(getContext(), "key_login_pwd_time",
                    System.currentTimeMillis());
            long intval = System.currentTimeMillis();
            long diff = intval - lastPwdTime;

            // Milliseconds become days: 604,800,000 ms / 1000 / 60 / 60 / 24 = 7.0, which expires;
            // 561,600,000 ms gives 6.5 and continues.
            double days = diff / 1000.0 / 60 / 60 / 24;
            if (days >= 7.0) {
                LTLoginManager.getInstance().clearLoginCache();
                toastMessage(R.string.login_pwd_expired);
                toLogin();
                return;
            }

            // Pending messages are restored before the silent login is requested.
            AppClient.getInstance().getMessageManager().restoreQueue();

            loginSilently();
        }else {
            toLoginDelayed();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results continue; request code 10 comes from VerificationActivity and retries as
        // an auto login.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10){
            login(true);
        }
    }

    /**
     * Static helpers let anonymous callbacks call login and toLogin on this fragment.
     */
    public static void startLogin(DefaultSplashFragment fragment, boolean auto) {
        fragment.login(auto);
    }

    public static void toLoginFor(DefaultSplashFragment fragment) {
        fragment.toLogin();
    }

    public final void login(boolean auto) {
        // The second argument is always false from this fragment.
        SGManager.getInstance().requestLogin(auto, false);
    }
}
