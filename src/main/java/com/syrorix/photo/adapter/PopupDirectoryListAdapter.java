/*
 * A ListView adapter for the directory picker popup. Each row shows a directory's cover image, its
 * name, its photo count and a mark when it is selected. Rows reuse convertView, with a
 * DirectoryHolder kept in the view's tag, so child lookups happen only when a row is first
 * inflated.
 */
package com.syrorix.photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.photo.R;
import com.syrorix.photo.model.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PopupDirectoryListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's list, which is kept by
     * reference.
     */
    private List<PhotoDirectory> directories = new ArrayList<>();
    private RequestManager glide;

    /**
     * 创建带复选框的全部目录列表
     */
    public PopupDirectoryListAdapter(RequestManager glide, List<PhotoDirectory> directories) {
        this.directories = directories;
        this.glide = glide;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryHolder holder;
        // No recycled row exists, so a new one is inflated and its holder is stored in the tag.
        // Recycled rows read the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_directory, parent, false);
            holder = new DirectoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryHolder) convertView.getTag();
        }
        holder.bind(directories.get(position));
        return convertView;
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each directory's hashCode, not from its position.
        return directories.get(position).hashCode();
    }

    public class DirectoryHolder {
        public ImageView cover;
        public TextView name;
        public TextView count;
        public ImageView check;

        public DirectoryHolder(View convertView) {
            cover = convertView.findViewById(R.id.iv_dir_cover);
            name = convertView.findViewById(R.id.tv_dir_name);
            count = convertView.findViewById(R.id.tv_dir_count);
            // The selection mark lives in the view with id imageView.
            check = convertView.findViewById(R.id.imageView);
        }

        public void bind(final PhotoDirectory directory) {
            // Loads the cover without animation or transformation, at an 800 by 800 target size,
            // with drawables shown while loading and on failure.
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .dontTransform()
                    .override(800, 800)
                    .placeholder(R.drawable.photo_ic_img_loading)
                    .error(R.drawable.photo_ic_img_load_error);
            // applyDefaultRequestOptions changes the defaults of the shared RequestManager on
            // every bind, so other loads made through it also pick up these options.
            glide.applyDefaultRequestOptions(requestOptions)
                    .load(directory.getCoverPath())
                    .thumbnail(0.1f)
                    .into(cover);

            name.setText(directory.getName());
            // Formats the photo count followed by a fixed suffix: 12 photos become "12张".
            count.setText(String.format(Locale.CHINA, "%1$d张", directory.getPhotos().size()));

            if (directory.isSelected()) {
                check.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not
                // shift when the selection changes.
                check.setVisibility(View.INVISIBLE);
            }
        }
    }
}
