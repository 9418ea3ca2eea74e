/*
 * Builds a text chat row's secret (self-destruct) controls on top of ChatViewHandler, which
 * supplies query, message, context and listener. bindBubble sets the long-press destroy handler
 * and, for non-secret messages, adds a double-tap that opens the full body in ShowTextActivity.
 * updateCountdown switches a secret row between a timer notice with an arrow, shown before the
 * countdown is opened, and the countdown views. Taps on those views go to secretClickListener,
 * which asks the fire-message manager to start destruction. The two arrow spannables are built
 * once per holder and reused on every bind.
 */
package cn.com.obmenix.pm.content.chat;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.ShowTextActivity;
import cn.com.obmenix.pm.ui.view.VerticalImageSpan;

import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;

public class ChatTextViewHandler extends ChatViewHandler {
    /**
     * 显示正常文字时的箭头
     */
    public Spannable arrowTextLeft;
    /**
     * Used for direction 1: the timer notice followed by two spaces, with the right arrow image
     * spanning characters 5 to 6.
     */
    public Spannable arrowTextRight;

    public ChatTextViewHandler(View view, ChatCompatListener listener) {
        super(view, listener);
        VerticalImageSpan imageSpanRight = new VerticalImageSpan(context, R.drawable.timer_chat_right);
        VerticalImageSpan imageSpanLeft = new VerticalImageSpan(context, R.drawable.timer_chat_left);

        arrowTextRight = new SpannableString(ResourcesUtil.getString(R.string.mms_timer_notice) + "  ");
        // The span range is fixed at 5..6 (end exclusive), so it covers exactly one character
        // whatever the notice text's length.
        arrowTextRight.setSpan(imageSpanRight, 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two leading spaces give the left arrow image (range 0..2) characters to sit on without
        // covering the notice text.
        arrowTextLeft = new SpannableString("  " + ResourcesUtil.getString(R.string.mms_timer_notice));
        arrowTextLeft.setSpan(imageSpanLeft, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void bindBubble() {
        // Clears any click listener a reused row left on the bubble.
        query.find(R.id.bubble).clicked(null);
        // The message tag lets the shared destroy long-click listener find which message was
        // pressed.
        query.find(R.id.right_secret).tag(R.id.tag_message, message).longClicked(listener.getDestroyLongClickListener());
        // Only non-secret messages get the double-tap opener, and hide the secret label a reused
        // row may show. Secret ones keep whatever updateCountdown binds on these views.
        if (!message.secret) {
            query.find(R.id.text_secret).gone();
            query.find(R.id.text_secret_icon).gone();
            query.find(R.id.right_secret).clicked(new View.OnClickListener() {
                // A new listener is created on each bind, so this starts at 0 and the first tap
                // after a bind never opens the viewer.
                public long lastClickTime = 0;

                @Override
                public void onClick(final View v) {
                    long now = System.currentTimeMillis();
                    long diff = now - lastClickTime;
                    // Taps at 1000 ms and 1300 ms give a diff of 300, which opens the viewer; a
                    // third tap at 1600 ms opens it again because lastClickTime was moved to 1300.
                    if (diff < 500) {
                        new ActivityBuilder(ShowTextActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .set("extra_text", message.body)
                                .start();
                    }
                    lastClickTime = now;
                }
            });
        }
    }

    @Override
    public void updateCountdown() {
        // Both views share the listener and message tag, so tapping either one starts the
        // countdown.
        query.find(R.id.text_secret).clicked(secretClickListener).tag(R.id.tag_message, this.message).longClicked(listener.getDestroyLongClickListener());
        query.find(R.id.right_secret).clicked(secretClickListener).tag(R.id.tag_message, this.message).longClicked(listener.getDestroyLongClickListener());
        if (!message.openSecret) {//没有打开倒计时,显示一个箭头
            query.find(R.id.right_secret).gone();
            query.find(R.id.text_secret).visible();
            // Direction 1 gets the notice with the arrow after it, any other direction gets the
            // arrow before it.
            query.find(R.id.text_secret).text(message.direction == 1 ? arrowTextRight : arrowTextLeft);
            query.find(R.id.text_secret_icon).image(R.drawable.timer_white).visible();
            return;
        }
        //打开倒计时
        if (message.direction == 0) {//自己发的
            // Sender side hides the notice and shows the destroy-timing icon; the receiver branch
            // hides the icon instead.
            query.find(R.id.text_secret).gone();
            query.find(R.id.text_secret_time).gone();
            query.find(R.id.text_secret_icon).image(R.drawable.pubtn_destroy_timing_selector).visible();
            query.find(R.id.right_secret).visible();
        } else {//收的
            query.find(R.id.text_secret).gone();
            query.find(R.id.text_secret_icon).gone();
            query.find(R.id.right_secret).visible();
        }
    }

    /**
     * Reads the handler's message field at click time, so after a rebind it acts on the newly
     * bound message.
     */
    public View.OnClickListener secretClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!message.secret) {//未打开即时摧毁,不处理
                return;
            }
            //开始销毁计时
            AppClient.getInstance().getFireMsgManager().openSecretMessage(message);
        }
    };


    @Override
    public Spannable createDestroyedText() {
        // Direction 1 puts "  -" after the destroy text with the incoming icon; otherwise "-  "
        // comes first with the outgoing icon.
        if (message.direction == 1) {
            return createSpannableWithIcon(ResourcesUtil.getString(R.string.mms_timer_destroy) + "  -", R.drawable.bubblein_timer_selector);
        } else {
            return createSpannableWithIcon("-  " + ResourcesUtil.getString(R.string.mms_timer_destroy), R.drawable.bubbleout_timer_selector);
        }
    }


    @Override
    public void setSelectionVisible(boolean visible) {
        // For text rows the selection control is the right_secret view, the same view that carries
        // the double-tap and secret listeners.
        if (visible) {
            query.find(R.id.right_secret).visible();
        } else {
            query.find(R.id.right_secret).gone();
        }
    }
}
