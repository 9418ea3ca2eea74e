/*
 * Lays a divider along the bottom of each item. getDividerBound spans the item's width including
 * its layout margins, narrows it by the margin provider, and starts it at the item's bottom edge.
 * setItemOffsets reserves the same thickness below the item. The base class decides which
 * positions get a divider and how thick it is.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider under each item, as wide as the item, inset by left and right margins.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    /**
     * Per-position insets, in pixels, from the left and right ends of the divider.
     */
    public interface MarginProvider {
        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    private final MarginProvider marginProvider;

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
        marginProvider = builder.marginProvider;
    }

    @Override
    protected int drawableSize(Drawable drawable) {
        // The drawable's height is the thickness of a divider that runs horizontally.
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child, int size) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Adds the translation so the divider follows an item while it is being animated.
        int left = child.getLeft() - params.leftMargin + (int) child.getTranslationX();
        int right = child.getRight() + params.rightMargin + (int) child.getTranslationX();
        if (marginProvider != null) {
            left += marginProvider.dividerLeftMargin(position, parent);
            right -= marginProvider.dividerRightMargin(position, parent);
        }
        int edge = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
        // Example: item bottom 200, bottom margin 0 and size 2 give top 200 and bottom 202, just
        // below the item. When drawn inside the item, top is 198.
        int top = positionInsideItem ? edge - size : edge;
        return new Rect(left, top, right, top + size);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        // Only the bottom offset is set, matching where getDividerBound draws when the divider is
        // outside the item.
        outRect.set(0, 0, 0, size);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        private MarginProvider marginProvider;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Fixed margins for every position. margin(int) uses the same value on both sides.
         */
        public Builder margin(final int leftMargin, final int rightMargin) {
            return marginProvider(new MarginProvider() {
                @Override
                public int dividerLeftMargin(int position, RecyclerView parent) {
                    return leftMargin;
                }

                @Override
                public int dividerRightMargin(int position, RecyclerView parent) {
                    return rightMargin;
                }
            });
        }

        public Builder margin(int horizontalMargin) {
            return margin(horizontalMargin, horizontalMargin);
        }

        public Builder marginProvider(MarginProvider provider) {
            marginProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
