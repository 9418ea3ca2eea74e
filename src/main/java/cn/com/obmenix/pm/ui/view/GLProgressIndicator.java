package cn.com.obmenix.pm.ui.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.github.piasy.biv.indicator.ProgressIndicator;
import com.github.piasy.biv.view.BigImageView;

/**
 * Loading indicator of the picture browser: a ring in the middle of the image that fills with the
 * download progress and goes away when the image is ready.
 */
public class GLProgressIndicator implements ProgressIndicator {

    public RoundProgressBar progressBar;

    @Override
    public View getView(BigImageView parent) {
        progressBar = new RoundProgressBar(parent.getContext());
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        progressBar.setLayoutParams(params);
        return progressBar;
    }

    @Override
    public void onStart() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (progressBar != null && progress >= 0 && progress <= 100) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onFinish() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
