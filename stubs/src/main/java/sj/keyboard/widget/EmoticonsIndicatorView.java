/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;

/** One dot per page of the current page set, the shown page's dot highlighted. */
public class EmoticonsIndicatorView extends LinearLayout {
    private static final int SELECTED = Color.parseColor("#808080");
    private static final int NORMAL = Color.parseColor("#D0D0D0");

    public EmoticonsIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private void show(int count, int selected, boolean visible) {
        setVisibility(visible && count > 1 ? VISIBLE : INVISIBLE);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        while (getChildCount() < count) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? SELECTED : NORMAL);
            getChildAt(i).setBackground(d);
        }
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        show(pageSetEntity.getPageCount(), position, pageSetEntity.isShowIndicator());
    }

    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        show(pageSetEntity.getPageCount(), newPosition, pageSetEntity.isShowIndicator());
    }
}
