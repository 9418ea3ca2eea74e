/*
 * Shows and edits notification preferences: vibration, message detail, sound and two sound
 * sub-switches, plus the names of two chosen ringtones. initView loads each switch from
 * UserSettingManager. Each click handler flips its switch and stores the new state under its own
 * key. Each ringtone row opens MessageToneSettingActivity with a preference key. On RESULT_OK,
 * updateToneText rereads the RingtoneInfo stored under that key, and after a new-message tone
 * change the prompt sound player also reloads its ringtone.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.RingtoneInfo;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.manager.ManagerProvider;

import com.thefinestartist.utils.preferences.PreferencesUtil;

public class MsgNotificationSettingActivity extends ToolbarActivity {
    @BindView(R.id.vibrate)
    CompoundButton vibrateCk;
    @BindView(R.id.cb_msg_notice_detail)
    CompoundButton msgNoticeDetailCk;
    @BindView(R.id.sound)
    CompoundButton soundCk;
    @BindView(R.id.msg_sound_sw)
    CompoundButton msgSoundSw;
    @BindView(R.id.sub_sound_sw)
    CompoundButton subSoundSw;
    @BindView(R.id.msg_tone)
    TextView msgToneTv;
    @BindView(R.id.sub_msg_tone)
    TextView subMsgToneTv;
    @BindView(R.id.sound_layout)
    View soundLayout;

    private UserSettingManager userSettings;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_notification);
        ButterKnife.bind(this);
        userSettings = UserSettingManager.getInstance(this);
        initView();
    }

    private void initView() {
        setTitle(R.string.msg_notification);

        vibrateCk.setChecked(userSettings.isVibrate());
        msgNoticeDetailCk.setChecked(userSettings.isMsgNoticeDetail());

        // This listener is attached before soundCk is loaded, so restoring the stored value also
        // shows or hides soundLayout.
        soundCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                soundLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        msgSoundSw.setChecked(userSettings.isSoundMsg());
        soundCk.setChecked(userSettings.isSound());
        subSoundSw.setChecked(userSettings.isSubSound());

        // Sets the visibility again, because setChecked does not call the listener when the state
        // does not change.
        soundLayout.setVisibility(soundCk.isChecked() ? View.VISIBLE : View.GONE);

        msgNoticeDetailCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        updateToneText(false);
        updateToneText(true);
    }

    @OnClick
    void onVibrateSettingChange() {
        // The handler flips the switch itself and then stores the state read back after the flip,
        // so the stored value always matches the switch.
        vibrateCk.setChecked(!vibrateCk.isChecked());
        userSettings.putBoolean("vibrate", vibrateCk.isChecked());
    }

    @OnClick
    void onMsgNoticeDetailChange() {
        msgNoticeDetailCk.setChecked(!msgNoticeDetailCk.isChecked());
        userSettings.putBoolean("msg_notice_detail", msgNoticeDetailCk.isChecked());
    }

    @OnClick
    void onSoundSettingChange() {
        // Flipping soundCk also fires its change listener, which shows or hides the sub-sound
        // rows.
        soundCk.setChecked(!soundCk.isChecked());
        userSettings.putBoolean("sound", soundCk.isChecked());
    }

    @OnClick
    void onMsgSoundSettingChange() {
        msgSoundSw.setChecked(!msgSoundSw.isChecked());
        userSettings.putBoolean("sound_msg", msgSoundSw.isChecked());
    }


    @OnClick
    void onSubSoundSettingChange() {
        subSoundSw.setChecked(!subSoundSw.isChecked());
        userSettings.putBoolean("sub_sound", subSoundSw.isChecked());
    }

    @OnClick
    void selectNewMsgNoticeVoice() {
        Intent it = new Intent(this, MessageToneSettingActivity.class);
        it.putExtra("extra_title", getString(R.string.select_new_msg_ringtone));
        // The key tells the tone screen where to store its choice; updateToneText(false) reads the
        // same key, and request 0 routes the result back here.
        it.putExtra("extra_key", "key_ringtone");
        startActivityForResult(it, 0);
    }

    @OnClick // 新订阅消息提醒
    void selectNewSubMsgNoticeVoice() {
        Intent it = new Intent(this, MessageToneSettingActivity.class);
        it.putExtra("extra_title", getString(R.string.select_sub_msg_ringtone));
        it.putExtra("extra_key", "key_sub_msg_ringtone");
        startActivityForResult(it, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: request 0 refreshes the new-message tone and reloads the
        // player, while request 1 refreshes only the subscription tone.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 0) {
                    updateToneText(false);
                    ManagerProvider.obtainPromptSoundPlayer().reloadRingtone();
                } else if (requestCode == 1) {
                    updateToneText(true);
                }
                break;
            default:
                break;
        }
    }

    // 根据key读取铃声信息，显示到对应的控件
    private void updateToneText(boolean b) {
        // true reads "key_sub_msg_ringtone" and false reads "key_ringtone"; when nothing is
        // stored, the default-ringtone string is shown.
        if (b) { // 订阅消息提醒
            RingtoneInfo ringtoneInfo = PreferencesUtil.getObject("key_sub_msg_ringtone", null);
            if (ringtoneInfo != null) {
                subMsgToneTv.setText(ringtoneInfo.getName());
            } else {
                subMsgToneTv.setText(R.string.default_ringtone);
            }
        } else { // 新消息提醒
            RingtoneInfo ringtoneInfo = PreferencesUtil.getObject("key_ringtone", null);
            if (ringtoneInfo != null) {
                msgToneTv.setText(ringtoneInfo.getName());
            } else {
                msgToneTv.setText(R.string.default_ringtone);
            }
        }
    }
}
