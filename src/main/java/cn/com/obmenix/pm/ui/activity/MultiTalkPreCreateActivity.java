/*
 * Gates and sets up a multi-party call. onCreate stops when a call is active and reopens the room
 * screen when a room is already in progress. Otherwise it opens the contact picker under request
 * code 1127, with persons only and a maximum of 9. An OK result turns the chosen contacts into a
 * JSON array of userId/userName objects and asks for a subject, which is prefilled from the login
 * user name. Create then starts MultiTalkRoomActivity as creator with a random room id, and
 * closing the dialog finishes this screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;

import org.apache.commons.lang.math.RandomUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiTalkPreCreateActivity extends BaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the picker, closes this screen as well.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // 1127 is the request code used for the contact picker in onCreate; an OK result with
        // another code leaves the screen open.
        if (requestCode == 1127) {
            ArrayList<Contact> mContacts = data.getParcelableArrayListExtra("extra_contacts");
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : mContacts) {
                JSONObject json = new JSONObject();
                // A JSONException skips only that contact; the rest still go into the array.
                try {
                    json.put("userId", contact.id);
                    json.put("userName", contact.name);
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 选择完成后输入会议名称

            final String subject = String.format("%s的多方通话", PmApp.getInstance().getLoginUserName());
            // The default subject is typed into the input box after show and is also the fallback
            // in createRoom when the box is left empty. inputRange sets a 15-character limit,
            // signalled in red, and the allow-empty flag accepts an empty box.
            new MaterialDialog.Builder(this)
                    .title(R.string.mutil_talk_meeting)
                    .inputRange(0, 15, Color.RED)
                    .input(R.string.mutil_talk_meeting_input_subject_hint, 0, true, (dialog, input) -> ignoreInput(dialog, input))
                    .positiveText(R.string.create)
                    .onPositive((dialog, which) -> createRoom(subject, jsonArray, dialog, which))
                    .negativeText(R.string.cancel)
                    .dismissListener(this::onDialogDismissed)
                    .show()
                    .getInputEditText()
                    .setText(subject);

        }

    }

    /**
     * Dismissal, however the dialog closes, finishes this screen.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    private void createRoom(String subject, JSONArray jsonArray, MaterialDialog dialog, DialogAction which) {
        // RandomUtils.nextInt(1000000) gives a room id from 0 to 999999 as decimal text without
        // padding, e.g. 4071 becomes "4071".
        String roomId = String.valueOf(RandomUtils.nextInt(1000000));
        String subject1 = dialog.getInputEditText().getText().toString();
        // When StringUtils.isEmpty matches the typed text, the prefilled default subject is used.
        if (StringUtils.isEmpty(subject1)) {
            subject1 = subject;
        }
        // 进入创建会议的页面
        new ActivityBuilder(MultiTalkRoomActivity.class)
                .set("extra_is_creator", Boolean.TRUE)
                .set("extra_room_id", roomId)
                .set("extra_user_id", PmApp.currentUserId())
                .set("extra_user_name", PmApp.getInstance().getLoginUserName())
                .set("extra_subject", subject1)
                .set("extra_title", getString(R.string.mutil_talk_meeting))
                .set("extra_users", jsonArray.toString())
                .start();
    }

    /**
     * No-op input callback; the typed text is read from the input box in createRoom instead.
     */
    public static void ignoreInput(MaterialDialog dialog, CharSequence input) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An ongoing call blocks creating a multi-party call: a toast is shown and the screen
        // closes.
        if (RTCManager.getInstance().isInCall()) {
            Toast.makeText(this, R.string.chat_session_rtc_talk_in, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // If a multi-party room is already active, its room screen is reopened instead of creating
        // a new one.
        if (MultiTalkRoomHelper.isInMultiRoom()) {
            Intent intent = new Intent(AppUtils.getAppContext(), MultiTalkRoomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // The current user is passed both as a disabled and as a preselected contact, with the
        // name set only on the preselected entry.
        ArrayList<Contact> disableContacts = new ArrayList<>();
        disableContacts.add(Contact.create(PmApp.currentUserId(), Contact.Type.user));
        ArrayList<Contact> selectContacts = new ArrayList<>();
        selectContacts.add(Contact.create(PmApp.currentUserId(), Contact.Type.user, PmApp.getInstance().getLoginUserName()));

        Intent intent = new Intent(this, NewContactsPickerActivity.class);
        intent.putExtra("extra_disable_contacts", disableContacts);
        intent.putExtra("extra_contacts", selectContacts);
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", getString(R.string.mutil_talk_meeting));
        intent.putExtra("extra_max_select", 9);
        startActivityForResult(intent, 1127);
    }

}
