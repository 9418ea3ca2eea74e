/*
 * A vertical layout holding a label and a horizontal RecyclerView strip of photo cells, where the
 * user adds photos from the camera or a picker up to maxSize. photoInfos keeps the photoSize
 * filled entries first, followed by one empty add cell while below the maximum. readyImage,
 * deletePhoto, delPhotos and the delete listener all preserve that shape. Tapping the add cell
 * stores photoFile and fileUri and starts an activity from the host activity. The host must
 * forward its onActivityResult here so the new photo reaches readyImage, and PhotoChangedListener
 * is then told of each added or removed path.
 */
package com.syrorix.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.photo.activity.PhotoPickerActivity;
import com.syrorix.photo.adapter.CommonRVAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoView extends LinearLayout {


    /**
     * Callbacks that receive the file path after a photo joins or leaves the strip.
     */
    public interface PhotoChangedListener {
        /**
         * 新增照片
         */
        void addPhoto(String path);

        /**
         * 删除照片
         */
        boolean deletePhoto(String path);
    }

    private static final int DEFAULT_MAX_SIZE = 3;
    private static final int DEFAULT_MODE = 0;


    /**
     * 拍照模式
     */
    public static final int MODE_CAMERA = 0;
    /**
     * 从相册选取
     */
    public static final int MODE_PHOTOS = 1;


    /**
     * 识别码
     */
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 45672;
    /**
     * 识别码
     */
    private static int PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 35672;

    /**
     * Each new PhotoView pre-increments the shared static counter, so views in one process get
     * distinct codes. For example, the first instance gets 45673 and the second 45674.
     */
    public int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ++CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;
    public int PHOTO_IMAGE_ACTIVITY_REQUEST_CODE = ++PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;


    Activity activity = null;

    /**
     * Used only in the label text.
     */
    private int minSize = 0;

    /**
     * Upper bound on filled entries; once photoSize reaches it, the add cell is removed.
     */
    int maxSize = DEFAULT_MAX_SIZE;

    /**
     * 照片获取方式
     */
    int mode = DEFAULT_MODE;

    /**
     * 已经拥有的照片数量
     */
    int photoSize = 0;


    /**
     * Set by the add-cell tap and read in onActivityResult; it stays null until the first tap,
     * which makes onActivityResult return early.
     */
    Uri fileUri = null;

    File photoFile = null;


    private TextView labelTv = null;


    /**
     * Built in init over photoInfos and replaced by setPhotoInfos.
     */
    CommonRVAdapter<PhotoInfo> adapter = null;

    List<PhotoInfo> photoInfos = new ArrayList<>();

    public String label = null;

    public float labelTextSize = 0f;

    public int labelTextColor = 0;

    /**
     * init recycles and clears this; onDetachedFromWindow recycles it only if it is still set.
     */
    private TypedArray typedArray = null;

    private RecyclerView photoRv = null;

    PhotoChangedListener photoChangedListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    /**
     * 打开相册
     */
    final void openPhotos(Uri fileUri) {
        // Passes the output Uri, the path of every entry in photoInfos (add cell included) and the
        // number of free slots to the picker.
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("fileUri", fileUri);

        //取得已有照片的路径
        String[] photoPaths = new String[photoInfos.size()];
        for (int i = 0; i < photoInfos.size(); i++) {
            photoPaths[i] = photoInfos.get(i).getPath();
        }
        bundle.putStringArray("photoPaths", photoPaths);
        intent.putExtras(bundle);
        // Free slots left, e.g. maxSize 3 with one photo allows 2 more.
        intent.putExtra("MAX_IMAGE_COUNT", maxSize - photoSize);

        // The result goes to the host activity, not to this view, and reaches readyImage only if
        // it is forwarded to onActivityResult.
        activity.startActivityForResult(intent, PHOTO_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void readyImage(String filePath) {
        // Empty paths and paths that are not existing regular files add nothing.
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            PhotoInfo itemPhoto = new PhotoInfo();
            itemPhoto.setHasPhoto(true);
            itemPhoto.setPath(filePath);
            // Inserting at index photoSize puts the photo just before the add cell, keeping filled
            // entries first.
            adapter.add(photoSize, itemPhoto);
            //控制照片数目，达到最大数目时删除添加按钮
            photoSize++;
            // Once full, the add cell sits at index maxSize. For example, with maxSize 3 the third
            // photo goes in at index 2, the count becomes 3, and the cell at index 3 is removed.
            if (photoSize == maxSize) {
                adapter.remove(maxSize);
            }
            // Scrolls to the last item so the newest photo, or the add cell after it, is visible.
            photoRv.scrollToPosition(adapter.getItemCount() - 1);
            if (photoChangedListener != null) photoChangedListener.addPhoto(filePath);
        }
    }

    //删除相片的缓存
    public void clear() {
        // Resets the strip to a single add cell when the adapter exists, then deletes the app's
        // external Pictures directory.
        if (adapter != null) {
            adapter.clear();
            photoSize = 0;
            adapter.add(new PhotoInfo());
        }
        File file = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) return;
        // A directory can only be deleted once empty, so its entries are deleted first.
        if (file.isFile() || file.list().length == 0) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (File file1 : files) {
                file1.delete();
            }
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void delPhotos() {
        // Walks filled entries from last to first, so removing index i never shifts the entries
        // still to visit. The list is changed directly, and the adapter is refreshed once at the
        // end.
        for (int i = photoSize - 1; i >= 0; i--) {
            PhotoInfo photoInfo = photoInfos.get(i);
            photoInfos.remove(i);
            if (mode == MODE_CAMERA) {
                File file = new File(photoInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            photoSize--;
            // Only the first removal from a full strip passes this test, so at most one add cell
            // is appended.
            if (photoSize + 1 == maxSize) {
                photoInfos.add(new PhotoInfo());
            }
            if (photoChangedListener != null) photoChangedListener.deletePhoto(photoInfo.getPath());

        }
        adapter.notifyDataSetChanged();
    }

    public void deletePhoto(String path) {
        // Paths are matched ignoring case, and only the first match is removed; the count and add
        // cell are then updated as in the delete listener.
        if (TextUtils.isEmpty(path)) return;
        for (int i = 0; i < photoInfos.size(); i++) {
            PhotoInfo photoInfo = photoInfos.get(i);
            if (path.equalsIgnoreCase(photoInfo.getPath())) {
                adapter.remove(i);
                if (photoChangedListener != null)
                    photoChangedListener.deletePhoto(photoInfo.getPath());
                photoSize--;
                if (photoSize + 1 == maxSize) {
                    adapter.add(new PhotoInfo());
                }
                break;
            }
        }
    }

    public void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoView);
        CharSequence label = typedArray.getText(R.styleable.PhotoView_photo_label);
        minSize = typedArray.getInt(R.styleable.PhotoView_photo_minSize, 0);
        maxSize = typedArray.getInt(R.styleable.PhotoView_photo_maxSize, DEFAULT_MAX_SIZE);

        mode = typedArray.getInt(R.styleable.PhotoView_photo_mode, 0);
        // Any mode other than the two constants falls back to camera mode.
        if (mode != MODE_CAMERA) {
            if (mode != MODE_PHOTOS) mode = DEFAULT_MODE;
        }

        // The default label size is 16sp converted to pixels, used when the attribute is absent.
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics());

        labelTextSize = typedArray.getDimensionPixelOffset(R.styleable.PhotoView_photo_labelTextSize, (int) labelTextSize);
        labelTextColor = typedArray.getColor(R.styleable.PhotoView_photo_labelTextColor, Color.parseColor("#FF999999"));
        // The constructor context must be an Activity, or this cast throws ClassCastException;
        // camera, picker and FileProvider calls all go through it.
        activity = (Activity) context;
        LayoutInflater.from(getContext()).inflate(R.layout.photo_activity_main, this, true);
        labelTv = findViewById(R.id.tv_label);
        photoRv = findViewById(R.id.rv_photo);

        boolean visible_label = typedArray.getBoolean(R.styleable.PhotoView_photo_visible_label, true);
        // Recycled only after the last attribute is read; later steps use the local copies.
        typedArray.recycle();
        typedArray = null;
        labelVisibility(visible_label);

        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        labelTv.setTextColor(labelTextColor);
        // The local label from the attribute shadows the field; setLabel also stores it in the
        // field.
        if (label != null && labelTv != null)
            setLabel((String) label);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        photoRv.setLayoutManager(manager);

        // The strip starts with one empty add cell, so the add button shows before any photo
        // exists.
        photoInfos.add(new PhotoInfo());
        adapter = new PhotoAdapter(this, getContext(), photoInfos, R.layout.photo_item_add);
        photoRv.setAdapter(adapter);

    }

    /**
     * Also shows or hides the divider with id line. Does nothing until init has found labelTv.
     */
    public void labelVisibility(boolean visibility) {
        if (labelTv != null) {
            if (visibility) {
                labelTv.setVisibility(View.VISIBLE);
                findViewById(R.id.line).setVisibility(VISIBLE);
            } else {

                labelTv.setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(GONE);
            }
        }
    }

    /**
     * Returns at once if no add tap has happened in this view, since fileUri is only set there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (fileUri == null) return;
        // Request codes are per instance, so each PhotoView ignores results meant for another.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    readyImage(photoFile.getAbsolutePath());
                }
                break;
            }

        } else if (requestCode == PHOTO_IMAGE_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // The prepared output file is tried first and is skipped unless it exists as a
                    // file. Each checked path is then added in order.
                    readyImage(photoFile.getAbsolutePath());
                    String[] checkedPhotos = data.getStringArrayExtra("checkedPhotos");
                    if (checkedPhotos != null && checkedPhotos.length != 0) {
                        for (String checkedphoto : checkedPhotos) {
                            readyImage(checkedphoto);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
    }

    public void setLabel(String label) {
        // Shows the label followed by the allowed range, e.g. label "Photos" with min 0 and max 3
        // gives "Photos(0~3)". A null label leaves the text unchanged, so setMaxSize and
        // setMinSize refresh it only once a label exists.
        if (label != null && labelTv != null) {
            this.label = label;
            labelTv.setText(String.format(Locale.CHINA, "%s(%d~%d)", label, minSize, maxSize));
        }
    }

    public void setMaxSize(int maxSize) {
        // Changes only the limit and the label; cells already in the strip, including the add
        // cell, are left as they are.
        this.maxSize = maxSize;
        setLabel(label);
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
        setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getPhotoSize() {
        return photoSize;
    }

    public List<PhotoInfo> getPhotoInfos() {
        // Returns the live list, not a copy, so changes made by the caller affect the strip.
        return photoInfos;
    }

    public void setPhotoInfos(List<PhotoInfo> photoInfos) {
        // Null or empty lists are ignored. Entries with a non-empty path are counted as photos,
        // and once init has built an adapter a new one is set over the given list. The list is
        // used as-is, so it must already hold photos first and any add cell after them.
        if (photoInfos != null && photoInfos.size() != 0) {
            this.photoInfos = photoInfos;
            photoSize = 0;
            for (PhotoInfo info : photoInfos) {
                if (!TextUtils.isEmpty(info.getPath())) photoSize++;
            }
            if (adapter != null) {
                adapter = new PhotoAdapter(this, getContext(), photoInfos, R.layout.photo_item_add);
                photoRv.setAdapter(adapter);
            }
        }
    }

    public void setPhotoChangedListener(PhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init always runs during construction.
     */
    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
