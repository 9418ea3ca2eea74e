/* Stand-in for the unserved library WaveSideBar (package com.gjiazhe.wavesidebar): only the members this app calls. */
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters; touching it selects the letter under the finger, which bulges out
 * sideways by up to the max offset. Position 0 puts the column at the right, 1 at the left; text
 * align 0 centre, 1 left, 2 right. With lazy respond the listener hears only the letter where the
 * finger is lifted.
 */
public class WaveSideBar extends View {
    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This stub starts with no letters, so it shows nothing until setIndexItems is called;
     * WaveSideBar starts with a default A to Z index.
     */
    private String[] indexItems = new String[0];
    private OnSelectIndexItemListener listener;
    private boolean lazyRespond;
    private float maxOffset;
    private int position;
    private int textAlign;
    private int current = -1;
    private float touchY;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View, so size, colour, position and offset set in layout XML have
     * no effect here, unlike WaveSideBar, which reads its own attributes.
     */
    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        maxOffset = 80 * getResources().getDisplayMetrics().density;
    }

    public void setIndexItems(String... items) {
        indexItems = items == null ? new String[0] : items;
        current = -1;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    public void setLazyRespond(boolean lazy) {
        lazyRespond = lazy;
    }

    public void setMaxOffset(int offset) {
        maxOffset = offset;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setTextAlign(int align) {
        textAlign = align;
        invalidate();
    }

    private float itemHeight() {
        return indexItems.length == 0 ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexItems.length;
    }

    private float columnWidth() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight();
        float col = columnWidth();
        for (int i = 0; i < indexItems.length; i++) {
            float cy = getPaddingTop() + ih * (i + 0.5f);
            float bulge = 0;
            if (current >= 0) {
                float d = Math.abs(cy - touchY) / (ih * 3);
                bulge = d < 1 ? maxOffset * (1 - d) : 0;
            }
            float x;
            if (position == 0) x = getWidth() - col - bulge;
            else x = bulge;
            if (textAlign == 1) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (textAlign == 2) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x += col;
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                x += col / 2;
            }
            paint.setColor(i == current ? Color.rgb(33, 150, 243) : Color.DKGRAY);
            canvas.drawText(indexItems[i], x, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) return false;
        float col = columnWidth();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean inColumn = position == 0 ? event.getX() >= getWidth() - col : event.getX() <= col;
            if (!inColumn) return false;
        }
        touchY = event.getY();
        int index = (int) ((touchY - getPaddingTop()) / Math.max(1f, itemHeight()));
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != current) {
                    current = index;
                    if (!lazyRespond && listener != null) listener.onSelectIndexItem(indexItems[index]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (lazyRespond && listener != null) listener.onSelectIndexItem(indexItems[index]);
                current = -1;
                invalidate();
                return true;
            default:
                current = -1;
                invalidate();
                return true;
        }
    }
}
