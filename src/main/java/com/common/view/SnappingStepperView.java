/*
 * Holds the value as minNumber plus a whole number of steps. Every change, from the buttons or the
 * setters, goes through setNumber. setNumber clamps and snaps the value, then refreshes the text
 * and the minus button's state. Changing the step or the minimum re-snaps the current value at
 * once.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * A number between a "-" and a "+" button. Each press moves it by the step; it never goes below
 * the minimum, and values snap to minimum + k * step.
 */
public class SnappingStepperView extends LinearLayout {

    private final TextView valueView;
    private final TextView minusView;
    /**
     * Always positive, because setStep ignores zero or negative values.
     */
    private double step = 1;
    private double minNumber = 0;
    private double number = 0;

    public SnappingStepperView(Context context) {
        this(context, null);
    }

    public SnappingStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = button("-");
        minusView.setOnClickListener(v -> setNumber(number - step));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setMinWidth(dp(48));
        TextView plusView = button("+");
        plusView.setOnClickListener(v -> setNumber(number + step));
        addView(minusView, new LayoutParams(dp(32), dp(32)));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plusView, new LayoutParams(dp(32), dp(32)));
        show();
    }

    public void setStep(double step) {
        if (step > 0) this.step = step;
        setNumber(number);
    }

    public void setMinNumber(double minNumber) {
        this.minNumber = minNumber;
        setNumber(number);
    }

    public void setNumber(double value) {
        // Values below the minimum count as the minimum, and the rest round to the nearest step.
        // With minimum 1 and step 0.5, the value 2.3 gives round(2.6) = 3 steps, so the result is
        // 2.5.
        double steps = Math.round((Math.max(value, minNumber) - minNumber) / step);
        number = minNumber + steps * step;
        show();
    }

    public double getNumber() {
        return number;
    }

    private void show() {
        // Stripping trailing zeros shows 2.0 as 2, and toPlainString shows 100.0 as 100 rather
        // than 1E+2.
        valueView.setText(BigDecimal.valueOf(number).stripTrailingZeros().toPlainString());
        // The 1e-9 slack stops rounding error in number - step from disabling minus when the value
        // is exactly one step above the minimum.
        minusView.setEnabled(number - step >= minNumber - 1e-9);
        // A disabled button is dimmed to 40% opacity.
        minusView.setAlpha(minusView.isEnabled() ? 1f : 0.4f);
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        background.setStroke(dp(1), Color.rgb(0xcc, 0xcc, 0xcc));
        button.setBackground(background);
        return button;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
