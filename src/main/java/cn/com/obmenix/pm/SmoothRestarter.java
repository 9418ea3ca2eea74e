/*
 * Replaces a running activity with a new instance of its own class behind a full-screen overlay,
 * so the restart shows as a fade. restart captures the current screen, stores the relaunch intent
 * in static fields, finishes the caller and starts this activity. onCreate adds an overlay window
 * with that screenshot under a fading-in shade and an optional prompt, then relaunches the stored
 * intent a second later. dismiss, given the new activity, puts its screenshot under the shade,
 * fades the shade out, removes the overlay and finishes this activity.
 */
package cn.com.obmenix.pm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.ui.widget.R;

public class SmoothRestarter extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only by the same activity; the end of dismiss's
     * animation reads it to reach the window and finish it.
     */
    public static SmoothRestarter instance;
    /**
     * Holds the outgoing screen from restart until createOverlay paints it, then the incoming
     * screen captured by dismiss.
     */
    public static Bitmap screenshot;
    public static Intent restartIntent;
    public static View overlayView;

    public static Object lock = new Object();

    /**
     * The handler is created while the activity is built on the main thread, so its messages run
     * there; message 1 starts the stored relaunch intent with a fade.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (getRestartIntent() != null) {
                        startActivity(getRestartIntent());
                    }
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    break;
            }
        }
    };

    public static Bitmap captureView(View view) {
        // The bitmap takes the view's current size; a view that has not been laid out has zero
        // size, and createBitmap throws for it.
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        view.draw(canvas);
        return image;
    }

    /**
     * 应用内刷新
     *
     * @param activity activity
     * @param bundle   arguments
     */
    public static void restart(Activity activity, Bundle bundle, CharSequence prompt) {
        // Captured before finish, so the overlay can show the outgoing screen.
        screenshot = captureView(activity.getWindow().getDecorView());

        // Relaunches the caller's own class with the given extras; the intent waits in a static
        // field until the handler fires.
        restartIntent = new Intent(activity.getApplicationContext(), activity.getClass());
        if (bundle != null) {
            restartIntent.putExtras(bundle);
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        activity.startActivity(new Intent(activity, SmoothRestarter.class)
                .putExtra("_action", "start")
                .putExtra("_prompt", prompt));
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public final void handleIntent(Intent intent) {
        String action = intent.getStringExtra("_action");
        CharSequence prompt = intent.getCharSequenceExtra("_prompt");

        // Only an intent whose action is "start" builds the overlay and schedules the relaunch.
        if ("start".equals(action)) {
            synchronized (lock) {
                overlayView = createOverlay(this, prompt);
            }
            // requestFeature works only before any content is added, so it runs here during
            // onCreate.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The one-second delay matches the shade's 1000 ms fade-in in createOverlay.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public static void dismiss(final Activity activity) {
        synchronized (lock) {
            if (overlayView != null) {
                final View shade = overlayView.findViewById(android.R.id.text1);
                final View content = overlayView.findViewById(android.R.id.text2);
                // Clearing overlayView under lock turns a second dismiss into a no-op.
                overlayView = null;

                // The incoming screen replaces the old screenshot under the shade, so while the
                // shade fades the new screen shows through.
                screenshot = captureView(activity.getWindow().getDecorView());
                if (content != null) {
                    content.setBackground(new BitmapDrawable(activity.getResources(), screenshot));
                }

                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                alpha.setDuration(1000);
                alpha.setAnimationListener(new AlphaAnimation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        WindowManager wm = (WindowManager) getInstance().getSystemService(WINDOW_SERVICE);
                        // The shade's root view is the overlay frame, so the whole overlay window
                        // is removed before this activity finishes.
                        wm.removeView(shade.getRootView());
                        getInstance().finish();
                        getInstance().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                });
                shade.startAnimation(alpha);
            }
        }
    }

    public static View createOverlay(Activity activity, CharSequence prompt) {
        // 初始化位置参数
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full-screen translucent window. The same params are also applied to this activity's
        // window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) activity.getSystemService(WINDOW_SERVICE);

        // 背景图
        View contentView = new View(activity);
        if (screenshot != null) {
            contentView.setBackground(new BitmapDrawable(activity.getResources(), screenshot));
        }

        // 本Activity
        activity.getWindow().setAttributes(lp);

        FrameLayout frame = new FrameLayout(activity);

        ImageView shadeView = new ImageView(activity);
        shadeView.setId(android.R.id.text1);
        shadeView.setBackgroundColor(0xDD000000);

        contentView.setId(android.R.id.text2);

        // Added before the shade, so the shade draws on top of the screenshot.
        frame.addView(contentView);
        frame.addView(shadeView);

        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(1000);
        // The shade fades in over one second while the screenshot behind it stays fully shown.
        shadeView.startAnimation(alpha);

        if (prompt != null) {
            // 提示内容
            TextView promptView = new TextView(activity);
            promptView.setTextColor(0xFFFFFFFF);
            promptView.setText(prompt);

            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.CENTER;
            frame.addView(promptView, fl);
        }

        // The frame gets its own window through the WindowManager and leaves it only when
        // dismiss's animation ends.
        wm.addView(frame, lp);

        return frame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;

        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    public static Intent getRestartIntent() {
        return restartIntent;
    }

    public static SmoothRestarter getInstance() {
        return instance;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points here, so destroying an older instance does not unset
        // a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
