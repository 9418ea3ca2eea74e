/*
 * Binds a picture message whose image Glide loads either from a local file or from the download
 * URL that ChatAttachmentNgixManager builds. bindBubble stores the shown attachment's guid on the
 * progress view's tag and reloads only when a different attachment arrives. Depending on
 * direction, whether a local file exists and the AUTODISPLAY type, it loads at once or shows a
 * placeholder that loads on tap. For direction 0 a round progress bar mirrors the transfer.
 * loadPicture sizes the request from the local file's height and resizes the view when the first
 * drawable is ready.
 */
package cn.com.obmenix.pm.content.chat;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import cn.com.obmenix.pm.GlideApp;
import cn.com.obmenix.pm.GlideRequest;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.ui.view.RoundProgressBar;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.Utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yuyh.library.utils.ScreenUtils;

public class ChatHttpPicViewHandler extends ChatViewHandler {
    /**
     * Set by bindBubble and read by loadPicture, including when loadPicture runs from the tap
     * listener.
     */
    public Message.Attachment attachment;
    public View.OnClickListener loadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while messages are being selected or while the listener reports
            // disabled.
            if (listener.isSelecting()) {
                return;
            }
            if (listener.isDisabled()) {
                return;
            }
            loadPicture();
        }
    };

    public ChatHttpPicViewHandler(View view, ChatViewHandler.ChatCompatListener listener) {
        super(view, listener);
    }

    public final void updateProgress(Message.Attachment attachment, RoundProgressBar bar) {
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        // The bar shows only for states outside these five, such as a running transfer.
        if (ftResult != Message.Attachment.FtResult.UNSTART && ftResult != Message.Attachment.FtResult.CANCEL
                && ftResult != Message.Attachment.FtResult.FAIL && ftResult != Message.Attachment.FtResult.SUCCESS
                && ftResult != Message.Attachment.FtResult.SUCCESS_LOST) {
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(attachment.progress);
            return;
        }
        bar.setVisibility(View.GONE);
    }

    public final void showPlaceholder() {
        query.find(R.id.chat_pic_image).width(150, true).height(150, true);
        query.find(R.id.chat_pic_image).image(2131231009);
        query.find(R.id.chat_pic_image).tag(R.id.tag_key_data, null);
    }

    public final void loadPicture() {
        BitmapFactory.Options options;
        if (isLocalFileExists(attachment)) {
            // only read the bounds of the local picture
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // decodeFile fills outWidth and outHeight without allocating pixels; its return value
            // is not used.
            BitmapFactory.decodeFile(attachment.absoluteFile(), options);
        } else {
            options = null;
        }
        GlideRequest<Drawable> request = GlideApp.with(context)
                .load(isLocalFileExists(attachment) ? "file://" + attachment.absoluteFile()
                        : ChatAttachmentNgixManager.buildDownloadUrl(message, attachment))
                .apply(new RequestOptions().dontAnimate().placeholder(2131231009).error(2131232772)).transform(new RoundedCorners(8));
        // Example: a local picture 300 pixels high requests 240 by 300; one 800 high, or no local
        // file at all, requests 240 by 480.
        int maxHeight = 480;
        if (options != null) {
            int outHeight = options.outHeight;
            if (480 > outHeight) {
                maxHeight = outHeight;
            }
        }
        request.override(240, maxHeight).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                // The view is sized only for the first resource. Width is capped at the
                // ScreenUtils.getScreenWidth value less 135 dp, and height at 480.
                if (isFirstResource) {
                    int maxWidth = ScreenUtils.getScreenWidth(context) - Utils.dip2px(context, 135.0F);
                    query.find(R.id.chat_pic_image)
                            .width(drawable.getIntrinsicWidth() <= maxWidth ? drawable.getIntrinsicWidth() : maxWidth, false)
                            .height(drawable.getIntrinsicHeight() <= 480 ? drawable.getIntrinsicHeight() : 480, false);
                }
                // Returning false lets Glide set the drawable into the view as usual.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                // On failure the view goes back to the placeholder size, and returning false lets
                // Glide show the error image.
                query.find(R.id.chat_pic_image).width(150, true).height(150, true);
                return false;
            }
        }).into(query.find(R.id.chat_pic_image).getImageView());
    }

    @Override
    public void bindBubble() {
        // Only the first attachment is used; the field is updated as well so that loadPicture
        // reads it.
        Message.Attachment attachment = this.attachment = message.attachments.get(0);
        // The progress bar is updated only for direction 0 messages.
        if (message.direction == 0) {
            updateProgress(attachment, (RoundProgressBar) query.find(R.id.chat_pic_round_progress).getView());
        }
        // Every bind tags the view with the current message and attachment. The image and the
        // tap handler are reset only when another attachment is shown.
        query.find(R.id.chat_pic_image).tag(R.id.tag_message, message).tag(R.id.tag_attachment, this.attachment)
                .longClicked(listener.getDestroyLongClickListener());
        // reload only when the view shows another attachment
        if (!TextUtils.equals((String) query.find(R.id.chat_pic_round_progress).getTag(), this.attachment.guid)) {
            // The guid is stored before the canLoad check, so if loading is not allowed now, later
            // binds of the same attachment skip loading too.
            query.find(R.id.chat_pic_round_progress).tag(this.attachment.guid);
            query.find(R.id.chat_pic_image).image(0).clicked(null);
            if (!GlideUtil.canLoad(context)) {
                return;
            }
            // Direction 0 loads at once only when a local file exists, and otherwise waits for a
            // tap. Other directions wait for a tap only when there is no local file and the
            // attachment lacks AUTODISPLAY; otherwise they load at once.
            if (!isLocalFileExists(this.attachment) && message.direction == 0) {
                showPlaceholder();
                query.find(R.id.chat_pic_image).clicked(loadClickListener);
            } else if (isLocalFileExists(this.attachment) && message.direction == 0) {
                loadPicture();
            } else if (!isLocalFileExists(this.attachment) && !hasFtType(Message.Attachment.FtType.AUTODISPLAY)) {
                showPlaceholder();
                query.find(R.id.chat_pic_image).clicked(loadClickListener);
            } else {
                loadPicture();
            }
        }
    }

    @Override
    public void updateCountdown() {
    }

    @Override
    public void setSelectionVisible(boolean checked) {
    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }
}
