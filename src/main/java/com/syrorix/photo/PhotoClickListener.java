/*
 * Handles a tap on a cell's image. On a filled cell it opens the image viewer with the paths of
 * the first photoSize entries, starting at the tapped position. On the add cell it first checks
 * the camera, storage-write and phone-state permissions, showing a toast and stopping at the first
 * one that is missing. It then creates an output file and stores that file and its Uri on the
 * PhotoView, which onActivityResult later reads back. Finally it launches either the camera or the
 * picker, depending on the view's mode.
 */
package com.syrorix.photo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.photo.adapter.CommonRVViewHolder;
import com.syrorix.photo.utils.PhotoUtils;

class PhotoClickListener implements View.OnClickListener {
    public final PhotoAdapter photoAdapter;
    public final PhotoInfo info;
    public final CommonRVViewHolder holder;

    PhotoClickListener(PhotoAdapter photoAdapter, PhotoInfo info, CommonRVViewHolder holder) {
        this.photoAdapter = photoAdapter;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (info.hasPhoto()) {
            // The array is sized by photoSize rather than by the list length, so the trailing add
            // cell is left out. Any entry with a null path stays null in the array.
            String[] strings = new String[photoAdapter.photoView.photoSize];
            for (int i = 0; i < photoAdapter.photoView.photoSize; i++) {
                PhotoInfo photoInfo = photoAdapter.photoView.photoInfos.get(i);
                if (photoInfo.getPath()!=null)
                    strings[i] = photoInfo.getPath();
            }
            // The layout position serves as the viewer's starting index; this matches the array
            // because filled entries come first.
            ImageActivity.newInstance(photoAdapter.photoView.getContext(),
                    holder.getLayoutPosition(),
                    strings);
        } else {

            // No permission is requested here; the user only gets a toast, and nothing is launched
            // until all three permissions are already granted.
            if (ContextCompat.checkSelfPermission(PhotoAdapter.getCameraContext(photoAdapter), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(photoAdapter.photoView.getContext(), "没有相关权限无法使用", Toast.LENGTH_SHORT).show();
                return;
            }
            if (ContextCompat.checkSelfPermission(PhotoAdapter.getStorageContext(photoAdapter), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(photoAdapter.photoView.getContext(), "没有相关权限无法使用", Toast.LENGTH_SHORT).show();
                return;

            }
            if (ContextCompat.checkSelfPermission(PhotoAdapter.getPhoneStateContext(photoAdapter), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(photoAdapter.photoView.getContext(), "没有相关权限无法使用", Toast.LENGTH_SHORT).show();
                return;

            }

            photoAdapter.photoView.photoFile = PhotoUtils.genOutputPhotoFile(photoAdapter.photoView.getContext());
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                photoAdapter.photoView.fileUri = Uri.fromFile(photoAdapter.photoView.photoFile);
            } else {
                photoAdapter.photoView.fileUri = FileProvider.getUriForFile(photoAdapter.photoView.activity, photoAdapter.photoView.activity.getPackageName() + ".fileprovider", photoAdapter.photoView.photoFile);
            }
            // A mode other than the two constants launches nothing, though photoFile and fileUri
            // have already been set; init maps such values to camera mode.
            switch (photoAdapter.photoView.mode) {
                case PhotoView.MODE_CAMERA:
                    PhotoUtils.startCamera(photoAdapter.photoView.activity,
                            photoAdapter.photoView.fileUri,
                            photoAdapter.photoView.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    break;
                case PhotoView.MODE_PHOTOS:
                    photoAdapter.photoView.openPhotos(photoAdapter.photoView.fileUri);
                    break;
            }
        }
    }
}
