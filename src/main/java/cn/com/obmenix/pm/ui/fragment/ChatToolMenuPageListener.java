/*
 * Builds the pages of the chat tool panel and turns a tap on a tool into an action. For each page,
 * instantiateItem creates an EmoticonPageView, registers it as the page entity's root view and
 * attaches a ChatToolAdapter for that page's tools. The adapter's click override switches on the
 * tapped tool. Most tools report an analytics event, using separate "Chat" and "Group" names by
 * contact type, and then call a method on the captured ChatFragment; the red packet, vote and
 * multi-talk tools start activities directly instead. Every case reads the chat's contact through
 * ChatFragment.contactOf(fragment), except the receipt toggle, which uses the contact given to the
 * constructor.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.bean.VoteType;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.DiscussSpeakPickerActivity;
import cn.com.obmenix.pm.ui.activity.RPSendRedPacketActivity;
import cn.com.obmenix.pm.ui.activity.VoteCreateActivity;
import cn.com.obmenix.pm.ui.adapter.ChatToolAdapter;
import cn.com.obmenix.pm.util.ChatToolMenu;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.widget.EmoticonPageView;

/**
 * Builds each page of the chat tool panel. A tap on a tool runs the matching action against the
 * captured fragment and contact.
 */
class ChatToolMenuPageListener implements PageViewInstantiateListener<EmoticonPageEntity> {
    /**
     * The chat screen that runs each tool's action and whose context builds the adapter and shows
     * toasts; it is held for as long as this listener lives.
     */
    public final ChatFragment fragment;
    /**
     * Only the receipt toggle reads this field; every other case asks
     * ChatFragment.contactOf(fragment) for the contact instead.
     */
    public final Contact contact;

