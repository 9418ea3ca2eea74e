/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrUIHandler;

/** A refresh header with a round progress: it grows while pulled and spins while refreshing. */
public class MaterialHeader extends FrameLayout implements PtrUIHandler {
    private final ProgressBar progress;
    private PtrFrameLayout frame;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
        progress.setVisibility(INVISIBLE);
    }

    /**
     * Only the first colour tints the spinner in this stub, while the library's header cycles
     * through every colour given.
     */
    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    /**
     * The stub only stores the layout. The library uses it to play a shrink animation before the
     * header closes.
     */
    public void setPtrFrameLayout(PtrFrameLayout layout) {
        this.frame = layout;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progress.setVisibility(INVISIBLE);
        progress.setScaleX(1f);
        progress.setScaleY(1f);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
        progress.setScaleX(1f);
        progress.setScaleY(1f);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, int offset, int headerHeight) {
        if (frame.isRefreshing() || headerHeight <= 0) return;
        float scale = Math.min(1f, offset / (float) headerHeight);
        progress.setScaleX(scale);
        progress.setScaleY(scale);
    }
}
