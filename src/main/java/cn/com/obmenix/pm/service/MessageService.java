/*
 * Builds outgoing chat messages and hands them to the app's message store and send queue, either
 * from a SEND intent or through static helpers. createMessage fills sender, recipient or group id,
 * time, a sequence number and the per-contact secret flag. deliverMessage then sets the receipt
 * flag, names attachments, records history, and either enqueues the message or passes it to
 * ChatAttachmentManager. The async helpers run that work on CommonExecutor.dispatcherScheduler,
 * composed with PmRxLifecycleSubject.bindUntilLogout(). Messages to a blocked contact get state 2
 * and a block-list notice instead of being queued.
 */
package cn.com.obmenix.pm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageBuilder;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.leave.entity.LeaveUploadResult;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.SeqGenerator;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.util.TimeHelper;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * An IntentService whose worker thread handles SEND intents; every other member is static and can
 * be called without starting the service.
 */
public class MessageService extends IntentService {

	/**
	 * The name passed to IntentService is used for its worker thread.
	 */
	public MessageService() { super("MessageService"); }

	/**
	 * Returns a message from the current user to contact that is not yet stored or queued; callers
	 * pass it on to sendMessage. Group and discuss contacts are addressed through gid, and every
	 * other type through to.
	 */
	public static Message createMessage(final Contact contact, final String body)
	{
		MessageBuilder builder = new MessageBuilder();
		builder.setFrom(PmApp.currentUserId());
		builder.setDirection(0);
		builder.setType(contact.type);

		long timestamp = TimeHelper.getInstance().getCurrentTime();
		builder.setTime(timestamp);

		if (contact.type == Contact.Type.group) {
			builder.setGid(contact.id);
		} else if (contact.type == Contact.Type.discuss) {
			builder.setGid(contact.id);
		} else {
			builder.setTo(contact.id);
		}

		Message message = builder.build();
		message.body = body;
		message.read = true;
		// Each created message takes a fresh id from SeqGenerator as its seq.
		message.seq = SeqGenerator.getInstance().nextId().toString();

		// check secret
		String key = String.format("secret_%s_%s_%s", PmApp.getInstance().getLoginUserId(),
				contact.id, contact.type.toString());
		// The secret flag comes from a preference keyed by login user, contact id and contact
		// type, so user u1 and contact 42 of type T read secret_u1_42_T.
		message.secret = PrefUtil.getBoolean(PmApp.getInstance(), key);

		// A blocked contact's message is created with state 2; deliverMessage and prepareAndSend
		// check the block list again before anything is sent.
		if (AppClient.getInstance().getNewBlackListManager().isBlocked(contact)) {
			message.state = 2;
		}

		return message;
	}

