/*
 * Shows an emoticon message as an animated GIF, which Glide loads from the app's emoji assets. A
 * fixed image is shown instead when the emoticon key has no folder part. A long press on the
 * bubble goes to the listener's destroy handler; the remaining overrides do nothing.
 */
package cn.com.obmenix.pm.content.chat;

import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import cn.com.obmenix.pm.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.yuyh.library.utils.data.JSONUtils;

public class ChatEmojiViewHandler extends ChatViewHandler {
    public ImageView emojiImage;
    public View contentView;

    public ChatEmojiViewHandler(View view, ChatViewHandler.ChatCompatListener listener) {
        super(view, listener);
        emojiImage = (ImageView) view.findViewById(R.id.chat_emoji_img);
        contentView = view.findViewById(R.id.chat_bubble_view);
        contentView.setOnLongClickListener(listener.getDestroyLongClickListener());
    }

    @Override
    public void bindBubble() {
        contentView.setTag(R.id.tag_message, message);
        contentView.setTag(R.id.tag_position, position);
        // A missing key yields "", which has no underscore and so takes the fallback image.
        String emotionKey = JSONUtils.getString(message.getExtra("extra_type_emotion"), "key", "");
        // the part after the first '_' names the emoji folder in the assets
        String[] keyParts = emotionKey.split("_");
        // Example: key "x_face" splits into "x" and "face" and loads emoji/face/x_face. Any part
        // after a second underscore is ignored when choosing the folder.
        if (keyParts.length > 1) {
            Glide.with(context).asGif().load(Uri.parse("file:///android_asset/emoji/" + keyParts[1] + "/" + emotionKey))
                    .apply(new RequestOptions().placeholder(2131231009)).into(emojiImage);
        } else {
            emojiImage.setImageResource(2131233274);
        }
    }

    @Override
    public void updateCountdown() {
    }

    @Override
    public void setSelectionVisible(boolean checked) {
    }

    /**
     * This message type has no destroyed text.
     */
    @Override
    public Spannable createDestroyedText() {
        return null;
    }

    @Override
    public void bindTextContent(AutoLinkTextView textView) {
    }
}
