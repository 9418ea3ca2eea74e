/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.view): only the members this app calls. */
package com.yuyh.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/** A Toolbar with a count badge at its start (e.g. unread messages of other chats beside the back arrow). */
public class CenterToolBar extends Toolbar {

    private TextView badgeView;

    public CenterToolBar(Context context) {
        super(context);
    }

    public CenterToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows text in the badge when visible, hides the badge otherwise. */
    public void setBadge(String text, boolean visible) {
        if (badgeView == null) {
            if (!visible) return;
            badgeView = new TextView(getContext());
            badgeView.setTextColor(Color.WHITE);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            badgeView.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            int padding = (int) (6 * density);
            badgeView.setPadding(padding, 0, padding, 0);
            badgeView.setMinWidth((int) (18 * density));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(9 * density);
            badgeView.setBackground(background);
            addView(badgeView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (18 * density),
                    Gravity.START | Gravity.CENTER_VERTICAL));
        }
        badgeView.setText(text);
        badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
