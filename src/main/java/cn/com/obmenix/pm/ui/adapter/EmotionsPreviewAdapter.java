/*
 * Shows sticker icons as fixed-size square image views, each loaded through GlideUtil from the
 * entity's icon URI. The adapter works on a single list object that swapItemsNotify refills in
 * place before redrawing every cell; getItem returns the entity at a tapped position.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonEntity;

/**
 * Horizontal strip above the chat input with the stickers that match the typed word; a tap
 * (handled by the wrapping adapter) sends one.
 */
public class EmotionsPreviewAdapter extends RecyclerView.Adapter<EmotionsPreviewAdapter.ViewHolder> {

    public final Context context;
    public final List<EmoticonEntity> items;
    public final int itemSize;

    public EmotionsPreviewAdapter(Context context, List<EmoticonEntity> items) {
        this.context = context;
        // A null list becomes an empty one. A given list is kept as passed, so swapItemsNotify
        // clears and refills the caller's own list.
        this.items = items != null ? items : new ArrayList<EmoticonEntity>();
        // Converts 64 dp to pixels: at density 3 each cell is 192 px square.
        this.itemSize = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public EmoticonEntity getItem(int position) {
        return items.get(position);
    }

    public void swapItemsNotify(List<EmoticonEntity> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The padding is a tenth of the cell on each side, so 19 px for a 192 px cell.
        int padding = itemSize / 10;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GlideUtil.loadImage(getItem(position).getIconUri(), holder.imageView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
