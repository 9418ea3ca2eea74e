/*
 * Binds each PhotoInfo to one cell of the photo strip. A cell with a photo shows the delete icon
 * and loads its file through Glide. An empty cell hides the icon and shows the add button. Each
 * bind attaches new click listeners carrying the item and holder, so taps act on the owning
 * PhotoView's shared count, list and mode. The static accessors hand this adapter's context to the
 * permission checks made on tap.
 */
package com.syrorix.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.photo.adapter.CommonRVAdapter;
import com.syrorix.photo.adapter.CommonRVViewHolder;

import java.io.File;
import java.util.List;

class PhotoAdapter extends CommonRVAdapter<PhotoInfo> {

    /**
     * The owning view, through which both click listeners reach the photo count, the entry list,
     * the mode and the adapter.
     */
    public final PhotoView photoView;

    public PhotoAdapter(PhotoView photoView, Context context, List<PhotoInfo> dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.photoView = photoView;
    }

    @Override
    public void convert(int position, final CommonRVViewHolder holder, final PhotoInfo item) {
        final ImageView delImage = (ImageView) holder.getView(R.id.iv_del);
        final ImageView photoImage = (ImageView) holder.getView(R.id.iv_photo);
        if (item.hasPhoto()) {
            delImage.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop().dontAnimate()
                    .placeholder(R.drawable.photo_ic_img_loading)
                    .error(R.drawable.photo_ic_img_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The image is loaded from a local file path with centre crop and no animation. Disk
            // caching is on for both the source and the transformed image, and placeholder and
            // error drawables cover loading and failure.
            Glide.with(photoView.getContext())
                    .load(new File(item.getPath()))
                    .apply(requestOptions)
                    .into(photoImage);

        } else {
            delImage.setVisibility(View.GONE);
            photoImage.setImageResource(R.drawable.photo_btn_add);
        }

        // Listeners are rebuilt on every bind because a recycled holder may now show a different
        // item.
        delImage.setOnClickListener(new DeleteClickListener(
                this,item,holder,delImage,photoImage));

        photoImage.setOnClickListener(new PhotoClickListener(this,item, holder));
    }

    /**
     * All three context accessors return the same adapter context; they differ only in which
     * permission check uses them.
     */
    public static Context getCameraContext(PhotoAdapter photoAdapter) {
        return photoAdapter.context;
    }

    public static Context getStorageContext(PhotoAdapter photoAdapter) {
        return photoAdapter.context;
    }

    public static Context getPhoneStateContext(PhotoAdapter photoAdapter) {
        return photoAdapter.context;
    }
}
