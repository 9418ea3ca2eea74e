/* Stand-in for the unserved library GuideView (package com.binioter.guideview): only the members this app calls. */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dim mask over the activity with a rounded hole around the target view and the builder's
 * components placed around it; a tap closes it. setShouldCheckLocInWindow = take the target position within the window
 * (true) or on the screen; show = show over an activity.
 */
public class Guide {
    private final GuideBuilder builder;
    private boolean inWindow = true;
    private FrameLayout mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void setShouldCheckLocInWindow(boolean inWindow) {
        this.inWindow = inWindow;
    }

    public void show(Activity activity) {
        if (mask != null || builder.target == null) return;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int[] loc = new int[2];
        int[] decorLoc = new int[2];
        if (inWindow) {
            builder.target.getLocationInWindow(loc);
            decor.getLocationInWindow(decorLoc);
        } else {
            builder.target.getLocationOnScreen(loc);
            decor.getLocationOnScreen(decorLoc);
        }
        float pad = builder.paddingDp * density;
        final RectF hole = new RectF(loc[0] - decorLoc[0] - pad, loc[1] - decorLoc[1] - pad,
                loc[0] - decorLoc[0] + builder.target.getWidth() + pad, loc[1] - decorLoc[1] + builder.target.getHeight() + pad);
        mask = new MaskView(activity, hole, builder.cornerDp * density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component c : builder.components) {
            View view = c.getView(inflater);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            float x;
            float y;
            switch (c.getAnchor()) {
                case Component.ANCHOR_LEFT:
                    x = hole.left - w;
                    y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                    break;
                case Component.ANCHOR_RIGHT:
                    x = hole.right;
                    y = fit(c.getFitPosition(), hole.top, hole.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    x = fit(c.getFitPosition(), hole.left, hole.right, w);
                    y = hole.top - h;
                    break;
                case Component.ANCHOR_OVER:
                    x = fit(c.getFitPosition(), hole.left, hole.right, w);
                    y = fit(Component.FIT_CENTER, hole.top, hole.bottom, h);
                    break;
                default:
                    x = fit(c.getFitPosition(), hole.left, hole.right, w);
                    y = hole.bottom;
                    break;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.leftMargin = (int) (x + c.getXOffset() * density);
            lp.topMargin = (int) (y + c.getYOffset() * density);
            mask.addView(view, lp);
        }
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) builder.listener.onShown();
    }

    private static float fit(int fit, float start, float end, int size) {
        if (fit == Component.FIT_START) return start;
        if (fit == Component.FIT_END) return end - size;
        return (start + end - size) / 2f;
    }

    public void dismiss() {
        if (mask == null) return;
        if (mask.getParent() instanceof ViewGroup) ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
        if (builder.listener != null) builder.listener.onDismiss();
    }

    private class MaskView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole;
        private final float corner;

        MaskView(Context context, RectF hole, float corner) {
            super(context);
            this.hole = hole;
            this.corner = corner;
            setWillNotDraw(false);
            paint.setColor(Color.argb(builder.alpha, 0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!builder.overlayTarget) {
                path.addRoundRect(hole, corner, corner, Path.Direction.CCW);
                path.setFillType(Path.FillType.EVEN_ODD);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inHole = hole.contains(event.getX(), event.getY());
            if (builder.outsideTouchable && !inHole) return false;
            if (event.getAction() == MotionEvent.ACTION_UP) dismiss();
            return true;
        }
    }
}
