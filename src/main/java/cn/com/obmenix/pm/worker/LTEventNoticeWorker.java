/*
 * Routes server event notifications to the app's managers by event name: discussions, roster,
 * subscriptions, groups, group files, red packets, votes, meetings, reminders and account state.
 * handle casts the packet and calls handleNotification. handleNotification compares getEvent()
 * against an if-else chain, and a name matching no branch is ignored. Many branches split the
 * content on ':' and Base64-decode some fields as UTF-8; standard Base64 has no ':' in its
 * alphabet, so an encoded field can't break the split. Empty content usually returns early, and
 * the checked IOException from decoding or a manager call is caught and logged.
 */
package cn.com.obmenix.pm.worker;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MessageCmd;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.event.GroupFileEvent;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.CalendarReminderManager;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.protocol.ConfigRequest;
import cn.com.obmenix.pm.protocol.ConfigResponse;
import cn.com.obmenix.pm.protocol.EventNotification;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTNotificationWorker;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.QRCodeLoginActivity;
import cn.com.obmenix.pm.util.Base64;
import cn.com.obmenix.pm.util.LTSystemUtil;

import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

public class LTEventNoticeWorker implements LTNotificationWorker {
	/**
	 * The worker must be registered only for EventNotification packets, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void handle(LTNotificationPacket notification) {
		handleNotification((EventNotification) notification);
	}

	/**
	 * The whole content is one Base64 UTF-8 payload, and empty content returns without calling
	 * syncDiscuss. The event name is passed on so the discuss manager can tell add, change and
	 * delete apart.
	 */
	public static void handleBase64Notice(EventNotification eventNotification) {
		String eventData = eventNotification.getContent();
		if (TextUtils.isEmpty(eventData)) {
			return;
		}
		try {
			// new String(bytes, "utf-8") throws a checked UnsupportedEncodingException, a kind of
			// IOException, so the catch also covers this call.
			AppClient.getInstance().getNewDiscussManager().syncDiscuss(eventNotification.getEvent(), new String(Base64.decode(eventData), "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void handleNotification(EventNotification eventNotification) {
		if ("discuss_change".equals(eventNotification.getEvent()) || "discuss_add".equals(eventNotification.getEvent())
				|| "discuss_delete".equals(eventNotification.getEvent())) {
			handleBase64Notice(eventNotification);
		} else if (TextUtils.equals("discuss_speak", eventNotification.getEvent())) {
			if (TextUtils.isEmpty(eventNotification.getContent())) {
				return;
			}
			// Expected form is user:flag:content with the outer two fields Base64; the middle
			// field goes to updateSpeakPermission undecoded. Content with two or four fields is
			// dropped.
			String[] parts = eventNotification.getContent().split(":");
			if (parts.length != 3) {
				return;
			}
			try {
				String userName = new String(Base64.decode(parts[0]), "utf-8");
				String content = new String(Base64.decode(parts[2]), "utf-8");
				AppClient.getInstance().getNewDiscussManager().updateSpeakPermission(userName, parts[1], content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("roster_accept", eventNotification.getEvent())
				|| TextUtils.equals("roster_refuse", eventNotification.getEvent())
				|| TextUtils.equals("roster_request", eventNotification.getEvent())) {
			try {
				// Content here is passed raw and may be empty, unlike roster_responded and the
				// delete events below, which drop empty content first.
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), eventNotification.getContent());
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if (TextUtils.equals("roster_responded", eventNotification.getEvent())) {
			// The content is the user name itself, not Base64.
			String userName = eventNotification.getContent();
			if (TextUtils.isEmpty(userName)) {
				return;
			}

			try {
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), userName);
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if (TextUtils.equals("roster_group_change", eventNotification.getEvent())) {
			try {
				// Same raw pass-through as the accept/refuse/request branch, with the event name
				// telling the contacts manager which case it is.
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), eventNotification.getContent());
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if (TextUtils.equals("roster_modify_responded", eventNotification.getEvent())) {
			try {
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), eventNotification.getContent());
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if (TextUtils.equals("roster_delete", eventNotification.getEvent())) {
			String userName = eventNotification.getContent();
			if (TextUtils.isEmpty(userName)) {
				return;
			}

			try {
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), userName);
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if (TextUtils.equals("roster_delete_responded", eventNotification.getEvent())) {
			String userName = eventNotification.getContent();
			if (TextUtils.isEmpty(userName)) {
				return;
			}

			try {
				AppClient.getInstance().getMyContactsManager().handleRosterPush(eventNotification.getEvent(), userName);
			} catch (IOException e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		} else if ("qrcode_login".equals(eventNotification.getEvent())) {
			// The variable userName actually holds the Base64 session id of the QR login.
			String userName = eventNotification.getContent();
			if (TextUtils.isEmpty(userName)) {
				return;
			}

			try {
				String sessid = new String(Base64.decode(userName), "utf-8");
				// The session id goes into both the built intent and the fill-in intent passed to
				// send.
				Intent intent = new ActivityBuilder(QRCodeLoginActivity.class).set("extra_session_id", sessid).buildIntent();
				// FLAG_ONE_SHOT makes the PendingIntent usable for just this one send, which
				// follows straight away.
				PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
				try {
					Intent intentSend = new Intent();
					intentSend.putExtra("extra_session_id", sessid);
					pendingIntent.send(AppUtils.getAppContext(), 0, intentSend);
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if ("group_change".equals(eventNotification.getEvent())) {
			handleGroupChange(eventNotification);
		} else if ("group_member_change".equals(eventNotification.getEvent())) {
			handleGroupMemberChange(eventNotification);
		} else if ("subscription_text".equals(eventNotification.getEvent())
				|| "subscription_article_tip".equals(eventNotification.getEvent())
				|| "subscription_file_tip".equals(eventNotification.getEvent())
				|| "subscription_img_tip".equals(eventNotification.getEvent())
				|| "service_on_work_text".equals(eventNotification.getEvent())
				|| "service_off_work_text".equals(eventNotification.getEvent())
				|| "service_error_sign_text".equals(eventNotification.getEvent())) {
			// The whole content is one Base64 payload. The outer catch covers decoding and the
			// inner one the manager call, so a manager failure is logged separately.
			String eventData = eventNotification.getContent();
			try {
				String notice = new String(Base64.decode(eventData), "utf-8");
				try {
					AppClient.getInstance().getLTSubscriptionManager().handleSubscriptionEvent(eventNotification.getEvent(), notice);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("subscription_unsubscribed".equals(eventNotification.getEvent())
				|| "subscription_subscribed".equals(eventNotification.getEvent())) {
			try {
				// Subscribe and unsubscribe events hand the content over undecoded.
				AppClient.getInstance().getLTSubscriptionManager().handleSubscriptionEvent(eventNotification.getEvent(), eventNotification.getContent());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("secret_ack".equals(eventNotification.getEvent())) {
			if (TextUtils.isEmpty(eventNotification.getContent())) {
				return;
			}
			// Expected form is messageId:userId. Content with no ':' is ignored.
			String[] parts = eventNotification.getContent().split(":");
			if (parts.length > 1) {
				// The message is destroyed only when the ack's user id differs from the logged-in
				// user id.
				if (!TextUtils.equals(PmApp.getInstance().getLoginUserId(), parts[1])) {
					AppClient.getInstance().getFireMsgManager().destroyMessage(parts[0]);
				}
			}
		} else if ("config_change".equals(eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			// Only "conf3" and "conf2" are acted on. Each sends an asynchronous get for that
			// config number, and the reply replaces the do-not-disturb list or the blacklist
			// respectively.
			if (TextUtils.equals("conf3", data)) {
				final ConfigRequest request = new ConfigRequest(3, "get");
				LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener.LTIMSimplePacketListener() {
					@Override
					public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket response) {
						super.onRequestComplete(requestPacket, response);
						// The listener assumes the reply to a ConfigRequest is a ConfigResponse.
						ConfigResponse configResponse = (ConfigResponse) response;
						AppClient.getInstance().getDndManager().replaceDndList(configResponse.getValue());
					}
				});
			} else if (TextUtils.equals("conf2", data)) {
				final ConfigRequest request = new ConfigRequest(2, "get");
				LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener.LTIMSimplePacketListener() {
					@Override
					public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket response) {
						super.onRequestComplete(requestPacket, response);
						ConfigResponse configResponse = (ConfigResponse) response;
						AppClient.getInstance().getNewBlackListManager().replaceBlackList(configResponse.getValue());
					}
				});
			}
		} else if ("passwd_change".equals(eventNotification.getEvent())) {
			LTSystemUtil.onPasswordChanged();
		} else if ("reminder_push".equals(eventNotification.getEvent())) {
			String eventData = eventNotification.getContent();
			if (TextUtils.isEmpty(eventData)) {
				return;
			}
			// Expected form is id:title:time:content, with the id raw and the rest Base64.
			// addReminder takes content before time, unlike the wire order.
			String[] parts = eventData.split(":");
			try {
				String id = parts[0];
				String title = new String(Base64.decode(parts[1]), "utf-8");
				String time = new String(Base64.decode(parts[2]), "utf-8");
				String content = new String(Base64.decode(parts[3]), "utf-8");
				CalendarReminderManager.getManager().addReminder(id, title, content, time);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("groupfile_change".equals(eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// Expected form is groupId:type:action:…:user, with groupId and user Base64 and type
			// and action raw. The fourth field is never read.
			String[] parts = data.split(":");
			try {
				String groupId = new String(Base64.decode(parts[0]), "utf-8");
				String type = parts[1];
				String action = parts[2];
				// Only "add" has an effect. It posts a notice into the group chat, marks the
				// group's file badge, and sends a GroupFileEvent on the "tag_group_file_event"
				// RxBus key; "change" and "delete" do nothing.
				if (TextUtils.equals("add", action)) {
					String userName = new String(Base64.decode(parts[4]), "utf-8");
					MessageManager.sendGroupFileNotice(Contact.create(groupId, Contact.Type.fromText(type)),
							ResourcesUtil.getString(R.string.group_file_add_notice, ContactNameHelper.getUserDisplayName(userName)),
							PmApp.getCurrentUserId(), false);
					AppClient.getInstance().getGroupFileManager().saveBadge(groupId, type, true);
					GroupFileEvent event = new GroupFileEvent();
					event.setGroupId(groupId);
					event.setType(Contact.Type.fromText(type));
					RxBus.get().withKey("tag_group_file_event").send(event);
				} else if (TextUtils.equals("change", action)) {

				} else if (TextUtils.equals("delete", action)) {

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("redpacket_change".equals(eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// Expected form is userId:userName:rid:status:type:convType:convId, with fields 0, 1
			// and 6 Base64. The catch takes Exception so JSONException from put is handled too.
			String[] parts = data.split(":");
			try {
				String userId = new String(Base64.decode(parts[0]), "utf-8");
				String userName = new String(Base64.decode(parts[1]), "utf-8");
				String rid = parts[2];
				String statusStr = parts[3];
				String typeStr = parts[4];
				String cType = parts[5];
				String cId = new String(Base64.decode(parts[6]), "utf-8");
				JSONObject obj = new JSONObject();
				obj.put("rid", rid);
				obj.put("uid", userId);
				obj.put("name", userName);
				obj.put("rtype", typeStr);
				// The same JSON (rid, uid, name, rtype) goes as the "redpacket_got" extra with
				// every notice sent below.
				HashMap<String, String> extraInfo = new HashMap<>();
				extraInfo.put("redpacket_got", obj.toString());
				RedPacketInfo.RPStatus status = RedPacketInfo.RPStatus.fromString(statusStr);
				String notice;
				// When the grabber is the current user, the got status is updated and the notice
				// names the packet owner. If no stored status exists, the method returns and no
				// notice is sent. For anyone else, the notice names the grabber and only the
				// status is updated.
				if (TextUtils.equals(userId, PmApp.getCurrentUserId())) {
					// rid is parsed as a long with 0L as the fallback argument.
					AppClient.getInstance().getRedPacketManager().updateGotStatus(NumberUtils.parseLong(rid,0L), true, status);
					RedPacketStatus statusBean = AppClient.getInstance().getRedPacketManager().queryStatus(NumberUtils.parseLong(rid,0L));
					if (statusBean == null) {
						return;
					}
					notice = ResourcesUtil.getString(R.string.redpacket_notice, statusBean.getOwner());

				} else {
					notice = ResourcesUtil.getString(R.string.redpacket_notice2, userName);
					AppClient.getInstance().getRedPacketManager().updateStatus(NumberUtils.parseLong(rid,0L), status);
				}

				MessageManager.sendRedPacketNotice(Contact.create(cId, Contact.Type.fromText(cType)),
						notice, PmApp.getCurrentUserId(), extraInfo);
				RedPacketInfo.RPType rpType = RedPacketInfo.RPType.fromString(typeStr);
				String finishNotice = null;
				// Besides the first notice, a non-NORMAL packet whose status is FINISH gets a
				// second notice in the same conversation.
				if (rpType != RedPacketInfo.RPType.NORMAL) {
					if (status == RedPacketInfo.RPStatus.FINISH) {
						finishNotice = ResourcesUtil.getString(R.string.redpacket_notice4);
						MessageManager.sendRedPacketNotice(Contact.create(cId, Contact.Type.fromText(cType)),
								finishNotice, PmApp.getCurrentUserId(), extraInfo);
					}
				}

			} catch (Exception e) {
				Timber.tag("LTEventNoticeWorker").e(e);
			}
		}else if(TextUtils.equals("chat_read",eventNotification.getEvent())){
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			String[] parts = data.split(":");
			// Expected form is convType:contactId. The type text goes through fromTextForMsg, and
			// the id is used undecoded.
			AppClient.getInstance().getChatConversationManager().markAsRead(Contact.create(parts[1], Contact.Type.fromTextForMsg(parts[0])), true);
		} else if (TextUtils.equals("vote_change", eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			String[] parts = data.split(":");
			// Expected form is voteId:action with the id Base64. Anything but exactly two fields
			// is dropped.
			if (parts.length != 2) {
				return;
			}
			try {
				String idText = new String(Base64.decode(parts[0]), "utf-8");

				// "add" fetches the vote and then posts the id as a String on "tag_vote_new".
				// "delete" and any other action post it parsed as a long, so subscribers to these
				// keys receive different types.
				if (TextUtils.equals("add", parts[1])) {
					AppClient.getInstance().getVoteManager().handleVoteAdd(NumberUtils.parseLong(idText,0L) );
					RxBus.get().withKey("tag_vote_new").send(idText);
				} else if (TextUtils.equals(parts[1], "delete")) {
					RxBus.get().withKey("tag_vote_delete").send(NumberUtils.parseLong(idText,0L) );
				} else {
					RxBus.get().withKey("tag_vote_change").send(NumberUtils.parseLong(idText,0L) );
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("externalpush", eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			String[] parts = data.split(":");
			// Expected form is id:package:content with the last two Base64. The package is only
			// logged, and the raw id and decoded content go to the notice manager.
			if (parts.length < 3) {
				return;
			}
			try {
				String id = parts[0];
				String pkg = new String(Base64.decode(parts[1]), "utf-8");
				String content = new String(Base64.decode(parts[2]), "utf-8");
				Timber.tag("LTEventNoticeWorker").d("LTPushManger pkg: %s, content: %s", pkg, content);
				AppClient.getInstance().getAppNoticeManager().onNoticeReceived(id, content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("meeting_change", eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// Expected form is meetingId:action with the id Base64. It is parsed with 0 as the
			// fallback, and the action is passed raw.
			String[] parts = data.split(":");

			try {
				String idText = new String(Base64.decode(parts[0]), "utf-8");
				MeetingManager.getInstance().handleMeetingEvent(NumberUtils.parseInt(idText, 0), parts[1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("user_deleted", eventNotification.getEvent())) {
			// user_deleted and user_frozen open the same dialog activity with extra_flag 2 or 6.
			// The different request codes 300 and 301 keep the two PendingIntents from being
			// treated as the same one.
			Intent intent = new ActivityBuilder(LTDialogActivity.class).buildIntent();
			PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 300, intent,
					PendingIntent.FLAG_ONE_SHOT);
			try {
				Intent intentSend = new Intent();
				intentSend.putExtra("extra_flag", 2);
				pendingIntent.send(AppUtils.getAppContext(), 0, intentSend);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("user_frozen", eventNotification.getEvent())) {
			Intent intent = new ActivityBuilder(LTDialogActivity.class).buildIntent();
			PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 301, intent,
					PendingIntent.FLAG_ONE_SHOT);
			try {
				Intent intentSend = new Intent();
				intentSend.putExtra("extra_flag", 6);
				pendingIntent.send(AppUtils.getAppContext(), 0, intentSend);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("msgcontrol_delete", eventNotification.getEvent())) {
			String data = eventNotification.getContent();
			if (TextUtils.isEmpty(data)) {
				return;
			}
			// The -1 limit keeps trailing empty fields. For example, "7:A:B:" splits to
			// ["7","A","B",""], so parts[3] still exists; without it the trailing empty would be
			// dropped and only three parts would remain.
			String[] parts = data.split(":", -1);

			try {
				// The command id stays raw, while the word and the begin and end dates are Base64.
				String idText = parts[0];
				String wordText = new String(Base64.decode(parts[1]), "utf-8");
				String beginText = new String(Base64.decode(parts[2]), "utf-8");
				String endText = new String(Base64.decode(parts[3]), "utf-8");

				MessageCmd cmd = new MessageCmd();
				cmd.setId(idText);
				cmd.setBeginDate(beginText);
				cmd.setEndDate(endText);
				cmd.setWord(wordText);
				AppClient.getInstance().getChatConversationManager().deleteByCommand(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first field is used as the group id without Base64 decoding, unlike handleGroupChange.
	 * The length check matters because content such as ":" is non-empty yet splits to zero parts.
	 */
	public static void handleGroupMemberChange(EventNotification eventNotification) {
		String data = eventNotification.getContent();
		if (TextUtils.isEmpty(data)) {
			return;
		}
		String[] parts = data.split(":");
		if (parts.length < 1) {
			return;
		}

		AppClient.getInstance().getNewGroupManager().handleGroupEvent(parts[0], "group_member_change");
	}

	/**
	 * Expected form is groupId:action with the id Base64 and the action raw. A zero-part split, as
	 * for content "::", returns early.
	 */
	public static void handleGroupChange(EventNotification eventNotification) {
		String data = eventNotification.getContent();
		if (TextUtils.isEmpty(data)) {
			return;
		}
		String[] parts = data.split(":");
		if (parts.length < 1) {
			return;
		}

		try {
			AppClient.getInstance().getNewGroupManager().handleGroupEvent(new String(Base64.decode(parts[0]), "utf-8"), parts[1]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
