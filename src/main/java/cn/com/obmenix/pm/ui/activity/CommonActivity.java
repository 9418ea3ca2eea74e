/*
 * Builds the general-settings screen. It applies the theme, inflates one of two layout variants
 * from a ViewStub according to a config flag, wires each row to onClick and pre-sets each checkbox
 * from UserSettingManager. Toggle rows go through toggleSetting, which flips the checkbox and
 * stores the new value under a string key, so the box and the stored flag change together. Other
 * rows open activities or dialogs. The language dialog saves the chosen index and restarts the app
 * from the splash screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.ui.ThemeManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.setting.RomUtil;
import com.common.setting.SettingsCompat;
import com.common.util.LanguageUtil;
import com.thefinestartist.builders.ActivityBuilder;

/**
 * 常规设置
 */
public class CommonActivity extends ToolbarActivity implements View.OnClickListener {


    /**
     * Settings store shared by initViews, which reads the initial checkbox states, and
     * toggleSetting, which writes changes; it is assigned in onCreate before initViews runs.
     */
    public UserSettingManager userSettings;
    public int themeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up its attributes; views created before setTheme would keep the old style.
        themeId = new ThemeManager(this).getThemeStyle();
        setTheme(themeId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // initViews uses both query and userSettings, so both must be assigned before that call.
        query = new AQuery(this);
        userSettings = UserSettingManager.getInstance(this);
        initViews();
    }

    public AQuery query;

    public final void initViews() {

        // Only a config value of exactly "1" selects the alternate stub; any other value, null
        // included, selects the default one. Just one stub is inflated, and the find calls below
        // then look up ids in whichever layout it brought in.
        if (TextUtils.equals("1", pmApp.getConfigValue("setting_view_type"))) {
            ViewStub stub = (ViewStub) findViewById(R.id.common_main_black);
            stub.inflate();
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.common_main);
            stub.inflate();
        }

        setTitle(R.string.common_setting);

        //图片
        query.find(R.id.item_pic).clicked(this);
        //语音消息
        query.find(R.id.item_ptt).clicked(this);
        //退出时删除
        query.find(R.id.item_delete_on_exit).clicked(this);
        //密码更改
        query.find(R.id.item_modify_passwd).clicked(this);
        //模式切换
        query.find(R.id.item_img).clicked(this);
        //树形显示
        query.find(R.id.item_OS_display_tree).clicked(this);
        //黑名单
        query.find(R.id.item_black_list).clicked(this);
        //运行权限管理
        query.find(R.id.item_hammer_running).clicked(this);
        //后台运行显示
        query.find(R.id.item_back_running_show).clicked(this);
        //关闭通知设置
        query.find(R.id.item_close_msg_notification).clicked(this);
        //设备管理
        query.find(R.id.device_management).clicked(this);
        //语言
        query.find(R.id.language_layout).clicked(this);
        //退出登录后继续接收消息
        query.find(R.id.item_exit_receive_msg).clicked(this);
        //字号设置
        query.find(R.id.font_seting).clicked(this);
        //修改手机号码
        query.find(R.id.change_phone_number).clicked(this);

        //选中图片
        query.find(R.id.checkbox_pic).checked(userSettings.isPicEnabled());
        //选中语音
        query.find(R.id.checkbox_ptt).checked(userSettings.isPttEnabled());
        //退出时删除
        query.find(R.id.checkbox_delete_on_exit).checked(userSettings.isDeleteMsgOnExit());
        //头像等显示方式
        query.find(R.id.checkbox_img).checked(userSettings.isRosterDisplayByList());
        //树形显示
        query.find(R.id.checkbox_OS_display_tree).checked(userSettings.isOsDisplayTree());
        //后台运行显示
        query.find(R.id.checkbox_back_running_show).checked(userSettings.isBackRunningShow());
        //退出继续接收消息
        query.find(R.id.checkbox_exit_receive_msg).checked(userSettings.isExitReceiveMsg());

