/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A keyboard frame that remembers the soft keyboard's height and tells subclasses when it changes. */
public abstract class AutoHeightLayout extends SoftKeyboardSizeWatchLayout implements SoftKeyboardSizeWatchLayout.OnResizeListener {
    protected int mSoftKeyboardHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSoftKeyboardHeight = (int) (256 * context.getResources().getDisplayMetrics().density);
        addOnResizeListener(this);
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    @Override
    public void OnSoftPop(int height) {
        if (mSoftKeyboardHeight != height) {
            mSoftKeyboardHeight = height;
            onSoftKeyboardHeightChanged(height);
        }
    }

    @Override
    public void OnSoftClose() {
    }
}
