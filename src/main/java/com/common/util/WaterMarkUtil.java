/*
 * Adds or removes one full-screen view over the activity's content frame. The view's background
 * draws the labels as stacked blocks, tiled across a rotated grid. The layer is found again by its
 * tag, so adding replaces an earlier layer and removing takes whichever one is there.
 * WaterMarkDrawable draws each time the layer is drawn, and it works from its own copy of the
 * list, so later changes to the caller's list do not show.
 */
package com.common.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a see-through layer of slanted, repeated labels (e.g. the user's id) over an activity's
 * content. The layer takes no touches.
 */
public class WaterMarkUtil {

    /**
     * Tag that marks the layer; add and remove both look it up in the content frame with
     * findViewWithTag.
     */
    private static final String TAG = "water_mark";

    public static void addWaterMark(Activity activity, List<String> labels) {
        if (activity == null || labels == null || labels.isEmpty()) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        View old = content.findViewWithTag(TAG);
        // Repeated calls replace the layer instead of stacking another faint layer on top.
        if (old != null) content.removeView(old);
        View layer = new View(activity);
        layer.setTag(TAG);
        layer.setClickable(false);
        layer.setFocusable(false);
        float density = activity.getResources().getDisplayMetrics().density;
        // The text size is 14 dp in pixels, so at a density of 3 it is 42 px.
        layer.setBackground(new WaterMarkDrawable(new ArrayList<>(labels), 14 * density));
        // Added last, the layer sits above the other children of the content frame.
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void removeWaterMark(Activity activity) {
        if (activity == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View layer = content == null ? null : content.findViewWithTag(TAG);
        if (layer != null) content.removeView(layer);
    }

    private static class WaterMarkDrawable extends Drawable {
        private final List<String> labels;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WaterMarkDrawable(List<String> labels, float textSize) {
            this.labels = labels;
            // Alpha 40 of 255 is about 16% black, which keeps the text faint.
            paint.setColor(Color.argb(40, 0, 0, 0));
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            // Each block stacks all labels 1.5 text sizes apart. Blocks are spaced across by the
            // widest label plus 4 text sizes, and down by the block height plus 4 text sizes. With
            // 42 px text, two labels and a widest label of 200 px, stepX = 368 and stepY = 126 +
            // 168 = 294.
            float lineHeight = paint.getTextSize() * 1.5f;
            float blockWidth = 0;
            for (String label : labels) {
                blockWidth = Math.max(blockWidth, paint.measureText(label));
            }
            float stepX = blockWidth + paint.getTextSize() * 4;
            float stepY = lineHeight * labels.size() + paint.getTextSize() * 4;
            // The grid covers a square as wide as the diagonal, centred on the bounds, so no
            // corner is left bare after the 30-degree turn. For 1080 by 1920 the diagonal is 2202,
            // so y runs from -141 to 2061 and x from -561 upward.
            int diagonal = (int) Math.sqrt(width * width + height * height);
            // Save and restore keep the rotation from carrying over to later drawing on the same
            // canvas.
            canvas.save();
            canvas.rotate(-30, width / 2f, height / 2f);
            for (float y = (height - diagonal) / 2f; y < (height + diagonal) / 2f; y += stepY) {
                for (float x = (width - diagonal) / 2f; x < (width + diagonal) / 2f; x += stepX) {
                    for (int i = 0; i < labels.size(); i++) {
                        // y is a text baseline, so the first label of each block sits just above
                        // y.
                        canvas.drawText(labels.get(i), x, y + i * lineHeight, paint);
                    }
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
