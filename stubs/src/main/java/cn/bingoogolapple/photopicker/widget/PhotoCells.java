/* Stand-in for the unserved library BGAPhotoPicker (package cn.bingoogolapple.photopicker): only the members this app calls. */
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/** The square photo cell both nine-photo layouts show (photo, optional delete mark or add mark). */
class PhotoCells {
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView mark;

        Holder(FrameLayout cell, ImageView image, TextView mark) {
            super(cell);
            this.image = image;
            this.mark = mark;
        }
    }

    static Holder create(ViewGroup parent, int columns) {
        Context context = parent.getContext();
        int gap = (int) (4 * context.getResources().getDisplayMetrics().density);
        int width = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        int size = Math.max(1, width / columns - gap);
        FrameLayout cell = new FrameLayout(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(gap / 2, gap / 2, gap / 2, gap / 2);
        cell.setLayoutParams(lp);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#EEEEEE"));
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView mark = new TextView(context);
        mark.setTextColor(Color.WHITE);
        mark.setGravity(Gravity.CENTER);
        mark.setBackgroundColor(0x88000000);
        int markSize = size / 4;
        cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
        mark.setVisibility(View.GONE);
        return new Holder(cell, image, mark);
    }

    static void showPhoto(Holder holder, String url) {
        Glide.with(holder.image).load(url).into(holder.image);
    }
}
