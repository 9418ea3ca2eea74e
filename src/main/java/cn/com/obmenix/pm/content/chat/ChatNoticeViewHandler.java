/*
 * Renders a system notice in the chat, choosing one of five layouts from the message's extras. The
 * checks run in a fixed order: red packet claimed, moment share, withdrawn message, conference
 * notice, then plain content. Every branch resets parts of the shared AutoLinkTextView, such as
 * link modes and the left drawable, because one view serves every notice type. The red-packet
 * branch links a pattern to the packet details screen, and the moment branch makes the whole text
 * open the moment. The withdrawn branch may add a re-edit link that, after a one-time tip dialog,
 * hands the message to the listener only within five minutes of the withdrawal. The timestamp row
 * is updated after every branch.
 */
package cn.com.obmenix.pm.content.chat;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.moments.ui.MomentsDetailActivity;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.util.PrefUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ChatNoticeViewHandler extends ChatViewBaseHandler {

    public View itemView;
    public AutoLinkTextView contentView;
    public TextView timeView;

    public ChatViewHandler.ChatCompatListener listener;
    /**
     * Holds the last bound message, which the one-argument checkWithDrawTime reads.
     */
    public Message message;

    public ChatNoticeViewHandler(View view, ChatViewHandler.ChatCompatListener listener) {
        super(view);
        this.itemView = view;
        contentView = (AutoLinkTextView) view.findViewById(R.id.notice_tv);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        this.listener = listener;
    }

    @Override
    public void setActive(View v, int position) {

    }

    @Override
    public void deactivate(View v, int position) {

    }

    @Override
    public void bindMessage(int position, final Message message) {
        this.message = message;
        // Cleared first so that only the moment branch sets a whole-view click handler; the other
        // branches rely on auto-link clicks.
        contentView.setOnClickListener(null);
        String redPacketGot = message.getExtra("redpacket_got");
        // The order of these checks decides the layout when a message carries several extras. For
        // example, a message with both redpacket_got and moment gets the red-packet layout.
        if (!TextUtils.isEmpty(redPacketGot)) {
            contentView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            // Every match of this literal pattern in the content becomes the clickable, colored
            // link.
            contentView.setCustomRegex("红包");
            contentView.setCustomModeColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.hintColor));
            try {
                JSONObject redPacketGotJson = new JSONObject(redPacketGot);
                final String rid = redPacketGotJson.getString("rid");
                final String rtype = redPacketGotJson.getString("rtype");
                // The text is set only after rid and rtype are read. If either key is missing, the
                // view keeps its previous text.
                contentView.setAutoLinkText(message.getContent());
                // setCompoundDrawables draws a drawable only if its bounds are already set, so the
                // bounds are set here to the drawable's minimum size.
                Drawable leftDrawable = ResourcesUtil.getDrawable(2131232897);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                contentView.setCompoundDrawablePadding(DimenUtils.dpToPx(5.0F));
                contentView.setCompoundDrawables(leftDrawable, null, null, null);
                contentView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String url, int startX, int endY) {
                        new ActivityBuilder(RPDetailsActivity.class)
                                .set("extra_rtype", rtype)
                                .set("extra_rid", NumberUtils.parseLong(rid, 0L))
                                .start();
                    }
                });
            } catch (JSONException e) {
                Timber.tag(ChatNoticeViewHandler.class.getSimpleName()).e(e);
            }
        } else if (!StringUtils.isEmpty(message.getExtra("moment"))) {
            // Link modes are cleared so that a pattern from an earlier red-packet or withdraw bind
            // does not highlight this text.
            contentView.clearAutoLinkModes();
            // The raw content is shown first and replaced below once the moment JSON parses. On a
            // parse error it stays.
            contentView.setText(message.getContent());
            contentView.setCompoundDrawables(null, null, null, null);
            try {
                JSONObject momentJson = new JSONObject(message.getExtra("moment"));
                final String id = momentJson.getString("id");
                final String author = momentJson.getString("author");
                // not displayed, but a missing author name still rejects the moment
                momentJson.getString("authorname");
                final String content = momentJson.getString("content");
                Spanned spanned = ManagerProvider.obtainTextProcessor()
                        .buildAutoLinkText(content, contentView);
                contentView.setText(spanned);
                // Appends a second line built from the resource string, with {} given as the
                // separator and sky and black given as the inner and outer colors.
                contentView.append(ColorPhrase.from("\n" + ResourcesUtil.getString(R.string.see_in_moment))
                        .withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.sky_color)).outerColor(ResourcesUtil.getColor(R.color.black)).format());
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActivityBuilder(MomentsDetailActivity.class)
                                .set("extra_moment_id", NumberUtils.parseLong(id, -1L))
                                .set("extra_moment_author_uid", author)
                                .start();
                    }
                });
            } catch (JSONException e) {
                Timber.tag(ChatNoticeViewHandler.class.getSimpleName()).e(e);
            }
        } else if (message.isWithDrawMsg()) {
            contentView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            contentView.setCustomRegex(ResourcesUtil.getString(R.string.send_again_if_not_draw));
            contentView.setCustomModeColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.sky_color));
            contentView.setCompoundDrawables(null, null, null, null);
            try {
                String withGrawContent = message.getExtra("extra_type_with_draw");
                final boolean self;
                final long withDrawTime;
                JSONObject withDrawJson = new JSONObject(withGrawContent);
                String content = withDrawJson.optString("content");
                self = withDrawJson.optBoolean("self", false);
                // A missing withDrawTime defaults to the time of this bind, so the five-minute
                // window counts from the latest bind.
                withDrawTime = withDrawJson.optLong("withDrawTime", System.currentTimeMillis());

                // The re-send phrase is appended only when this user withdrew a message of none of
                // the listed kinds. In every other case only the content is shown, so no link
                // appears unless the content itself contains the phrase.
                if (!self ||
                        message.hasAttachments() ||
                        message.isEmotions() ||
                        message.isLocationMsg() ||
                        message.isShareMsg() ||
                        message.isRedPacketMsg()) {
                    contentView.setAutoLinkText(content);
                } else {
                    contentView.setAutoLinkText(content + " " + ResourcesUtil.getString(R.string.send_again_if_not_draw));
                }
                contentView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String url, int startX, int endY) {
                        // The tip dialog appears until it has been dismissed once. Dismissing it
                        // sets the preference and then continues with the time check, so the first
                        // tap still goes on to that check.
                        boolean isExit = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "read_with_draw_edit_tip", false);
                        if (!isExit) {
                            new MaterialDialog.Builder(itemView.getContext())
                                    .title(R.string.app_reminder)
                                    .content(R.string.read_with_draw_edit_tip)
                                    .positiveText(R.string.action_got_it)
                                    .dismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            PrefUtil.putBoolean(AppUtils.getAppContext(), "read_with_draw_edit_tip", true);
                                            // Uses the message captured when this row was bound,
                                            // while the else branch reads the field holding the
                                            // handler's last bound message.
                                            checkWithDrawTime(withDrawTime, message);
                                        }
                                    }).show();
                        } else {
                            checkWithDrawTime(withDrawTime);
                        }
                    }
                });
            } catch (JSONException e) {
                Timber.tag(ChatNoticeViewHandler.class.getSimpleName()).e(e);
            }
        } else if (!StringUtils.isEmpty(message.getExtra("extra_type_muc"))) {
            contentView.clearAutoLinkModes();
            contentView.setCompoundDrawables(null, null, null, null);
            try {
                final JSONObject json = new JSONObject(message.getExtra("extra_type_muc"));
                // A missing action counts as create, and any other value shows the exit text.
                String action = json.optString("action", "create");
                String creator = json.optString("creator");
                if (TextUtils.equals(action, "create")) {
                    contentView.setText(ResourcesUtil.getString(R.string.creat_video_meeting, creator));
                } else {
                    contentView.setText(ResourcesUtil.getString(R.string.creat_video_meeting_exit, creator));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            contentView.clearAutoLinkModes();
            contentView.setText(message.getContent());
            contentView.setCompoundDrawables(null, null, null, null);
        }
        if (listener.isTimeShown(position)) {
            timeView.setText(MessageTimeHelper.formatChatTime(message.time()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks against the message most recently bound to this handler.
     */
    public final void checkWithDrawTime(long withDrawTime) {
        checkWithDrawTime(withDrawTime, message);
    }

    private void checkWithDrawTime(long withDrawTime, Message target) {
        // 5 * 60 * 1000 is 300000 ms. For example, a message withdrawn at t and tapped at t +
        // 301000 ms gets the timeout dialog, while a tap at t + 299000 ms passes the message to
        // onMessageAction.
        if (System.currentTimeMillis() - withDrawTime > 5 * 60 * 1000) {
            new MaterialDialog.Builder(itemView.getContext())
                    .title(R.string.app_reminder)
                    .content(R.string.draw_timeout_to_edit_if_need)
                    .positiveText(R.string.set_action_ok)
                    .show();
        } else {
            listener.onMessageAction(target);
        }
    }
}
