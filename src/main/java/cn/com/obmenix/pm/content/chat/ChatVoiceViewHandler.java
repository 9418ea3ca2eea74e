/*
 * Binds voice message rows: bubble width scaled by duration, which views get playClickListener for
 * each transfer state, auto-download of unstarted attachments, and the play animation. bindBubble
 * handles normal rows: it sizes the bubble, may start a download, hands off to bindDownloadState
 * for received or bindSendState for sent messages, then syncs the animation with
 * PMVoiceAudioPlayer. updateCountdown handles secret rows and first calls bindAttachment, which
 * draws the duration on text_secret and picks its click handler. playClickListener toggles
 * playback of the bound message after its guards pass.
 */
package cn.com.obmenix.pm.content.chat;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.ui.view.RoundProgressBar;
import cn.com.obmenix.util.Utils;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.ScreenUtils;

public class ChatVoiceViewHandler extends ChatViewHandler {
    public ChatVoiceViewHandler(View view, ChatCompatListener listener) {
        super(view, listener);
    }

    @Override
    public void updateCountdown() {
        // bindAttachment sets text, tags and listeners first; the visibility changes below then
        // pick which views show.
        bindAttachment();
        query.find(R.id.text_secret).visible();
        if (!message.openSecret) {//未打开销毁计时
            // Only the bubble's click is cleared; any listener bindAttachment put on text_secret
            // stays.
            query.find(R.id.bubble).clicked(null);//将播放禁用
            query.find(R.id.text_secret_icon).image(R.drawable.timer_white).visible();
        } else {//打开计时销毁
            query.find(R.id.text_secret).gone();
            // Once the countdown is opened, the selection view is shown through
            // setSelectionVisible.
            setSelectionVisible(true);
            if (message.direction == 0) {
                query.find(R.id.text_secret_time).gone();
                query.find(R.id.text_secret_icon).image(R.drawable.pubtn_destroy_timing_selector).visible();
            } else {
                query.find(R.id.text_secret).gone();
                query.find(R.id.text_secret_icon).gone();
            }
        }
    }

    public final void bindAttachment() {
        // Requires at least one attachment; an empty list makes get(0) throw.
        Message.Attachment attachment = this.message.attachments.get(0);
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        query.find(R.id.bubble).tag(R.id.tag_message, message).tag(R.id.tag_key_attachment, attachment);
        query.find(R.id.text_secret).tag(R.id.tag_message, message).tag(R.id.tag_key_attachment, attachment).longClicked(listener.getDestroyLongClickListener());
        // Direction 1 puts the dash before the duration and others after it: time 12 gives "-12''"
        // or "12''-".
        query.find(R.id.text_secret).text(message.direction == 1 ? createSpannableWithIcon("-" + attachment.time + "''", R.drawable.bubblein_voice_message_play_3) : createSpannableWithIcon(attachment.time + "''-", R.drawable.bubbleout_voice_message_play_3));

        // Progress is hidden and reset first so only the in-progress branches below reveal it.
        query.find(R.id.voice_progress).gone();
        ((RoundProgressBar) query.find(R.id.voice_progress).getView()).setProgress(attachment.progress);

        if (message.direction == 0) {
            if (ftResult == Message.Attachment.FtResult.INPROGRESS) {
                query.find(R.id.voice_progress).visible();
            } else if (ftResult == Message.Attachment.FtResult.UNSTART) {
                // An unstarted own message is only acted on when it came from another client; the
                // return skips the general listener assignment below.
                if (message.msgSendFromMyOtherClient()) {
                    if (shouldAutoTransfer(Message.Attachment.FtType.AUTODOWNLOAD)) {
                        ChatAttachmentManager.autoDownload(message);
                    } else {
                        query.find(R.id.text_secret).clicked(playClickListener);
                    }
                    return;
                }
            } else if (ftResult == Message.Attachment.FtResult.CANCEL || ftResult == Message.Attachment.FtResult.FAIL || ftResult == Message.Attachment.FtResult.SUCCESS_LOST) {
                // Stopped or failed transfers from another client get the play listener and return
                // early, the same outcome as the fall-through line.
                if (message.msgSendFromMyOtherClient()) {
                    query.find(R.id.text_secret).clicked(playClickListener);
                    return;
                }
            }
            // Every other sent state ends here, including INPROGRESS; playClickListener itself
            // ignores taps while a transfer is in progress.
            query.find(R.id.text_secret).clicked(playClickListener);

        } else {
            if (ftResult == Message.Attachment.FtResult.CANCEL || ftResult == Message.Attachment.FtResult.FAIL || ftResult == Message.Attachment.FtResult.SUCCESS_LOST) {
                query.find(R.id.text_secret).clicked(playClickListener);
            } else if (ftResult == Message.Attachment.FtResult.INPROGRESS) {
                query.find(R.id.voice_progress).visible();
                query.find(R.id.text_secret).clicked(null);
            } else if (ftResult == Message.Attachment.FtResult.UNSTART) {
                if (shouldAutoTransfer(Message.Attachment.FtType.AUTODOWNLOAD)) {
                    ChatAttachmentManager.autoDownload(message);
                } else {
                    query.find(R.id.text_secret).clicked(playClickListener);
                }
            } else {
                // Remaining states, such as SUCCESS, rewrite the text via setDurationText, giving
                // the same "-12''" form for direction 1.
                String time = attachment.time + "''";
                setDurationText(time);
                query.find(R.id.text_secret).clicked(playClickListener);
            }
        }
    }

