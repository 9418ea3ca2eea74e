/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the window's visible height: when it shrinks by more than a fifth of the screen the
 * soft keyboard is taken as shown (OnSoftPop with its height), when it grows back as closed.
 */
public class SoftKeyboardSizeWatchLayout extends RelativeLayout {
    public interface OnResizeListener {
        void OnSoftPop(int height);

        void OnSoftClose();
    }

    private final List<OnResizeListener> listeners = new ArrayList<>();
    private int oldHeight = -1;
    private int nowHeight = -1;
    protected int mScreenHeight;
    protected boolean mIsSoftKeyboardPop;

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!(getContext() instanceof Activity)) return;
                Rect r = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (mScreenHeight == 0) mScreenHeight = r.bottom;
                nowHeight = mScreenHeight - r.bottom;
                if (oldHeight != -1 && nowHeight != oldHeight) {
                    if (nowHeight > mScreenHeight / 5) {
                        mIsSoftKeyboardPop = true;
                        for (OnResizeListener l : new ArrayList<>(listeners)) l.OnSoftPop(nowHeight);
                    } else if (mIsSoftKeyboardPop) {
                        mIsSoftKeyboardPop = false;
                        for (OnResizeListener l : new ArrayList<>(listeners)) l.OnSoftClose();
                    }
                }
                oldHeight = nowHeight;
            }
        });
    }

    public boolean isSoftKeyboardPop() {
        return mIsSoftKeyboardPop;
    }

    public void addOnResizeListener(OnResizeListener listener) {
        listeners.add(listener);
    }
}
