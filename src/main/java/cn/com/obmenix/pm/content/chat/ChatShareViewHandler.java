/*
 * Binds a shared-link chat row: the bubble shows a default thumbnail, a title, and a description
 * parsed from the message's "extra_type_share" extra, and tapping it opens message.url through
 * FinestWebViewUtils.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.ShareUtil;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.yuyh.library.utils.StringUtils;

public class ChatShareViewHandler extends ChatViewHandler {

    public AutoLinkTextView contentView;
    public ImageView thumbView;
    public TextView titleView;

    public ChatShareViewHandler(View itemView, ChatCompatListener listener) {
        super(itemView, listener);
        thumbView = (ImageView) itemView.findViewById(R.id.message_share_thumb);
        titleView = (TextView) itemView.findViewById(R.id.message_share_title);
        contentView = (AutoLinkTextView) itemView.findViewById(R.id.chat_bubble_content);
        itemView.findViewById(R.id.chat_bubble_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinestWebViewUtils.openUrl(message.url);
            }
        });
        itemView.findViewById(R.id.chat_bubble_view).setOnLongClickListener(listener.getDestroyLongClickListener());
    }

    @Override
    public void updateCountdown() {

    }

    /**
     * Left empty; bindBubble writes contentView itself.
     */
    @Override
    public void bindTextContent(AutoLinkTextView messageContent) {

    }

    @Override
    public void bindBubble() {
        // Indexes 1 and 2 are read, so the parsed array needs at least three entries. An empty
        // description (index 1) falls back to message.url.
        String[] shareInfo = ShareUtil.parseShareInfo(message.getExtra("extra_type_share"));
        itemView.findViewById(R.id.chat_bubble_view).setTag(R.id.tag_message, message);
        GlideUtil.loadResource(R.drawable.share_default_thumb, thumbView);
        titleView.setText(shareInfo[2]);
        contentView.setText(StringUtils.isEmpty(shareInfo[1]) ? message.url : shareInfo[1]);
    }

    @Override
    public void setSelectionVisible(boolean isSelected) {

    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }

}
