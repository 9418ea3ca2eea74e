package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll container of the home tab. A nested child that scrolls horizontally (the banner, the app
 * pager) keeps its gesture: vertical pre-scroll is taken by this view only for vertical moves.
 */
public class HomeNestedScrollView extends NestedScrollView {

    public HomeNestedScrollView(Context context) {
        super(context);
    }

    public HomeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (Math.abs(dy) > Math.abs(dx)) {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }
}