    public final void setDurationText(String duration) {
        // Messages from another client always use the outgoing icon and trailing dash, whatever
        // their direction.
        if (message.msgSendFromMyOtherClient()) {
            query.find(R.id.text_secret).text(createSpannableWithIcon(duration + "-", R.drawable.bubbleout_voice_message_play_3));
        } else {
            query.find(R.id.text_secret).text(message.direction == 1 ? createSpannableWithIcon("-" + duration, R.drawable.bubblein_voice_message_play_3) :
                    createSpannableWithIcon(duration + "-", R.drawable.bubbleout_voice_message_play_3));
        }
    }

    /**
     * Sets the bubble click for received messages; bindBubble has already cleared it, so any state
     * not listed here stays not clickable.
     */
    public final void bindDownloadState(Message.Attachment attachment) {
        if (attachment.ftresult == Message.Attachment.FtResult.UNSTART) {//直接下载
            if (shouldAutoTransfer(Message.Attachment.FtType.AUTODOWNLOAD)) {
                if (message.destroy) {
                    //销毁态不下载
                } else {
                    ChatAttachmentManager.autoDownload(message);
                }
            } else {
                // Unstarted without auto transfer: a tap is left to playClickListener.
                query.find(R.id.bubble).clicked(playClickListener);
            }

        } else if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
            if (message.destroy) {
                //销毁态不播放
            } else {
                query.find(R.id.bubble).clicked(playClickListener);
            }

        } else if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS) {
            query.find(R.id.bubble).clicked(playClickListener);
        } else if (attachment.ftresult == Message.Attachment.FtResult.INPROGRESS) {
            query.find(R.id.bubble).clicked(null);
            query.find(R.id.voice_progress).visible();
        } else if (attachment.ftresult == Message.Attachment.FtResult.FAIL) {
            query.find(R.id.bubble).clicked(playClickListener);
        } else {
            query.find(R.id.bubble).clicked(null);
        }
        //红点
        if (message.secret && message.destroy) {
            query.find(R.id.content_dot).gone();
        } else {
            query.find(R.id.content_dot).visibility(attachment.playStatus == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the bubble click for sent messages. Messages from another client get the play listener
     * for SUCCESS, UNSTART, FAIL and SUCCESS_LOST, but CANCEL keeps the null click set by
     * bindBubble; every other message gets it for any state but INPROGRESS.
     */
    public final void bindSendState(Message.Attachment attachment) {
        if (attachment.ftresult == Message.Attachment.FtResult.INPROGRESS) {
            query.find(R.id.voice_progress).visible();
        } else if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
            query.find(R.id.bubble).clicked(playClickListener);
        } else {
            if (attachment.ftresult == Message.Attachment.FtResult.SUCCESS) {
                query.find(R.id.bubble).clicked(playClickListener);
            }
            if (message.msgSendFromMyOtherClient()) {
                if (attachment.ftresult == Message.Attachment.FtResult.UNSTART
                        || attachment.ftresult == Message.Attachment.FtResult.FAIL
                        || attachment.ftresult == Message.Attachment.FtResult.SUCCESS_LOST) {
                    query.find(R.id.bubble).clicked(playClickListener);
                }
            } else {
                query.find(R.id.bubble).clicked(playClickListener);
            }
        }
    }


    @Override
    public void setSelectionVisible(boolean visible) {
        // For voice rows the selection control is the separate selection view.
        if (visible) {
            query.find(R.id.selection).visible();
        } else {
            query.find(R.id.selection).gone();
        }
    }

    @Override
    public Spannable createDestroyedText() {
        // Direction 1 gives "- " before the destroy text, others a trailing "-" with the outgoing
        // timer icon.
        return message.direction == 1 ?
                createSpannableWithIcon("- " + ResourcesUtil.getString(R.string.mms_timer_destroy), R.drawable.bubblein_voice_message_play_3)
                : createSpannableWithIcon(ResourcesUtil.getString(R.string.mms_timer_destroy) + "-", R.drawable.bubbleout_voice_timer_selector);
    }

    @Override
    public void bindBubble() {
        int w;
        Message.Attachment attachment = message.attachments.get(0);
        if (message.destroy) {
            // A destroyed message collapses the bubble to zero width.
            w = 0;
            query.find(R.id.bubble).width(w, false);
        } else {
            int minWidth = Utils.dip2px(context, 50);//默认宽度
            int maxWidth = (int) ((ScreenUtils.getScreenWidth(context) - Utils.dip2px(context, 50)) * 0.65);
            // Integer division, e.g. min 150 px and max 604 px give step (604-150)/60 = 7, so time
            // 10 gives 150 + 70 = 220 px.
            int step = (maxWidth - minWidth) / 60;
            w = minWidth + attachment.time * step;
            // With step 7, time 60 would give only 570 px because division drops the remainder, so
            // 60 seconds is forced to the full maximum; longer times are capped there too.
            if (w > maxWidth || attachment.time == 60) {
                w = maxWidth;
            }
            query.find(R.id.layout).width(w, false);
            query.find(R.id.bubble).width(ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }

        // Unstarted attachments start downloading at bind time when allowed, except for destroyed
        // messages.
        if (attachment.ftresult == Message.Attachment.FtResult.UNSTART && shouldAutoTransfer(Message.Attachment.FtType.AUTODOWNLOAD)) {//直接下载
            if (message.destroy) {
                //销毁态不下载
            } else {
                ChatAttachmentManager.autoDownload(message);
            }
        }

        // The click is reset to null here so only the state handlers below can enable playback.
        query.find(R.id.bubble).tag(R.id.tag_message, message).tag(R.id.tag_key_attachment, attachment).clicked(null);
        query.find(R.id.voice_progress).gone();
        ((RoundProgressBar) query.find(R.id.voice_progress).getView()).setProgress(attachment.progress);
        if (message.direction == 1) {
            bindDownloadState(attachment);
        } else {
            bindSendState(attachment);
        }


        query.find(R.id.tv_voice_duration).text(attachment.time + "''");
        query.find(R.id.bubble).longClicked(listener.getDestroyLongClickListener());
        ImageView img = query.find(R.id.ryt_imgVoiceAnim).getImageView();
        // Currently playing: the image is cleared and the direction's animation is set as
        // background.
        if (PMVoiceAudioPlayer.getInstance().isPlayingMessage(this.message)) {//当前消息正在播放
            img.setImageDrawable(null);
            if (message.direction == 0) {
                img.setBackgroundResource(R.drawable.voice_message_play_out_anim);
            } else {
                img.setBackgroundResource(R.drawable.voice_message_play_in_anim);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
            // Stopping first makes start run the animation from its first frame even if it was
            // already running.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
            // A fresh view may have no background drawable, hence the null check before stopping.
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            if (message.direction == 0) {
                query.find(R.id.ryt_imgVoiceAnim).image(R.drawable.bubbleout_voice_message_play_3);
            } else {
                query.find(R.id.ryt_imgVoiceAnim).image(R.drawable.bubblein_voice_message_play_3);
            }

        }
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards in order: disabled list, transfer in progress, destroyed secret message; any
            // match ignores the tap.
            if (listener.isDisabled()) {
                return;
            }
            if (message.attachments.get(0).ftresult == Message.Attachment.FtResult.INPROGRESS) {
                return;
            }
            if (message.secret && message.destroy) {//被销毁了
                return;
            }
            // Tapping the message that is playing stops it; any other tap starts this message.
            if (PMVoiceAudioPlayer.getInstance().isPlayingMessage(message)) {
                PMVoiceAudioPlayer.getInstance().stop();
            } else {//可能开启新的声音
                PMVoiceAudioPlayer.getInstance().play(message);
            }
        }
    };
}
