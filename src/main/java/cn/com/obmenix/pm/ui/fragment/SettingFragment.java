/*
 * Builds the settings screen: once the view exists, it inflates one of two layout stubs picked by
 * a config value, routes the clickable rows to one shared listener, and fills in the avatar, user
 * name, company name and version text. The listener maps each view id to a method that starts
 * another activity, shows the share dialog or logs out. Logout and restart both subscribe to the
 * login manager's logout observable, showing a progress bar on subscribe and acting on completion.
 * `app` is set in onCreate and `query` in initViews, so the click, refresh and resume paths depend
 * on both having run. A bus subscription bound to the fragment keeps the new-version badge current
 * until onDestroyView releases it.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.ui.activity.AboutActivity;
import cn.com.obmenix.pm.ui.activity.AttachmentsActivity;
import cn.com.obmenix.pm.ui.activity.ChatHistorySettingActivity;
import cn.com.obmenix.pm.ui.activity.CommonActivity;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.LTMsgMigrationServerActivity;
import cn.com.obmenix.pm.ui.activity.MsgNotificationSettingActivity;
import cn.com.obmenix.pm.ui.activity.OperationManualActivity;
import cn.com.obmenix.pm.ui.activity.PersonQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.RPRecordActivity;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.LTUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.PackageUtils;

import io.reactivex.functions.Consumer;

import rx.functions.Action0;

public class SettingFragment extends BaseFragment {

    /**
     * Assigned in onCreate; initViews and the share dialog read config values through it, so they
     * must not run before onCreate.
     */
    public PmApp app;
    /**
     * Bound to the root view in initViews after the stub is inflated; onResume, loadAvatar,
     * refreshUserInfo and the bus callback all look up views through it.
     */
    public AQuery query;
    /**
     * Set only after initViews has created `query`; setUserVisibleHint checks it so a visibility
     * change that arrives before the view exists does not reach refreshUserInfo.
     */
    public boolean viewCreated;

    @Override
    public int getLayoutRes() {
        return R.layout.pmfragment_setting;
    }

    /**
     * One listener shared by every view that initViews binds; it dispatches on the clicked view's
     * id, and an id with no case does nothing.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rl_common:
                    openCommon();
                    break;
                case R.id.rl_about:
                    openAbout();
                    break;
                case R.id.btn_restart:
                    restart();
                    break;
                case R.id.btn_logout:
                    logOut();
                    break;
                case R.id.btn_my_qr_code:
                    new ActivityBuilder(PersonQrCodeActivity.class).start();
                    break;
                case R.id.btn_company_qr_code:
                    new ActivityBuilder(CompanyQrCodeActivity.class).start();
                    break;
                case R.id.rl_operation_manual:
                    openOperationManual();
                    break;
                case R.id.rl_chat_history_settings:
                    openChatHistorySettings();
                    break;
                case R.id.rl_attachments:
                    openAttachments();
                    break;
                case R.id.rl_msg_notification_settings:
                    openMsgNotificationSettings();
                    break;
                case R.id.rl_record_wallet:
                    new ActivityBuilder(RPRecordActivity.class).start();
                    break;
                case R.id.btn_share:
                    showShareDialog();
                    break;
                case R.id.card_company_info:
                    switchCompany();
                    break;
                case R.id.btn_help_center:
                    // Started from the application context rather than the activity, so
                    // FLAG_ACTIVITY_NEW_TASK is added; the "entryPoint" extra carries "help" into
                    // the Flutter activity.
                    AppUtils.getAppContext().startActivity(
                            PmFlutterActivity.withNewEngine().build(AppUtils.getAppContext())
                            .putExtra("entryPoint", "help").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                    break;
                case R.id.rl_introduction:
                    openIntroduction();
                    break;
                case R.id.view_msg_migration_tv:
                    // this phone's side of moving chat history to a new phone
                    new ActivityBuilder(LTMsgMigrationServerActivity.class).start();
                    break;
            }
        }
    };

    /**
     * Shows a single-choice list from R.array.share_app_items with index 0 preselected. Index 0
     * sends the message as plain text through ACTION_SEND; any other index opens an SMS composer.
     * Both paths take the text from app.getConfigValueOrDefault with key "share_app_msg" and
     * R.string.share_app_msg as the default.
     */
    public final void showShareDialog() {
        new MaterialDialog.Builder(getContext())
                .items(R.array.share_app_items)
                .positiveText(R.string.face_share_title)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Intent.EXTRA_TEXT, app.getConfigValueOrDefault("share_app_msg", R.string.share_app_msg));
                            intent.setType("text/plain");
                            getContext().startActivity(intent);
                        } else {
                            // A bare "smsto:" URI names no recipient, so the user picks one in the
                            // SMS app; the message goes in the "sms_body" extra.
                            Uri uri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            sendIntent.putExtra("sms_body", app.getConfigValueOrDefault("share_app_msg", R.string.share_app_msg));
                            startActivity(sendIntent);
                        }
                        return true;
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    public final void initViews(View rootView) {
        // Only the exact config value "1" picks the custom stub; null, empty or any other value
        // inflates the default one. Every id bound below is looked up in whichever layout this
        // step inflated.
        if (TextUtils.equals("1", app.getConfig("setting_view_type"))) {
            ((ViewStub)rootView.findViewById(R.id.stub_setting_custom)).inflate();
        } else {
            ((ViewStub)rootView.findViewById(R.id.stub_setting)).inflate();
        }

        // Must come after the stub inflation above, otherwise the finds below would not see the
        // inflated views.
        query = new AQuery(rootView);
        query.find(R.id.rl_introduction).clicked(clickListener);
        query.find(R.id.rl_common).clicked(clickListener);
        query.find(R.id.rl_chat_history_settings).clicked(clickListener);
        query.find(R.id.rl_about).clicked(clickListener);
        query.find(R.id.btn_restart).clicked(clickListener);
        query.find(R.id.btn_logout).clicked(clickListener);
        query.find(R.id.btn_share).clicked(clickListener);
        query.find(R.id.rl_operation_manual).clicked(clickListener);
        query.find(R.id.rl_attachments).clicked(clickListener);
        query.find(R.id.rl_msg_notification_settings).clicked(clickListener);
        query.find(R.id.rl_record_wallet).clicked(clickListener);
        query.find(R.id.btn_my_qr_code).clicked(clickListener);
        query.find(R.id.card_company_info).clicked(clickListener);
        query.find(R.id.btn_help_center).clicked(clickListener);
        query.find(R.id.btn_company_qr_code).clicked(clickListener);
        query.find(R.id.view_msg_migration_tv).clicked(clickListener);

        // Initial badge state; the "tag_new_version" bus subscription in onViewCreated re-reads
        // the same flag later.
        query.find(R.id.iv_new_version).visibility(ManagerProvider.getInstance().getConfigManager().hasNewVersion() ? View.VISIBLE : View.GONE);

        // Only the exact value "1" hides the wallet record row; otherwise it stays visible with
        // the listener bound above.
        if (TextUtils.equals("1", app.getConfig("redpacket_disabled"))) {
            query.find(R.id.rl_record_wallet).gone();
        }

        // This check is opt-in: a missing or empty value hides the row just like "1" does, and
        // only some other value leaves rl_redpacket visible and clickable.
        String disable = app.getConfig("import_export_roster_disabled");
        if (TextUtils.isEmpty(disable) || "1".equals(disable)) {
            query.find(R.id.rl_redpacket).gone();
            query.find(R.id.rl_redpacket_seperatro).gone();
        } else {
            query.find(R.id.rl_redpacket).clicked(clickListener);
        }

        String versionName = PackageUtils.getVersionName(getContext());
        if (!TextUtils.isEmpty(versionName)) {
            // Keeps everything up to the first dot plus one more character, e.g. "12.0.3" gives
            // dotIndex 2 and substring(0, 4) = "12.0", shown as "版本 V12.0". With no dot, indexOf
            // returns -1 and only the first character is kept ("7" stays "7").
            int dotIndex = versionName.indexOf(".");
            String version = versionName.substring(0, dotIndex + 2);
            query.find(R.id.tv_sw_version_info).text(String.format("版本 V%s", version));
        }
        loadAvatar();
        refreshUserInfo();

        // The logout button is hidden only for the build whose pmapp_name string equals this
        // literal.
        if (TextUtils.equals(getString(R.string.pmapp_name), "examplecorp")) {
            query.find(R.id.btn_logout).gone();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public final void openCommon() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        startActivity(intent);
    }

    public final void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    public final void restart() {
        logout(true);
    }

    //注销
    public final void logOut() {
        AnalysisManager.getInstance().reportEvent("logOut");

        logout(false);
    }

    /**
     * true restarts the app after logout, false clears the login and closes the host activity;
     * both go through the same logout observable.
     */
    public final void logout(boolean restartMode) {
        if (restartMode){
            restartApp();
        }else{
            logoutAndFinish();
        }
    }

    /**
     * The progress bar appears when the logout observable is subscribed to; only the completion
     * path is overridden here, and it dismisses the bar before restarting.
     */
    public final void restartApp() {
        LTLoginManager.getInstance().logout().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgressBar(R.string.logining);
            }
        }).subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                dismissProgressBar();
                LTUtil.restartApp(getContext());
            }
        });
    }

    /**
     * On completion the cached login is cleared before LTUtil.onLogout runs, and the host activity
     * is finished last.
     */
    public final void logoutAndFinish() {
        LTLoginManager.getInstance().logout().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgressBar(R.string.logout_now);
            }
        }).subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                dismissProgressBar();
                LTLoginManager.getInstance().clearLoginCache();
                LTUtil.onLogout(getContext());
                getActivity().finish();
            }
        });
    }

    public final void openIntroduction(){
        Intent intent=new Intent();
        intent.setClass(getActivity(), IntroductionActivity.class);
        // Passes the current user's id under "id" so the introduction screen opens for that user.
        intent.putExtra("id", PmApp.currentUserId());
        startActivity(intent);
    }

    public final void openOperationManual() {
        Intent intent = new Intent(getActivity(), OperationManualActivity.class);
        startActivity(intent);
    }

    public final void openChatHistorySettings() {
        // The intent is built on the application context, so FLAG_ACTIVITY_NEW_TASK is added to
        // it.
        Intent intent = new Intent(getActivity().getApplicationContext(), ChatHistorySettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openAttachments() {
        new ActivityBuilder(AttachmentsActivity.class).start();
    }

    public final void openMsgNotificationSettings() {
        Intent intent = new Intent(getActivity(), MsgNotificationSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated has run; without the viewCreated check,
        // refreshUserInfo would use a null `query`.
        if (!isVisibleToUser || !viewCreated) {
            return;
        }

        refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates `query`, which both viewCreated and the bus
        // callback rely on.
        initViews(view);
        viewCreated = true;
        // Subscribes on the main thread to String events keyed "tag_new_version", bound to this
        // fragment so that RxDisposableManager.unsubscribe(this) in onDestroyView can drop it.
        RxBusBuilder.create(String.class).withBound(this)
                .withKey("tag_new_version")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The event payload is ignored; the badge is recomputed from the config
                        // manager each time an event arrives.
                        query.find(R.id.iv_new_version).visibility(ManagerProvider.getInstance().getConfigManager().hasNewVersion() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    public final void loadAvatar() {
        String id = PmApp.currentUserId();
        // With no logged-in user id no load is attempted, and the avatar view keeps whatever it
        // already shows.
        if (!TextUtils.isEmpty(id)) {
            GlideUtil.loadUserAvatar(id, query.find(R.id.iv_icon).getImageView());
        }
    }

    /**
     * With no user, both text views are left as they were; with a user but no company, only the
     * name is updated.
     */
    public final void refreshUserInfo() {
        LTUser user = LTLoginManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        query.find(R.id.tv_user_name).text(user.getUserName());
        if (user.getCompany() == null) {
            return;
        }

        String companyName = user.getCompany().getCompanyName();
        query.find(R.id.tv_company_name).text(companyName);
    }

    public final void switchCompany() {
        AnalysisManager.getInstance().reportEvent("switchCompany");

        // Reuses the login activity, with "extra_switch_company" set to true, to switch companies.
        Intent intent = new Intent(getContext(), PmLoginActivity.class);
        intent.putExtra("extra_switch_company", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so `app` is ready when initViews reads config.
        app = PmApp.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar on every resume, as loadAvatar does; `query` must already exist from
        // initViews.
        if (!TextUtils.isEmpty(PmApp.currentUserId())) {
            GlideUtil.loadUserAvatar(PmApp.currentUserId(), query.find(R.id.iv_icon).getImageView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the new-version subscription, so its callback cannot touch `query` after the
        // view is gone.
        RxDisposableManager.unsubscribe(this);
    }
}
