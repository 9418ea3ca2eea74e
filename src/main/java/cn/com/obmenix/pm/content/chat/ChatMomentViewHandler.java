/*
 * Binds a chat row that shares a moment. The moment extra is parsed as JSON, its title and
 * auto-linked content are shown, and tapping the container opens the moment's detail screen by id
 * and author. Unlike the ChatViewHandler subclasses, it extends ChatViewBaseHandler and does all
 * its work in bindMessage. It keeps its own listener reference only to ask whether the timestamp
 * is shown at this position.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.moments.ui.MomentsDetailActivity;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.utils.data.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMomentViewHandler extends ChatViewBaseHandler {

    public View container;
    public TextView titleView;
    public AutoLinkTextView contentView;
    public TextView timeView;

    public ChatViewHandler.ChatCompatListener listener;

    public ChatMomentViewHandler(View itemView, ChatViewHandler.ChatCompatListener listener) {
        super(itemView);

        container = itemView.findViewById(R.id.fl_container_moments);
        titleView = (TextView) itemView.findViewById(R.id.view_moment_title_tv);
        contentView = (AutoLinkTextView) itemView.findViewById(R.id.view_moment_content_tv);
        this.listener = listener;
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
    }

    @Override
    public void setActive(View v, int position) {

    }

    @Override
    public void deactivate(View v, int position) {

    }

    @Override
    public void bindMessage(int position, final Message message) {
        try {
            JSONObject momentJson = new JSONObject(message.getExtra("moment"));
            // getString throws JSONException for any missing key. A moment that lacks id, author,
            // authorname, content or title therefore leaves the title, content and click handler
            // as they were.
            final String id = momentJson.getString("id");
            final String author = momentJson.getString("author");
            // not displayed, but a missing author name still rejects the moment
            momentJson.getString("authorname");
            final String content = momentJson.getString("content");
            final String title = momentJson.getString("title");
            titleView.setText(title);
            Spanned spanned = ManagerProvider.obtainTextProcessor().buildAutoLinkText(content, contentView);
            contentView.setText(spanned);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ActivityBuilder(MomentsDetailActivity.class)
                            .set("extra_moment_id", NumberUtils.parseLong(id, -1L))
                            .set("extra_moment_author_uid", author)
                            .start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even when parsing failed, so the time row is updated on every bind.
        if (listener.isTimeShown(position)) {
            timeView.setText(MessageTimeHelper.formatChatTime(message.time()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }
}
