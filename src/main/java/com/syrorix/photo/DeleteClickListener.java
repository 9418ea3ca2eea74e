/*
 * Handles a tap on a cell's delete icon. For a cell holding a photo it removes that cell from the
 * owning PhotoView's adapter, clears the image, notifies the change listener and lowers the photo
 * count. If the strip was full before the tap, it appends an empty add cell again.
 */
package com.syrorix.photo;

import android.view.View;
import android.widget.ImageView;

import com.syrorix.photo.adapter.CommonRVViewHolder;

class DeleteClickListener implements View.OnClickListener {
    public final PhotoAdapter photoAdapter;
    public final PhotoInfo info;
    public final CommonRVViewHolder holder;
    public final ImageView delImage;
    public final ImageView photoImage;

    DeleteClickListener(PhotoAdapter photoAdapter, PhotoInfo info, CommonRVViewHolder holder, ImageView delImage, ImageView photoImage) {
        this.photoAdapter = photoAdapter;
        this.info = info;
        this.holder = holder;
        this.delImage = delImage;
        this.photoImage = photoImage;
    }

    @Override
    public void onClick(View v) {
        if (info.hasPhoto()) {
            // The position is read at click time rather than bind time, so it reflects any inserts
            // or removals since the cell was bound.
            photoAdapter.photoView.adapter.remove(holder.getAdapterPosition());
            photoImage.setImageBitmap(null);
            if (photoAdapter.photoView.photoChangedListener != null)
                photoAdapter.photoView.photoChangedListener.deletePhoto(info.getPath());

            photoAdapter.photoView.photoSize--;
            // True only when the strip was full before this deletion, which means the add cell had
            // been removed. For example, with maxSize 3 the count goes from 3 to 2, 2 + 1 == 3, so
            // one add cell is appended.
            if (photoAdapter.photoView.photoSize + 1 == photoAdapter.photoView.maxSize) {
                photoAdapter.photoView.adapter.add(new PhotoInfo());
            }
        }
    }
}
