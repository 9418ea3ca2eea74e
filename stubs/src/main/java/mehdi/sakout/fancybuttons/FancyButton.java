/* Stand-in for the unserved library fancybuttons (package mehdi.sakout.fancybuttons): only the members this app calls. */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A button made of a text on a rounded background, with a pressed colour and a border. */
public class FancyButton extends LinearLayout {
    private final TextView textView;
    private int backgroundColor = Color.parseColor("#1976D2");
    private int focusBackgroundColor = Color.parseColor("#1565C0");
    private int borderColor = Color.TRANSPARENT;
    private final float density;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        int pad = (int) (10 * density);
        setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {   // the layout's android:text is the button's text
            // Only android:text is read from the layout in this stub; the library's own fb_
            // attributes (such as fb_text, fb_defaultColor, fb_radius) are ignored here, unlike
            // the library, where they set the text, colours and shape.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            textView.setText(a.getText(0));
            a.recycle();
        }
        applyBackground();
    }

    private GradientDrawable shape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(4 * density);
        d.setColor(color);
        d.setStroke(Math.max(1, (int) density), borderColor);
        return d;
    }

    private void applyBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(focusBackgroundColor));
        states.addState(new int[]{android.R.attr.state_focused}, shape(focusBackgroundColor));
        states.addState(new int[]{}, shape(backgroundColor));
        setBackground(states);
    }

    public TextView getTextViewObject() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        applyBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        applyBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
