/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup holding a bubble view, placed next to an anchor with the arrow pointing at it.
 * Members the app calls: setCancelOnLater = dismiss after a delay (ms), setCancelOnTouch = dismiss on a touch inside,
 * setCancelOnTouchOutside = dismiss on a touch outside, showArrowTo = show next to the anchor.
 */
public class BubblePopupWindow extends PopupWindow {
    private final BubbleStyle bubbleView;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private long delayMillis;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCancelOnLater(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setCancelOnTouch(final boolean cancelOnTouch) {
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch && event.getAction() == MotionEvent.ACTION_UP) dismiss();
                return false;
            }
        });
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        setOutsideTouchable(cancelOnTouchOutside);
        setFocusable(cancelOnTouchOutside);
    }

    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        BubbleStyle.ArrowDirection direction;
        if (pos.horizontal == RelativePos.TO_LEFT) direction = BubbleStyle.ArrowDirection.Right;
        else if (pos.horizontal == RelativePos.TO_RIGHT) direction = BubbleStyle.ArrowDirection.Left;
        else if (pos.vertical == RelativePos.ABOVE) direction = BubbleStyle.ArrowDirection.Down;
        else if (pos.vertical == RelativePos.BELOW) direction = BubbleStyle.ArrowDirection.Up;
        else direction = BubbleStyle.ArrowDirection.None;
        bubbleView.setArrowDirection(direction);

        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int ax = loc[0];
        int ay = loc[1];
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        int x;
        switch (pos.horizontal) {
            case RelativePos.TO_LEFT:
                x = ax - w - marginH;
                break;
            case RelativePos.TO_RIGHT:
                x = ax + aw + marginH;
                break;
            case RelativePos.ALIGN_LEFT:
                x = ax + marginH;
                break;
            case RelativePos.ALIGN_RIGHT:
                x = ax + aw - w - marginH;
                break;
            default:
                x = ax + (aw - w) / 2 + marginH;
                break;
        }
        int y;
        switch (pos.vertical) {
            case RelativePos.ABOVE:
                y = ay - h + marginV;
                break;
            case RelativePos.BELOW:
                y = ay + ah + marginV;
                break;
            case RelativePos.ALIGN_TOP:
                y = ay + marginV;
                break;
            case RelativePos.ALIGN_BOTTOM:
                y = ay + ah - h + marginV;
                break;
            default:
                y = ay + (ah - h) / 2 + marginV;
                break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        if (delayMillis > 0) {
            content.removeCallbacks(dismissRunnable);
            content.postDelayed(dismissRunnable, delayMillis);
        }
    }
}