	/**
	 * The synchronous core of the sendMessage paths: it may load and save a bitmap and writes to
	 * the message store, so the async wrappers run it on CommonExecutor.dispatcherScheduler.
	 * toHistory decides whether the message is inserted into MessageManager before being queued.
	 */
	public static void deliverMessage(Context context, Message message, boolean toHistory)
	{
		Contact contact = Contact.create(message.contactId(), message.type);
		Timber.tag("MessageService").d("doSendMsg: " + ContactNameHelper.getDisplayName(contact.id, contact.type));

		// A receipt is requested only for non-secret messages whose msgType() is not 1 and that
		// carry none of the moment, share, redpacket or muc extras; otherwise receipt keeps the
		// value it already had.
		if (!message.secret && message.msgType() != 1 &&
				(message.getExtra("moment") == null) &&
				(message.getExtra("extra_type_share") == null) &&
				(message.getExtra("redpacket") == null) &&
				(message.getExtra("extra_type_muc") == null))
		{
			message.receipt = AppClient.getInstance().getReceiptMsgManager().isReceiptOn(contact);
		}

		// For a location message with no attachments, the snapshot file under imageDir named by
		// the uuid is rebuilt from the content URL in the location extra (an empty string if
		// absent) when the file is missing; failures are only printed.
		if (!message.hasAttachments()) {
			if ((message.getExtra("extra_type_location") != null) &&
					!new File(PmApp.imageDir + "/" + message.uuid + ".png").exists())
			{
				String srcUrl = JSONUtils.getString(message.getExtra("extra_type_location"), "content", "");

				try {

					BitmapUtils.saveBitmap(BitmapUtils.loadBitmap(srcUrl),
							PmApp.imageDir + "/" + message.uuid + ".png");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Only the first attachment is used. An empty remote path becomes
		// <currentUserId>.<guid>.<format>, so user 7, guid ab and format jpg give 7.ab.jpg.
		if (message.hasAttachments()) {
			Message.Attachment attachment = message.attachments.get(0);
			if (StringUtils.isEmpty(attachment.remotePath)) {
				attachment.remotePath = PmApp.currentUserId() + "." + attachment.guid + "." + attachment.format;
			}
		}

		// Blocked contact: the state-2 message is stored only when toHistory is true, a block-list
		// notice is inserted, and nothing is enqueued.
		if (AppClient.getInstance().getNewBlackListManager().isBlocked(contact)) {
			message.state = 2;

			if (toHistory) {
				AppClient.getInstance().getMessageManager().insertMessage(message);
			}

			MessageManager.insertNotice(contact, context.getString(R.string.new_blacklist_notify), PmApp.currentUserId());
		} else {
			if (toHistory) {
				AppClient.getInstance().getMessageManager().insertMessage(message);
			}
			// The message is enqueued when it has no attachments, reuses an attachment, or its
			// first attachment's transfer result is SUCCESS; any other attachment goes to
			// ChatAttachmentManager.removeAttachment instead of the queue.
			if (!message.hasAttachments() || message.isAttachmentReused() ||
					(message.attachments.get(0).ftresult == Message.Attachment.FtResult.SUCCESS)) {
				AppClient.getInstance().getMessageQueue().enqueue(message);
			} else {
				ChatAttachmentManager.removeAttachment(message);
			}
		}
	}

	/**
	 * Runs deliverMessage on the caller's own thread.
	 */
	public static void sendMessageNow(Context context, Message message, boolean toHistory)
	{
		deliverMessage(context, message, toHistory);
	}

	/**
	 * Runs sendMessageNow with the application context on the dispatcher scheduler and subscribes
	 * with a SimpleSubscriber, so the caller gets no result back.
	 */
	public static void sendMessageAsync(final Message message, final boolean toHistory)
	{
		Observable.fromCallable(new Callable<Boolean>()
				{
					@Override
					public Boolean call() throws Exception {
						// The debug log shows whether the callable runs on the main looper; with
						// subscribeOn it should report false.
						Timber.tag("MessageService").d("sendMessage on main thread: %s", Looper.getMainLooper() == Looper.myLooper());

						sendMessageNow(AppUtils.getAppContext(), message, toHistory);

						return Boolean.TRUE;
					}})
				.compose(PmRxLifecycleSubject.bindUntilLogout())
				.subscribeOn(CommonExecutor.dispatcherScheduler)
				.subscribe(new SimpleSubscriber<Boolean>());
	}

	/**
	 * Prepares an already stored message for another send. It restamps state, time,
	 * opaqueTimestamp, seq and a new random uuid, then saves it with updateMessage rather than
	 * inserting a new row.
	 */
	public static void prepareAndSend(final Message msg) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // State 1 is set first and is replaced by 2 below when the contact is blocked.
                msg.state = 1;
                Contact contact = Contact.create(msg.contactId(), msg.type);
                boolean blackUser = AppClient.getInstance().getNewBlackListManager().isBlocked(contact);

                msg.setTime(TimeHelper.getInstance().getCurrentTime());
                msg.opaqueTimestamp = MessageUtils.nextSequenceId();
                msg.seq = SeqGenerator.getInstance().nextId().toString();

                String localId = UUID.randomUUID().toString();
                msg.uuid = localId;

                // Blocked contact: the state-2 message and a notice are saved, and the method
                // returns without queueing or touching attachments.
                if (blackUser) {
                    msg.state = 2;

					AppClient.getInstance().getMessageManager().updateMessage(msg);

					MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.new_blacklist_notify), PmApp.currentUserId());

                    return true;
                }

                boolean emulated = false;

                if (msg.hasAttachments()) {
                    Message.Attachment attachment = msg.attachments.get(0);
                    File file = new File(attachment.absoluteFile());
                    // The attachment is treated as emulated if its remote name passes the
                    // StringUtils.isEmpty check or starts with "<currentUserId>.". It is also emulated
                    // if the local file still exists with the recorded size.
                    if (StringUtils.isEmpty(attachment.remotePath) ||
                            attachment.remotePath.startsWith(PmApp.currentUserId() + ".")) {
                        emulated = true;
                    }

                    if (file.exists() && (file.length() == attachment.size)) {
                        emulated = true;
                    }
                }

                // An emulated attachment gets a new guid and the remote path
                // <currentUserId>.<guid>.<format>. An auto-display attachment also has its body
                // rewritten, so guid g gives the body {g}. The message is saved and passed to
                // ChatAttachmentManager.removeAttachment rather than enqueued.
                if (emulated) {
                    String guid = UUID.randomUUID().toString();
                    Message.Attachment attachment = msg.attachments.get(0);

                    if (attachment.isAutoDisplay()) {
                        msg.body = String.format("{%s}", guid);
                    }

                    attachment.guid = guid;
                    attachment.remotePath = PmApp.currentUserId() + "." + attachment.guid + "." + attachment.format;

					AppClient.getInstance().getMessageManager().updateMessage(msg);

                    ChatAttachmentManager.removeAttachment(msg);
                } else {
					// No attachment, or a non-emulated one: the message is saved and goes straight
					// to the send queue.
					AppClient.getInstance().getMessageManager().updateMessage(msg);

					AppClient.getInstance().getMessageQueue().enqueue(msg);
                }

                return true;
            }
		})
		.compose(PmRxLifecycleSubject.bindUntilLogout())
		.subscribeOn(CommonExecutor.dispatcherScheduler)
		.subscribe(new SimpleSubscriber<Boolean>());
	}

	/**
	 * The default send path: asynchronous, and always recorded to history.
	 */
	public static void sendMessage(final Message message)
	{
		sendMessageAsync(message, true);
	}

	/**
	 * Sends the list in order inside one background callable, each message with toHistory true; an
	 * exception from one message ends the loop, so the rest are not sent.
	 */
	public static void sendMessagesAsync(final List<Message> messages)
	{
        Observable.fromCallable(new Callable<Boolean>()
                {
                    @Override
                    public Boolean call() throws Exception {
                        Timber.tag("MessageService").d("sendMessage on main thread: %s",
                                Looper.getMainLooper() == Looper.myLooper());

                        for (Message message : messages) {
                            sendMessageNow(AppUtils.getAppContext(), message, true);
                        }

                        return Boolean.TRUE;
                    }})
				.compose(PmRxLifecycleSubject.bindUntilLogout())
				.subscribeOn(CommonExecutor.dispatcherScheduler)
                .subscribe(new SimpleSubscriber<Boolean>());
    }

	/**
	 * Sends contact a message with the default notice text and an extra_type_muc JSON extra
	 * holding id, subject, creator (the login user name), members when non-null, and action. On
	 * JSONException nothing is sent.
	 */
	public static void sendMucNotice(final String subject, final Contact contact,
			final String id, final String members, final String action)
	{
		final Message message = createMessage(contact, ResourcesUtil.getString(R.string.notice_defaults));
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("subject", subject);
			json.put("creator", PmApp.getInstance().getLoginUserName());
			if (members != null) {
				json.put("members", members);
			}
			json.put("action", action);
			message.putExtra("extra_type_muc", json.toString());
			sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Addresses the notice to the red packet's receiver, built from its receiver id and type text,
     * and puts rid, rtype and remark into the redpacket extra. Because of that extra,
     * deliverMessage requests no receipt for it.
     */
    public static void sendRedPacketNotice(RedPacket redPacket, String rid)
    {
		final Message message = createMessage(Contact.create(redPacket.getReceiver(),
				Contact.Type.fromText(redPacket.getReceiverType())), ResourcesUtil.getString(R.string.hongbao_notice_default));
		JSONObject json = new JSONObject();
		try {
			json.put("rid", rid);
			json.put("rtype", redPacket.getType().toString());
			json.put("remark", redPacket.getRemark());

			message.putExtra("redpacket", json.toString());
			sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing runs until the returned Observable is subscribed. It creates the message, saves the
	 * bitmap scaled by 0.5 on each axis as <uuid>.png, uploads that file, then puts the
	 * coordinates, address fields and the returned name (as mapid) into extra_type_location and
	 * sends the message. It emits true, or false if the JSON cannot be built, and delivers on the
	 * main thread.
	 */
	public static Observable<Boolean> sendLocation(final Contact contact, final String desc,
										final String address, final String city,
										final double lat, final double lon,
										final Bitmap bitmap)
	{
		return Observable.fromCallable(new Callable<Message>() {
			@Override
			public Message call() throws Exception {

				Message message = createMessage(contact, "[位置消息]");

				BitmapUtils.saveBitmap(BitmapUtils.scaleImage(bitmap, 0.5f, 0.5f),
						PmApp.imageDir + "/" + message.uuid + ".png");

				return message;
			}
		})
		.flatMap(new Func1<Message, Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call(final Message message) {

				// Reopens the snapshot written in the previous step, which is named by the same
				// message uuid.
				File file = new File(PmApp.imageDir + "/" + message.uuid + ".png");

				MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("file", file.getName(),
						RequestBody.create(MediaType.parse("multipart/form-data"), file));
				return PmApp.getInstance().getRetrofit().create(PmApi.class)
						.uploadLocImage(multipartBody)
						.compose(Transformers.sTransformer())
						.map(new Func1<LeaveUploadResult, Boolean>() {
							@Override
							public Boolean call(LeaveUploadResult uploadResult) {
								JSONObject json = new JSONObject();
								try {
									// Coordinates are stored as strings, so lat 31.25 becomes
									// "31.25".
									json.put("lon", String.valueOf(lon));
									json.put("lat", String.valueOf(lat));
									json.put("desc", desc);
									json.put("address", address);
									json.put("city", city);
									json.put("mapid", uploadResult.getName());

									message.putExtra("extra_type_location", json.toString());
								} catch (JSONException e) {
									e.printStackTrace();
									return false;
								}

								MessageService.sendMessage(message);

								return true;
							}
						})
						.compose(Transformers.switchSchedulers());
			}
		})
		.compose(PmRxLifecycleSubject.bindUntilLogout())
		.subscribeOn(CommonExecutor.dispatcherScheduler)
		.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Only the SEND action is handled; null intents and other actions are ignored.
	 */
	@Override
	public void onHandleIntent(Intent intent)
    {
		if (intent != null) {
			String action = intent.getAction();
			if ("cn.com.obmenix.pm.intent.action.SEND".equals(action)) {
				handleSendIntent(intent);
			}
		}
	}

	/**
	 * The with extra has the form <type>:<id>, and only its first two colon-separated parts are
	 * used, so T:42 addresses id 42 with the type parsed from T. Each optional extra present on
	 * the intent is copied onto the message as a string, with booleans passed through
	 * Boolean.toString, before sendMessage.
	 */
	public final void handleSendIntent(Intent intent)
	{
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		String with = intent.getStringExtra("with");
		String[] wwith = with.split(":");

		Message message = createMessage(new Contact(wwith[1], Contact.Type.fromText(wwith[0])), text);

		if (intent.hasExtra("target-component")) {
			String component = intent.getStringExtra("target-component");
			message.putExtra("target-component", component);
		}

		if (intent.hasExtra("auto")) {
			boolean auto = intent.getBooleanExtra("auto", false);
			message.putExtra("auto", Boolean.toString(auto));
		}

		if (intent.hasExtra("hidden")) {
			String hidden = intent.getStringExtra("hidden");
			message.putExtra("hidden", hidden);
		}

		if (intent.hasExtra("text-for-receiver")) {
			String receiver = intent.getStringExtra("text-for-receiver");
			message.putExtra("text-for-receiver", receiver);
		}

		if (intent.hasExtra("text-for-sender")) {
			String sender = intent.getStringExtra("text-for-sender");
			message.putExtra("text-for-sender", sender);
		}

		if (intent.hasExtra("encrypted")) {
			// Because hasExtra is already true, the default of true applies only when the value is
			// not stored as a boolean.
			boolean encrypted = intent.getBooleanExtra("encrypted", true);
			message.putExtra("encrypted", Boolean.toString(encrypted));
		}

		if (intent.hasExtra("session-id")) {
			String sessionId = intent.getStringExtra("session-id");
			message.putExtra("session-id", sessionId);
		}

		sendMessage(message);
	}
}
