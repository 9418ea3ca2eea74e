/*
 * Sends a friend request with a message the user can edit. onCreate fills in the default text and
 * wires the send button. sendRequest disables the button and sends the request with the target id,
 * the message, a fresh random id and the group chosen by ownGroupId, showing a wait dialog until
 * the answer comes. Success shows a toast and closes with RESULT_OK; failure shows a toast and
 * enables the button again so the user can retry.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pmsdk.ToastUtil;

import retrofit2.converter.gson.NoBodyEntity;
import com.common.http.RxHttpSubscriber;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;
import java.util.UUID;

/**
 * Asks a user (extra "id") to become a friend: the user types the verification message (it
 * starts as "I am &lt;my name&gt;") and sends the request. On success the screen closes with
 * RESULT_OK.
 */
public class InputAuthActivity extends ToolbarActivity {

    public String toId;
    public EditText messageInput;
    public View sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_auth);
        setTitle(R.string.ui_input_auth_title);

        toId = getIntent().getStringExtra("id");
        // Without a target there is nothing to send; returning here skips binding the views.
        if (TextUtils.isEmpty(toId)) {
            finish();
            return;
        }

        messageInput = (EditText) findViewById(R.id.input_auth_message);
        String myName = PmApp.getInstance().getLoginUserName();
        // A null login name is replaced by an empty string before it goes into the default text.
        messageInput.setText(getString(R.string.ui_input_auth_default, myName == null ? "" : myName));
        // Puts the cursor at the end, so typing appends to the default text.
        messageInput.setSelection(messageInput.getText().length());

        sendButton = findViewById(R.id.input_auth_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    /** The requester's own group the new friend goes into: the default group, else the first. */
    public final String ownGroupId() {
        List<FriendGroupEntity> groups = AppClient.getInstance().getMyContactsManager().getAllGroups();
        if (groups == null || groups.isEmpty()) {
            // "0" is passed when the contacts manager has no groups.
            return "0";
        }
        for (FriendGroupEntity group : groups) {
            // The first group flagged 1 wins; when none is flagged, the first in the list is used.
            if (group.getIsDefault() == 1) {
                return String.valueOf(group.getGroupId());
            }
        }
        return String.valueOf(groups.get(0).getGroupId());
    }

    public final void sendRequest() {
        // Stays disabled for the whole request so a second tap can't send a duplicate; only the
        // error path turns it back on.
        sendButton.setEnabled(false);
        // Each send passes a new random UUID string and the message with surrounding whitespace
        // trimmed; the request is dropped if the screen is destroyed before it answers.
        AppClient.getInstance().getMyContactsManager().sendRosterRequest2(
                PmApp.currentUserId(),
                toId,
                MyContactsManager.RosterAction.REQUEST,
                messageInput.getText().toString().trim(),
                UUID.randomUUID().toString(),
                ownGroupId(),
                null)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity response) {
                        super.onNext(response);
                        ToastUtil.showShortResource(getApplicationContext(), R.string.ui_input_auth_sent);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // In RxJava onError ends the stream without onCompleted, so the wait
                        // dialog has to be hidden here as well.
                        hideWaitDialog();
                        sendButton.setEnabled(true);
                        ToastUtil.showShortResource(getApplicationContext(), R.string.ui_input_auth_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Reached after onNext on success, when the screen is already finishing.
                        hideWaitDialog();
                    }

                    @Override
                    public boolean toastError() {
                        // Returns false; onError above shows this screen's own failure message.
                        return false;
                    }
                });
    }
}
