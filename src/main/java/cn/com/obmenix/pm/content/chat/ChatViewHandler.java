/*
 * Binds one chat Message into a recycled list row and wires the row's clicks, acting as the
 * abstract base for concrete message-row handlers. bindMessage stores the message and position,
 * then runs the bind steps in a fixed order: avatar, time, name, text, bubble, secret timer,
 * secret view, selection, receipt visibility and quote. Subclasses supply the bubble, the
 * destroyed-message text and the countdown. The tag of the quick_information view holds the uuid
 * of the message whose read-receipt state it belongs to. Every asynchronous receipt callback
 * compares that tag with message.uuid before writing, so a row recycled for another message is not
 * overwritten.
 */
package cn.com.obmenix.pm.content.chat;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.AtData;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.protocol.ReceiptStatusSetRequest;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.ui.activity.ChatFileActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.ReceiptDetailActivity;
import cn.com.obmenix.pm.ui.activity.ShowTextActivity;
import cn.com.obmenix.pm.ui.view.ChatLinearLayout;
import cn.com.obmenix.pm.ui.view.VerticalImageSpan;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PMJumpUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.NetworkUtils;
import cn.syrorix.im.component.map.LocationDetailActivity;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.http.BaseModel;
import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.RelativePos;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 聊天项目Handler
 */
public abstract class ChatViewHandler extends ChatViewBaseHandler {

	/**
	 * Static, so it is shared by all handlers and reassigned from
	 * ManagerProvider.obtainTextProcessor() each time a handler is constructed.
	 */
	public static TextProcessor textProcessor;

	/**
	 * Set by bindMessage; every bind and click method reads it, so bindMessage must run before any
	 * of them.
	 */
	public Message message;
	public View itemView;
	public Context context;

	public AQuery query;

	public ChatCompatListener listener;
	/**
	 * Keyed by drawable resource id, so createSpannableWithIcon builds at most one
	 * VerticalImageSpan per icon per handler and reuses it across spannables.
	 */
	public SparseArray<VerticalImageSpan> spanCache = new SparseArray<>();
	/**
	 * Lookup started by setActive; setActive reassigns it without cancelling the previous one, and
	 * the lookup is bound to the item view's lifecycle.
	 */
	public Subscription receiptSubscription;
	/**
	 * Lookup started by bindReceiptView; setActive cancels it if it is still running before
	 * starting its own.
	 */
	public Subscription receiptQuerySubscription;
	/**
	 * Row index from bindMessage; setActive and deactivate ignore calls whose itemPos differs from
	 * it.
	 */
	public int position;
	/**
	 * Last display text computed by bindTextContent, ending as the result of
	 * TextProcessor.applyCallIcon.
	 */
	public String text = null;

	/**
	 * The AQuery wraps the row view, so every query.find(...) below looks up child views of this
	 * row.
	 */
	public ChatViewHandler(View v, ChatCompatListener listener) {
		super(v);
		this.itemView = v;
		this.query = new AQuery(v);
		this.context = v.getContext();
		this.listener = listener;
		textProcessor = ManagerProvider.obtainTextProcessor();
	}

	/**
	 * One-to-one chats (Contact.Type.user) hide the sender label; other chat types show it and let
	 * ContactNameHelper fill in the resolved name.
	 */
	public void bindName() {
		if (message.type == Contact.Type.user) {
			query.find(R.id.tv_message_item_from).gone();
		} else {
			query.find(R.id.tv_message_item_from).visible();
			ContactNameHelper.setResolvedNameView(message.gid, message.from, query.find(R.id.tv_message_item_from).getTextView(), message.type);
		}
	}

