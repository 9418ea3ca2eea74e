/*
 * Builds the system chooser for picking a picture, combining one camera-capture intent per camera
 * app with the gallery or content-picker intents, then reads the chosen image back and starts a
 * square crop. buildChooserIntent makes the last collected intent the chooser's main intent and
 * passes the rest as initial intents. After the result, getImageUriFromResult returns the URI sent
 * back by the picker, or the fixed capture file in the external cache when the camera saved there.
 * Request codes 10000 and 10001 let the caller's result handling tell the file chooser from the
 * image chooser.
 */
package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yuyh.library.photo.TUriParse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FilePicker {

    /**
     * Returns one explicit copy of ACTION_IMAGE_CAPTURE for each activity that handles it, each
     * pointed at that app's package and class.
     */
    public static List<Intent> queryCameraIntents(Context context, PackageManager packageManager) {

        List<Intent> intentList = new ArrayList<>();

        // the camera gets the file through the app's FileProvider: a file Uri leaving the app throws on Android 7+
        Uri captureUri = getCaptureImageUri(context);
        Uri outputFileUri = captureUri == null ? null : TUriParse.getUriForFile(context, new File(captureUri.getPath()));
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Both grant flags give the camera app access to the content URI so it can save
                // the photo into the app's file.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intentList.add(intent);
        }
        return intentList;
    }


    /**
     * Always the same "capture_image.jpeg" in the external cache folder, so each new capture
     * overwrites the last; returns null when getExternalCacheDir gives null, for example when
     * external storage is unavailable.
     */
    public static Uri getCaptureImageUri(Context context) {

        Uri outputFileUri = null;
        File root = context.getExternalCacheDir();
        if (root != null) {
            File file = new File(root.getPath(), "capture_image.jpeg");
            outputFileUri = Uri.fromFile(file);
        }

        return outputFileUri;
    }

    /**
     * GET_CONTENT is matched on the MIME type only, while other actions such as PICK target the
     * MediaStore images collection; each matching activity gets its own explicit copy of the
     * intent.
     */
    public static List<Intent> queryImageIntents(PackageManager packageManager, String action, boolean allowDocuments) {
        List<Intent> intentList = new ArrayList<>();

        Intent intent = new Intent(action);
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            intent.setType("image/*");
        } else {
            //noinspection deprecation
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intentGallery = new Intent(intent);
            intentGallery.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentGallery.setPackage(res.activityInfo.packageName);
            intentList.add(intentGallery);
        }

        // With allowDocuments false, the first intent that targets the system documents activity
        // is dropped; the break right after remove stops the for-each before it can throw
        // ConcurrentModificationException.
        if (!allowDocuments) {
            for (Intent intentMedia : intentList) {
                if (intentMedia.getComponent() == null) continue;
                if (intentMedia.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    intentList.remove(intentMedia);
                    break;
                }
            }
        }

        return intentList;
    }

   /**
    * URL-encodes first so that characters getFileExtensionFromUrl would reject, such as non-ASCII
    * letters, become percent escapes it accepts. The slashes also become "%2F", so the whole path
    * counts as one name and the extension is the text after the last dot, e.g. "/sdcard/a.pdf"
    * gives "pdf" and then "application/pdf". An unknown extension yields null.
    */
   public static String getMimeType(String url) { //获取文件的MimeType
        String type = null;
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Intent buildChooserIntent(Context context, CharSequence title, boolean allowDocuments) {
        final PackageManager packageManager = context.getPackageManager();
        final List<Intent> allIntents = new ArrayList<>();

        final List<Intent> cameraIntents = queryCameraIntents(context, packageManager);
        allIntents.addAll(cameraIntents);

        //优先使用 GET_CONTENT，没有结果时改用 PICK
        List<Intent> galleryIntents = queryImageIntents(packageManager, Intent.ACTION_GET_CONTENT, allowDocuments);
        // A picker that answers GET_CONTENT is preferred; PICK is queried only when no app answers
        // it.
        if (galleryIntents.size() == 0) {
            galleryIntents = queryImageIntents(packageManager, Intent.ACTION_PICK, allowDocuments);
        }
        allIntents.addAll(galleryIntents);

        //the last intent becomes the main intent of the chooser
        Intent mainIntent = allIntents.isEmpty() ? new Intent() : allIntents.get(allIntents.size() - 1);
        // Removes the main intent so it is not offered twice; when the list was empty the blank
        // Intent is not in it and nothing changes.
        allIntents.remove(mainIntent);

        //Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, title);

        //Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    /**
     * A result whose action is ACTION_IMAGE_CAPTURE is ignored so that the known capture file is
     * used; a null result or a result without data also falls back to that file, whose URI may be
     * null. A gallery result with a content URI is returned unchanged.
     */
    public static Uri getImageUriFromResult(Context context, Intent data) {

        if (data != null && data.getData() != null) {
            String action = data.getAction();
            if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                data = null;
            }
        }

        Uri imageUri = data == null || data.getData() == null ? getCaptureImageUri(context) : data.getData();
        return imageUri;
    }


    public static void startCrop(Activity activity, Uri imageUri) {

        // Square crop with a fixed 1:1 ratio, guidelines shown, single-touch only and auto zoom up
        // to 2x; the result goes back to the given activity.
        CropImage.activity(imageUri)
                .setScaleType(CropImageView.ScaleType.CENTER)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setMultiTouchEnabled(false)
                .setAutoZoomEnabled(true)
                .setMaxZoom(2)
                .start(activity);
    }

    public static void startPicker(Activity activity, boolean choseImage) {
        if (choseImage) {
            startImageChooser(activity);
        } else {
            startFileChooser(activity);

        }
    }

    /**
     * 图片和文件的选择器
     */
    public static Intent getFileChooserIntent(Context context) {

        // Both choosers query only image intents; they differ in their title and in whether the
        // documents activity stays in the list.
        CharSequence title = "选择文件";
        boolean allowDocuments = true;
        return buildChooserIntent(context, title, allowDocuments);
    }

    /**
     * 仅图片的选择器
     */
    public static Intent getImageChooserIntent(Context context) {

        CharSequence title = "选择图片";
        boolean allowDocuments = false;
        return buildChooserIntent(context, title, allowDocuments);

    }

    public static void startFileChooser(Activity activity) {

        // The application context is used only to build the chooser; request code 10000 marks the
        // file chooser, and 10001 below marks the image chooser.
        activity.startActivityForResult(getFileChooserIntent(activity.getApplicationContext()), 10000);

    }

    public static void startImageChooser(Activity activity) {

        activity.startActivityForResult(getImageChooserIntent(activity.getApplicationContext()), 10001);

    }

}
