/*
 * Settings screen for the Windows client handled by MyWindowsClientManager. A checkbox mirrors and
 * changes its silenced state and swaps the icon to match. The other actions confirm and exit its
 * login, send a lock packet when the socket is connected, or open a chat addressed to the current
 * user's own id for sending files.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.protocol.TerminalLockNotification;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;

public class WindowClientSettingActivity extends ToolbarActivity
{

    @BindView(R.id.silence_ck) public AppCompatCheckBox silenceCk;
    @BindView(R.id.pc_icon) public ImageView pcImageView;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windows_client_setting);
        // By this point the binding has already attached the checked listener, since the field is
        // set. A stored true state therefore runs onSilenceChange, which writes the value back and
        // switches to the silenced icon.
        silenceCk.setChecked(MyWindowsClientManager.getInstance().isSilenced());
    }

    @OnCheckedChanged(R.id.silence_ck) public void onSilenceChange(CompoundButton ck, boolean checked)
    {
        MyWindowsClientManager.getInstance().setSilenced(checked);
        // The icon follows the checkbox on every change, including the initial restore in
        // onCreate.
        if (checked) pcImageView.setImageResource(R.drawable.ic_pc_silence_white);
        else pcImageView.setImageResource(R.drawable.ic_pc_white);
    }

    @OnClick(R.id.exit_login_tv) public void exitWindowsLogin()
    {
        new MaterialDialog.Builder(this).title(R.string.tip)
            .content("确认退出桌面版领语？")
            .positiveText("退出")
            .positiveColor(ResourcesUtil.getColor(R.color.red))
            .onPositive(new MaterialDialog.SingleButtonCallback()
            {
                @Override public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                {
                    // This runs only on the positive button. The manager is notified before the
                    // screen closes, and cancelling does nothing.
                    MyWindowsClientManager.getInstance().notifyTerminalExit();
                    finish();
                }
            })
            .negativeText("取消")
            .show();
    }

    @OnClick(R.id.lock_pc_tv) public void lockPc()
    {
        // When the socket is down, nothing is sent and no message appears.
        if (PmApp.getInstance().isSocketConnected())
        {
            LTSocketManager.getInstance()
                .sendPacket(new TerminalLockNotification(PmApp.currentUserId()));
            toastMessage("已发送指令");
        }
    }

    @OnClick(R.id.send_file_tv) public void sendFile()
    {
        // Uses the current user's own id as the chat target, so files go to the user's own
        // conversation.
        PmApp.getInstance().openChat(WindowClientSettingActivity.this, Contact.Type.user, PmApp.currentUserId());
    }
}
