/*
 * Renders a read-only list of the messages bundled inside a merged (forwarded) chat record, one
 * row per entry, choosing a row layout per message type. The layout resource id doubles as the
 * view type, so getItemViewType picks a layout and onCreateViewHolder maps that same id back to a
 * holder subclass. Every holder goes through BaseCacheViewHolder.bindEntity, which first sets the
 * shared header parts (date divider, avatar, sender name, time, dividers) by comparing the row
 * with its neighbour in the adapter, then calls the type-specific bindContent. The text processor
 * is a static field that each constructor call replaces, and TextCacheViewHolder reads it through
 * getTextProcessor.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.GlideApp;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MergeMsgEntity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.ui.activity.ChatFileActivity;
import cn.com.obmenix.pm.ui.activity.MergeMsgShowActivity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PMJumpUtils;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.ShareUtil;
import cn.syrorix.im.component.map.LocationDetailActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeMsgAdapter extends BaseViewAdapter<MergeMsgEntity> {

    /**
     * Shared by every holder through getTextProcessor; it is static, so the most recently
     * constructed adapter's processor is the one in use.
     */
    public static TextProcessor textProcessor;

    /**
     * Building the adapter also replaces the static text processor, so text rows can only be bound
     * after at least one adapter exists.
     */
    public MergeMsgAdapter(Context context, List<MergeMsgEntity> data) {
        super(context, data);
        textProcessor = new TextProcessor(AppUtils.getAppContext());
    }

    /**
     * A file counts as complete only if it exists on disk and its length equals the size recorded
     * in the attachment, so a partly downloaded file (say 40,000 of 100,000 bytes) returns false,
     * and so does a missing one.
     */
    public static boolean isFileComplete(Message.Attachment attachment, Message message) {
        File file = new File(attachment.absoluteFile(message));
        return file.exists() && file.length() == attachment.size;
    }

    /**
     * The deleted check runs before the type checks, so a deleted entry gets the delete layout
     * whatever its message type; any type not listed falls through to the generic "other" layout.
     */
    @Override
    public int getItemViewType(int position) {
        MergeMsgEntity item = getItem(position);
        if (item.isDelete()) {
            return R.layout.merge_msg_item_delete;
        }
        if (item.getType() == Message.MessageType.TEXT) {
            return R.layout.merge_msg_item_text;
        } else if (item.getType() == Message.MessageType.IMAGE) {
            return R.layout.merge_msg_item_image;
        } else if (item.getType() == Message.MessageType.FILE) {
            return R.layout.merge_msg_item_file;
        } else if (item.getType() == Message.MessageType.EMOTION) {
            return R.layout.merge_msg_item_emoji;
        } else if (item.getType() == Message.MessageType.VIDEO) {
            return R.layout.merge_msg_item_video;
        } else if (item.getType() == Message.MessageType.VOICE) {
            return R.layout.merge_msg_item_voice;
        } else if (item.getType() == Message.MessageType.MERGEFORWARD) {
            return R.layout.merge_msg_item_merge_forward;
        } else if (item.getType() == Message.MessageType.SHARE) {
            return R.layout.merge_msg_item_share;
        } else if (item.getType() == Message.MessageType.LOCATION) {
            return R.layout.merge_msg_item_map;
        }
        return R.layout.merge_msg_item_other;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates BaseCacheViewHolder subclasses.
     */
    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        ((BaseCacheViewHolder) holder).bindEntity(getItem(position));
    }

    /**
     * viewType is the layout id returned by getItemViewType, so each branch pairs a layout with
     * the holder that knows its view ids; an id that matches nothing gets the generic holder.
     */
    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, viewType);
        if (viewType == R.layout.merge_msg_item_text) {
            return new TextCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_image) {
            return new PictureCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_file) {
            return new FileCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_emoji) {
            return new EmojiCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_video) {
            return new VideoCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_voice) {
            return new VoiceCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_merge_forward) {
            return new MergeCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_share) {
            return new ShareCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_map) {
            return new MapCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_delete) {
            return new DeleteCacheViewHolder(this, view);
        } else if (viewType == R.layout.merge_msg_item_other) {
            return new OtherCacheViewHolder(this, view);
        }
        return new OtherCacheViewHolder(this, view);
    }

    public static TextProcessor getTextProcessor() {
        return textProcessor;
    }

    /**
     * Binds no content; bindEntity still runs first and hides the header parts for deleted
     * entries.
     */
    public static class DeleteCacheViewHolder extends BaseCacheViewHolder {
        public DeleteCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {

        }
    }

    /**
     * Binds no content, so unsupported message types show only the shared header and dividers.
     */
    public static class OtherCacheViewHolder extends BaseCacheViewHolder {
        public OtherCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
        }
    }

    /**
     * Shows a video's thumbnail and a play button; the first attachment is assumed to hold the
     * video.
     */
    public static class VideoCacheViewHolder extends BaseCacheViewHolder {
        public VideoCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            // Both values are final because the click listener below reads them when the user
            // taps, after binding has finished.
            final Message message = item.getMessage();
            final Message.Attachment attachment = message.attachments.get(0);

            ImageView imageView = imageView(R.id.merge_msg_img_video);
            // Any voice clip that is playing is stopped before the jump; a complete local file is
            // opened from disk, otherwise the jump receives a download URL built from the message
            // and attachment.
            view(R.id.merge_msg_img_video_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFileComplete(attachment, message)) {
                        PMVoiceAudioPlayer.getInstance().stop();
                        PMJumpUtils.jumpWithContext(AppUtils.getAppContext(), attachment.absoluteFile(message));
                    } else {
                        PMVoiceAudioPlayer.getInstance().stop();
                        PMJumpUtils.jumpWithContext(AppUtils.getAppContext(),
                                ChatAttachmentNgixManager.buildDownloadUrl(message, attachment));
                    }
                }
            });
            // An incomplete file gets the error placeholder and no thumbnail load, because Glide
            // would have no local file to read.
            if (!isFileComplete(attachment, message)) {
                GlideUtil.loadResource(R.drawable.picture_image_placeholder_error, imageView);
                return;
            }
            Glide.with(AppUtils.getAppContext())
                    .load(Uri.parse("file://" + attachment.absoluteFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.picture_image_placeholder_error)
                            .error(R.drawable.picture_image_placeholder_error)
                            .dontAnimate())
                    .into(imageView);
        }
    }

    /**
     * Shows the first attachment's name and formatted size; tapping the row opens the file screen
     * for this message.
     */
    public static class FileCacheViewHolder extends BaseCacheViewHolder {
        public FileCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            final Message message = item.getMessage();
            Message.Attachment attachment = message.attachments.get(0);

            TextView file_name = textView(R.id.relate_merge_summary);
            TextView file_size = textView(R.id.txt_file_size);

            file_name.setText(attachment.name);
            file_size.setText(FileOperation.formatSize(attachment.size));

            view(R.id.relate_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file screen receives the message uuid and the sender's display name, not
                    // the attachment itself.
                    ChatFileActivity.start(message.uuid, ContactNameHelper.getUserDisplayName(message.from));
                }
            });
        }
    }

    /**
     * Shows a nested merged record: title and summary come from the message's merge extra, and a
     * tap opens another merged-message screen with the nested uuids.
     */
    public static class MergeCacheViewHolder extends BaseCacheViewHolder {
        public MergeCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            Message message = item.getMessage();

            try {
                // If the extra is not valid JSON, the exception is caught, the stack trace
                // printed, and no text or click listener is set for this row.
                final JSONObject json = new JSONObject(message.getExtra("extra_type_merge"));
                final String title = json.optString("title");
                final String content = json.optString("content");
                // uuids is handed on as one string exactly as stored; this class does not split
                // it.
                final String uuids = json.optString("uuids");

                TextView titleTextView = textView(R.id.relate_merge_title);
                TextView contentTextView = textView(R.id.relate_merge_summary);
                titleTextView.setText(title);
                contentTextView.setText(content);
                view(R.id.relate_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActivityBuilder(MergeMsgShowActivity.class)
                                .set("extra_uuids", uuids)
                                .set("extra_title", title)
                                .start();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an emoji GIF from the app's assets, deriving the folder from the key stored in the
     * emotion extra.
     */
    public static class EmojiCacheViewHolder extends BaseCacheViewHolder {
        public EmojiCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            Message message = item.getMessage();
            ImageView imageView = imageView(R.id.txt_pic);

            // A missing key yields the empty default, which splits into one element and so reaches
            // the error image branch.
            String key = JSONUtils.getString(message.getExtra("extra_type_emotion"), "key", "");
            String[] arr = key.split("_");
            // The second underscore-separated part names the asset folder and the whole key is the
            // file name, so a key "x_y" loads emoji/y/x_y; a key with no underscore shows the
            // error image.
            if (arr.length > 1) {
                Glide.with(imageView.getContext())
                        .asGif()
                        .load(Uri.parse("file:///android_asset/emoji/" + arr[1] + "/" + key))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.login_logo))
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.message_item_error);
            }
        }
    }

    /**
     * Shows a rounded image thumbnail and, when tapped, opens an image browser over every image in
     * the merged record.
     */
    public static class PictureCacheViewHolder extends BaseCacheViewHolder {
        public PictureCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            final Message message = item.getMessage();
            ImageView imageView = imageView(R.id.txt_pic);

            // RoundedCorners(8) rounds the loaded bitmap with an 8-pixel radius; the placeholder
            // shows while loading and the failure image if the load fails.
            GlideApp.with(itemView.getContext())
                    .load(MessageUtils.getAttachmentUrl(message))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .placeholder(R.drawable.login_logo)
                            .error(R.drawable.message_load_failed))
                    .transform(new RoundedCorners(8))
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery list is rebuilt at click time from the adapter's current items,
                    // so it follows the adapter contents at that moment.
                    ArrayList<String> imageItems = new ArrayList<>();
                    int position = -1;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        MergeMsgEntity item = adapter.getItem(i);
                        if (item.getType() == Message.MessageType.IMAGE) {
                            // position is the clicked image's index among images only, not among
                            // all rows: for rows [text, image A, text, image B] a tap on B gives
                            // list [A, B] and position 1. It stays -1 if no image uuid matches,
                            // and only the first match counts.
                            if (position == -1 && TextUtils.equals(item.getUuid(), message.uuid)) {
                                position = imageItems.size();
                            }
                            imageItems.add(MessageUtils.getAttachmentUrl(item.getMessage()));
                        }
                    }
                    FileOperation.openImageBrowser(imageItems, position, AppUtils.getAppContext());
                }
            });
        }
    }

    /**
     * Shows a shared link as a logo and title; a tap opens the message URL in the in-app web view.
     */
    public static class ShareCacheViewHolder extends BaseCacheViewHolder {
        public ShareCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            final Message message = item.getMessage();
            ImageView imageLogo = imageView(R.id.img_share_logo);
            TextView titleTextView = textView(R.id.txt_share_title);

            // parseShareInfo returns an array whose second element is used as the title.
            String[] shareInfo = ShareUtil.parseShareInfo(message.getExtra("extra_type_share"));
            GlideUtil.loadResource(2131232841, imageLogo);
            // When the parsed title is empty, the raw URL is shown instead, so the row is never
            // left untitled by a blank share title.
            titleTextView.setText(StringUtils.isEmpty(shareInfo[1]) ? message.url : shareInfo[1]);
            view(R.id.relate_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinestWebViewUtils.openUrl(message.url);
                }
            });
        }
    }

    /**
     * Shows a location message: a map snapshot, the address and a description, with a tap opening
     * the location detail screen.
     */
    public static class MapCacheViewHolder extends BaseCacheViewHolder {
        public MapCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            final Message message = item.getMessage();
            final ImageView imageView = imageView(R.id.txt_location_logo);
            final TextView addrTextView = textView(R.id.txt_location_loc);
            final TextView descTextView = textView(R.id.txt_location_desc);
            try {
                // optString returns an empty string for absent keys, so missing fields show as
                // blank text rather than throwing; only malformed JSON reaches the catch below.
                JSONObject jsonObject = new JSONObject(message.getExtra("extra_type_location"));
                final String desc = jsonObject.optString("desc");
                final String lat = jsonObject.optString("lat");
                final String lon = jsonObject.optString("lon");
                final String address = jsonObject.optString("address");
                final String city = jsonObject.optString("city");
                final String mapId = jsonObject.optString("mapid");
                // Prefer a locally cached map snapshot, otherwise load it from the server
                File file = new File(PmApp.locationImageDir + "/" + message.uuid + ".png");
                // The cached snapshot is looked up by message uuid under the app's location image
                // directory; the same background drawable serves as placeholder and error image in
                // both branches.
                if (file.exists()) {
                    GlideUtil.loadImage("file://" + PmApp.locationImageDir + "/" + message.uuid + ".png", imageView, R.drawable.picture_album_background, R.drawable.picture_album_background);
                } else {
                    GlideUtil.loadImage(ApiUrlBuilder.buildLocationImageUrl(mapId), imageView, R.drawable.picture_album_background, R.drawable.picture_album_background);
                }
                addrTextView.setText(address);
                descTextView.setText(desc);

                view(R.id.relate_location).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Latitude and longitude are stored as strings and parsed at tap time, so
                        // a value that does not parse becomes 0.0; desc is passed both as the
                        // location label and as the description.
                        new ActivityBuilder(LocationDetailActivity.class)
                                .set("extra_lat", NumberUtils.parseDouble(lat, 0.))
                                .set("extra_lng", NumberUtils.parseDouble(lon, 0.))
                                .set("extra_loc", desc)
                                .set("extra_address", address)
                                .set("extra_city", city)
                                .set("extra_mid", message.id)
                                .set("extra_desc", desc)
                                .start();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the message body after running it through the shared text processor, which receives
     * the target TextView as well as the body.
     */
    public static class TextCacheViewHolder extends BaseCacheViewHolder {
        public TextCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindContent(MergeMsgEntity item) {
            final TextView textView = textView(R.id.relate_merge_summary);
            textView.setText(getTextProcessor().buildText(item.getMessage().body, textView, false));
        }
    }

    /**
     * Shows a voice clip's length and an animated speaker icon that reflects whether this message
     * is the one the global player is currently playing.
     */
    public static class VoiceCacheViewHolder extends BaseCacheViewHolder {
        public VoiceCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(adapter, itemView);
        }


        @Override
        public void bindContent(MergeMsgEntity item) {
            final Message message = item.getMessage();
            Message.Attachment attachment = message.attachments.get(0);
            // The attachment time is shown with two apostrophes appended.
            textView(R.id.im_chat_audio_time).setText(attachment.time + "''");
            ImageView imageView = imageView(R.id.im_img_chat_audio);
            // Recycled rows must reflect the player state on every bind: the playing row clears
            // its foreground image so the animated background is visible, and stopping before
            // starting restarts the animation from its first frame.
            if (PMVoiceAudioPlayer.getInstance().isPlayingMessage(message)) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.drawable.message_voice_left_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                if (animationDrawable != null)
                    animationDrawable.start();
            } else {
                // The non-playing path stops any animation left on a recycled view and shows the
                // static icon instead.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                imageView.setImageResource(R.drawable.message_voice_left_3);
            }

            // Long press offers switching between speaker and earpiece playback
            view(R.id.relate_chat_audio).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean speakerOn = PrefUtil.getBooleanWithDefault(v.getContext(), "speaker_on_key", false);
                    new MaterialDialog.Builder(v.getContext())
                            .items(ResourcesUtil.getString(speakerOn ? R.string.chat_mode_speaker_on : R.string.chat_mode_speaker_off))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // The preference is read again at selection time rather than
                                    // reusing the value captured when the dialog opened.
                                    boolean speakerOn = PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "speaker_on_key", false);
                                    PrefUtil.putBoolean(AppUtils.getAppContext(), "speaker_on_key", !speakerOn);
                                    PMVoiceAudioPlayer.getInstance().play(message);
                                }
                            })
                            .show();
                    // Returning true consumes the long press so the plain click listener does not
                    // also start playback.
                    return true;
                }
            });
            // A plain tap hands the message to the shared player; which row animates is decided at
            // the next bind through isPlayingMessage.
            view(R.id.relate_chat_audio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PMVoiceAudioPlayer.getInstance().play(message);
                }
            });
        }
    }

    /**
     * Common base for every row holder; it keeps the adapter so bindEntity can inspect the
     * previous row and the item count when deciding which header parts to show.
     */
    public abstract static class BaseCacheViewHolder extends CacheViewHolder {
        /**
         * Used to look at neighbouring items (position - 1) and the total count, and by the
         * picture holder to collect all images.
         */
        public BaseViewAdapter<MergeMsgEntity> adapter;

        public BaseCacheViewHolder(BaseViewAdapter<MergeMsgEntity> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * The header block "bottom" holds the date divider; a row shows it on the first row, after
         * a deleted row, or when its day differs from the previous row's. Avatar and name are
         * hidden for deleted rows, and for others the avatar is made INVISIBLE rather than GONE
         * when the sender repeats, so the row keeps its indent.
         */
        public void bindEntity(MergeMsgEntity item) {
            // The position comes from the holder's place in the adapter, not a parameter, so
            // neighbour lookups use the holder's current position.
            int position = getAdapterPosition();
            if (item.isDelete()) {
                view(R.id.bottom).setVisibility(View.GONE);
                view(R.id.im_img_imgchat_head).setVisibility(View.INVISIBLE);
                view(R.id.txt_date_divider).setVisibility(View.GONE);
                view(R.id.txt_user).setVisibility(View.GONE);
            } else {
                view(R.id.txt_date_divider).setVisibility(View.VISIBLE);
                view(R.id.txt_user).setVisibility(View.VISIBLE);
                // The first row has no predecessor, so it always shows the full header: date,
                // avatar, name and time.
                if (position == 0) {
                    view(R.id.bottom).setVisibility(View.VISIBLE);
                    String date = DateUtils.formatDay(item.getMessage().time());
                    textView(R.id.txt_date_divider).setText(date);
                    GlideUtil.loadAvatar(item.getMessage().from, imageView(R.id.im_img_imgchat_head));
                    view(R.id.im_img_imgchat_head).setVisibility(View.VISIBLE);
                    textView(R.id.txt_user).setText(ContactNameHelper.getUserDisplayName(item.getMessage().from));
                    textView(R.id.txt_time).setText(DateUtils.formatDate(item.getMessage().time(), "HH:mm"));
                }

                if (position > 0) {
                    if (item.isDelete()) {
                        view(R.id.bottom).setVisibility(View.GONE);
                    } else {
                        MergeMsgEntity prev = adapter.getItem(position - 1);
                        textView(R.id.txt_time).setText(DateUtils.formatDate(item.getMessage().time(), "HH:mm"));
                        // A row following a deleted one shows the full header, because the deleted
                        // row displays no date or sender to continue from.
                        if (prev.isDelete()) {
                            view(R.id.bottom).setVisibility(View.VISIBLE);
                            String date = DateUtils.formatDay(item.getMessage().time());
                            textView(R.id.txt_date_divider).setText(date);
                            GlideUtil.loadAvatar(item.getMessage().from, imageView(R.id.im_img_imgchat_head));
                            view(R.id.im_img_imgchat_head).setVisibility(View.VISIBLE);
                            textView(R.id.txt_user).setText(ContactNameHelper.getUserDisplayName(item.getMessage().from));
                        } else {
                            // Show the date header only when the day changes, the avatar only when the sender changes
                            String prevDate = DateUtils.formatDay(prev.getMessage().time());
                            String curDate = DateUtils.formatDay(item.getMessage().time());
                            // Days are compared as formatted strings: messages at 09:10 and 17:40
                            // on the same day give equal strings, so the date header is hidden,
                            // while 23:59 followed by 00:01 next day shows it.
                            int visible = TextUtils.equals(prevDate, curDate) ? View.GONE : View.VISIBLE;
                            view(R.id.bottom).setVisibility(visible);
                            textView(R.id.txt_date_divider).setText(curDate);
                            GlideUtil.loadAvatar(item.getMessage().from, imageView(R.id.im_img_imgchat_head));
                            // Senders are compared by their raw from value, so consecutive
                            // messages from the same account hide the avatar while leaving its
                            // space.
                            visible = TextUtils.equals(prev.getMessage().from, item.getMessage().from) ? View.INVISIBLE : View.VISIBLE;
                            view(R.id.im_img_imgchat_head).setVisibility(visible);
                            textView(R.id.txt_user).setText(ContactNameHelper.getUserDisplayName(item.getMessage().from));
                        }
                    }
                }
            }
            // Only the last row shows the section divider; all other rows show the per-item
            // divider instead.
            if (position == adapter.getItemCount() - 1) {
                view(R.id.iv_content_section_divider).setVisibility(View.VISIBLE);
                view(R.id.content_section_item_divider).setVisibility(View.GONE);
            } else {
                view(R.id.iv_content_section_divider).setVisibility(View.GONE);
                view(R.id.content_section_item_divider).setVisibility(View.VISIBLE);
            }

            // Type-specific content is bound last, after the shared header and dividers are set.
            bindContent(item);
        }

        /**
         * Each subclass fills only its own layout's views; the shared header is already handled by
         * bindEntity.
         */
        public abstract void bindContent(MergeMsgEntity item);
    }
}
