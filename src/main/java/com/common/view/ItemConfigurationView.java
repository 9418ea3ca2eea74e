/*
 * Builds a settings row in code as four children of a horizontal layout. The title takes all spare
 * width, followed by a grey value text, an icon hidden until set, and a 20 dp arrow. XML
 * attributes fill these once in the constructor, and setters change the value and icon later. A
 * click anywhere on the row goes to the one OnSettingItemClick listener, if set.
 */
package com.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuyh.library.R;

/**
 * A settings row: title on the left; on the right an optional text, an optional icon and an
 * arrow. Attributes: icv_title, icv_value, icv_rightIcon, icv_showArrow (default true).
 */
public class ItemConfigurationView extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;
    private final ImageView rightIconView;
    private OnSettingItemClick onSettingItemClick;

    public ItemConfigurationView(Context context) {
        this(context, null);
    }

    public ItemConfigurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(15);
        setPadding(pad, pad, pad, pad);
        setMinimumHeight(dp(50));

        titleView = new TextView(context);
        titleView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 lets the title fill whatever the right-hand views leave, which
        // pushes them to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueView = new TextView(context);
        valueView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightIconView = new ImageView(context);
        // Hidden at first, so an unset icon takes no room and adds no margin.
        rightIconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = dp(6);
        addView(rightIconView, iconParams);

        ImageView arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.pms_ic_keyboard_arrow_right_gray_24dp);
        LayoutParams arrowParams = new LayoutParams(dp(20), dp(20));
        arrowParams.leftMargin = dp(6);
        addView(arrowView, arrowParams);

        // attrs is null when the view is built in code. Then every lookup falls back to its
        // default: no title, no value, no icon, and the arrow shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemConfigurationView);
        titleView.setText(a.getString(R.styleable.ItemConfigurationView_icv_title));
        valueView.setText(a.getString(R.styleable.ItemConfigurationView_icv_value));
        int icon = a.getResourceId(R.styleable.ItemConfigurationView_icv_rightIcon, 0);
        // A resource id of 0 means the attribute was absent.
        if (icon != 0) setRightIcon(icon);
        arrowView.setVisibility(a.getBoolean(R.styleable.ItemConfigurationView_icv_showArrow, true) ? VISIBLE : GONE);
        // The TypedArray is recycled after its last read.
        a.recycle();

        // The listener field is read at click time, so the order of setup calls does not matter. A
        // null listener makes clicks do nothing.
        setOnClickListener(v -> {
            if (onSettingItemClick != null) onSettingItemClick.click();
        });
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
        // Passing 0 hides the icon again.
        rightIconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /** The text shown on the right, before the icon. */
    public void setTvRightIcon(CharSequence text) {
        valueView.setText(text);
    }

    public void setOnSettingItemClick(OnSettingItemClick listener) {
        this.onSettingItemClick = listener;
    }

    private int dp(float dp) {
        // Truncates to whole pixels: 15 dp at density 1.5 is 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnSettingItemClick {
        void click();
    }
}
