/*
 * Stacks two centred children in one frame: a tappable sync icon and a smaller progress wheel.
 * showProgress switches between them, and taps on the icon reach the registered listener. The held
 * MenuItem lets the owner hide or show the whole menu entry.
 */
package cn.com.obmenix.pm.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Action view of a "refresh" menu item: a refresh button that turns into a progress wheel while
 * the screen reloads. A tap on the button goes to the {@link RefreshActionListener}.
 */
public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

    public interface RefreshActionListener {
        void onRefreshButtonClick(RefreshActionItem sender);
    }

    public final ImageView refreshButton;
    public final ProgressBar progressBar;
    public MenuItem menuItem;
    public RefreshActionListener refreshActionListener;
    public ProgressIndicatorType progressIndicatorType = ProgressIndicatorType.INDETERMINATE;

    public RefreshActionItem(Context context) {
        this(context, null);
    }

    public RefreshActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp is converted to pixels for the screen density; at a density of 2.0 the button is
        // 96 px and the wheel half that, 48 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int wheel = size / 2;

        refreshButton = new ImageView(context);
        refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
        refreshButton.setScaleType(ImageView.ScaleType.CENTER);
        refreshButton.setOnClickListener(this);
        addView(refreshButton, new LayoutParams(size, size, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The wheel starts hidden and appears only through showProgress(true).
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(wheel, wheel, Gravity.CENTER));
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    /**
     * Does nothing until setMenuItem has been called.
     */
    public void setMenuItemVisible(boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    public void setProgressIndicatorType(ProgressIndicatorType type) {
        this.progressIndicatorType = type;
        // Any value other than INDETERMINATE, including null, turns the bar's indeterminate mode
        // off.
        progressBar.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE);
    }

    public void setRefreshActionListener(RefreshActionListener listener) {
        this.refreshActionListener = listener;
    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the button in the frame's measurement, so the frame
        // does not shrink to the smaller wheel while progress shows.
        refreshButton.setVisibility(show ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are dropped.
        if (refreshActionListener != null) {
            refreshActionListener.onRefreshButtonClick(this);
        }
    }
}
