/*
 * Binds a chat row that carries a request to join a discuss group. The request is parsed from the
 * message's JSON extra. The row then shows either a status text or agree and reject buttons,
 * depending on whether the group is disabled, whether the current user owns it, and the request's
 * action. Tapping a button calls the discuss manager. On success the new action is written back
 * into the message extra and saved through the message manager, so later binds show the decided
 * state.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussApplyEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;

import com.common.http.RxHttpSubscriber;
import com.common.util.GsonUtil;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.converter.gson.NoBodyEntity;

public class ChatDiscussApplyViewHandler extends ChatViewBaseHandler {
    public AutoLinkTextView bodyText;
    public View actionLayout; // agreeButton rejectButton
    public AutoLinkTextView statusText;
    public FancyButton agreeButton;
    public FancyButton rejectButton;
    public TextView timeText;
    /**
     * Supplies isTimeShown for the row's position.
     */
    public ChatViewHandler.ChatCompatListener listener;

    public ChatDiscussApplyViewHandler(View rootView, ChatViewHandler.ChatCompatListener listener) {
        super(rootView);
        bodyText = (AutoLinkTextView) rootView.findViewById(R.id.txt_body);
        actionLayout = rootView.findViewById(R.id.layout_discuss_apply_action);
        statusText = (AutoLinkTextView) rootView.findViewById(R.id.txt_status);
        agreeButton = (FancyButton) rootView.findViewById(R.id.btn_agree);
        rejectButton = (FancyButton) rootView.findViewById(R.id.btn_reject);
        timeText = (TextView) rootView.findViewById(R.id.txt_time);
        this.listener = listener;
    }


    @Override
    public void bindMessage(int position, Message message) {
        // When parsing yields null, the method returns before touching any view.
        final DiscussApplyEntity apply = GsonUtil.fromJson(message.getExtra("extra_type_discuss_apply"), DiscussApplyEntity.class);
        if (apply == null) {
            return;
        }
        bodyText.setText(message.body);
        // The group is looked up by the message's contact id and used without a null check, so it
        // must already be known locally.
        final DiscussEntity contact = AppClient.getInstance().getNewDiscussManager().getDiscuss(String.valueOf(message.contactId()));
        if (listener.isTimeShown(position)) {
            timeText.setText(MessageTimeHelper.formatChatTime(message.time()));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
        // The checks run in order: a disabled group wins over ownership, and ownership wins over
        // the request's action.
        if (contact.getDisabled() == 1) { // discuss group disable
            statusText.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusText.setText(R.string.discuss_group_disabled_alert);
            return;
        }
        // Only the group owner gets the buttons; every other member sees the not-manager text.
        if (!TextUtils.equals(contact.getOwner(), PmApp.currentUserId())) {// not manager
            statusText.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            statusText.setText(R.string.not_manager_alert);
            return;
        }
        // Action 0 means undecided, 1 rejected and -1 accepted. Any other value matches no branch
        // and leaves the status and buttons as they were.
        if (apply.getAction() == 0) {//noop
            // INVISIBLE keeps the status line's space while the buttons show.
            statusText.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            // The listeners are rebound on each bind, so they capture this message and this
            // request.
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like reject, accepting marks the row accepted only after the server answers.
                    AppClient.getInstance().getNewDiscussManager().approveJoin2(message.contactId(), apply.getUserId())
                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                @Override
                                public void onNext(NoBodyEntity noBodyEntity) {
                                    super.onNext(noBodyEntity);
                                    // -1 is the accepted value that the branch below reads back on
                                    // the next bind.
                                    apply.setAction(-1);
                                    message.putExtra("extra_type_discuss_apply", GsonUtil.toJson(apply));
                                    AppClient.getInstance().getMessageManager().updateMessage(message);
                                    statusText.setVisibility(View.VISIBLE);
                                    statusText.setText(R.string.had_accepted);
                                    // After a tap the buttons are hidden but keep their space; a
                                    // fresh bind of a decided request uses GONE instead.
                                    actionLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindView ties the request to the reject button, so the subscription ends
                    // when that view detaches from its window.
                    AppClient.getInstance().getNewDiscussManager().rejectApply(message.contactId(),
                            apply.getUserId())
                            .compose(RxLifecycleAndroid.bindView(rejectButton))
                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                @Override
                                public void onNext(NoBodyEntity noBodyEntity) {
                                    super.onNext(noBodyEntity);
                                    // 1 is the rejected value that the branch below reads back on
                                    // the next bind.
                                    apply.setAction(1);
                                    message.putExtra("extra_type_discuss_apply", GsonUtil.toJson(apply));
                                    AppClient.getInstance().getMessageManager().updateMessage(message);
                                    statusText.setVisibility(View.VISIBLE);
                                    statusText.setText(R.string.had_rejected);
                                    actionLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                }
            });
        } else if (apply.getAction() == 1) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.had_rejected);
            actionLayout.setVisibility(View.GONE);
        } else if (apply.getAction() == -1) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.had_accepted);
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing happens when this row becomes active or inactive.
     */
    @Override
    public void setActive(View view, int position) {

    }

    @Override
    public void deactivate(View view, int position) {

    }
}
