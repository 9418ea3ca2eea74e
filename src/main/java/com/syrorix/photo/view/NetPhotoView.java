/*
 * Shows a horizontal strip of photo thumbnails that lets the user add pictures by camera or by an
 * in-app picker, view them full screen, and delete them, up to a size limit. Tapping the trailing
 * empty "add" cell asks for permissions, makes an output file, and launches the camera or
 * PhotoPickerActivity. The host Activity must forward its onActivityResult here, which turns
 * result files into NetPhotoInfo items. Adds and deletes are offered to the
 * NetPhotoChangedListener, and the list changes only when the listener calls back. Real photos sit
 * in the first photoSize slots, followed by at most one placeholder while there is room.
 */
package com.syrorix.photo.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.photo.R;
import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.photo.activity.NetPhotoInfo;
import com.syrorix.photo.activity.PhotoPickerActivity;
import com.syrorix.photo.adapter.CommonRVAdapter;
import com.syrorix.photo.adapter.CommonRVViewHolder;
import com.syrorix.photo.utils.PhotoUtils;
import com.syrorix.util.DoubleClickUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetPhotoView extends LinearLayout {
    //使用Camera模式
    public static final int MODE_CAMERA = 0;
    //使用相册模式
    public static final int MODE_PHOTOS = 1;
    /**
     * DEFAULT_MODE is 0, the same value as MODE_CAMERA, so an unset or invalid mode attribute
     * means camera capture.
     */
    private static final int DEFAULT_MAX_SIZE = 3;
    private static final int DEFAULT_MODE = 0;

    //请求码，每个实例自增以互相区分
    private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 45672;
    private static int PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE = 35672;
    /**
     * Each new instance pre-increments the shared static counters, so the first view gets
     * 45673/35673 and the next 45674/35674; several views in one Activity can then tell their
     * results apart in onActivityResult.
     */
    public int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = ++CAPTURE_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;
    public int PHOTO_IMAGE_ACTIVITY_REQUEST_CODE = ++PHOTO_IMAGE_ACTIVITY_REQUEST_DEFAULT_CODE;

    /**
     * Cast from the constructor's context in init, so the view must be created with an Activity
     * context; the permission request further casts it to FragmentActivity.
     */
    private Activity activity = null;
    //图片数量限制
    private int minSize = 0;
    private int maxSize = 3;
    //模式（相机模式／相册模式）
    private int mode = 0;
    //已选择图片数量
    private int photoSize = 0;
    /**
     * Set just before launching the camera or picker; onActivityResult ignores every result while
     * fileUri is still null, so results arriving before any launch are dropped.
     */
    private Uri fileUri = null;
    private File photoFile = null;

    private CommonRVAdapter<NetPhotoInfo> adapter = null;
    private NetPhotoChangedListener photoChangedListener;
    //待显示的图片
    private List<NetPhotoInfo> photoInfos = new ArrayList<>();
    private TypedArray typedArray = null;
    private RecyclerView photoRv = null;

    /**
     * Separate from View.isEnabled(): this flag drives delete-icon visibility and setEnable's
     * placeholder handling, while isEnabled() gates whether a placeholder may be added at all.
     */
    private boolean enable = true;

    public NetPhotoView(Context context) {
        this(context, null);
    }

    public NetPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public List<NetPhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public int getPhotoSize() {
        return photoSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public void setPhotoChangedListener(NetPhotoChangedListener photoChangedListener) {
        this.photoChangedListener = photoChangedListener;
    }

    /**
     * Leaves exactly one placeholder cell, added without checking the enabled state.
     */
    public void clear() {
        if (adapter != null) {
            adapter.clear();
            photoSize = 0;
            adapter.add(new NetPhotoInfo());
        }
    }

    /**
     * Reads the size limits and mode from the PhotoView styleable, then builds the adapter whose
     * cells handle add, view and delete taps.
     */
    public void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // This is recycled as soon as the attributes have been read.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoView);
        minSize = typedArray.getInt(R.styleable.PhotoView_photo_minSize, 0);
        maxSize = typedArray.getInt(R.styleable.PhotoView_photo_maxSize, DEFAULT_MAX_SIZE);
        mode = typedArray.getInt(R.styleable.PhotoView_photo_mode, DEFAULT_MODE);
        typedArray.recycle();
        typedArray = null;
        // An out-of-range value such as photo_mode=5 falls back to camera mode.
        if (mode != MODE_CAMERA && mode != MODE_PHOTOS) {
            mode = DEFAULT_MODE;
        }
        activity = (Activity) context;
        LayoutInflater.from(getContext()).inflate(R.layout.photo_net_activity_main, this, true);
        photoRv = (RecyclerView) findViewById(R.id.rv_photo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRv.setLayoutManager(linearLayoutManager);
        // The initial placeholder is the "add" cell; a disabled view starts with an empty strip.
        if (isEnabled()) {
            photoInfos.add(new NetPhotoInfo());
        }
        // Binds each cell: a cell with a photo loads its image and shows the delete icon only when
        // both enable and isEnabled() are true, while an empty cell shows the add button.
        adapter = new CommonRVAdapter<NetPhotoInfo>(getContext(), photoInfos, R.layout.photo_item_add) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, NetPhotoInfo obj) {
                ImageView deleteImageView = holder.getView(R.id.iv_del);
                ImageView photoImageView = holder.getView(R.id.iv_photo);
                if (obj.hasPhoto()) {
                    if (NetPhotoView.this.enable) {
                        deleteImageView.setVisibility(VISIBLE);
                    } else {
                        deleteImageView.setVisibility(GONE);
                    }
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(R.drawable.photo_ic_img_loading)
                            .error(R.drawable.photo_ic_img_load_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Prefers the remote photoUrl and falls back to the local filePath when the
                    // URL is empty.
                    Glide.with(NetPhotoView.this.getContext())
                            .load(TextUtils.isEmpty(obj.getPhotoUrl()) ? obj.getFilePath() : obj.getPhotoUrl())
                            .apply(options)
                            .into(photoImageView);
                    // Even with enable set, a disabled view hides the delete icon.
                    if (!NetPhotoView.this.isEnabled()) {
                        deleteImageView.setVisibility(GONE);
                    }
                } else {
                    deleteImageView.setVisibility(GONE);
                    photoImageView.setImageResource(R.drawable.photo_btn_add);
                }
                // Click listeners are attached on every bind so a recycled holder acts on its
                // current item; tapping delete on an empty cell does nothing because onDeleteClick
                // checks hasPhoto.
                deleteImageView.setOnClickListener(v -> {
                    onDeleteClick(obj, holder, v);
                });
                photoImageView.setOnClickListener(v -> {
                    onPhotoClick(obj, holder, v);
                });
            }

            // Used as the stream filter: a denial shows a non-cancelable dialog offering the app
            // settings screen and stops the flow, so onNext only ever sees granted values.
            private boolean handlePermissionResult(Boolean granted) throws Exception {
                if (!granted) {

                    //权限未开启提示
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage("相关权限没有授权，请在设置中打开")
                            .setPositiveButton("设置", (dialogInterface, which) -> {
                                openAppSettings(dialogInterface, which);
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return granted;
            }

            // A tap on a photo opens the full-screen viewer; a tap on the placeholder starts
            // permission checks and then capture or picking.
            private void onPhotoClick(NetPhotoInfo obj, CommonRVViewHolder holder, View v) {
                if (DoubleClickUtils.isDoubleClick()) {
                    return;
                }
                if (obj.hasPhoto()) {
                    // Collects the first photoSize entries, relying on real photos occupying
                    // indices 0 to photoSize-1 ahead of the placeholder; an entry with no usable
                    // path stays null in the array.
                    String[] photos = new String[photoSize];

                    for (int i = 0; i < photoSize; i++) {
                        NetPhotoInfo photoInfo = photoInfos.get(i);
                        String showPhotoUrl;
                        if (TextUtils.isEmpty(photoInfo.getPhotoUrl())) {
                            showPhotoUrl = photoInfo.getFilePath();
                        } else {
                            showPhotoUrl = photoInfo.getPhotoUrl();
                        }
                        if (showPhotoUrl != null) {
                            photos[i] = showPhotoUrl;
                        }
                    }
                    // The tapped layout position doubles as the viewer's starting index, which
                    // matches because photos precede the placeholder.
                    ImageActivity.newInstance(NetPhotoView.this.getContext(), holder.getLayoutPosition(), photos);
                } else {
                    // RxPermissions emits one combined Boolean for the requested set, true only
                    // when all four permissions are granted.
                    RxPermissions rxPermissions = new RxPermissions((androidx.fragment.app.FragmentActivity) activity);
                    rxPermissions
                            .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(granted -> {
                                return handlePermissionResult(granted);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean granted) {
                                    if (granted) {
                                        // A fresh output file is generated on every add tap and
                                        // replaces the previous photoFile and fileUri.
                                        photoFile = PhotoUtils.genOutputPhotoFile(NetPhotoView.this.getContext());
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(photoFile);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                                        }
                                        switch (mode) {
                                            case MODE_CAMERA:
                                                PhotoUtils.startCamera(activity, fileUri, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                                break;
                                            case MODE_PHOTOS:
                                                openPhotos(fileUri);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }

            // Removal happens only inside the listener's callback, so with no listener set, or if
            // the listener never calls back, the photo stays.
            private void onDeleteClick(NetPhotoInfo obj, CommonRVViewHolder holder, View v) {
                if (DoubleClickUtils.isDoubleClick()) {
                    return;
                }
                if (obj.hasPhoto()) {
                    if (photoChangedListener != null) {
                        photoChangedListener.deletePhoto(obj, netPhotoInfo -> {
                            adapter.remove(holder.getAdapterPosition());
                            photoSize--;
                            // When the strip was full the placeholder had been removed, so it is
                            // restored; with maxSize 3 and three photos, one delete leaves
                            // photoSize 2, 2 + 1 == 3, and an add cell is appended.
                            if (photoSize + 1 == maxSize) {
                                if (NetPhotoView.this.isEnabled()) {
                                    adapter.add(new NetPhotoInfo());
                                }
                            }
                        });
                    }
                }
            }

            private void openAppSettings(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        };
        photoRv.setAdapter(adapter);
    }

    /**
     * Inserts just before the placeholder; with maxSize 3 and list [p, p, +], inserting at 2 gives
     * [p, p, p, +], photoSize becomes 3 and the placeholder at index 3 is removed.
     */
    private void insertPhoto(NetPhotoInfo obj) {
        adapter.add(photoSize, obj);
        if (++photoSize == maxSize) {
            adapter.remove(maxSize);
        }
        // Scrolls to the last cell so the newest photo or the add cell is visible.
        photoRv.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Starts the picker with no preselected paths and the remaining capacity as its limit; with
     * maxSize 3 and one photo, MAX_IMAGE_COUNT is 2.
     */
    private void openPhotos(Uri fileUri) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("fileUri", fileUri);
        String[] selectedPhotos = new String[]{};
        bundle.putStringArray("photoPaths", selectedPhotos);
        intent.putExtras(bundle);
        intent.putExtra("MAX_IMAGE_COUNT", (maxSize - photoSize));
        activity.startActivityForResult(intent, PHOTO_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Must be called from the host Activity's onActivityResult; it matches this instance's own
     * request codes and ignores every other code and any non-OK result.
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
                // The picker result first offers photoFile, which readyImage accepts only if that
                // file now exists, then each path from "checkedPhotos".
                readyImage(photoFile.getAbsolutePath());
                String[] selectPhotos = data.getStringArrayExtra("checkedPhotos");
                if (selectPhotos != null && selectPhotos.length != 0) {
                    for (String path : selectPhotos) {
                        readyImage(path);
                    }
                }
            }
        }
    }

    /**
     * Accepts only a non-empty path naming an existing regular file, and adds it only through the
     * listener's callback, so without a listener nothing is inserted.
     */
    private void readyImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            NetPhotoInfo netPhotoInfo = new NetPhotoInfo();
            netPhotoInfo.setHasPhoto(true);
            netPhotoInfo.setFilePath(filePath);
            if (photoChangedListener != null) {
                photoChangedListener.addPhoto(netPhotoInfo, obj -> {
                    insertPhoto(obj);
                });
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // init already recycles and clears typedArray, so this normally finds it null.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
    }

    /**
     * 设置是否可以修改图片
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (this.enable) {
            boolean needAdd = true;
            for (NetPhotoInfo info : photoInfos) {
                if (!info.hasPhoto()) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd && photoSize < maxSize) {
                if (isEnabled()) {
                    adapter.add(new NetPhotoInfo());
                }
            }
        } else {
            for (int i = photoInfos.size() - 1; i >= 0; i--) {
                if (!photoInfos.get(i).hasPhoto()) {
                    adapter.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            for (int i = photoInfos.size() - 1; i >= 0; i--) {
                if (!photoInfos.get(i).hasPhoto()) {
                    adapter.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a placeholder when none exists, the new limit exceeds the current count and the view
     * is enabled; lowering the limit does not remove existing photos or an existing placeholder.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        boolean needAdd = true;
        for (NetPhotoInfo info : photoInfos) {
            if (!info.hasPhoto()) {
                needAdd = false;
                break;
            }
        }
        if (needAdd && photoSize < maxSize) {
            if (isEnabled()) {
                adapter.add(new NetPhotoInfo());
            }
        }
    }

    /**
     * Replaces the contents with the given items and counts every one as a photo, so photoSize
     * equals the list size; a null list leaves everything unchanged, and a placeholder follows
     * only when the count is under maxSize and the view is enabled.
     */
    public void setPhotoInfos(List<NetPhotoInfo> photoInfos) {
        if (photoInfos == null) {
            return;
        }
        adapter.clear();
        for (NetPhotoInfo photoInfo : photoInfos) {
            adapter.add(photoInfo);
        }
        photoSize = photoInfos.size();
        if (photoSize < maxSize) {
            if (isEnabled()) {
                adapter.add(new NetPhotoInfo());
            }
        }
    }

    /**
     * Each call passes a callback that the implementer must invoke for the view to apply the add
     * or delete; until then the strip stays as it was.
     */
    public interface NetPhotoChangedListener {
        void deletePhoto(NetPhotoInfo info, NetPhotoDeleteCallBack callBack);

        void addPhoto(NetPhotoInfo info, NetPhotoAddCallBack callBack);
    }

    public interface NetPhotoDeleteCallBack {
        void deletePhoto(NetPhotoInfo info);
    }

    public interface NetPhotoAddCallBack {
        void addPhoto(NetPhotoInfo info);
    }
}
