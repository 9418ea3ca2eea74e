/*
 * Binds a chat row that stands for several forwarded messages merged into one bubble. It reads a
 * title, a content text and a uuids string from the merge extra and shows the title and content.
 * Tapping the bubble opens the merged-message screen with the uuids and the title. A long press
 * goes to the listener's destroy handler, and the message is attached to the view as a tag. The
 * other bind hooks are overridden with empty bodies, so this row draws no separate text, name,
 * receipt or secret-timer parts.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.ui.activity.MergeMsgShowActivity;

import com.thefinestartist.builders.ActivityBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMergeForwardViewHandler extends ChatViewHandler {

    public View container;
    public TextView titleView;
    public TextView senderView;
    public TextView contentView;

    public ChatMergeForwardViewHandler(View itemView, ChatCompatListener listener) {
        super(itemView, listener);

        container = itemView.findViewById(R.id.bubble_bg);
        titleView = (TextView) itemView.findViewById(R.id.view_merge_title_tv);
        senderView = (TextView) itemView.findViewById(R.id.tv_from);
        contentView = (TextView) itemView.findViewById(R.id.view_merge_content_tv);
    }

    @Override
    public void bindBubble() {
        container.setOnLongClickListener(listener.getDestroyLongClickListener());
        // The tag carries the message to the shared long-click listener, which receives only the
        // view.
        container.setTag(R.id.tag_message, message);
        try {
            // If the extra is not valid JSON, the texts and the click listener are not replaced,
            // and the view keeps whatever an earlier bind set.
            final JSONObject json = new JSONObject(message.getExtra("extra_type_merge"));
            final String title = json.optString("title");
            final String content = json.optString("content");
            final String uuids = json.optString("uuids");
            titleView.setText(title);
            contentView.setText(content);
            // Only incoming messages set the sender's display name. Outgoing ones leave senderView
            // untouched.
            if (message.in()) {
                senderView.setText(ContactNameHelper.getUserDisplayName(message.from));
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActivityBuilder(MergeMsgShowActivity.class)
                            .set("extra_uuids", uuids)
                            .set("extra_title", title)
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
