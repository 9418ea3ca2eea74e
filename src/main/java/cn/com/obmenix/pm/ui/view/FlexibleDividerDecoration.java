/*
 * Base of the horizontal and vertical divider decorations. A subclass builder collects providers
 * and flags, and the constructor copies them. RecyclerView then calls getItemOffsets to reserve
 * space and onDraw to paint. Both callbacks ask hasDivider whether a position gets a divider and
 * dividerSize for its thickness, then hand the geometry to the subclass's drawableSize,
 * getDividerBound and setItemOffsets. The paint is the one mutable piece and is recoloured for
 * each bar.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider after each item of a RecyclerView, drawn from a drawable or as a coloured bar. Each
 * property may be fixed or come per position from a provider (often the adapter). The divider after
 * the last item is left out unless showLastDivider is set. Unless positionInsideItem is set, the
 * divider gets its own space after the item; inside, it is drawn over the item's edge.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returning true for a position suppresses both its drawing and its reserved space.
     */
    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    public interface ColorProvider {
        int dividerColor(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable drawableProvider(int position, RecyclerView parent);
    }

    /**
     * Light grey fill, used when a position has no drawable and no colour provider is set.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#FFDDDDDD");

    protected final ColorProvider colorProvider;
    protected final SizeProvider sizeProvider;
    protected final DrawableProvider drawableProvider;
    protected final VisibilityProvider visibilityProvider;
    protected final boolean showLastDivider;
    protected final boolean positionInsideItem;
    /**
     * The thickness used when no size provider is set and the drawable, if any, reports no
     * positive intrinsic size. It is the density truncated to an int, so density 1.5 gives 1 px
     * and density 3 gives 3 px.
     */
    private final int defaultSize;
    /**
     * Reused for every coloured bar. Its colour is set again before each rectangle, so one
     * position's colour never carries over to the next.
     */
    private final Paint paint = new Paint();

    protected FlexibleDividerDecoration(Builder<?> builder) {
        colorProvider = builder.colorProvider;
        sizeProvider = builder.sizeProvider;
        drawableProvider = builder.drawableProvider;
        visibilityProvider = builder.visibilityProvider;
        showLastDivider = builder.showLastDivider;
        positionInsideItem = builder.positionInsideItem;
        // Math.max keeps at least 1 px on densities below 1, where the cast alone would give 0.
        defaultSize = Math.max(1, (int) builder.context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for items on screen. A
        // child that reports NO_POSITION is skipped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasDivider(position, parent)) {
                continue;
            }
            // The drawable is fetched before the size, because without a size provider its
            // intrinsic size sets the thickness.
            Drawable drawable = drawableProvider == null ? null : drawableProvider.drawableProvider(position, parent);
            // The subclass places the rectangle at the item's trailing edge, or inside it when
            // positionInsideItem is set.
            Rect bounds = getDividerBound(position, parent, child, dividerSize(position, parent, drawable));
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.draw(c);
            } else {
                // With no drawable, the colour comes from the provider for this position, or falls
                // back to the default grey.
                paint.setColor(colorProvider == null ? DEFAULT_COLOR : colorProvider.dividerColor(position, parent));
                c.drawRect(bounds, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Dividers drawn inside the item, hidden dividers and unbound views take no extra space,
        // so the subclass's setItemOffsets is not reached for them.
        if (position == RecyclerView.NO_POSITION || positionInsideItem || !hasDivider(position, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Drawable drawable = drawableProvider == null ? null : drawableProvider.drawableProvider(position, parent);
        setItemOffsets(outRect, dividerSize(position, parent, drawable));
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With 5 items and showLastDivider false, positions 0 to 3 pass and position 4 is refused.
        // With an empty adapter every position is refused. With no adapter this check is skipped
        // and only the visibility provider decides.
        if (!showLastDivider && adapter != null && position >= adapter.getItemCount() - 1) {
            return false;
        }
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    /**
     * Picks the thickness in this order: the size provider, then the drawable's positive intrinsic
     * size as the subclass measures it, then defaultSize. A size provider wins even when a
     * drawable is given, so the drawable is stretched to that size.
     */
    private int dividerSize(int position, RecyclerView parent, Drawable drawable) {
        if (sizeProvider != null) {
            return sizeProvider.dividerSize(position, parent);
        }
        if (drawable != null) {
            int intrinsic = drawableSize(drawable);
            return intrinsic > 0 ? intrinsic : defaultSize;
        }
        return defaultSize;
    }

    /**
     * The drawable's own thickness in the direction the divider grows.
     */
    protected abstract int drawableSize(Drawable drawable);

    /**
     * Returns the rectangle for one divider of the given thickness next to child, in the
     * RecyclerView's coordinates. It is used for both the drawable and the coloured bar.
     */
    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child, int size);

    /**
     * Writes the space to reserve beside an item for a divider of size pixels.
     */
    protected abstract void setItemOffsets(Rect outRect, int size);

    /**
     * Self-typed builder: each setter returns T. A chain started on a subclass builder therefore
     * keeps that builder's own methods, such as margins and build. The unchecked cast holds
     * because each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        protected final Context context;
        private ColorProvider colorProvider;
        private SizeProvider sizeProvider;
        private DrawableProvider drawableProvider;
        private VisibilityProvider visibilityProvider;
        private boolean showLastDivider;
        private boolean positionInsideItem;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Wraps a fixed colour in a provider that ignores the position and replaces any provider
         * set earlier. The last call to color or colorProvider wins.
         */
        public T color(final int color) {
            return colorProvider(new ColorProvider() {
                @Override
                public int dividerColor(int position, RecyclerView parent) {
                    return color;
                }
            });
        }

        public T colorProvider(ColorProvider provider) {
            colorProvider = provider;
            return (T) this;
        }

        /**
         * Like color, a fixed size replaces an earlier sizeProvider, and the reverse.
         */
        public T size(final int size) {
            return sizeProvider(new SizeProvider() {
                @Override
                public int dividerSize(int position, RecyclerView parent) {
                    return size;
                }
            });
        }

        public T sizeProvider(SizeProvider provider) {
            sizeProvider = provider;
            return (T) this;
        }

        public T drawableProvider(DrawableProvider provider) {
            drawableProvider = provider;
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            visibilityProvider = provider;
            return (T) this;
        }

        public T showLastDivider() {
            return showLastDivider(true);
        }

        public T showLastDivider(boolean show) {
            showLastDivider = show;
            return (T) this;
        }

        /**
         * When true, the divider overlaps the item's last pixels and getItemOffsets reserves
         * nothing.
         */
        public T positionInsideItem(boolean inside) {
            positionInsideItem = inside;
            return (T) this;
        }
    }
}
