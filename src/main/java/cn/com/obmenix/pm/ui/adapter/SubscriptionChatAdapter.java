/*
 * Renders one subscription's chat history in a RecyclerView, choosing a layout for each message
 * from its type and direction and binding it through a holder subclass. getItemViewType maps each
 * entity to a code, onCreateViewHolder maps that code to a layout and holder, and onBindViewHolder
 * hands the row to that holder's bind. A shared base holder supplies time labels, link taps,
 * detail pages and avatar navigation. The attachment holder starts downloads through
 * FileDownloader and shares one adapter-wide listener, which repaints a row only while it still
 * shows that task's file. The subscription and the showAllTimes flag are fixed at construction and
 * read by every holder.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.LTMDirection;
import cn.com.obmenix.pm.content.LTMState;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.content.sub.LTSubMessageDetail;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionDetailActivity;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PmUtils;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class SubscriptionChatAdapter extends BaseViewAdapter<LTSubMessageEntity> {
    /**
     * Supplies the logo shown as the avatar of incoming rows, is passed to the subscription detail
     * screen, and is handed to the web view opened for detail pages.
     */
    public final LTSubscriptions subscriptions;
    /**
     * When true every row shows its timestamp; when false a row shows it only if it is first or
     * more than one minute after the row before it (see showTimeLabel).
     */
    public final boolean showAllTimes;
    /**
     * Used for dialogs, inflating inner rows and starting activities; each startActivity call made
     * with it adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * Activity.
     */
    public Context context;

    public SubscriptionChatAdapter(Context context, List<LTSubMessageEntity> mList, LTSubscriptions subscriptions, boolean showAllTimes) {
        super(context, mList);
        this.subscriptions = subscriptions;
        this.showAllTimes = showAllTimes;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        ((LTSubMsgViewHolder) holder).bind(holder, position);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // The view-type codes are the ones returned by getItemViewType: 0 incoming text, 5
        // outgoing text, 1 single article, 2 multi-article, 4 incoming picture, 3 attachment. Any
        // other code falls back to the incoming text layout.
        if (viewType == 0) {
            return new MsgTextInHolder(createView(group, R.layout.item_in_text_message));
        } else if (viewType == 5) {
            return new MsgTextOutHolder(createView(group, R.layout.item_out_text_message));
        } else if (viewType == 1) {
            return new MsgPicTextHolder(createView(group, R.layout.item_sub_message_pic));
        } else if (viewType == 2) {
            return new MsgMultiPicTextHolder(createView(group, R.layout.item_sub_message_pic_multi));
        } else if(viewType == 4) {
            return new MsgPicInHolder(createView(group, R.layout.item_in_pic_message));
        } else if(viewType == 3) {
            return new MsgAttachmentHolder(createView(group, R.layout.item_sub_message_attachment));
        }
        return new MsgTextInHolder(createView(group, R.layout.item_in_text_message));
    }

    @Override
    public int getItemViewType(int position) {
        // Entity type numbers and view-type codes differ. For example, entity type 4 yields code 3
        // and entity type 3 yields code 4, so the two must be changed together with
        // onCreateViewHolder.
        LTSubMessageEntity entity = getItem(position);
        if (entity.getType() == 1) {
            // A type-1 message whose direction is neither IN nor OUT skips both branches and
            // reaches the final return 0, rendering as incoming text.
            if (entity.getDirection() == LTMDirection.IN) {
                return 0;
            }
            else if (entity.getDirection() == LTMDirection.OUT) {
                return 5;
            }
        } else if (entity.getType() == 2) {
            // Two or more details select the multi-article layout. With one detail, none or null
            // details the single-article layout is used, e.g. 3 details give 2 and 1 detail gives
            // 1.
            if (entity.getDetails() != null && entity.getDetails().size() > 1) {
                return 2;
            }
            return 1;
        } else if (entity.getDirection() == LTMDirection.IN && entity.getType() == 3) {
            return 4;
        } else if (entity.getType() == 4) {
            return 3;
        }
        return 0;
    }

    /**
     * Base for every row holder. Its helpers read the adapter's context, subscription and items,
     * so each helper works on whichever position bind was given.
     */
    public abstract class LTSubMsgViewHolder extends CacheViewHolder {

        public LTSubMsgViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Implementations must reset every view they touch, since holders are recycled across
         * messages of the same view type.
         */
        public abstract void bind(CacheViewHolder holder, int position);

        /**
         * Dispatches a link tap by mode. A phone number opens a three-item dialog, a custom match
         * opens the protocol URL stored in the view's tag, and a URL opens in the in-app web view.
         * Every other mode is viewed as a URI. Any exception thrown here, such as a missing
         * handler activity, is caught and logged rather than crashing the tap.
         */
        private void handleAutoLink(AutoLinkTextView mAutoLinkTextView, AutoLinkMode matchedMode, String matchedText, int startPoint, int endPoint) {
            try {
                if (matchedMode == AutoLinkMode.MODE_PHONE) {
                    new MaterialDialog.Builder(context)
                            .titleGravity(GravityEnum.CENTER)
                            .title(matchedText)
                            .titleColor(ResourcesUtil.getColor(R.color.primary))
                            .itemsGravity(GravityEnum.CENTER)
                            .items(ResourcesUtil.getString(R.string.call_phone), ResourcesUtil.getString(R.string.copy_number), ResourcesUtil.getString(R.string.save_number))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // Positions follow the order of the items passed above: 0
                                    // call, 1 copy, anything else save. ACTION_DIAL opens the
                                    // dialer with the number filled in; it does not place the
                                    // call.
                                    if (position == 0) { // call phone
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + matchedText));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else if (position == 1) { // copy number
                                        // API 11 and later use the content ClipboardManager with a
                                        // ClipData; older levels use the deprecated android.text
                                        // ClipboardManager, which only takes plain text.
                                        if (APILevel.require(11)) {
                                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboardManager.setPrimaryClip(ClipData.newPlainText("label", matchedText));
                                        } else {
                                            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboardManager.setText(matchedText);
                                        }
                                        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_LONG).show();
                                    } else { // save number
                                        Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                                        addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                                        addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, matchedText);
                                        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Saving goes through the contacts app's insert-or-edit
                                        // screen. A start failure is swallowed here, since the
                                        // outer catch does not cover code that runs later inside
                                        // the dialog callback.
                                        try {
                                            context.startActivity(addIntent);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }).negativeText(R.string.cancel).show();
                } else if (matchedMode == AutoLinkMode.MODE_CUSTOM) {
                    // The tag is the "url" extra set by MsgTextInHolder.bind; the cast assumes
                    // nothing else stores a non-String tag on this view.
                    PmUtils.openProtocolUrl((String) mAutoLinkTextView.getTag());
                } else if (matchedMode == AutoLinkMode.MODE_URL) {
                    FinestWebViewUtils.openUrl(matchedText);
                } else {
                    // Reached for the remaining detected modes, such as email. The matched text is
                    // handed as a URI to any activity handling ACTION_VIEW, and failures end in
                    // the catch below.
                    Uri uri = Uri.parse(matchedText);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
            } catch (Exception e) {
                // The error is logged under TextProcessor's simple class name, not this adapter's.
                Timber.tag(TextProcessor.class.getSimpleName()).e(e);
            }
        }

        /**
         * Sets link colours for each mode (hashtag uses check_id, the rest link_color) and routes
         * clicks to handleAutoLink. It passes the view itself so custom-mode taps can read its
         * tag. Which modes are detected is set by the caller afterwards.
         */
        public void setupAutoLink(AutoLinkTextView mAutoLinkTextView) {
            mAutoLinkTextView.setHashtagModeColor(ResourcesUtil.getColor(R.color.check_id));
            mAutoLinkTextView.setPhoneModeColor(ResourcesUtil.getColor(R.color.link_color));
            mAutoLinkTextView.setCustomModeColor(ResourcesUtil.getColor(R.color.link_color));
            mAutoLinkTextView.setMentionModeColor(ResourcesUtil.getColor(R.color.link_color));
            mAutoLinkTextView.setUrlModeColor(ResourcesUtil.getColor(R.color.link_color));
            mAutoLinkTextView.setAutoLinkOnClickListener((matchedMode, matchedText, startPoint, endPoint) -> {
                handleAutoLink(mAutoLinkTextView, matchedMode, matchedText, startPoint, endPoint);
            });
        }

        public void openDetailPage(LTSubMessageDetail detail) {
            // The detail URL comes from the subscription manager. appendQueryParameter adds pmuid
            // with the current user's id, encoded and joined with & after any query the URL
            // already has.
            Uri.Builder uri = Uri.parse(AppClient.getInstance().getLTSubscriptionManager().getDetailUrl(detail)).buildUpon();
            uri.appendQueryParameter("pmuid", PmApp.currentUserId());
            FinestWebViewUtils.openSubscription(uri.toString(), subscriptions);
        }

        /**
         * Example with showAllTimes false: previous row at 10:00:00 and this row at 10:00:45 give
         * a gap of 45000 ms, which is not over 60000, so the label is hidden. At 10:01:30 the gap
         * is 90000 and it is shown.
         */
        public void showTimeLabel(int position, TextView timeView) {
            LTSubMessageEntity entity = getItem(position);

            if (showAllTimes) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(MessageTimeHelper.formatChatTime(entity.getTimeAsLong()));
            } else {
                // Only the immediately preceding item is compared, and the test is strict, so a
                // gap of exactly 60000 ms hides the label. A run of messages 50 s apart shows only
                // its first label even over several minutes.
                if (position == 0 || (entity.getTimeAsLong() - getItem(position - 1).getTimeAsLong()) > 60 * 1000) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(MessageTimeHelper.formatChatTime(entity.getTimeAsLong()));
                } else {
                    timeView.setVisibility(View.GONE);
                }
            }
        }

        public void bindSubscriptionDetail(View view) {
            // Opens the subscription's detail screen with the adapter's subscription under the
            // "extra_sub" key, using the tapped view's own context.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SubscriptionDetailActivity.class);
                    intent.putExtra("extra_sub", subscriptions);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        }

        public void bindIntroduction(View view) {
            // The "id" extra is always the logged-in user's id from PmApp, read at tap time, and
            // never an id taken from the bound message.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), IntroductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", PmApp.getInstance().getLoginUserId());
                    v.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Set only by MsgAttachmentHolder.bind to the attachment detail it shows; other holders
         * leave it null. downloadListener casts it back to LTSubMessageDetail to check that a
         * callback still belongs to this row.
         */
        public Object detail;
    }

    public class MsgTextInHolder extends LTSubMsgViewHolder {

        public MsgTextInHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            // Incoming text row. The sender name is always hidden and the avatar is the
            // subscription logo.
            LTSubMessageEntity entity = getItem(position);
            showTimeLabel(position, holder.textView(R.id.in_date_tv));
            holder.textView(R.id.user_name_tv).setVisibility(View.GONE);
            AutoLinkTextView mAutoLinkTextView = (AutoLinkTextView) holder.view(R.id.auto_link_text_view);
            {
                // Margins are set on every bind, since recycled views may carry others. The right
                // margin comes from DimenUtils.dpToPx(65).
                ViewGroup.LayoutParams params = mAutoLinkTextView.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, DimenUtils.dpToPx(65), 0);
                    mAutoLinkTextView.setLayoutParams(params);
                }
            }
            // Only whether the "type" extra exists matters; its value is never compared.
            String hashTag = entity.getExtrasValue("type");
            setupAutoLink(mAutoLinkTextView);
            // Modes are cleared before adding new ones so a recycled view does not keep modes from
            // the message it showed before.
            mAutoLinkTextView.clearAutoLinkModes();
            if (hashTag != null) {
                String text = entity.getExtrasValue("title");
                mAutoLinkTextView.setTag(entity.getExtrasValue("url"));
                // The title is appended directly after the message body and matched literally
                // through Pattern.quote, so regex characters in it are not special. For example,
                // body "See " and title "Details" display "See Details" with "Details" as the
                // custom link, which opens the "url" tag.
                if (text != null) {
                    mAutoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_CUSTOM, AutoLinkMode.MODE_EMAIL);
                    mAutoLinkTextView.setCustomRegex(Pattern.quote(text));
                    mAutoLinkTextView.setAutoLinkText(entity.getMsg() + text);
                } else {
                    mAutoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_EMAIL);
                    // With a type extra but no title, the custom regex is reset to null and custom
                    // mode is not added, so only phone, URL and email are detected.
                    mAutoLinkTextView.setCustomRegex(null);
                    mAutoLinkTextView.setAutoLinkText(entity.getMsg());
                }
            } else {
                // Without a type extra only phone, URL and email links are detected; the tag and
                // custom regex are not touched here.
                mAutoLinkTextView.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_EMAIL);
                mAutoLinkTextView.setAutoLinkText(entity.getMsg());
            }
            // The long press is always consumed by returning true, but the action dialog opens
            // only when the adapter's context is a SubscriptionChatActivity.
            mAutoLinkTextView.setOnLongClickListener(view -> {
                if (context instanceof SubscriptionChatActivity) {
                    ((SubscriptionChatActivity) context).showActionDialog(entity);
                }
                return true;
            });

            // The same spotlight_default drawable is passed for both placeholder arguments of the
            // logo load.
            GlideUtil.loadWithPlaceholder(subscriptions.getLogo(), holder.imageView(R.id.in_avatar_image_view), R.drawable.spotlight_default, R.drawable.spotlight_default);
            bindSubscriptionDetail(holder.imageView(R.id.in_avatar_image_view));
        }
    }

    public class MsgTextOutHolder extends LTSubMsgViewHolder {

        public MsgTextOutHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            LTSubMessageEntity message = getItem(position);

            showTimeLabel(position, holder.textView(R.id.out_date_tv));
            AutoLinkTextView outMessageTextView = (AutoLinkTextView) holder.view(R.id.out_message_text_view);

            // The body is set with plain setText rather than setAutoLinkText, and no link modes
            // are added here; setupAutoLink below only sets colours and the click handler.
            outMessageTextView.setText(message.getMsg());

            // Left 70dp and right 10dp margins are applied on every bind, converted with
            // DimenUtils.dpToPx, so recycled views get the same offsets.
            ViewGroup.LayoutParams params = holder.view(R.id.out_content).getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(DimenUtils.dpToPx(70), 0, DimenUtils.dpToPx(10), 0);
                holder.view(R.id.out_content).setLayoutParams(params);
            }
            setupAutoLink(outMessageTextView);

            // SENDING shows the progress spinner and SEND_SUCCESS hides both controls. Every other
            // state shows the resend button instead.
            if (message.getSentState() == LTMState.SENDING) {
                holder.view(R.id.out_upload_pb).setVisibility(View.VISIBLE);
                holder.view(R.id.resend_btn).setVisibility(View.INVISIBLE);
            } else if (message.getSentState() == LTMState.SEND_SUCCESS) {
                holder.view(R.id.out_upload_pb).setVisibility(View.INVISIBLE);
                holder.view(R.id.resend_btn).setVisibility(View.INVISIBLE);
            } else {
                holder.view(R.id.out_upload_pb).setVisibility(View.INVISIBLE);
                holder.view(R.id.resend_btn).setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind whatever the state, but the button is visible only
            // in the fallback state. Confirming passes the message captured at this bind to the
            // manager's resendMessage.
            holder.view(R.id.resend_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(v.getContext())
                            .title(R.string.dialog_resending_title)
                            .content(R.string.dialog_content)
                            .positiveText(R.string.dialog_positive_resend_btn)
                            .negativeText(R.string.cancel)
                            .onPositive((dialog, which) -> {
                                AppClient.getInstance().getLTSubscriptionManager().resendMessage(message);
                            }).show();
                }
            });

            // The avatar is loaded by the message's user id, while tapping it opens
            // IntroductionActivity through bindIntroduction.
            GlideUtil.loadUserAvatar(message.getUserId(), holder.imageView(R.id.out_avatar_image_view));
            bindIntroduction(holder.view(R.id.out_avatar_image_view));
        }
    }

    public class MsgPicTextHolder extends LTSubMsgViewHolder {

        public MsgPicTextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            // Single-article row showing only the first detail: title, summary and picture, with a
            // tap opening its detail page. With null or empty details only the time label is
            // updated.
            LTSubMessageEntity entity = getItem(position);
            showTimeLabel(position, holder.textView(R.id.date_tv));
            List<LTSubMessageDetail> details = entity.getDetails();
            if (details != null && !details.isEmpty()) {
                LTSubMessageDetail detail = details.get(0);
                holder.textView(R.id.title).setText(detail.getTitle());
                holder.textView(R.id.content).setText(detail.getSummary());
                holder.view(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailPage(detail);
                    }
                });
                // Returning false leaves the long press unconsumed, so it is passed on to other
                // handlers.
                holder.view(R.id.item_layout).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                GlideUtil.loadImage(detail.getPicUrl(), holder.imageView(R.id.image_view));
            }
        }
    }

    public class MsgMultiPicTextHolder extends LTSubMsgViewHolder {

        public MsgMultiPicTextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            // Multi-article row: the first detail is the large header, and each later detail fills
            // one child of item_container. Children are inflated on demand and reused across
            // binds, never removed; surplus ones are hidden instead.
            LTSubMessageEntity entity = getItem(position);
            showTimeLabel(position, holder.textView(R.id.date_tv));
            List<LTSubMessageDetail> details = entity.getDetails();
            if (details != null && !details.isEmpty()) {
                LTSubMessageDetail detail = details.get(0);
                GlideUtil.loadImage(detail.getPicUrl(), holder.imageView(R.id.image_view));
                holder.textView(R.id.title).setText(detail.getTitle());
                holder.view(R.id.bg_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailPage(detail);
                    }
                });
                holder.view(R.id.bg_layout).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                LinearLayout container = (LinearLayout) holder.view(R.id.item_container);
                // count is the child total before any inflation and is reused below, so the hiding
                // loop only covers children that already existed.
                int count = container.getChildCount();
                // Example: 4 details need 3 children; with 1 already present, the loop inflates 2
                // more. When there are enough children nothing is inflated.
                if (count < details.size() - 1) {
                    for (int i = 0; i < (details.size() - 1) - count; i++) {
                        // Inflating with a null root skips the inner layout's root layout_
                        // attributes; addView then gives the child the container's default layout
                        // params.
                        container.addView(LayoutInflater.from(context).inflate(R.layout.item_sub_message_inner, null));
                    }
                }
                // After inflation there are at least details.size() - 1 children, so each index
                // here exists.
                for (int i = 0; i < details.size() - 1; i++) {
                    container.getChildAt(i).setVisibility(View.VISIBLE);
                }
                // Example: 5 old children and 3 details leave children 0 and 1 visible and hide 2
                // to 4. When children were just added, this loop does nothing because the start
                // index exceeds the old count.
                for (int i = details.size() - 1; i < count; i++) {
                    container.getChildAt(i).setVisibility(View.GONE);
                }
                // Detail i is drawn in child i - 1 because detail 0 is the header. Each child's
                // title, image and click target are rebound on every pass.
                for (int i = 1; i < details.size(); i++) {
                    LTSubMessageDetail currentDetail = details.get(i);
                    final View child = container.getChildAt(i - 1);
                    ((TextView) child.findViewById(R.id.inner_title)).setText(currentDetail.getTitle());
                    GlideUtil.loadImage(currentDetail.getPicUrl(), (ImageView) child.findViewById(R.id.inner_image_view));
                    child.findViewById(R.id.inner_wrapper).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDetailPage(currentDetail);
                        }
                    });
                    child.findViewById(R.id.inner_wrapper).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                }
            }
        }
    }

    public class MsgPicInHolder extends LTSubMsgViewHolder {

        public MsgPicInHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            // Incoming picture row, drawn from the first detail, with the subscription logo as
            // avatar.
            LTSubMessageEntity entity = getItem(position);
            showTimeLabel(position, holder.textView(R.id.date_tv));
            GlideUtil.loadWithPlaceholder(subscriptions.getLogo(), holder.imageView(R.id.in_avatar_image_view), R.drawable.spotlight_default, R.drawable.spotlight_default);
            List<LTSubMessageDetail> details = entity.getDetails();
            final ImageView image = holder.imageView(R.id.image_in_view);
            if (!CheckUtils.isEmpty(details)) {
                final LTSubMessageDetail detail = details.get(0);
                // Display size is computed only when both source dimensions are positive, with the
                // image bounded by the message_img max width and height. Otherwise the view keeps
                // its current layout params.
                if (detail.getWidth() > 0 && detail.getHeight() > 0) {
                    int req[] = GlideUtil.calculateImageSize(
                            context, detail.getWidth(), detail.getHeight(),
                            ResourcesUtil.getDimensionPixelSize(R.dimen.message_img_max_width),
                            ResourcesUtil.getDimensionPixelSize(R.dimen.message_img_max_height)
                    );
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = req[0];
                    params.height = req[1];
                    image.setLayoutParams(params);
                }
                // The picture URL is preferred; if it is empty the detail's general URL is used
                // for both loading and the tap.
                final String clickUrl = StringUtils.isEmpty(detail.getPicUrl()) ? detail.getUrl() : detail.getPicUrl();
                GlideUtil.loadResized(
                        clickUrl, image,
                        R.drawable.jmui_picture_not_found,
                        R.drawable.image_default,
                        ResourcesUtil.getDimensionPixelSize(R.dimen.message_img_max_width), ResourcesUtil.getDimensionPixelSize(R.dimen.message_img_max_height)
                );

                // A tap opens the image browser on a one-item list at index 0. An empty URL makes
                // the tap do nothing.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isEmpty(clickUrl)) {
                            return;
                        }
                        ArrayList<String> pic = new ArrayList<>();
                        pic.add(clickUrl);
                        FileOperation.openImageBrowser(pic, 0, context);
                    }
                });
            } else {
                // Without details the default image is set and no new click listener is installed.
                image.setImageResource(R.drawable.image_default);
            }
        }
    }

    public class MsgAttachmentHolder extends LTSubMsgViewHolder {

        public MsgAttachmentHolder(View itemView) {
            super(itemView);
        }

        /**
         * Starts a FileDownloader task from the detail's URL to its save path with up to 100
         * progress callbacks. The holder is stored as the task tag so downloadListener can find
         * the row later. getFileSavePath must already be set, which bind ensures.
         */
        public final void enqueueDownload(final LTSubMessageDetail entity, CacheViewHolder holder) {

            FileDownloader.getImpl().create(entity.getUrl())
                    .setPath(entity.getFileSavePath())
                    .setCallbackProgressTimes(100)
                    .setTag(holder)
                    .setListener(downloadListener)
                    .start();

        }

        @Override
        public void bind(CacheViewHolder holder, int position) {
            // No time label is drawn for attachments, and a row without details returns before
            // touching any view.
            LTSubMessageEntity entity = getItem(position);
            List<LTSubMessageDetail> details = entity.getDetails();
            if (details == null || details.isEmpty()) {
                return;
            }

            final LTSubMessageDetail aDetail = details.get(0);
            // the server names the file and its address; it is saved in the app's downloads, in a folder of its address
            if (aDetail.getFileSavePath() == null) aDetail.setFileSavePath(PmApp.downloadDir + FileDownloadUtils.md5(aDetail.getUrl()) + "/" + aDetail.getName());
            holder.textView(R.id.name_tv).setText(aDetail.getName());
            // The id is derived from the URL and save path with the same formula findHolder uses,
            // so both sides agree on which task belongs to the row.
            final int taskId = FileDownloadUtils.generateId(aDetail.getUrl(), aDetail.getFileSavePath());
            // Tapping the progress area calls FileDownloader's clear for this task id and path; it
            // does not call refreshState itself.
            holder.view(R.id.circle_progress_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDownloader.getImpl().clear(taskId, aDetail.getFileSavePath());
                }
            });
            // detail is assigned before refreshState so any later listener callback matches
            // against this attachment rather than the one the recycled holder showed before.
            detail = aDetail;
            refreshState(holder, aDetail);
        }

        public void startDownload(final LTSubMessageDetail detail, CacheViewHolder holder) {
            // All starts go through enqueueDownload, so each uses the shared listener and tags the
            // task with this holder.
            enqueueDownload(detail, holder);
        }

        /**
         * Redraws the row purely from FileDownloader's stored status for this task, so bind and
         * every listener callback can call it repeatedly with the same result. The item_layout
         * click listener is replaced only in the download, done and retry states; in the loading
         * and paused states it keeps whatever listener was set last.
         */
        public void refreshState(CacheViewHolder holder, LTSubMessageDetail detail) {
            final int taskId = FileDownloadUtils.generateId(detail.getUrl(), detail.getFileSavePath());
            // download status of the attachment's task
            byte status = FileDownloader.getImpl().getStatus(taskId, detail.getFileSavePath());

            // INVALID_STATUS and default render identically, as a download button. pending,
            // started and connected share the loading look. progress is the same plus a
            // progress value. completed and blockComplete show done and open the file. paused
            // shows the pause icon. error offers retry.
            switch (status) {
                case FileDownloadStatus.INVALID_STATUS: {
                    holder.view(R.id.file_size).setVisibility(View.GONE);
                    holder.textView(R.id.next_btn).setText(R.string.download);
                    holder.textView(R.id.next_btn).setVisibility(View.VISIBLE);
                    holder.view(R.id.progress_bar).setVisibility(View.GONE);
                    holder.view(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload(detail, holder);
                        }
                    });
                    break;
                }
                case FileDownloadStatus.pending:
                case FileDownloadStatus.started:
                case FileDownloadStatus.connected: {
                    holder.view(R.id.progress_bar).setVisibility(View.VISIBLE);
                    holder.view(R.id.file_size).setVisibility(View.VISIBLE);
                    holder.textView(R.id.next_btn).setVisibility(View.GONE);
                    holder.imageView(R.id.loading_view).setImageResource(R.drawable.rc_set_ic_state_loading);
                    break;
                }
                case FileDownloadStatus.progress: {
                    holder.view(R.id.progress_bar).setVisibility(View.VISIBLE);
                    holder.textView(R.id.next_btn).setVisibility(View.GONE);
                    holder.view(R.id.file_size).setVisibility(View.VISIBLE);
                    holder.imageView(R.id.loading_view).setImageResource(R.drawable.rc_set_ic_state_loading);
                    ((NumberProgressBar) holder.view(R.id.progress_bar))
                            .setProgress((int) (FileDownloader.getImpl().getSoFar(taskId) * 100L / FileDownloader.getImpl().getTotal(taskId)));
                    break;
                }
                case FileDownloadStatus.completed:
                case FileDownloadStatus.blockComplete: {
                    holder.textView(R.id.next_btn).setText(R.string.done);
                    holder.textView(R.id.next_btn).setVisibility(View.VISIBLE);
                    holder.view(R.id.file_size).setVisibility(View.GONE);
                    holder.view(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A completed row opens the saved file at the detail's path through
                            // FileOperation.
                            FileOperation.openFile(detail.getFileSavePath(), context);
                        }
                    });
                    holder.view(R.id.progress_bar).setVisibility(View.GONE);
                    break;
                }
                case FileDownloadStatus.paused: {
                    holder.view(R.id.progress_bar).setVisibility(View.VISIBLE);
                    holder.view(R.id.file_size).setVisibility(View.VISIBLE);
                    holder.textView(R.id.next_btn).setVisibility(View.GONE);
                    holder.imageView(R.id.loading_view).setImageResource(R.drawable.rc_set_ic_state_pause);
                    break;
                }
                case FileDownloadStatus.error: {
                    holder.view(R.id.progress_bar).setVisibility(View.GONE);
                    holder.view(R.id.file_size).setVisibility(View.GONE);
                    holder.textView(R.id.next_btn).setText(R.string.retry);
                    holder.textView(R.id.next_btn).setVisibility(View.VISIBLE);
                    holder.view(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload(detail, holder);
                        }
                    });
                    break;
                }
                default: {
                    holder.view(R.id.file_size).setVisibility(View.GONE);
                    holder.textView(R.id.next_btn).setText(R.string.download);
                    holder.textView(R.id.next_btn).setVisibility(View.VISIBLE);
                    holder.view(R.id.progress_bar).setVisibility(View.GONE);
                    holder.view(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload(detail, holder);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * One listener instance is shared by every attachment download started from this adapter. Each
     * override keeps the FileDownloadSampleListener behaviour through super and then repaints
     * through refreshState. That call re-reads status from FileDownloader instead of using the
     * callback's arguments.
     */
    public final FileDownloadListener downloadListener = new FileDownloadSampleListener() {

        // Returns null if this holder has no attachment bound, or if it now shows an attachment
        // whose FileDownloadUtils.generateId id differs from the task's id. Holders are recycled, so
        // callbacks for an older task must not repaint the row.
        private MsgAttachmentHolder findHolder(BaseDownloadTask task) {
            // The tag is the holder given to enqueueDownload, which is the MsgAttachmentHolder
            // itself because each holder passes itself to bind.
            MsgAttachmentHolder holder = (MsgAttachmentHolder) task.getTag();
            LTSubMessageDetail entity = (LTSubMessageDetail) holder.detail;
            if (entity == null) {
                return null;
            }

            final int id = FileDownloadUtils.generateId(entity.getUrl(), entity.getFileSavePath());
            // A recycled holder that now shows a different attachment has a different id, so the
            // stale callback is dropped.
            if (id != task.getId()) {
                return null;
            }

            return holder;
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The progress bar value comes from refreshState's own getSoFar and getTotal query,
            // not from these byte arguments.
            super.progress(task, soFarBytes, totalBytes);
            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Redraws the row with the pause icon, the visible bar and the visible size label.
            super.paused(task, soFarBytes, totalBytes);

            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Redraws the row as done, with a tap that opens the saved file.
            super.completed(task);

            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Redraws the row with the retry label, whose tap restarts the download through
            // startDownload.
            super.error(task, e);
            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void started(BaseDownloadTask task) {
            // The started, pending and connected callbacks all redraw the shared loading look.
            super.started(task);
            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);

            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            // The etag and isContinue arguments do not affect the row; refreshState looks only at
            // the stored status.
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);

            MsgAttachmentHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            holder.refreshState(holder, (LTSubMessageDetail) holder.detail);
        }
    };
}
