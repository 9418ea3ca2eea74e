/* Stand-in for the unserved library Android-Image-Cropper (package com.theartofdev.edmodo.cropper): only the members this
 * app calls. The crop screen shows the picture and, on its button, cuts the largest centred rectangle of the asked aspect
 * ratio, scales it to the asked size and saves it as JPEG in the app cache. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    /** Starts building a crop of the picture at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result a crop screen gave back in onActivityResult, or null without data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        return new ActivityResult(data.getData(), error == null ? null : new Exception(error));
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }

    /** The crop settings; started with {@link #start(Activity)}. */
    public static final class ActivityBuilder {
        final Intent options = new Intent();

        ActivityBuilder(Uri source) {
            options.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setScaleType(CropImageView.ScaleType type) {
            options.putExtra("scaleType", type.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putExtra("cropShape", shape.name());
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra("guidelines", guidelines.name());
            return this;
        }

        /** setFixAspectRatio(fixed) */
        public ActivityBuilder setFixAspectRatio(boolean fixed) {
            options.putExtra("fixAspectRatio", fixed);
            return this;
        }

        /** setAspectRatio(x, y): also fixes the ratio. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putExtra("aspectX", x).putExtra("aspectY", y).putExtra("fixAspectRatio", true);
            return this;
        }

        /** setMultiTouchEnabled(enabled) */
        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            options.putExtra("multiTouch", enabled);
            return this;
        }

        /** setAutoZoomEnabled(enabled) */
        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            options.putExtra("autoZoom", enabled);
            return this;
        }

        /** setMaxZoom(zoom) */
        public ActivityBuilder setMaxZoom(int zoom) {
            options.putExtra("maxZoom", zoom);
            return this;
        }

        /** setOutputCompressQuality(quality 0..100) */
        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putExtra("quality", quality);
            return this;
        }

        /** setAllowRotation(allow) */
        public ActivityBuilder setAllowRotation(boolean allow) {
            options.putExtra("allowRotation", allow);
            return this;
        }

        /** setRequestedSize(width, height) of the saved picture. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putExtra("reqWidth", width).putExtra("reqHeight", height);
            return this;
        }

        /** setCropMenuCropButtonIcon(drawableRes) */
        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            options.putExtra("buttonIcon", drawableRes);
            return this;
        }

        /** start(activity): opens the crop screen for {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. */
        public void start(Activity activity) {
            Intent intent = new Intent(options).setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
