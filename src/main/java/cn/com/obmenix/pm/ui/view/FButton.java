/*
 * Gives a button a flat, rounded background built in code. The constructor makes a state list from
 * two rounded rectangles built by shape(): a darker one while pressed and the base colour
 * otherwise. It also sets white text without forced capitals. Both constructors end in the
 * two-argument one, so every instance gets the same look.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Flat button: rounded coloured background, darker while pressed, white text.
 */
public class FButton extends AppCompatButton {

    public FButton(Context context) {
        this(context, null);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4 dp corner radius in pixels, shared by both state shapes.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added before the empty state set. A state list takes the first
        // entry that matches, and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, shape(Color.rgb(41, 121, 219), radius));
        background.addState(new int[]{}, shape(Color.rgb(66, 145, 241), radius));
        setBackground(background);
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
