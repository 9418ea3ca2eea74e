/* Stand-in for the library ActionItemBadge (package com.mikepenz.actionitembadge.library): the served 3.3.2 build is on the
 * old support library. Only the members this app calls. The menu item gets an action view: its icon with a red count
 * (RED) or a red dot (RED_DOT) in the corner; Integer.MIN_VALUE hides the badge; a tap selects the menu item. */
package com.mikepenz.actionitembadge.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionItemBadge {

    public enum BadgeStyles { RED, RED_DOT }

    private ActionItemBadge() {
    }

    public static void update(final Activity activity, final MenuItem menu, Drawable icon, BadgeStyles style,
                              int badgeCount) {
        if (menu == null) {
            return;
        }
        FrameLayout box;
        ImageView image;
        TextView badge;
        if (menu.getActionView() instanceof FrameLayout && menu.getActionView().getTag() == ActionItemBadge.class) {
            box = (FrameLayout) menu.getActionView();
            image = (ImageView) box.getChildAt(0);
            badge = (TextView) box.getChildAt(1);
        } else {
            int dp48 = dp(activity, 48);
            box = new FrameLayout(activity);
            box.setTag(ActionItemBadge.class);
            box.setMinimumWidth(dp48);
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER);
            box.addView(image, new FrameLayout.LayoutParams(dp48, dp48, Gravity.CENTER));
            badge = new TextView(activity);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.RED);
            badge.setBackground(bg);
            box.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            box.setOnClickListener(v -> activity.onOptionsItemSelected(menu));
            menu.setActionView(box);
        }
        if (icon != null) {
            image.setImageDrawable(icon);
        }
        if (badgeCount == Integer.MIN_VALUE) {
            badge.setVisibility(View.GONE);
        } else if (style == BadgeStyles.RED_DOT) {
            badge.setText("");
            badge.setLayoutParams(new FrameLayout.LayoutParams(dp(activity, 8), dp(activity, 8), Gravity.TOP | Gravity.END));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setText(badgeCount > 99 ? "99+" : String.valueOf(badgeCount));
            badge.setMinWidth(dp(activity, 16));
            badge.setVisibility(View.VISIBLE);
        }
    }

    private static int dp(Activity activity, int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }
}