        //其他系统隐藏运行管理项
        if (!RomUtil.isKeepAliveRom() && !RomUtil.isBackgroundLimitRom()) {
            // The running-management row stays visible only on ROMs that RomUtil reports as
            // keep-alive or background-limiting; on every other ROM it is hidden.
            query.find(R.id.item_hammer_running_management).gone();
        }

    }


    //语言选择
    public final void showLanguageDialog() {
        // The list preselects the index LanguageUtil currently reports; the choice is only applied
        // when the positive button is pressed, so picking an item and then cancelling changes
        // nothing.
        new MaterialDialog.Builder(CommonActivity.this)
                .items(R.array.languages)
                .itemsCallbackSingleChoice(LanguageUtil.getLanguageIndex(CommonActivity.this),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                                // Returning true accepts the tapped item as the new selection;
                                // nothing is stored until onPositive runs.
                                return true;
                            }
                        }
                )
                .positiveText(R.string.choose)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int selectedIndex = dialog.getSelectedIndex();
                        LanguageUtil.setLanguageIndex(CommonActivity.this, selectedIndex);
                        Intent intent = new Intent(CommonActivity.this, PmSplashActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the current
                        // task before the splash screen starts, so no screen from before the
                        // language change stays on the back stack; finish() then closes this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).negativeText(R.string.cancel)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each toggle case pairs a row with its checkbox id and the key that toggleSetting writes;
        // navigation cases start an activity, the notification row shows a dialog, and ids not
        // listed are ignored.
        switch (v.getId()) {
            //flag1 图片开关设置
            case R.id.item_pic:
                toggleSetting(R.id.checkbox_pic, "pic");
                break;
            //flag2 语音设置
            case R.id.item_ptt:
                toggleSetting(R.id.checkbox_ptt, "ptt");
                break;
            //flag3 删除
            case R.id.item_delete_on_exit:
                toggleSetting(R.id.checkbox_delete_on_exit, "deleteMsgOnExit");
                break;
            //flag4 密码更改
            case R.id.item_modify_passwd:
                startActivity(new Intent(this, ModifyPasswdActivity.class));
                break;
            //flag5 头像等显示方式
            case R.id.item_img:
                toggleSetting(R.id.checkbox_img, "roster_display_by_list");
                break;
            //flag6 树形显示
            case R.id.item_OS_display_tree:
                toggleSetting(R.id.checkbox_OS_display_tree, "os_display_tree");
                break;
            //flag7 用户黑名单
            case R.id.item_black_list:
                openBlackList();
                break;
            //flag8 运行权限管理
            case R.id.item_hammer_running:
                new ActivityBuilder(CommonRunningPermissionSettingActivity.class).start();
                break;
            //flag9 后台运行显示
            case R.id.item_back_running_show:
                toggleSetting(R.id.checkbox_back_running_show, "back_running_show");
                break;
            //flag10 关闭通知功能设置
            case R.id.item_close_msg_notification:
                // When SettingsCompat.isGranted returns true, only a message dialog is shown;
                // otherwise a dialog offers to open the system settings page through
                // SettingsCompat.openSettings, and cancelling does nothing.
                if (SettingsCompat.isGranted(this)) {
                    dialogMessage(R.string.close_notification_error);
                } else {
                    new MaterialDialog.Builder(this)
                            .title(R.string.title_tip)
                            .content(R.string.open_msg_notification_dialog_content)
                            .positiveText(R.string.open_setting)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    SettingsCompat.openSettings(CommonActivity.this);
                                }
                            })
                            .negativeText(R.string.cancel)
                            .show();
                }
                break;
            //flag11 设备管理
            case R.id.device_management:
                new ActivityBuilder(DeviceManagementActivity.class).start();
                break;
            //flag12 修改语言设置
            case R.id.language_layout:
                showLanguageDialog();
                break;
            //flag13 退出后继续接收消息
            case R.id.item_exit_receive_msg:
                toggleSetting(R.id.checkbox_exit_receive_msg, "exit_receive_msg");
                break;
            //修改手机号码
            case R.id.change_phone_number:
                new ActivityBuilder(ChangePhoneActivity.class).start();
                break;
            //字体设置
            case R.id.font_seting:
                new ActivityBuilder(FontSizeActivity.class).start();
                break;
        }
    }

    /**
     * Flips the CompoundButton at resId and then persists its new state, so after the call the
     * stored value equals what the box shows. Example: a checked checkbox_pic becomes unchecked,
     * and putBoolean("pic", false) is written. The view at resId must be a CompoundButton, or the
     * cast throws ClassCastException.
     */
    public final void toggleSetting(int resId, String key) {
        CompoundButton cb = (CompoundButton) query.find(resId).getView();
        cb.setChecked(!cb.isChecked());
        userSettings.putBoolean(key, cb.isChecked());
    }

    /**
     * Opens the blacklist screen through an intent built on the application context with the
     * NEW_TASK flag added.
     */
    public final void openBlackList() {
        Intent drafts = new Intent(getApplicationContext(), BlackListActivity.class);
        drafts.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(drafts);
    }

}
