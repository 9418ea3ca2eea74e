/*
 * Loads image rows through a LoaderManager and groups them into directories by bucket id. A
 * synthetic "all photos" directory holding every accepted row is placed first. The result is
 * delivered through PhotosResultCallback. getPhotoDirs starts the loader and stopLoader destroys
 * it, and both use the same loader id.
 */
package com.syrorix.photo.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.syrorix.photo.model.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Loader id shared by getPhotoDirs and stopLoader.
     */
    public static final int INDEX_ALL_PHOTOS = 0;

    public static void getPhotoDirs(FragmentActivity activity, PhotosResultCallback resultCallback) {
        // initLoader reuses an existing loader with this id and swaps in the new callbacks, so
        // calling again does not start a second query.
        activity.getSupportLoaderManager()
                .initLoader(INDEX_ALL_PHOTOS, new Bundle(),
                        new DirectoryLoaderCallbacks(activity, resultCallback));
    }

    public static void stopLoader(FragmentActivity activity) {
        activity.getSupportLoaderManager().destroyLoader(INDEX_ALL_PHOTOS);
    }

    public static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public Context context;
        public PhotosResultCallback callback;

        public DirectoryLoaderCallbacks(Context context, PhotosResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The id and args are ignored, and each creation returns a new PhotoDirectoryLoader.
            return new PhotoDirectoryLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor ends the load with no callback.
            if (data == null) {
                return;
            }
            List<PhotoDirectory> directories = new ArrayList<>();
            // Synthetic directory that collects every accepted photo, whatever its bucket.
            PhotoDirectory photoDirectoryAll = new PhotoDirectory();
            photoDirectoryAll.setName("所有图片");
            photoDirectoryAll.setId("ALL");

            while (data.moveToNext()) {

                int imageId = data.getInt(data.getColumnIndexOrThrow("_id"));
                String bucketId = data.getString(data.getColumnIndexOrThrow("bucket_id"));
                String name = data.getString(data.getColumnIndexOrThrow("bucket_display_name"));
                String path = data.getString(data.getColumnIndexOrThrow("_data"));
                int size = data.getInt(data.getColumnIndexOrThrow("_size"));
                //过滤掉无效图片资源
                if (size < 1) {
                    // Rows whose size is 0 or less are also left out of the all-photos directory.
                    continue;
                }

                // A temporary directory used only as a lookup key. contains and indexOf match
                // through PhotoDirectory.equals.
                PhotoDirectory directory = new PhotoDirectory();
                directory.setId(bucketId);
                directory.setName(name);

                if (!directories.contains(directory)) {
                    // Only the first matching row sets the cover path and date added, and later
                    // rows just add photos. For example, rows A1, B1, A2 give A with photos 1 and
                    // 2, and B with photo 1.
                    directory.setCoverPath(path);
                    directory.addPhoto(imageId, path);
                    directory.setDateAdded(data.getLong(data.getColumnIndexOrThrow("date_added")));
                    directories.add(directory);
                } else {
                    directories.get(directories.indexOf(directory)).addPhoto(imageId, path);
                }
                photoDirectoryAll.addPhoto(imageId, path);
            }
            // The all-photos cover is the first accepted path in cursor order, and it is set only
            // when at least one photo was accepted.
            if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
            }
            // The all-photos directory is always inserted at index 0, even when it holds no
            // photos.
            directories.add(0, photoDirectoryAll);
            if (callback != null)
                callback.onResultCallback(directories);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }
}
