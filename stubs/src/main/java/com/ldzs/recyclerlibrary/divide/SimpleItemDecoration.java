/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.divide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws plain divider lines between rows. Mode 0 (LinearLayout.HORIZONTAL) draws horizontal
 * lines under rows; mode 1 draws vertical lines after columns. Header and footer rows (counts set
 * by the caller) get a divider only when asked; headerWidth/footWidth give the line thickness
 * after the last header and before the first footer.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int divideMode;
    private int strokeWidth = 1;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private int headerCount;
    private int footerCount;
    private int headerWidth = -1;
    private int footWidth = -1;
    private int verticalPadding;
    private boolean paddingOnlyLeft;
    private boolean verticalHeaderPadding = true;
    private boolean drawStartPos;

    public SimpleItemDecoration() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColorDrawable(int color) {
        paint.setColor(color);
    }

    public void setDivideMode(int mode) {
        this.divideMode = mode;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public void showHeaderDecoration(boolean show) {
        this.showHeader = show;
    }

    public void showFooterDecoration(boolean show) {
        this.showFooter = show;
    }

    public void setHeaderCount(int count) {
        this.headerCount = count;
    }

    public void setFooterCount(int count) {
        this.footerCount = count;
    }

    public void setHeaderWidth(int width) {
        this.headerWidth = width;
    }

    public void setFootWidth(int width) {
        this.footWidth = width;
    }

    public void setDivideVerticalPadding(int padding) {
        this.verticalPadding = padding;
    }

    public void setVerticalPaddingOnlyLeft(boolean onlyLeft) {
        this.paddingOnlyLeft = onlyLeft;
    }

    public void setVerticalHeaderPadding(boolean padHeaders) {
        this.verticalHeaderPadding = padHeaders;
    }

    public void setDrawStartPos(boolean draw) {
        this.drawStartPos = draw;
    }

    /** Thickness of the divider after the row at position, 0 for none. */
    private int widthAfter(int position, int count) {
        boolean header = position < headerCount;
        boolean footer = position >= count - footerCount;
        if (header && !showHeader) return 0;
        if (footer && !showFooter) return 0;
        if (position == headerCount - 1 && headerWidth >= 0) return headerWidth;
        if (position == count - footerCount - 1 && footerCount > 0 && footWidth >= 0) return footWidth;
        if (!footer && footerCount == 0 && position == count - 1 && !showFooter) return 0;
        return strokeWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int count = state.getItemCount();
        int width = widthAfter(position, count);
        int start = drawStartPos && position == 0 ? strokeWidth : 0;
        if (divideMode == 0) outRect.set(0, start, 0, width);
        else outRect.set(start, 0, width, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            int width = widthAfter(position, count);
            boolean pad = verticalHeaderPadding || position >= headerCount;
            int padStart = pad ? verticalPadding : 0;
            int padEnd = pad && !paddingOnlyLeft ? verticalPadding : 0;
            if (divideMode == 0) {
                int left = parent.getPaddingLeft() + padStart;
                int right = parent.getWidth() - parent.getPaddingRight() - padEnd;
                if (drawStartPos && position == 0) c.drawRect(left, child.getTop() - strokeWidth, right, child.getTop(), paint);
                if (width > 0) c.drawRect(left, child.getBottom(), right, child.getBottom() + width, paint);
            } else {
                int top = parent.getPaddingTop() + padStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - padEnd;
                if (drawStartPos && position == 0) c.drawRect(child.getLeft() - strokeWidth, top, child.getLeft(), bottom, paint);
                if (width > 0) c.drawRect(child.getRight(), top, child.getRight() + width, bottom, paint);
            }
        }
    }
}
