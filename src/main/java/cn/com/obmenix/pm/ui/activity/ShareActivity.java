/*
 * Handles an incoming share intent. onCreate clears the ShareManager singleton and registers this
 * activity as its download listener. It then either asks for READ_CONTACTS (for text/x-vcard) or
 * goes straight to loadShareData, which has ShareManager parse the intent. When
 * PmApp.getInstance().isCallActive() is true, the activity keeps its search UI and may send a
 * crash share; otherwise it parks a follow-up ShareActivity intent in InvokeStartManager and
 * restarts through PmSplashActivity. It finishes on back, on a RESULT_OK result, or on the RxBus
 * key "tag_share_to_user_with_finish".
 */
package cn.com.obmenix.pm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.NullObject;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.manager.InvokeStartManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.SearchStaticListSupportFragment;
import cn.com.obmenix.pm.ui.fragment.ShareFragment;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.util.MyLog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;

import xyz.sahildave.widget.SearchViewLayout;

public class ShareActivity extends BaseActivity implements ShareManager.DownloadShareInfoListener, EasyPermissions.PermissionCallbacks{

    /**
     * Bound in initToolBar and later handed to the search view for its toolbar animation, so
     * initToolBar must run before initSearchView.
     */
    public Toolbar toolbar;
    /**
     * Built only in initSearchView and null otherwise; the null checks in onStartDownload and
     * onDownloadEnd depend on that.
     */
    public MaterialDialog downloadDialog;
    /**
     * Holds the SearchStaticListSupportFragment from initSearchView so search text can be pushed
     * to it; null when initSearchView did not run.
     */
    public SearchListener searchListener;

