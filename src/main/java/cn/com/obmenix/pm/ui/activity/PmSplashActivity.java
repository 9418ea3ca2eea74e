/*
 * Entry screen that checks the storage-write and phone-state permissions before showing
 * DefaultSplashFragment under the tag "LOGIN_FRAGMENT", with the launch extras as its arguments.
 * If either permission is missing, it asks through EasyPermissions with request code 124. A grant
 * reruns replaceFragment through the annotation, and a denial offers the app settings screen.
 * Coming back from settings triggers one more check in onResume. Activity results are forwarded to
 * the tagged fragment.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.AppStatusManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.fragment.DefaultSplashFragment;
import cn.com.obmenix.pm.util.PmUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.LanguageUtil;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PmSplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public final String logTag = getClass().getSimpleName();
    public boolean retryPermission = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Found by the tag used in replaceFragment. Before the fragment is added (while
        // permissions are pending) there is nothing to forward to.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs ahead of any fragment restored from saved
        // state.
        AppStatusManager.getInstance().markBusy();
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate: ");
        setContentView(R.layout.activity_single_fragment_container);
        SGManager.getInstance().setKickFlag(false);//初始化被踢标记
        replaceFragment();
    }


    /**
     * The 124 annotation makes EasyPermissions call this again once both permissions are granted
     * under that request code. commitAllowingStateLoss keeps the swap from throwing when it runs
     * from onResume or a permission callback after state has been saved.
     */
    @AfterPermissionGranted(124)
    public void replaceFragment() {
        if (EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")) {
            Fragment firstFragment = new DefaultSplashFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                firstFragment.setArguments(args);
            }
            PmApp.getInstance().initPath();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, firstFragment, "LOGIN_FRAGMENT").commitAllowingStateLoss();
        } else {
            String message = PmUtils.getPermissionRequestMessage(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
            EasyPermissions.requestPermissions(this, message,
                    124,
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The denied permissions are turned into a settings message. The positive button opens app
        // settings, and the negative one finishes the activity, since the splash cannot continue
        // without them.
        if (perms.size() > 0) {
            String[] result = new String[perms.size()];
            new MaterialDialog.Builder(this)
                    .title(R.string.permission)
                    .content(PmUtils.getPermissionSettingsMessage(this, perms.toArray(result)))
                    .positiveText(R.string.go_settings)
                    .positiveColor(ResourcesUtil.getColor(R.color.md_grey_400))
                    .negativeText(R.string.close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PmUtils.openAppSettings();
                            // Makes onResume re-check after returning from settings. onResume
                            // clears it, so replaceFragment runs only once per return.
                            retryPermission = true;
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the method annotated with 124.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: ");
        if (retryPermission) {
            retryPermission = false;
            replaceFragment();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtil's locale so this activity's resources follow
        // the app language.
        super.attachBaseContext(LanguageUtil.attachLocale(newBase));
    }

}
