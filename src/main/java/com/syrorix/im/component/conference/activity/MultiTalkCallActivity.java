/*
 * Shows an incoming multi-party call invitation over the lock screen and waits for an answer.
 * onCreate reads the invitation extras, fills the views, starts the default ringtone and schedules
 * a finish after the timeout. accept copies the room extras into an intent for
 * MultiTalkRoomActivity and finishes; reject, back and the timeout only finish. Every way out
 * therefore ends in onDestroy, which cancels the timer, stops the ringtone and clears the helper's
 * invite flag.
 */
package com.syrorix.im.component.conference.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.R;

/**
 * The invitation to a multi-party call: who invites, the room's title and subject, ringing until
 * the user answers or 60 seconds pass. Accepting opens MultiTalkRoomActivity to join the room
 * (extras as started by MultiTalkRoomHelper.startInviteActivity, joined as not the creator);
 * declining or the timeout just closes. Closing lets the next invitation show.
 */
public class MultiTalkCallActivity extends AppCompatActivity {

    /**
     * 60,000 ms, i.e. 60 seconds of ringing before the invitation closes by itself.
     */
    private static final long RING_TIMEOUT_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A timeout ends like a rejection, through finish and then onDestroy.
     */
    private final Runnable timeout = this::finish;
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, and lets the invitation show over the lock screen and wake the
        // display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_multi_talk_call);

        Intent intent = getIntent();
        String inviteUserId = intent.getStringExtra("extra_invite_user_id");
        String inviteUserName = intent.getStringExtra("extra_invite_user_name");
        String title = intent.getStringExtra("extra_title");
        String subject = intent.getStringExtra("extra_subject");

        // The photo is looked up by the inviter's id.
        MultiTalkRoomHelper.loadPhoto((ImageView) findViewById(R.id.invite_user_image), inviteUserId);
        ((TextView) findViewById(R.id.invite_user_name)).setText(
                TextUtils.isEmpty(inviteUserName) ? inviteUserId : inviteUserName);
        ((TextView) findViewById(R.id.invite_title)).setText(
                getString(R.string.multi_talk_invite_title, title == null ? "" : title));
        TextView subjectTv = findViewById(R.id.invite_subject);
        subjectTv.setText(subject);

        findViewById(R.id.btn_accept).setOnClickListener(v -> accept());
        findViewById(R.id.btn_reject).setOnClickListener(v -> finish());

        // getRingtone can return null, so ringing is skipped then.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
        handler.postDelayed(timeout, RING_TIMEOUT_MS);
    }

    private void accept() {
        Intent from = getIntent();
        Intent intent = new Intent(this, MultiTalkRoomActivity.class);
        intent.putExtra(MultiTalkRoomActivity.EXTRA_ROOM_ID, from.getStringExtra("extra_room_id"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_USER_ID, from.getStringExtra("extra_user_id"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_USER_NAME, from.getStringExtra("extra_user_name"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_TITLE, from.getStringExtra("extra_title"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_SUBJECT, from.getStringExtra("extra_subject"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_CHAT_ID, from.getStringExtra("extra_chat_id"));
        intent.putExtra(MultiTalkRoomActivity.EXTRA_CHAT_TYPE, from.getStringExtra("extra_chat_type"));
        // The invited user joins an existing room and is never its creator.
        intent.putExtra(MultiTalkRoomActivity.EXTRA_IS_CREATOR, false);
        startActivity(intent);
        // Finishing right after starting the room takes the invitation off the back stack, and its
        // onDestroy stops the ringing.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back declines, like the reject button.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it can't call finish after the activity is gone.
        handler.removeCallbacks(timeout);
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // Runs on every exit, so the next invitation can be shown.
        MultiTalkRoomHelper.setmInInvite(false);
        super.onDestroy();
    }
}
