package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ApiUrlBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: avatars of users, groups and discussions (from the server's photo
 * urls, which carry the photo version so a changed photo is fetched again), plain images, gifs
 * and resources.
 */
public class GlideUtil {

    /** ApiUrlBuilder operations of the photo urls. */
    private static final int URL_USER_PHOTO = 1;
    private static final int URL_GROUP_PHOTO = 33;
    private static final int URL_DISCUSS_PHOTO = 41;

    /**
     * False when the view's context is an activity that is finishing or destroyed: Glide refuses
     * to start a load there.
     */
    public static boolean canLoad(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    private static RequestOptions placeholder(@DrawableRes int placeholder, @DrawableRes int error) {
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        return options;
    }

    private static void into(Object model, ImageView imageView, RequestOptions options) {
        if (imageView == null || !canLoad(imageView.getContext())) {
            return;
        }
        Glide.with(imageView).load(model).apply(options).into(imageView);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Avatars
    ///////////////////////////////////////////////////////////////////////////

    /** A user's photo, round, with the default avatar while loading or when it has none. */
    public static void loadAvatar(String uid, ImageView imageView) {
        into(ApiUrlBuilder.buildApiUrl(URL_USER_PHOTO, uid), imageView,
                placeholder(R.drawable.default_user_avatar, R.drawable.default_user_avatar).transform(new CircleCrop()));
    }

    /** A user's photo with rounded corners of the given radius in dp. */
    public static void loadAvatar(String uid, ImageView imageView, int cornerDp) {
        int radius = Math.max(1, Math.round(cornerDp * imageView.getResources().getDisplayMetrics().density));
        into(ApiUrlBuilder.buildApiUrl(URL_USER_PHOTO, uid), imageView,
                placeholder(R.drawable.default_user_avatar, R.drawable.default_user_avatar).transform(new RoundedCorners(radius)));
    }

    public static void loadUserAvatar(String uid, ImageView imageView) {
        loadAvatar(uid, imageView);
    }

    public static void loadUserPhoto(String uid, ImageView imageView) {
        loadAvatar(uid, imageView);
    }

    public static void displayAvatar(String uid, ImageView imageView) {
        loadAvatar(uid, imageView);
    }

    public static void loadGroupAvatar(String groupId, ImageView imageView) {
        loadGroupAvatar(groupId, imageView, R.drawable.default_group_avatar);
    }

    public static void loadGroupAvatar(String groupId, ImageView imageView, @DrawableRes int placeholder) {
        into(ApiUrlBuilder.buildApiUrl(URL_GROUP_PHOTO, groupId), imageView,
                placeholder(placeholder, placeholder).transform(new CircleCrop()));
    }

    /**
     * A discussion's photo: the argument is either the discussion id (its photo is fetched from
     * the server) or a uri/path of a locally composed avatar.
     */
    public static void loadDiscussAvatar(String discussIdOrUri, ImageView imageView) {
        Object model = discussIdOrUri;
        if (discussIdOrUri != null && !discussIdOrUri.contains("/")) {
            model = ApiUrlBuilder.buildApiUrl(URL_DISCUSS_PHOTO, discussIdOrUri);
        }
        into(model, imageView, placeholder(R.drawable.default_discuss_avatar, R.drawable.default_discuss_avatar)
                .transform(new CircleCrop()));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Images
    ///////////////////////////////////////////////////////////////////////////

    /** Any model Glide takes: url, "file://" path, Uri, File or drawable resource id. */
    public static void loadImage(Object model, ImageView imageView) {
        into(model, imageView, new RequestOptions());
    }

    public static void loadImage(Object model, ImageView imageView, @DrawableRes int placeholder) {
        into(model, imageView, placeholder(placeholder, placeholder));
    }

    public static void loadImage(Object model, ImageView imageView, @DrawableRes int placeholder, @DrawableRes int error) {
        into(model, imageView, placeholder(placeholder, error));
    }

    public static void loadImage(Object model, ImageView imageView, @DrawableRes int placeholder, @DrawableRes int error,
                                 int width, int height) {
        into(model, imageView, placeholder(placeholder, error).override(width, height));
    }

    public static void loadImageWithPlaceholder(Object model, ImageView imageView, @DrawableRes int placeholder) {
        loadImage(model, imageView, placeholder);
    }

    public static void loadImageWithPlaceholder(Object model, ImageView imageView, @DrawableRes int placeholder,
                                                @DrawableRes int error) {
        loadImage(model, imageView, placeholder, error);
    }

    public static void loadWithPlaceholder(Object model, ImageView imageView, @DrawableRes int placeholder) {
        loadImage(model, imageView, placeholder);
    }

    public static void loadWithPlaceholder(Object model, ImageView imageView, @DrawableRes int placeholder,
                                           @DrawableRes int error) {
        loadImage(model, imageView, placeholder, error);
    }

    public static void displayImage(Object model, ImageView imageView) {
        loadImage(model, imageView);
    }

    public static void displayImageWithPlaceholder(Object model, ImageView imageView, @DrawableRes int placeholder) {
        loadImage(model, imageView, placeholder);
    }

    public static void load(Object model, ImageView imageView) {
        loadImage(model, imageView);
    }

    public static void loadUri(Uri uri, ImageView imageView) {
        loadImage(uri, imageView);
    }

    public static void loadUri(String uri, ImageView imageView) {
        loadImage(uri, imageView);
    }

    public static void loadResource(@DrawableRes int resId, ImageView imageView) {
        loadImage(resId, imageView);
    }

    public static void loadImageRes(@DrawableRes int resId, ImageView imageView) {
        loadImage(resId, imageView);
    }

    /** Plays an animated gif. */
    public static void displayGif(Object model, ImageView imageView) {
        if (imageView == null || !canLoad(imageView.getContext())) {
            return;
        }
        Glide.with(imageView).asGif().load(model).into(imageView);
    }

    /** Loads at the given size (as computed by calculateImageSize). */
    public static void loadResized(Object model, ImageView imageView, @DrawableRes int error, @DrawableRes int placeholder,
                                   int maxWidth, int maxHeight) {
        into(model, imageView, placeholder(placeholder, error).override(maxWidth, maxHeight).fitCenter());
    }

    /**
     * Display size {width, height} of an image of the given size: scaled down (keeping the ratio)
     * to fit maxWidth x maxHeight; an unknown size (0) gives the maximum box.
     */
    public static int[] calculateImageSize(Context context, int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }
}