	/**
	 * Loads the read-receipt state when the row becomes active; rows whose layout has no
	 * quick_information view are skipped.
	 */
	@Override
	public void setActive(View view, int itemPos) {
		if (query.find(R.id.quick_information) == null) {
			return;
		}
		//---------获取已读状态
		if (itemPos != this.position) {
			return;
		}
		// Messages without receipts are tagged with their uuid and hidden, so nothing further is
		// loaded for them.
		if(!message.receipt) {
			query.find(R.id.quick_information).tag(message.uuid);
			query.find(R.id.quick_information).gone();
			return;
		}
		// Cancels a lookup started by bindReceiptView and clears the tag, so the uuid check below
		// does not stop early and a fresh lookup replaces the cancelled one.
		if (receiptQuerySubscription != null && !receiptQuerySubscription.isUnsubscribed()) {
			query.find(R.id.quick_information).tag(null);
			receiptQuerySubscription.unsubscribe();
		}
		// A tag equal to message.uuid means this message's receipt state was already requested
		// since the last deactivate, so both branches below return early.
		String tag = (String) query.find(R.id.quick_information).getTag();
		// Direction 1 is a received message: its indicator stays hidden, and the entity is bound
		// with io true, which can schedule a read report.
		if (message.direction == 1) {
			//接收的消息
			query.find(R.id.quick_information).gone();
			if (TextUtils.equals(tag, message.uuid)) {
				return;
			}
			query.find(R.id.quick_information).tag(message.uuid);
			ReceiptMsgStatusEntity receiptMsgStatusEntity =
					AppClient.getInstance().getReceiptMsgManager().getCachedEntity(message.uuid);
			if (receiptMsgStatusEntity != null) {
				bindReceiptStatus(receiptMsgStatusEntity, true);
				return;
			}
			//----获取数据
			receiptSubscription = AppClient.getInstance().getReceiptMsgManager().queryReceiptStatus(message.uuid, false)
					.compose(RxLifecycleAndroid.bindView(itemView))
					.subscribe(new RxHttpSubscriber<ReceiptMsgStatusEntity>() {

						@Override
						public void onNext(ReceiptMsgStatusEntity receiptMsgStatusEntity) {
							super.onNext(receiptMsgStatusEntity);
							// The tag is re-read because the row may have been deactivated or
							// rebound while the query ran; only a tag still equal to this uuid
							// lets the result be bound.
							String tag = (String) query.find(R.id.quick_information).getTag();

							if (tag != null && TextUtils.equals(tag, message.uuid)) {
								bindReceiptStatus(receiptMsgStatusEntity, true);
							} else {
								// For a stale result the indicator is only restored: it is shown
								// for receipt messages that were sent, and hidden otherwise.
								if(!message.receipt||message.direction==1){
									query.find(R.id.quick_information).gone();
								}else{
									query.find(R.id.quick_information).visible();
								}
							}
						}
						@Override
						public boolean toastError() {
							return false;
						}
					});
		} else {
			//发出的消息
			if (TextUtils.equals(tag, message.uuid)) {
				return;
			}
			// For sent messages a cached entity is bound immediately and the tag is left
			// untouched; the tag is set only just before a network lookup.
			ReceiptMsgStatusEntity receiptMsgStatusEntity =
					AppClient.getInstance().getReceiptMsgManager().getCachedEntity(message.uuid);
			if (receiptMsgStatusEntity != null) {
				bindReceiptStatus(receiptMsgStatusEntity, false);
				return;
			}
			// The tag must be set before subscribing so that the onNext check below can recognise
			// its own result.
			query.find(R.id.quick_information).tag(message.uuid);
			//----获取数据
			receiptSubscription = AppClient.getInstance().getReceiptMsgManager().queryReceiptStatus(message.uuid, false)
					.subscribeOn(Schedulers.from(CommonExecutor.executor))
					.compose(RxLifecycleAndroid.bindView(itemView))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new RxHttpSubscriber<ReceiptMsgStatusEntity>() {

						@Override
						public void onNext(ReceiptMsgStatusEntity receiptMsgStatusEntity) {
							super.onNext(receiptMsgStatusEntity);
							String tag = (String) query.find(R.id.quick_information).getTag();
							if (tag != null && TextUtils.equals(tag, message.uuid)) {
								bindReceiptStatus(receiptMsgStatusEntity, false);
							}else{
								if(!message.receipt){
									query.find(R.id.quick_information).gone();
								}else{
									query.find(R.id.quick_information).visible();
								}
							}
						}
						@Override
						public boolean toastError() {
							return false;
						}
					});
		}
	}

	/**
	 * Clearing the tag makes any pending receipt callback for this row skip binding, and lets the
	 * next setActive start a new lookup.
	 */
	@Override
	public void deactivate(View view, int itemPos) {
		if (query.find(R.id.quick_information) == null) {
			return;
		}
		//---------fling状态
		if (itemPos != this.position) {
			return;
		}
		query.find(R.id.quick_information).tag(null);
	}

	/**
	 * Order matters: bindSecretView runs after bindSecretTimer and has the last say on iv_secret
	 * and tv_secret_seconds. For example, a sent open secret message with fireTime 5 has its
	 * seconds shown by bindSecretTimer and then hidden by bindSecretView, because that view shows
	 * seconds only for received messages.
	 */
	@Override
	public void bindMessage(int position, Message message) {
		this.message = message;
		this.position = position;

		// Stores the message and position on the row so click listeners that only receive the View
		// can find them.
		itemView.setTag(R.id.tag_msg, message);
		itemView.setTag(R.id.tag_msg_pos, position);

		bindAvatarView();

		bindTime();

		bindName();

		bindText();

		bindBubble();

		bindSecretTimer();

		bindSecretView();

		bindSelection();

		bindReceiptVisibility();

		bindQuoteView();
	}

	/**
	 * Shows a quoted message, stored as a JSON string in the "extra_type_quote" extra, and opens
	 * the quoted content on click; an empty extra hides the quote area.
	 */
	public final void bindQuoteView() {
		View quoteView = itemView.findViewById(R.id.rl_quote);
		if (quoteView == null) {
			return;
		}
		String extra = message.getExtra("extra_type_quote");
		if (StringUtils.isEmpty(extra)) {
			quoteView.setVisibility(View.GONE);
			return;
		}
		quoteView.setVisibility(View.VISIBLE);
		TextView textRef = quoteView.findViewById(R.id.tv_quote);
		// The click handler reads the JSON back from the view tag at click time, so a recycled row
		// acts on its current quote rather than the one captured when the listener was created.
		quoteView.setTag(extra);
		quoteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String extra = (String) v.getTag();
				if (StringUtils.isEmpty(extra)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(extra);
					// Withdrawn quotes only show their text; clicking them does nothing.
					if(jsonObject.optBoolean("withdraw")){
						return;
					}
					// The JSON "type" is upper-cased and mapped with valueOf; an empty or unknown
					// type throws IllegalArgumentException, which the catch below absorbs, so the
					// click has no effect.
					Message.MessageType type = Message.MessageType.valueOf(jsonObject.optString("type").toUpperCase());
					if(type == Message.MessageType.TEXT){
						String desc = jsonObject.optString("desc");
						// A text quote whose desc is empty or shorter than 40 characters is shown
						// directly from desc; at 40 characters or more the full message is fetched
						// by uuid and its body is shown instead.
						if(StringUtils.isEmpty(desc) || desc.length() < 40){
							new ActivityBuilder(ShowTextActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.set("extra_text", jsonObject.optString("desc"))
									.start();
							return;
						}
						MessageManager.fetchMessage(jsonObject.optString("uuid")).subscribe(new SimpleSubscriber<BaseModel<Message>>() {
							@Override
							public void onNext(BaseModel<Message> objectBaseModel) {
								super.onNext(objectBaseModel);
								// A return code of 0 with non-null response data counts as
								// success; any other result, and any error, shows the same failure
								// toast.
								if(objectBaseModel.getRet() == 0 && objectBaseModel.getResponseData() != null){
									Message origin = objectBaseModel.getResponseData();
									new ActivityBuilder(ShowTextActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											.set("extra_text", origin.body)
											.start();
								} else {
									ToastUtil.showShort(itemView.getContext(), "获取消息失败");
								}
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								ToastUtil.showShort(itemView.getContext(), "获取消息失败");
							}
						});
					}else if(type == Message.MessageType.FILE){
						ChatFileActivity.start(jsonObject.optString("uuid"), jsonObject.optString("fromname"));
					} else if(type == Message.MessageType.IMAGE){
						// An image quote fetches the original message and opens the image browser
						// on a one-item list holding its attachment URL, at index 0.
						MessageManager.fetchMessage(jsonObject.optString("uuid")).subscribe(new SimpleSubscriber<BaseModel<Message>>() {
							@Override
							public void onNext(BaseModel<Message> objectBaseModel) {
								super.onNext(objectBaseModel);
								if(objectBaseModel.getRet() == 0 && objectBaseModel.getResponseData() != null){
									Message origin = objectBaseModel.getResponseData();
									ArrayList<String> imagePathList = new ArrayList<String>();
									String filePath = MessageUtils.getAttachmentUrl(origin);
									imagePathList.add(filePath);
									FileOperation.openImageBrowser(imagePathList, 0, AppUtils.getAppContext());
								} else {
									ToastUtil.showShort(itemView.getContext(), "获取消息失败");
								}
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								ToastUtil.showShort(itemView.getContext(), "获取消息失败");
							}
						});
					} else if(type == Message.MessageType.VIDEO){
						MessageManager.fetchMessage(jsonObject.optString("uuid")).subscribe(new SimpleSubscriber<BaseModel<Message>>(){

							@Override
							public void onNext(BaseModel<Message> uploadFileResponseBaseModel) {
								super.onNext(uploadFileResponseBaseModel);
								if(uploadFileResponseBaseModel.getRet() == 0 && uploadFileResponseBaseModel.getResponseData() != null){

									// For a video quote, voice playback is stopped first and only
									// the first attachment is used. A complete local copy (it
									// exists and its length equals attachment.size) is opened
									// directly; otherwise the config value "http_download_enabled"
									// set to "1" opens a download URL, and any other value opens
									// ChatFileActivity.
									PMVoiceAudioPlayer.getInstance().stop();
									Message msg = uploadFileResponseBaseModel.getResponseData();
									Message.Attachment attachment = msg.attachments.get(0);
									File localFile = new File(attachment.absoluteFile(msg));
									if (localFile.exists() && localFile.length() == attachment.size) {
										PMJumpUtils.jumpWithContext(context, attachment.absoluteFile(msg));
									} else {
										if(TextUtils.equals("1", PmApp.getInstance().getConfigValue("http_download_enabled"))) {
											PMJumpUtils.jumpWithContext(context, ChatAttachmentNgixManager.buildDownloadUrl(msg, attachment));
										} else {
											ChatFileActivity.start(jsonObject.optString("uuid"), jsonObject.optString("fromname"));
										}
									}
								} else {
									ToastUtil.showShort(itemView.getContext(), "获取消息失败");
								}
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								ToastUtil.showShort(itemView.getContext(), "获取消息失败");
							}
						});
					} else if(type == Message.MessageType.EMOTION){
						JSONObject contextObj = jsonObject.optJSONObject("context");
						if(contextObj == null || !contextObj.has("key")){
							return;
						}

						BubbleLinearLayout rootView =  (BubbleLinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_emotion_popwindow, null);
						ImageView emotionImage =  (ImageView) rootView.findViewById(R.id.iv_emotion);
						String key = contextObj.optString("key");
						String[] category_pick = key.split("_");

						Glide.with(itemView.getContext()).asGif().load(
								Uri.parse("file:///android_asset/emoji/" + category_pick[1] + "/" + key))
								.apply(new RequestOptions().placeholder(R.drawable.image_default)).into(emotionImage);
						// The popup arrow points left for received messages and right for sent
						// ones.
						if (message.direction == 1) {
							rootView.setArrowDirection(BubbleStyle.ArrowDirection.Left);
						} else {
							rootView.setArrowDirection(BubbleStyle.ArrowDirection.Right);
						}
						BubblePopupWindow emotionPopWindow = new BubblePopupWindow(rootView, rootView);
						emotionPopWindow.setCancelOnTouchOutside(true);
						emotionPopWindow.showArrowTo(v, new RelativePos(
										message.direction == 1 ? 2 : 1,
										4),
								0, 0);

					} else if(type == Message.MessageType.SHARE){
						// A share quote opens its context "url" in the in-app web view and is
						// ignored when the URL is missing.
						JSONObject contextObj = jsonObject.optJSONObject("context");
						if(contextObj == null || !contextObj.has("url")){
							return;
						}
						FinestWebViewUtils.openUrl(contextObj.optString("url"));
					} else if(type == Message.MessageType.LOCATION){
						// For a location quote, lat and lon arrive as strings and fall back to
						// -1.0 when they cannot be parsed.
						JSONObject contextObj = jsonObject.optJSONObject("context");
						if(contextObj == null){
							return;
						}
						String locDesc = contextObj.optString("desc");
						String lat = contextObj.optString("lat");
						String lon = contextObj.optString("lon");
						String address = contextObj.optString("address");
						String city = contextObj.optString("city");
						new ActivityBuilder(LocationDetailActivity.class)
								.set("extra_lat", NumberUtils.parseDouble(lat, -1.0))
								.set("extra_lng", NumberUtils.parseDouble(lon, -1.0))
								.set("extra_loc", locDesc)
								.set("extra_address", address)
								.set("extra_city", city)
								.set("extra_mid", -1)
								.set("extra_desc", locDesc)
								.start();
					}
				} catch (JSONException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
		// The label shows desc alone for a withdrawn quote, and "fromname: desc" otherwise.
		try {
			JSONObject jsonObject = new JSONObject(extra);
			if(jsonObject.optBoolean("withdraw")){
				textRef.setText(textProcessor.buildText(jsonObject.optString("desc"), textRef, false));
			} else {
				textRef.setText(textProcessor.buildText(jsonObject.optString("fromname") + ": " +
						jsonObject.optString("desc"), textRef, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the read-receipt indicator from a status entity; io only matters for received
	 * messages, where an unread result then triggers scheduleReceiptRefresh.
	 */
	public final void bindReceiptStatus(ReceiptMsgStatusEntity receiptMsgStatusEntity, boolean io){
		//已读回执状态处理
		if(message.direction== 1){
			//接收的消息
			query.find(R.id.quick_information).gone();
			//------检查是否已读
			boolean isRead = false;
			// A received message counts as read when an item for the current user has status 2.
			for (ReceiptStatus receiptStatus : receiptMsgStatusEntity.getItems()) {
				if (TextUtils.equals(receiptStatus.getUserId(), PmApp.currentUserId()) && receiptStatus.getStatus() == 2) {
					isRead = true;
					break;
				}
			}
			if (isRead) {
				//------已读了 就不要显示文本了
				query.find(R.id.quick_information).gone().text(R.string.str_receipt_read);
			} else {
				query.find(R.id.quick_information).gone();
				if(io) {
					scheduleReceiptRefresh();
				}
			}
		}else{
			//发出的消息
			if (receiptMsgStatusEntity == null) {
				//------还没有回执数据 默认显示未读
				query.find(R.id.quick_information).visible().text(R.string.str_receipt_unread);
				setReceiptStatusStyle(R.drawable.character1_64);
			} else {
				// Counts the recipients whose item has status 2.
				int count = 0;
				for (ReceiptStatus receiptStatus : receiptMsgStatusEntity.getItems()) {
					if (receiptStatus.getStatus() == 2) {
						count++;
					}
				}
				// One-to-one chat: read only when every item is counted, for example 1 of 1; an
				// empty item list also gives 0 == 0 and shows read.
				if (message.type == Contact.Type.user) {
					query.find(R.id.quick_information).visible().text(
							count == receiptMsgStatusEntity.getItems().size() ?
									R.string.str_receipt_read : R.string.str_receipt_unread);
					setReceiptStatusStyle(R.drawable.character1_64);
				} else {
					//-----群聊里面 全部已读或者没人已读则显示统一的文案 否则显示已读人数
					if (receiptMsgStatusEntity.getItems().size() == count) {
						//-----全员已读
						query.find(R.id.quick_information).visible().text(R.string.str_receipt_read);
						setReceiptStatusStyle(R.drawable.character1_64);
					} else {
						query.find(R.id.quick_information).visible().
								text(count != 0 ? ResourcesUtil.getString(R.string.str_receipt_count_read, count) :
										ResourcesUtil.getString(R.string.str_receipt_unread));
						if (count != 0) {
							setReceiptStatusStyle(R.drawable.set_up1);
						} else {
							setReceiptStatusStyle(R.drawable.character1_64);
						}
					}
				}
			}
		}
	}

	/**
	 * Puts the icon on the left at its intrinsic minimum size with 5 dp of padding; only set_up1
	 * selects the grey-style colour pair, and every other icon gets the blue background pair.
	 */
	public final void setReceiptStatusStyle(int iconResId){
		Drawable notificationDrawable = ResourcesUtil.getDrawable(iconResId);
		notificationDrawable.setBounds(0, 0, notificationDrawable.getMinimumWidth(), notificationDrawable.getMinimumHeight());
		TextView textView = query.find(R.id.quick_information).getTextView();
		textView.setCompoundDrawables(notificationDrawable, null, null, null);
		textView.setCompoundDrawablePadding(DimenUtils.dpToPx(5.0F));
		textView.setBackgroundColor(ResourcesUtil.getColor(iconResId == R.drawable.set_up1 ? R.color.expo_track_bg_color : R.color.bg_blue6));
		textView.setTextColor(ResourcesUtil.getColor(iconResId == R.drawable.set_up1 ? R.color.color_8b : R.color.text_color5));
	}

	/**
	 * The icon span replaces the first "-" in message, so the text is expected to contain one; the
	 * span object comes from spanCache and is shared between spannables.
	 */
	public Spannable createSpannableWithIcon(String message, @DrawableRes int icRes){
		Spannable spannable = new SpannableString(message);
		int index = message.indexOf("-");
		VerticalImageSpan spn = spanCache.get(icRes);
		if(null == spn) {
			spn = new VerticalImageSpan(context, icRes);
			spanCache.put(icRes, spn);
		}
		spannable.setSpan(spn, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	/**
	 * Off mobile data a transfer always proceeds. On mobile data, AUTODISPLAY follows the picture
	 * setting, AUTODOWNLOAD follows the ptt setting, and every other type proceeds.
	 */
	public boolean shouldAutoTransfer(Message.Attachment.FtType type) {
		if (!NetworkUtils.isMobileConnected(context)) {
			return true;
		}
		switch (type) {
			case AUTODISPLAY:
				return UserSettingManager.getInstance(context).isPicEnabled();
			case AUTODOWNLOAD:
				return UserSettingManager.getInstance(context).isPttEnabled();
		}

		return true;
	}

	/**
	 * A partial file, whose length differs from attachment.size, counts as not downloaded.
	 */
	public boolean isAttachmentDownloaded(Message.Attachment attachment) {
		File file = new File(attachment.absoluteFile(message));
		return file.exists() && file.length() == attachment.size;
	}

	/** True when the attachment's file is on the device, complete or not. */
	public boolean isLocalFileExists(Message.Attachment attachment) {
		return new File(attachment.absoluteFile(message)).exists();
	}

	/** True when the message's first attachment is of the given transfer type. */
	public boolean hasFtType(Message.Attachment.FtType type) {
		return message.hasAttachments() && message.attachments.get(0).ftType == type;
	}

	/**
	 * Handles attachment taps: taps are ignored while selecting, while disabled or without a
	 * socket connection, and the message and attachment are read from the tapped view's tags.
	 */
	public View.OnClickListener attachmentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (listener.isSelecting()) {
				return;
			}

			if (listener.isDisabled()) {
				return;
			}

			if (!PmApp.getInstance().isSocketConnected()) {
				ToastUtil.showShortResource(context, R.string.pm_connection_error);
				return;
			}
			Message message = (Message) view.getTag(R.id.tag_message);
			Message.Attachment attachment = (Message.Attachment) view.getTag(R.id.tag_attachment);

			if (null != message && null != attachment) {
				// Non-secret auto-display attachments go straight to the host's click listener,
				// whether or not the file is downloaded.
				if (!message.secret && attachment.isAutoDisplay()) {
					listener.getAttachmentClickListener().onClick(view);
					return;
				}

				if (attachment.ftresult == Message.Attachment.FtResult.INPROGRESS) {
					return;
				}

				// Otherwise a complete file opens through the host listener, and a missing or
				// partial file starts an automatic download.
				if (isAttachmentDownloaded(attachment)) {
					if (null != listener.getAttachmentClickListener()) {
						listener.getAttachmentClickListener().onClick(view);
					}
				} else {
					ChatAttachmentManager.autoDownload(message);
				}
			}
		}
	};

	/**
	 * Retry tap: attachments whose result is anything other than SUCCESS, INPROGRESS or
	 * INPROGRESS_LOST are handed to ChatAttachmentManager.removeAttachment.
	 */
	public View.OnClickListener attachmentRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener.isDisabled()) {
				return;
			}

			if (listener.isSelecting()) {
				return;
			}

			Message message = (Message) view.getTag(R.id.tag_message);
			Message.Attachment attachment = (Message.Attachment) view.getTag(R.id.tag_attachment);

			if (null != message && null != attachment) {
				if (attachment.ftresult != Message.Attachment.FtResult.SUCCESS &&
						attachment.ftresult != Message.Attachment.FtResult.INPROGRESS &&
						attachment.ftresult != Message.Attachment.FtResult.INPROGRESS_LOST) {
					ChatAttachmentManager.removeAttachment(message);
				}
			}
		}
	};

	/**
	 * Returns false without doing anything while the host is disabled; otherwise it calls
	 * ChatAttachmentManager.startDownload for the bound message and returns true.
	 */
	public boolean resendMessage() {
		if (listener.isDisabled()) {
			return false;
		}
		ChatAttachmentManager.startDownload(message);
		return true;
	}

	/**
	 * Creates the text about the destroyed status of message.
	 */
	public abstract Spannable createDestroyedText();

	/**
	 * Called by bindMessage after bindText and before the secret and selection steps.
	 */
	public abstract void bindBubble();

	/**
	 * Static forwarders to the instance methods; applyReceiptIcon is used from inside the
	 * anonymous packet listener in scheduleReceiptRefresh.
	 */
	public static void applyReceiptIcon(ChatViewHandler chatViewHandler, int resId){
		chatViewHandler.setReceiptStatusStyle(resId);
	}

	public static void applyReceiptStatus(ChatViewHandler chatViewHandler, ReceiptMsgStatusEntity receiptMsgStatusEntity, boolean io){
		chatViewHandler.bindReceiptStatus(receiptMsgStatusEntity, io);
	}

	/**
	 * Unless PmUtils.isAppFlagEnabled is set, waits one second and then, if the row still shows
	 * this message, sends a receipt status update for it.
	 */
	public final void scheduleReceiptRefresh() {
		if(PmUtils.isAppFlagEnabled(AppUtils.getAppContext())){
			return;
		}
		Observable.timer(1L, TimeUnit.SECONDS)
		.subscribeOn(Schedulers.from(CommonExecutor.executor))
		.observeOn(AndroidSchedulers.mainThread())
		.compose(RxLifecycleAndroid.bindView(itemView))
		.subscribe(new SimpleSubscriber<Long>(){
			@Override
			public void onNext(Long aLong) {
				super.onNext(aLong);
				String tag = (String) query.find(R.id.quick_information).getTag();
				// Rechecking the tag after the delay drops the update if the row was deactivated
				// or rebound during that second.
				if (tag != null && TextUtils.equals(tag, message.uuid)) {
					AppClient.getInstance().getReceiptMsgManager().sendReceiptStatusSet(message,
							new LTIMPacketListener.LTIMSimplePacketListener(){
						@Override
						public void onRequestComplete(LTRequestPacket request, LTResponsePacket response) {
							super.onRequestComplete(request, response);
							// The response is matched by the request's message id against the
							// current tag, so a reply for a message the row no longer shows only
							// restores visibility.
							if(TextUtils.equals((String) query.find(R.id.quick_information).getTag(),
									((ReceiptStatusSetRequest)request).getMessageId())){
								//----避免竞争 能进来就说明是通过校验的
								if(message.direction == 1){
									query.find(R.id.quick_information).gone();
								}else{
									query.find(R.id.quick_information).visible().text(R.string.str_receipt_read);
								}
								// Both branches end up with the character1_64 icon after a
								// confirmed update.
								applyReceiptIcon(ChatViewHandler.this, R.drawable.character1_64);
							}else{
								if(!message.receipt||message.direction==1){
									query.find(R.id.quick_information).gone();
								}else{
									query.find(R.id.quick_information).visible();
								}
							}
						}
					});
				} else {
					if(!message.receipt||message.direction==1){
						query.find(R.id.quick_information).gone();
					}else{
						query.find(R.id.quick_information).visible();
					}
				}
			}
		});
	}

	public final void bindAvatarView() {
		AQuery avatar = query.find(R.id.iv_message_item_avatar);
		loadAvatar(avatar.getImageView());
	}

	/**
	 * Builds the message text: attachment tags are stripped, the URL string is appended when
	 * message.url is set, and an empty result hides the view.
	 */
	public void bindTextContent(AutoLinkTextView subject) {
		if (null == subject) {
			return;
		}
		text = TextProcessor.stripAttachmentTags(message);

		if (!TextUtils.isEmpty(message.url)) {
			text += context.getString(R.string.pm_request_msg_url, message.url);
		}

		if (!TextUtils.isEmpty(text) && !TextUtils.equals("", text)) {
			text = textProcessor.resolveDisplayText(message, text);

			// Custom link mode, used for @ mentions, is enabled only when the message has a
			// non-blank atList.
			if(StringUtils.isBlank(message.atList)) {
				subject.addAutoLinkMode(AutoLinkMode.MODE_PHONE,
						AutoLinkMode.MODE_URL,
						AutoLinkMode.MODE_EMAIL);
			} else {
				subject.addAutoLinkMode(AutoLinkMode.MODE_PHONE,
						AutoLinkMode.MODE_URL,
						AutoLinkMode.MODE_CUSTOM,
						AutoLinkMode.MODE_EMAIL);
			}
			subject.setHashtagModeColor(ContextCompat.getColor(context, R.color.text_url_color));
			subject.setPhoneModeColor(ContextCompat.getColor(context, R.color.linked_color));
			subject.setCustomModeColor(ContextCompat.getColor(context, R.color.linked_color));
			subject.setMentionModeColor(ContextCompat.getColor(context, R.color.linked_color));
			subject.setUrlModeColor(ContextCompat.getColor(context, R.color.linked_color));
			subject.setAutoLinkOnClickListener(new AutoLinkOnClickListener(){
				@Override
				public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, final String matchedText, final int start, int end) {
					try {
						// A phone number opens a dialog whose items are, by index, 0 call, 1 copy,
						// and 2 add to contacts.
						if (autoLinkMode == AutoLinkMode.MODE_PHONE) {
							new MaterialDialog.Builder(context)
									.titleGravity(GravityEnum.CENTER)
									.title(matchedText)
									.titleColor(ResourcesUtil.getColor(R.color.pm_content_bg))
									.itemsGravity(GravityEnum.CENTER)
									.items(ResourcesUtil.getString(R.string.action_call), ResourcesUtil.getString(R.string.action_copy), ResourcesUtil
											.getString(R.string.action_mark))
									.itemsCallback(new MaterialDialog.ListCallback() {

										@Override
										public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
											if (i == 0) {
												Intent t = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + matchedText));
												t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(t);
											} else if (i == 1) {
												//复制
												if (APILevel.require(11)) {
													android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													ClipData clip = ClipData.newPlainText("label", matchedText);
													clipboard.setPrimaryClip(clip);
												} else {
													android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													clipboard.setText(matchedText);
												}
												Toast.makeText(context, R.string.action_copied, Toast.LENGTH_LONG).show();
											} else {
												Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
												intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
												intent.putExtra(ContactsContract.Intents.Insert.PHONE, matchedText);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												try {
													context.startActivity(intent);
												} catch (Exception e) {
												}

											}
										}
									})
									.negativeText(R.string.dialog_cancel)
									.show();
						} else if (autoLinkMode == AutoLinkMode.MODE_CUSTOM) {
							// A mention is matched by comparing the click start offset with each
							// AtData.atPosition; no match, or the "All_Members_Id" uid, does
							// nothing, and any other uid opens IntroductionActivity.
							List<AtData> at = message.getAtDatas();
							if(CheckUtils.isEmpty(at)) {
								return;
							}
							AtData current = null;
							for(AtData atData : at) {
								if(start == atData.atPosition) {
									current = atData;
									break;
								}
							}
							if(current == null) {
								return;
							}
							String uid = current.uid;
							if(TextUtils.equals(uid, "All_Members_Id")) {
								return;
							}
							Intent toIntroductionIntent = new Intent(context, IntroductionActivity.class);
							toIntroductionIntent.putExtra("id", uid);
							toIntroductionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(toIntroductionIntent);
						} else if (autoLinkMode == AutoLinkMode.MODE_URL) {
							FinestWebViewUtils.openUrl(matchedText);
						} else {
							Uri weburl = Uri.parse(matchedText);
							Intent webintent = new Intent(Intent.ACTION_VIEW, weburl);
							webintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(webintent);
						}
					} catch (Exception e) {
						Timber.tag(TextProcessor.class.getSimpleName()).e(e);
					}
				}
			});
			text = TextProcessor.applyCallIcon(message, subject);
			subject.setVisibility(View.VISIBLE);
			subject.setTag(text);
			// The spanned text is cached on the Message, so mention data, the highlight regex and
			// the link spans are built only on the first bind; later binds reuse message.spanned.
			if (null == message.spanned) {
				message.setAtDatas(textProcessor.parseAtData(message.atList, text));
				//-----设置需要高亮的字符串
				subject.setCustomRegex(message.getAtRegex());
				message.spanned = textProcessor.buildAutoLinkText(text, subject);
			}
			subject.setText(message.spanned);
		} else {
			subject.setVisibility(View.GONE);
		}
	}

	public void bindText() {
		AutoLinkTextView subject = (AutoLinkTextView) query.find(R.id.tv_message_item_message).getView();
		bindTextContent(subject);
	}

	/**
	 * Avatars for messages from this client use a local drawable by direction and have their
	 * listeners removed; other avatars are loaded from the API URL for the sender's real uid.
	 */
	public void loadAvatar(ImageView view) {
		if (view == null) {
			return;
		}

		if (message.isFromMyClient()) {
			view.setOnLongClickListener(null);
			view.setOnClickListener(null);
			GlideUtil.loadResource(message.direction == 1 ?
					R.drawable.head_33 : R.drawable.head_63, view);
			return;
		}

		MsgUidAttribute msgUidAttribute = MessageUtils.buildMsgUidAttribute(message.from);
		// The uid is kept in the view tag so the click listener opens the card of the row's
		// current sender.
		view.setTag(R.id.tag_uid, msgUidAttribute.getRealUid());
		// When buildMsgUidAttribute(message.contactId()).isMiLiao() is true, the avatar is
		// pixelated with a factor of 15.
		if(MessageUtils.buildMsgUidAttribute(message.contactId()).isMiLiao()) {
			Glide.with(AppUtils.getAppContext())
					.asBitmap()
					.load(ApiUrlBuilder.buildApiUrl(1, msgUidAttribute.getRealUid()))
					.apply(((RequestOptions.bitmapTransform(new PixelationFilterTransformation(15.0F)))
							.placeholder(R.drawable.head_40))
							.error(R.drawable.head_40))
					.into(view);
		}else{
			Glide.with(AppUtils.getAppContext()).load(
					ApiUrlBuilder.buildApiUrl(1, msgUidAttribute.getRealUid()))
					.apply(((new RequestOptions()
							.placeholder(R.drawable.head_40))
							.error(R.drawable.head_40))
							.fitCenter())
					.fitCenter()
					.into(view);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener.isDisabled()) {
					return;
				}
				if (listener.isSelecting()) {
					return;
				}
				//-----单击头像进入名片
				String id = (String) v.getTag(R.id.tag_uid);
				Intent intent = new Intent(context, IntroductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		});

		// Long-press on an avatar is enabled only for received messages in group or discuss chats.
		if ((message.direction == 1) &&
				(message.type == Contact.Type.group || message.type == Contact.Type.discuss)) {
			view.setOnLongClickListener(listener.getAvatarLongClickListener());
		} else {
			view.setOnLongClickListener(null);
		}
	}
	/**
	 * While selecting, the row's child events are disabled and a tap anywhere toggles the checkbox
	 * and reports the selection change to the host.
	 */
	public final void bindSelection() {
		if (listener.isSelecting()) {
			if (itemView instanceof ChatLinearLayout) {
				((ChatLinearLayout) itemView).setEventDisabled(true);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AQuery check = query.find(R.id.chat_checkbox);
						check.checked(!check.isChecked());

						if (check.isChecked()) {
							listener.onMessageSelected(message);
						} else {
							listener.onMessageDeselected(message);
						}
					}
				});
			}

			query.find(R.id.chat_checkbox).visible();
			query.find(R.id.chat_checkbox).checked(listener.isMessageSelected(message));

		} else {
			if (itemView instanceof ChatLinearLayout) {
				((ChatLinearLayout) itemView).setEventDisabled(false);
				itemView.setOnClickListener(null);
			}

			query.find(R.id.chat_checkbox).checked(false);
			query.find(R.id.chat_checkbox).gone();
		}

		// The rest applies only to direction 0, a sent message: the spinner and the failure icon
		// are reset, then one of them is shown.
		if (message.direction != 0) {
			return;
		}

		query.find(R.id.pb_message_item_sending).gone();
		query.find(R.id.iv_message_item_image_state).gone();

		if (message.sendingInProgress()) {
			// While sending, the spinner stays hidden if the first attachment is still
			// transferring.
			if (message.hasAttachments() && message.attachments.get(0).ftresult == Message.Attachment.FtResult.INPROGRESS) {
				return;
			}
			query.find(R.id.pb_message_item_sending).visible();
		} else if (message.sendFail()) {
			// The failure icon carries the message and its first attachment (or null) as tags for
			// the host's retry listener.
			query.find(R.id.iv_message_item_image_state)
					.visible()
					.tag(R.id.tag_message, message)
					.tag(R.id.tag_attachment, message.hasAttachments() ? message.attachments.get(0) : null)
					.clicked(listener.getRetryClickListener());
		}
	}

	/**
	 * Hides the indicator for non-receipt messages and for sent messages that did not send
	 * successfully; tapping it opens ReceiptDetailActivity only for sent non-one-to-one messages.
	 */
	public final void bindReceiptView() {
		if (!message.receipt) {
			query.find(R.id.quick_information).tag(message.uuid); //-----防止竞争处理
			query.find(R.id.quick_information).gone();
			return;
		}
		//发出但未发送成功的消息不显示已读布局
		if (message.direction == 0 && !message.sendSuccess()) {
			query.find(R.id.quick_information).gone();
			return;
		}
		query.find(R.id.quick_information).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(message.direction == 0 && message.type!=Contact.Type.user){
					new ActivityBuilder(ReceiptDetailActivity.class)
							.set("extra_data", message)
							.start();
				}
			}
		});
		ReceiptMsgStatusEntity receiptMsgStatusEntity =
				AppClient.getInstance().getReceiptMsgManager().getCachedEntity(message.uuid);
		// Sent messages use the cached entity if there is one, otherwise they tag the view and
		// query; received messages keep the indicator hidden.
		if (message.direction == 0) {
			if (receiptMsgStatusEntity != null) {
				bindReceiptStatus(receiptMsgStatusEntity, false);
			} else {
				query.find(R.id.quick_information).tag(message.uuid);
				receiptQuerySubscription = AppClient.getInstance().getReceiptMsgManager()
						.queryReceiptStatus(message.uuid, false)
						.subscribeOn(Schedulers.from(CommonExecutor.executor))
						.observeOn(AndroidSchedulers.mainThread())
						.compose(RxLifecycleAndroid.bindView(itemView))
						.subscribe(new RxHttpSubscriber<ReceiptMsgStatusEntity>() {
							@Override
							public void onNext(ReceiptMsgStatusEntity receiptMsgStatusEntity) {
								super.onNext(receiptMsgStatusEntity);
								String tag = (String) query.find(R.id.quick_information).getTag();
								if (tag != null && TextUtils.equals(tag, message.uuid)) {
									bindReceiptStatus(receiptMsgStatusEntity, false);
								} else {
									if(!message.receipt){
										query.find(R.id.quick_information).gone();
									}else{
										query.find(R.id.quick_information).visible();
									}
								}
							}
							@Override
							public boolean toastError() {
								return false;
							}
						});
			}
		} else {
			query.find(R.id.quick_information).gone();
		}
	}

	/**
	 * The icon and seconds depend on the secret state. A destroyed message shows the icon only. An
	 * opened secret shows the seconds instead of the icon when it was received with fireTime above
	 * 0, and shows the set_up9 icon otherwise. An unopened secret shows the set_up50 icon.
	 */
	public void bindSecretView() {
		if (!message.secret) {
			query.find(R.id.iv_secret).gone();
			query.find(R.id.tv_secret_seconds).gone();
			return;
		}
		if (message.destroy) {
			query.find(R.id.iv_secret).visible();
			query.find(R.id.tv_secret_seconds).gone();
		} else {
			if (message.openSecret) {
				query.find(R.id.tv_secret_seconds).visibility(
						((message.direction == 1) && (message.fireTime > 0)) ? View.VISIBLE : View.GONE);
				query.find(R.id.iv_secret).visibility(((message.direction == 1)
						&& (message.fireTime > 0)) ? View.GONE : View.VISIBLE).image(R.drawable.set_up9);
			} else {
				query.find(R.id.tv_secret_seconds).gone();
				query.find(R.id.iv_secret).visible().image(R.drawable.set_up50);
			}
		}
	}

	public void bindReceiptVisibility() {
		// Secret messages never show receipt state, even when receipt is set.
		if (message.secret || !message.receipt) {
			query.find(R.id.quick_information).gone();
		} else {
			bindReceiptView();
		}
	}

	/**
	 * Non-secret messages hide the destroy label and keep selection visible; secret messages hide
	 * selection.
	 */
	public void bindSecretTimer() {
		if (!message.secret) {
			query.find(R.id.tv_message_item_destroy).gone();
			setSelectionVisible(true);
			return;
		}
		query.find(R.id.tv_message_item_destroy).longClicked(null);
		query.find(R.id.tv_message_item_destroy).textColor(ResourcesUtil.getColor(R.color.black));
		// Destroyed messages show the subclass's destroyed text in a colour chosen by direction,
		// with the host's destroy long-press listener and the message tag attached.
		if (message.destroy) {
			query.find(R.id.iv_secret).image(R.drawable.set_up27).visible();
			//----对文字颜色进行附加处理
			TextView txtDestroy = query.find(R.id.tv_message_item_destroy).getTextView();
			if (txtDestroy != null) {
				txtDestroy.setTextColor(ResourcesUtil.getColor(message.direction == 0 ?
						R.color.text_color22 : R.color.text_color21));
			}
			query.find(R.id.tv_message_item_destroy).text(createDestroyedText()).visible().tag(R.id.tag_message, message).clicked(null).longClicked(listener.getDestroyLongClickListener());
			setSelectionVisible(false);
			return;
		}

		// Pending secrets show the remaining fireTime only when opened with fireTime above 0, then
		// let the subclass update the countdown.
		if (message.openSecret && message.fireTime > 0) {
			query.find(R.id.tv_secret_seconds).text(String.valueOf(message.fireTime)).visible();
		} else {
			query.find(R.id.tv_secret_seconds).gone();
		}
		setSelectionVisible(false);
		updateCountdown();
	}

	/**
	 * Called only from bindSecretTimer, for secret messages that are not yet destroyed.
	 */
	public abstract void updateCountdown();

	/**
	 * The time is shown when the host always shows times, or when it reports that this position
	 * should show one.
	 */
	public final void bindTime() {
		if (listener.isShowTimeAlways()) {
			query.find(R.id.tv_time).visible();
			query.find(R.id.tv_message_item_time).visible().text(MessageTimeHelper.formatChatTime(message.time()));
		} else if (listener.isTimeShown(position)) {
			query.find(R.id.tv_time).visible();
			query.find(R.id.tv_message_item_time).visible().text(MessageTimeHelper.formatChatTime(message.time()));
		} else {
			query.find(R.id.tv_message_item_time).gone();
			query.find(R.id.tv_time).gone();
		}
	}

	/**
	 * Host callbacks that the handler queries for state (selecting, disabled, time display) and
	 * for the listeners it attaches to rows.
	 */
	public interface ChatCompatListener {

		View.OnClickListener getAttachmentClickListener();

		boolean isMessageSelected(Message message);

		void onMessageAction(Message message);

		void onMessageSelected(Message message);

		void onMessageDeselected(Message message);

		View.OnClickListener getRetryClickListener();

		View.OnLongClickListener getDestroyLongClickListener();

		View.OnLongClickListener getAvatarLongClickListener();

		boolean isTimeShown(int position);

		boolean isShowTimeAlways();

		boolean isSelecting();

		boolean isDisabled();

		FragmentManager getFragmentManager();

		boolean isReadOnly();
	}

}