    public ChatToolMenuPageListener(final ChatFragment fragment, final Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    /**
     * Called once per panel page. It always returns the view stored on the entity, which is the
     * pageView created here, so the panel gets a page even when the adapter setup below throws.
     */
    @Override
    public View instantiateItem(final ViewGroup container, final int position, final EmoticonPageEntity displayModel) {
        final EmoticonPageView pageView = new EmoticonPageView(container.getContext());
        // The grid's column count is taken from getRow() of the page entity.
        pageView.setNumColumns(displayModel.getRow());
        // The root view is stored before the adapter setup, which may throw, so the page view is
        // still returned after a failure.
        displayModel.setRootView(pageView);
        // A failure while setting up the grid is only printed. The page is still shown, but
        // without a working grid.
        try {
            // The adapter gets only this page's entries from getEmoticonList, but taps on every
            // page end up in the same switch below.
            pageView.getEmoticonsGridView().setAdapter(
                    new ChatToolAdapter(fragment.getContext(), displayModel.getEmoticonList()) {
                        @Override
                        public void onItemClick(final ChatToolMenu.MoreParam moreParam) {
                            // The base click handling runs before the tool's own action.
                            super.onItemClick(moreParam);
                            // There is no default branch, so a tool that is not listed here gets
                            // only the base click handling.
                            switch (moreParam.button) {
                                case AUDIO: {
                                    // Audio and video calls report one event name whatever the
                                    // contact type is.
                                    AnalysisManager.getInstance().reportEvent("voiceChat");
                                    fragment.makeAudioCall();
                                    break;
                                }
                                case VIDEO: {
                                    AnalysisManager.getInstance().reportEvent("videoChat");
                                    fragment.makeVideoCall();
                                    break;
                                }
                                case FILE: {
                                    // Event names split only on Contact.Type.user; every other
                                    // type, group or discuss, reports the group variant.
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("sendFileChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("sendFileGroup");
                                    }
                                    fragment.chooseFile();
                                    break;
                                }
                                case PHOTO: {
                                    // Photo uses the same split as file: "sendImgChat" for a user
                                    // contact and "sendImgGroup" for any other type.
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("sendImgChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("sendImgGroup");
                                    }
                                    fragment.pickPictures();
                                    break;
                                }
                                case VIDEO_MSG: {
                                    // Video messages and encrypted chat (the next case) report no
                                    // analytics event.
                                    fragment.onVideoCapture();
                                    break;
                                }
                                case CRYPT: {
                                    fragment.startEncryptedChat();
                                    break;
                                }
                                case SMSREMIND: {
                                    // The remind tool reports "askOnlineChat" for a user contact
                                    // and "askOnlineGroup" for any other type, then calls
                                    // remindMembers on the fragment.
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("askOnlineChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("askOnlineGroup");
                                    }
                                    fragment.remindMembers();
                                    break;
                                }
                                case SHAKE: {
                                    // Shake reports only the "Chat" event name, whatever the
                                    // contact type is.
                                    AnalysisManager.getInstance().reportEvent("shakeWinChat");
                                    fragment.sendShake();
                                    break;
                                }
                                case CAMERA: {
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("cameraChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("cameraGroup");
                                    }
                                    fragment.onCamera();
                                    break;
                                }
                                case RECEIPT: {
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("askReceitChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("askReceitGroup");
                                    }
                                    // Toggles receipt mode: reads the current state and stores its
                                    // opposite. The hint is chosen from the old value, so !enabled
                                    // means receipts are now on and the hint is shown.
                                    final boolean enabled = AppClient.getInstance().getReceiptMsgManager().isReceiptOn(contact);
                                    AppClient.getInstance().getReceiptMsgManager().setReceiptOn(contact, !enabled);
                                    if (!enabled) {
                                        fragment.keyboard.getEtChat().setHint(R.string.chat_receipt_on);
                                    }
                                    else {
                                        fragment.keyboard.getEtChat().setHint("");
                                    }
                                    // Pages are rebuilt so the receipt tool shows the new state.
                                    fragment.updateToolMenu();
                                    break;
                                }
                                case REDPACKET: {
                                    // The red packet is filled in here and passed to
                                    // RPSendRedPacketActivity under "red_packet". No analytics
                                    // event is reported for this tool.
                                    final RedPacket redPacket = new RedPacket();
                                    redPacket.setOwner(PmApp.currentUserId());
                                    redPacket.setReceiver(ChatFragment.contactOf(fragment).id);
                                    // The receiver type is stored as the string form of the
                                    // contact's type enum.
                                    redPacket.setReceiverType(ChatFragment.contactOf(fragment).type.toString());
                                    // Total users is set only for discuss and group chats; for a
                                    // single user it keeps RedPacket's default. The group member
                                    // count is narrowed to int by a cast.
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.discuss) {
                                        redPacket.setTotalUsers(AppClient.getInstance().getNewDiscussManager().getDiscuss(ChatFragment.contactOf(fragment).id).getMembercount());
                                    }
                                    else if (ChatFragment.contactOf(fragment).type == Contact.Type.group) {
                                        redPacket.setTotalUsers((int)AppClient.getInstance().getNewGroupManager().countGroupMembers(ChatFragment.contactOf(fragment).id));
                                    }
                                    // ActivityBuilder is given no context here; it starts the red
                                    // packet screen with the packet as its only extra.
                                    new ActivityBuilder(RPSendRedPacketActivity.class).set("red_packet", redPacket).start();
                                    break;
                                }
                                case LOCATION: {
                                    if (ChatFragment.contactOf(fragment).type == Contact.Type.user) {
                                        AnalysisManager.getInstance().reportEvent("sendLocationChat");
                                    }
                                    else {
                                        AnalysisManager.getInstance().reportEvent("sendLocationGroup");
                                    }
                                    fragment.onLocation();
                                    break;
                                }
                                case VOTE: {
                                    // The event name is "voteGroup" for every contact type,
                                    // although the vote type below depends on the contact type.
                                    AnalysisManager.getInstance().reportEvent("voteGroup");
                                    // The vote type is GROUP only for a group contact; any other
                                    // type, including a user chat, is sent as DISCUSS.
                                    new ActivityBuilder(VoteCreateActivity.class).set("extra_vote_type", ((ChatFragment.contactOf(fragment).type == Contact.Type.group) ? VoteType.GROUP : VoteType.DISCUSS).toString()).set("extra_vote_groupid", ChatFragment.contactOf(fragment).id).set("extra_vote_group_name", ContactNameHelper.getDisplayName(ChatFragment.contactOf(fragment).id, ChatFragment.contactOf(fragment).type)).start();
                                    break;
                                }
                                case MULTITALK: {
                                    // No new multi-talk starts while a call is active. The return
                                    // leaves the click handler without reporting an event.
                                    if (RTCManager.getInstance().isInCall()) {
                                        Toast.makeText(fragment.getContext(), R.string.chat_session_rtc_talk_in, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // An existing multi-talk room is reopened instead of a new one
                                    // being picked, and no analytics event is sent.
                                    if (MultiTalkRoomHelper.isInMultiRoom()) {
                                        // The room screen is opened from the application context
                                        // with FLAG_ACTIVITY_NEW_TASK and no extras, and it is
                                        // started through the fragment.
                                        final Intent intent = new Intent(AppUtils.getAppContext(), MultiTalkRoomActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        fragment.startActivity(intent);
                                        break;
                                    }
                                    AnalysisManager.getInstance().reportEvent("videoGroup");
                                    // The speaker picker gets the current user's id, a title, the
                                    // contact itself and the selection limit.
                                    Intent intent = new Intent(fragment.getContext(), DiscussSpeakPickerActivity.class);
                                    intent.putExtra("extra_uids",PmApp.currentUserId());
                                    intent.putExtra("extra_title", fragment.getString(R.string.mutil_talk_meeting));
                                    intent.putExtra("contact", ChatFragment.contactOf(fragment));
                                    // At most 8 picks. The result comes back to the fragment's
                                    // onActivityResult with request code 129.
                                    intent.putExtra("extra_max_select", 8);
                                    fragment.startActivityForResult(intent, 129);
                                    break;
                                }
                            }
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This is the pageView stored above, whether or not the adapter was set.
        return displayModel.getRootView();
    }
}
