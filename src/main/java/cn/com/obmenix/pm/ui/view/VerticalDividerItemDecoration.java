/*
 * Lays a divider along the right side of each item. getDividerBound spans the item's height
 * including its layout margins, shortens it by the margin provider, and starts it at the item's
 * right edge. setItemOffsets reserves the same thickness to the right of the item. The base class
 * decides which positions get a divider and how thick it is. This builder offers only a margin
 * provider.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider to the right of each item, as tall as the item, inset by top and bottom margins.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    /**
     * Per-position insets, in pixels, from the top and bottom ends of the divider.
     */
    public interface MarginProvider {
        int dividerTopMargin(int position, RecyclerView parent);

        int dividerBottomMargin(int position, RecyclerView parent);
    }

    private final MarginProvider marginProvider;

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
        marginProvider = builder.marginProvider;
    }

    @Override
    protected int drawableSize(Drawable drawable) {
        // The drawable's width is the thickness of a divider that runs vertically.
        return drawable.getIntrinsicWidth();
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child, int size) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Translation is added so the divider moves with an animating item.
        int top = child.getTop() - params.topMargin + (int) child.getTranslationY();
        int bottom = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
        if (marginProvider != null) {
            top += marginProvider.dividerTopMargin(position, parent);
            bottom -= marginProvider.dividerBottomMargin(position, parent);
        }
        int edge = child.getRight() + params.rightMargin + (int) child.getTranslationX();
        // Example: item right 120, right margin 4 and size 2 give left 124 and right 126. When
        // drawn inside the item, it spans 122 to 124.
        int left = positionInsideItem ? edge - size : edge;
        return new Rect(left, top, left + size, bottom);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        // Right offset only, matching where getDividerBound draws when the divider is outside the
        // item.
        outRect.set(0, 0, size, 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        private MarginProvider marginProvider;

        public Builder(Context context) {
            super(context);
        }

        public Builder marginProvider(MarginProvider provider) {
            marginProvider = provider;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
