/*
 * Gets contact permissions, requests a LingTalk OAuth code, and on success opens the Flutter sales
 * entry with that code in its route. onCreate calls init, which either starts the OAuth request
 * under a wait dialog or asks for both contact permissions. Once they are granted, EasyPermissions
 * reruns init through its annotation, using the permission results forwarded to it. The OAuth
 * result comes back to onActivityResult under request code 100, and every path there finishes this
 * activity.
 */
package cn.com.obmenix.pm.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.util.PmUtils;

import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;
import com.syrorix.sdk.lingtalk.oauth.LingTalkOauth;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SAPreActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_WRITE_CONTACTS = 3010;

    /**
     * The shared request code ties the permission request to this annotation, so granting both
     * permissions calls init again.
     */
    @AfterPermissionGranted(REQUEST_CODE_WRITE_CONTACTS)
    private void init() {
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (EasyPermissions.hasPermissions(this, perms)) {
            showWaitDialog();
            LingTalkOauth.requestOauthCode(getIntent().getStringExtra("app_key"), getString(R.string
                    .app_name), R.drawable.ic_flutter, 100, this);
        } else {
            EasyPermissions.requestPermissions(this,
                    PmUtils.getPermissionRequestMessage(this, Manifest.permission.WRITE_CONTACTS),
                    REQUEST_CODE_WRITE_CONTACTS,
                    perms);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that is not OK, from any request, ends the activity without a message.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        if (requestCode == 100) {
            if (data == null) {
                toastMessage("授权取消");
                finish();
                return;
            }

            // A missing ret extra reads as -1 and takes the failure branch.
            int ret = data.getIntExtra("ret", -1);

            if (ret == 0) {
                LingTalkCodeResult result = (LingTalkCodeResult) data.getParcelableExtra("data");
                String code = result.getCode();

                // For example, code abc with a launch URI whose query is x=1 gives the route
                // ?lyntokCode=abc&x=1. With no URI or an empty query, the route stays
                // ?lyntokCode=abc.
                String route = "?lyntokCode=" + code;
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String extra = uri.getQuery();
                    if (extra != null && extra.length() > 0) {
                        route += "&" + extra;
                    }
                }

                startActivity(PmFlutterActivity.withNewEngine()
                        .initialRoute(route)
                        .build(this)
                        .putExtra("entryPoint", "sale")
                        .putExtra("splash_drawable_id", R.drawable.ic_salesperson_home_bg)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                return;
            } else {
                toastMessage("授权失败");
            }
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        // Hides the wait dialog shown by init before the activity is torn down.
        hideWaitDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only permanently denied permissions get the settings dialog; an ordinary denial shows
        // nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The array is sized to the list so toArray fills it rather than allocating a new one.
            String[] nameList = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.hint_permission_title)
                    .setRationale(PmUtils.getPermissionSettingsMessage(this, perms.toArray(nameList)))
                    .build()
                    .show();
        }
    }
}