    /**
     * Runs handleIncomingIntent on this activity's intent inside an Observable. A wait dialog
     * shows on subscribe and hides on completion, and bindUntilEvent(DESTROY) stops delivery once
     * the activity is destroyed.
     */
    public final void loadShareData(){
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShareManager.getInstance().handleIncomingIntent(ShareActivity.this, getIntent());
                // The value carries no data; onNext only treats it as the signal that intent
                // handling finished.
                return true;
            }
        })
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.waiting_dialog);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // With isCallActive() true the activity stays and at most a crash share
                        // follows; otherwise the parsed messages are handed on and this activity
                        // closes.
                        if (PmApp.getInstance().isCallActive()){
                            sendCrashShare();
                        }else{
                            // Rebuilds a ShareActivity intent on the application context, carrying
                            // ShareManager's messages and share_after_login=true. It is stored in
                            // InvokeStartManager before PmSplashActivity is started and this
                            // activity finishes.
                            Intent intent = new Intent(AppUtils.getAppContext(), ShareActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putParcelableArrayListExtra("msg", ShareManager.getInstance().getMessages());
                            intent.putExtra("share_after_login", true);
                            InvokeStartManager.getInstance().setIntent(intent);
                            Intent intentLogin = new Intent(ShareActivity.this, PmSplashActivity.class);
                            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentLogin);
                            finish();
                        }
                    }
                });
    }

    /**
     * Uses the layout's toolbar as the action bar when one exists; its up arrow goes to
     * onBackPressed, which only finishes.
     */
    public final void initToolBar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareActivity.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                MyLog.debug("ShareActivity", "onActivityResult");
                finish();
                break;
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_share);
        initToolBar();
        // Registered before the intent is handled so download callbacks reach this activity;
        // onDestroy clears it again.
        ShareManager.getInstance().setListener(this);
        ShareManager.getInstance().reset();
        // initSearchView also creates ShareFragment and the download dialog, so without this
        // branch the activity has neither.
        if (PmApp.getInstance().isCallActive()){
            this.initSearchView();
        }
        String type = getIntent().getType();
        // A vCard share needs READ_CONTACTS first; receiveDataWithReadContact loads at once if it
        // is granted, or requests it and is re-run after the grant.
        if(TextUtils.equals("text/x-vcard", type)) {
            receiveDataWithReadContact();
        } else {
            loadShareData();
        }
        // Any NullObject posted under this key finishes the activity on the main thread;
        // withBound(this) ties the subscription to RxDisposableManager.unsubscribe(this) in
        // onDestroy.
        RxBusBuilder.create(NullObject.class)
                .withBound(this)
                .withKey("tag_share_to_user_with_finish")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<NullObject>() {
                    @Override
                    public void accept(NullObject nullObject) {
                        finish();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ui_base, menu);
        // Reuses the shared base menu but relabels its search item; selecting it is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_search).setTitle(R.string.multi_select_activity_group_member);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtil.hide(this);
        // Stops the ShareManager singleton from calling back into this destroyed activity.
        ShareManager.getInstance().clearListener();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onDownloadEnd() {
        // A no-op when initSearchView never built the dialog. The dialog is non-cancelable, so
        // this is how it closes.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The item id is not checked, so any selection opens MultiSelectRosterActivity with
        // request code 1.
        startActivityForResult(new Intent(this, MultiSelectRosterActivity.class),1);
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial gets the app-settings dialog; after an ordinary denial nothing
        // else happens and loadShareData is not run.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Sized to the list so toArray fills this array rather than allocating one.
            String[] arr = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.rationale_ask_again)
                    .setRationale(PmUtils.getPermissionSettingsMessage(this, perms.toArray(arr)))
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The EasyPermissions forwarding below is what triggers onPermissionsGranted/Denied and
        // the re-run of receiveDataWithReadContact.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onStartDownload() {
        // Mirrors onDownloadEnd: a no-op without the dialog, and no second show while it is
        // already up.
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    @AfterPermissionGranted(350)
    public void receiveDataWithReadContact() {
        if(EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            this.loadShareData();
            return;
        }
        EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(this,Manifest.permission.READ_CONTACTS),
                350, Manifest.permission.READ_CONTACTS);
    }

    public final void sendCrashShare(){
        Intent intent = getIntent();
        boolean isShareCrash = intent.getBooleanExtra("isCrash", false);
        // Needs both the intent extra isCrash and PmUtils.isCrashReportEnabled(); the share then
        // goes to the user id "supportuser".
        if (isShareCrash && PmUtils.isCrashReportEnabled()){
            ShareManager.getInstance().confirmShareToChat(this, "supportuser", Contact.Type.user);
        }

    }

    /**
     * Called only from onCreate, after initToolBar, when isCallActive() is true.
     */
    public final void initSearchView() {
        setTitle(R.string.contacts_title);
        // One object is both the fragment shown in the expanded search view and the receiver of
        // query text, so the Fragment cast below must hold.
        searchListener = new SearchStaticListSupportFragment();
        final SearchViewLayout searchView = (SearchViewLayout) this.findViewById(R.id.search_layout);
        searchView.setExpandedContentSupportFragment(this, (Fragment)searchListener);
        searchView.handleToolbarAnimation(toolbar);

        searchView.setCollapsedHint(ResourcesUtil.getString(R.string.search_hint));
        searchView.setExpandedHint(ResourcesUtil.getString(R.string.search_hint));

        searchView.setExpandedSearchIcon(R.drawable.pm_ic_searchview_icon);
        searchView.setExpandedSearchOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setExpandedText("");
            }
        });
        searchView.setTransitionDrawables(new
                ColorDrawable(ContextCompat.getColor(this, R.color.main_greenColor)), new
                ColorDrawable(ContextCompat.getColor(this, R.color.library_EaseContactList_proceFrameColor)));
        // The finished-search callback and afterTextChanged both forward the query, so the
        // fragment gets each edit as well as the final text.
        searchView.setSearchListener(new SearchViewLayout.SearchListener() {
            @Override
            public void onFinished(String query) {
                searchListener.onQueryChanged(query);
            }
        });

        searchView.setSearchBoxListener(new SearchViewLayout.SearchBoxListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d("ShareActivity", "beforeTextChanged: " + charSequence + "," + start + "," + count + "," + after);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d("ShareActivity", "onTextChanged: " + charSequence + "," + start + "," + before + "," + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("ShareActivity", "afterTextChanged: " + editable);
                searchListener.onQueryChanged(editable.toString());
            }
        });

        // Shows ShareFragment in the content_layout container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.huawei.updatesdk.R.id.content_layout, new ShareFragment())
                .commit();

        // Built but not shown; onStartDownload and onDownloadEnd show and dismiss it, and
        // cancelable(false) keeps the user from closing it during a download.
        downloadDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_download_share_info, false)
                .cancelable(false)
                .build();

    }

    public interface SearchListener{
        void onQueryChanged(String query);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
