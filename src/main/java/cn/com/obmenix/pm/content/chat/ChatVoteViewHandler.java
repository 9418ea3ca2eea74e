/*
 * Binds a vote notice row that is built directly on ChatViewBaseHandler rather than
 * ChatViewHandler. It parses the message's "extra_vote" JSON for voteId, uid and subject, then
 * fills the title with the publisher's display name, the subject and the avatar. A tap on the vote
 * layout opens VoteDetailActivity for that vote. The time label shows only when the listener
 * reports it for this position, and the selection and list-activation hooks do nothing.
 */
package cn.com.obmenix.pm.content.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.ui.activity.VoteDetailActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.thefinestartist.utils.content.ResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatVoteViewHandler extends ChatViewBaseHandler {
    public TextView titleView;
    public TextView subjectView;
    public ImageView avatarView;
    public View detailView;
    public ChatViewHandler.ChatCompatListener listener;
    public TextView timeView;


    /**
     * Read by the click listener at tap time, so it always matches the vote bound most recently.
     */
    public long voteId;

    public ChatVoteViewHandler(View view, ChatViewHandler.ChatCompatListener listener) {
        super(view);
        detailView = view.findViewById(R.id.vote_layout);
        avatarView = view.findViewById(R.id.avatar);
        titleView = view.findViewById(R.id.title);
        subjectView = view.findViewById(R.id.subject);
        this.listener = listener;
        timeView = view.findViewById(R.id.time);
    }

    @Override
    public void bindMessage(int position, Message message) {
        try {
            // Any missing key or malformed JSON throws JSONException, which is caught; the title,
            // subject and avatar then keep whatever this recycled row showed before.
            JSONObject jsonObject = new JSONObject(message.getExtra("extra_vote"));
            voteId = jsonObject.getLong("voteId");
            String uid = jsonObject.getString("uid");
            String subject = jsonObject.getString("subject");

            String userName = ContactNameHelper.getUserDisplayName(uid);
            String title = ResourcesUtil.getString(R.string.mms_published_vote, userName);
            titleView.setText(title);
            subjectView.setText(subject);
            GlideUtil.loadAvatar(uid, avatarView);
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteDetailActivity.startThs(voteId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the time label is updated even when the vote data fails to
        // parse.
        if (listener.isTimeShown(position)) {
            timeView.setText(MessageTimeHelper.formatChatTime(message.time()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectionVisible(boolean visible) {

    }

    /**
     * The video-list visibility hooks are unused for vote rows.
     */
    @Override
    public void setActive(View view, int i) {

    }

    @Override
    public void deactivate(View view, int i) {

    }
}
