/*
 * Shows a one-off alert in its own translucent activity, so any code with a Context can raise it.
 * Each static show method calls start with a type and optional extras; onCreate reads the type,
 * builds the matching dialog and shows it. When the dialog is dismissed, by a button or by Back
 * where allowed, the activity finishes. onDestroy closes a dialog still open without running that
 * finish. The password, kick-out, delete and frozen dialogs log the user out through toLogin.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.bean.GrayRelease;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PrefUtil;

/**
 * A dialog over whatever is on screen, started from anywhere (workers, managers, the login path):
 * update required, password changed, kicked out, user deleted or frozen, call ended by a phone
 * call, gray release offered, or a plain message. The screen is translucent and closes with the
 * dialog.
 */
public class LTDialogActivity extends Activity {

    /** The kind of dialog, as LTEventNoticeWorker sends it: 2 user deleted, 6 user frozen. */
    public static final String EXTRA_TYPE = "extra_flag";
    /**
     * Text for the plain message dialog.
     */
    public static final String EXTRA_MESSAGE = "extra_message";
    /**
     * Boolean for the update dialog: true leaves out the Later button.
     */
    public static final String EXTRA_FORCE = "extra_force";

    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_USER_DELETE = 2;
    public static final int TYPE_KICK_OUT = 3;
    public static final int TYPE_PWD_CHANGE = 4;
    public static final int TYPE_PHONE_CALL_RTC = 5;
    public static final int TYPE_USER_FROZEN = 6;
    public static final int TYPE_GRAY_UPDATE = 7;
    public static final int TYPE_MSG = 8;

    /**
     * Kept so onDestroy can close it along with the activity.
     */
    public AlertDialog dialog;

    public static void start(Context context, int type, Bundle extras) {
        Intent intent = new Intent(context, LTDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (extras != null) {
            // Extras are merged after the type is put.
            intent.putExtras(extras);
        }
        // Needed because context may be an application or service context, which can only start an
        // activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's version is refused by the server; with force the only way on is the update. */
    public static void showUpdateInfo(Context context, boolean force) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_FORCE, force);
        start(context, TYPE_UPDATE, b);
    }

    public static void showPwdChange(Context context) {
        start(context, TYPE_PWD_CHANGE, null);
    }

    public static void showKickOut(Context context) {
        start(context, TYPE_KICK_OUT, null);
    }

    public static void showUserDelete(Context context) {
        start(context, TYPE_USER_DELETE, null);
    }

    public static void showUserFrozen(Context context) {
        start(context, TYPE_USER_FROZEN, null);
    }

    public static void showPhoneCallRTC(Context context) {
        start(context, TYPE_PHONE_CALL_RTC, null);
    }

    public static void showGrayUpdateInfo(Context context) {
        start(context, TYPE_GRAY_UPDATE, null);
    }

    public static void showMsg(Context context, String message) {
        Bundle b = new Bundle();
        b.putString(EXTRA_MESSAGE, message);
        start(context, TYPE_MSG, b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is created translucent and without a title bar.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type falls back to the plain message, and any unknown type also lands in the
        // default branch.
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_MSG);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(R.string.lt_dialog_title);
        switch (type) {
            case TYPE_UPDATE: {
                final boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);
                builder.setMessage(R.string.lt_dialog_update_required)
                        .setPositiveButton(R.string.lt_dialog_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                startActivity(new Intent(LTDialogActivity.this, NewUpdateActivity.class));
                            }
                        });
                // With force there is no Later button, and since the update type is not
                // cancelable, Update is the only way to close the dialog.
                if (!force) {
                    builder.setNegativeButton(R.string.lt_dialog_later, null);
                }
                break;
            }
            case TYPE_PWD_CHANGE:
                builder.setMessage(R.string.lt_dialog_pwd_changed).setPositiveButton(android.R.string.ok, toLogin(false));
                break;
            case TYPE_KICK_OUT:
                builder.setMessage(R.string.lt_dialog_kicked).setPositiveButton(android.R.string.ok, toLogin(false));
                break;
            case TYPE_USER_DELETE:
                builder.setMessage(R.string.lt_dialog_user_deleted).setPositiveButton(android.R.string.ok, toLogin(true));
                break;
            case TYPE_USER_FROZEN:
                builder.setMessage(R.string.lt_dialog_user_frozen).setPositiveButton(android.R.string.ok, toLogin(true));
                break;
            case TYPE_PHONE_CALL_RTC:
                builder.setMessage(R.string.lt_dialog_phone_call_rtc).setPositiveButton(android.R.string.ok, null);
                break;
            case TYPE_GRAY_UPDATE: {
                // The config manager's gray release may be null, and then the version text is
                // empty.
                final GrayRelease release = ManagerProvider.obtainConfigManager().getGrayRelease();
                final String version = release == null ? "" : release.getVersion();
                // Shown once per gray version (ConfigManager checks the flag before starting it).
                PrefUtil.putBoolean(this, "gray_" + version, true);
                builder.setMessage(getString(R.string.lt_dialog_gray_update, version))
                        .setPositiveButton(R.string.lt_dialog_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                Intent update = new Intent(LTDialogActivity.this, NewUpdateActivity.class);
                                // The update screen receives the offered version under "ver".
                                update.putExtra("ver", version);
                                startActivity(update);
                            }
                        })
                        .setNegativeButton(R.string.lt_dialog_later, null);
                break;
            }
            default:
                // Also the TYPE_MSG branch, showing the EXTRA_MESSAGE text with an OK button.
                builder.setMessage(intent.getStringExtra(EXTRA_MESSAGE)).setPositiveButton(android.R.string.ok, null);
                break;
        }
        // Only the plain message, phone-call and gray-release dialogs close on Back; the others
        // must be answered with a button. A touch outside closes none of them.
        dialog = builder.setCancelable(type == TYPE_MSG || type == TYPE_PHONE_CALL_RTC || type == TYPE_GRAY_UPDATE).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // An AlertDialog dismisses itself when a button is tapped, so every way the dialog
                // ends comes through here and closes the activity.
                finish();
            }
        });
        dialog.show();
    }

    /** Back to the login screen, the session ended; a deleted or frozen account also forgets its saved login. */
    public final DialogInterface.OnClickListener toLogin(final boolean forget) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // For a deleted or frozen account only logoutAndClearCache is called here; this
                // screen does not call goToLogin in that case.
                if (forget) {
                    LTLoginManager.getInstance().logoutAndClearCache();
                    return;
                }
                LTLoginManager.getInstance().logout();   // the app's side only (not subscribed): the server ended this session, another phone may hold it
                // After logout the login screen is started; the dialog then dismisses and this
                // activity finishes.
                LTUtil.goToLogin(LTDialogActivity.this);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // The listener is removed first so that dismissing here does not call finish on an
            // activity that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
