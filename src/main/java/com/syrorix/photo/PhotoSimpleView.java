/*
 * A single-photo slot widget that shows an add button until a photo is attached, then a thumbnail
 * with a delete icon. Tapping an empty slot checks permissions, creates an output file and starts
 * either the camera or the picker activity through the host Activity. The host must forward its
 * onActivityResult to this view so the returned path becomes the current photo. The click handler,
 * the result handler and clear share photoInfo, photoFile and fileUri, and initPhotoView runs
 * after each change to redraw the slot and rebind its clicks.
 */
package com.syrorix.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.photo.activity.PhotoPickerActivity;
import com.syrorix.photo.utils.PhotoUtils;

import java.io.File;

public class PhotoSimpleView extends LinearLayout {

    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 45672;//调用相机的请求码
    private static int PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 35672;//调用图库的请求码

    /**
     * Each new instance bumps the shared static counters, so two views on one screen get different
     * codes. For example, the first gets 45673 and 35673 and the second gets 45674 and 35674,
     * which lets each view recognise only its own results.
     */
    public int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ++PhotoSimpleView.CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;
    public int PHOTO_IMAGE_ACTIVITY_REQUEST_CODE = ++PhotoSimpleView.PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;

    private Activity activity = null;

    /**
     * Holds MODE_CAMERA or MODE_PHOTOS. Any other value read from XML is reset to the default in
     * init.
     */
    private int mode = DEFAULT_MODE;
    public static final int MODE_CAMERA = 0;
    public static final int MODE_PHOTOS = 1;
    private static final int DEFAULT_MODE = MODE_CAMERA;

    private ImageView ivDel;
    private ImageView ivPhoto;

    private Uri fileUri = null;
    private File photoFile = null;

    private PhotoInfo photoInfo = null;
    private TypedArray typedArray = null;
    private PhotoView.PhotoChangedListener photoChangedListener;

    public PhotoSimpleView(Context context) {
        this(context, null);
    }

    public PhotoSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init runs exactly once per instance.
     */
    public PhotoSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // The attribute array is recycled and nulled right after the mode is read. Because of
        // that, the check in onDetachedFromWindow normally finds it already null.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoSimpleView);
        mode = typedArray.getInt(R.styleable.PhotoSimpleView_photo_simple_mode, DEFAULT_MODE);
        typedArray.recycle();
        typedArray = null;
        if (mode != MODE_CAMERA && mode != MODE_PHOTOS) {
            mode = DEFAULT_MODE;
        }
        // The context must be an Activity, since results are started from it. Any other context
        // fails this cast.
        activity = (Activity) context;
        LayoutInflater.from(getContext()).inflate(R.layout.photo_simple_item_add, this);
        ivDel = findViewById(R.id.iv_del);
        ivPhoto = findViewById(R.id.iv_photo);
        initPhotoView();
    }

    /**
     * The slot counts as empty unless photoInfo exists, reports a photo and has a non-empty path.
     * An empty slot shows the add drawable and hides the delete icon. Otherwise the file at the
     * path is loaded, center-cropped, with loading and error placeholders.
     */
    private void initPhotoView() {
        if (photoInfo == null || !photoInfo.hasPhoto() || TextUtils.isEmpty(photoInfo.getPath())) {
            ivDel.setVisibility(GONE);
            ivPhoto.setImageResource(R.drawable.photo_btn_add);
        } else {
            ivDel.setVisibility(VISIBLE);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.photo_ic_img_loading)
                    .error(R.drawable.photo_ic_img_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext()).load(new File(photoInfo.getPath())).apply(options).into(ivPhoto);
        }
        ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
        ivPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A filled slot opens the full-screen viewer at index 0 with its single path. A
                // slot flagged as filled but with an empty path does nothing.
                if (photoInfo != null && photoInfo.hasPhoto()) {
                    if (TextUtils.isEmpty(photoInfo.getPath())) {
                        return;
                    }
                    ImageActivity.newInstance(getContext(), 0, new String[]{photoInfo.getPath()});
                } else {
                    // Camera, external-storage write and phone-state permissions are all required.
                    // If any one is missing, only a toast is shown and nothing is launched.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getContext(), "没有相关权限无法使用", Toast.LENGTH_SHORT).show();
                    } else {
                        // The output file is created before either mode starts. The picker result
                        // path falls back to this same file.
                        photoFile = PhotoUtils.genOutputPhotoFile(getContext());
                        //适配7.0
                        if (Build.VERSION.SDK_INT < 24) {
                            fileUri = Uri.fromFile(photoFile);
                        } else {
                            if (photoFile != null) {
                                fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                            }
                        }
                        switch (mode) {
                            case MODE_CAMERA:
                                PhotoUtils.startCamera(activity, fileUri, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                break;
                            case MODE_PHOTOS:
                                openPhotos(fileUri);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The picker receives the output Uri, an empty list of already-chosen paths, and a limit of
     * one image.
     */
    private void openPhotos(Uri fileUri) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPickerActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("fileUri", fileUri);
        args.putStringArray("photoPaths", new String[]{});
        intent.putExtras(args);
        intent.putExtra("MAX_IMAGE_COUNT", 1);
        activity.startActivityForResult(intent, PHOTO_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Results arrive only if the host Activity forwards them. Without a Uri from a launch, every
     * result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fileUri == null) {
            return;
        }
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                readyImage(photoFile.getAbsolutePath());
            }
        } else if (requestCode == PHOTO_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The generated file is tried first. If the picker returns checked paths, the
                // first one then replaces it as the current photo.
                readyImage(photoFile.getAbsolutePath());
                String[] photoPaths = data.getStringArrayExtra("checkedPhotos");
                if (photoPaths == null || photoPaths.length == 0) {
                    return;
                }
                readyImage(photoPaths[0]);
            }
        }
    }

    /**
     * Empty paths, missing files and directories are ignored, leaving the current photo unchanged.
     * A valid path replaces photoInfo with a fresh filled entry and redraws the slot.
     */
    private void readyImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setHasPhoto(true);
        photoInfo.setPath(path);
        this.photoInfo = photoInfo;
        initPhotoView();
    }

    /**
     * An empty slot is left alone. A registered listener can veto the removal by returning false
     * from deletePhoto, and in that case nothing is reset or deleted.
     */
    public void clear() {
        if (photoInfo == null || !photoInfo.hasPhoto()) {
            return;
        }
        if (photoChangedListener != null) {
            if (!photoChangedListener.deletePhoto(photoInfo.getPath())) {
                return;
            }
        }
        photoInfo = null;
        fileUri = null;
        initPhotoView();

        // This removes only this view's own file from the app's external Pictures directory,
        // which holds more than this view's photo.
        File cacheDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (null == cacheDir) {
            return;
        }
        if (!cacheDir.exists()) {
            return;
        }
        // A plain file at this location, or an empty directory, is deleted outright.
        if (cacheDir.isFile() || cacheDir.list().length == 0) {
            cacheDir.delete();
        } else {
            for (File file : cacheDir.listFiles()) {
                if (file.equals(photoFile)) {
                    file.delete();
                }
            }
            // The directory itself is removed only if no entries remain in it.
            if (cacheDir.exists()) {
                cacheDir.delete();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This only matters if init did not finish recycling the attribute array.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    /**
     * Replaces the shown photo directly, for example to restore a saved entry, and redraws the
     * slot at once. Passing null returns the slot to its add state.
     */
    public void setPhotoInfos(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
        initPhotoView();
    }

    public void setPhotoChangedListener(PhotoView.PhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }
}
