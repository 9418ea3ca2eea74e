/*
 * Binds a chat row that invites the user into a multi-party conference; the muc extra supplies the
 * room id, subject and creator. The subject line is hidden when the subject is empty, the creator
 * line is filled but hidden, and incoming messages show the sender's name. Tapping the bubble
 * shows a toast and stops if a call is already active. Otherwise it opens the conference room as a
 * non-creator with the current user's id and name, the chat id and the chat type. Empty overrides
 * of the remaining bind hooks leave the row without separate text, name, receipt or secret parts.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMucViewHandler extends ChatViewHandler {

    public View container;
    public TextView subjectView;
    public TextView senderView;
    public TextView creatorView;

    public ChatMucViewHandler(View itemView, ChatViewHandler.ChatCompatListener listener) {
        super(itemView, listener);
        container = itemView.findViewById(R.id.bubble_bg);
        subjectView = (TextView) itemView.findViewById(R.id.view_muc_subject_tv);
        senderView = (TextView) itemView.findViewById(R.id.tv_from);
        creatorView = (TextView) itemView.findViewById(R.id.view_muc_creator_tv);
    }

    @Override
    public void bindBubble() {
        // A long press goes to the listener's destroy handler, which finds the message through the
        // tag set on the next line.
        container.setOnLongClickListener(listener.getDestroyLongClickListener());
        container.setTag(R.id.tag_message, message);
        try {
            JSONObject json = new JSONObject(message.getExtra("extra_type_muc"));
            final String roomId = json.optString("id");
            final String subject = json.optString("subject");
            String creator = json.optString("creator");
            // Visibility follows the subject text: "" hides the line, and any other text shows it.
            if (StringUtils.isEmpty(subject)) {
                subjectView.setVisibility(View.GONE);
            } else {
                subjectView.setVisibility(View.VISIBLE);
            }
            subjectView.setText(subject);
            creatorView.setText(creator);
            // The creator text is filled but hidden on every bind here.
            creatorView.setVisibility(View.GONE);
            if (message.in()) {
                senderView.setText(ContactNameHelper.getUserDisplayName(message.from));
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked when the user taps, not at bind time, so it reflects a call
                    // started after the row was drawn.
                    if (RTCManager.getInstance().isInCall()) {
                        Toast.makeText(v.getContext(), R.string.tip_already_in_call_cannot_start_another,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The user joins as a non-creator. Room id and subject come from this bind's
                    // JSON, and the chat id and chat type come from the message.
                    new ActivityBuilder(MultiTalkRoomActivity.class)
                            .set("extra_is_creator", Boolean.FALSE)
                            .set("extra_room_id", roomId)
                            .set("extra_user_id", PmApp.currentUserId())
                            .set("extra_user_name", PmApp.getInstance().getLoginUserName())
                            .set("extra_subject", subject)
                            .set("extra_title", ResourcesUtil.getString(R.string.title_conference))
                            .set("extra_chat_id", message.contactId())
                            .set("extra_chat_type", message.type.toString())
                            .start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindText() {

    }

    @Override
    public void bindSecretView() {

    }

    @Override
    public void bindSecretTimer() {

    }

    @Override
    public void bindReceiptVisibility() {

    }

    @Override
    public void bindName() {

    }

    @Override
    public void setActive(View v, int position) {

    }

    @Override
    public void deactivate(View v, int position) {

    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }

    @Override
    public void setSelectionVisible(boolean selectionVisible) {

    }

    @Override
    public void updateCountdown() {

    }
}
