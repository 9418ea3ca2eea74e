/*
 * A radio button that can be unchecked by tapping it again: toggle flips the checked state, and
 * when the button ends up unchecked inside a RadioGroup, it also clears the group's check so the
 * group holds no selection.
 */
package com.syrorix.library.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

public class ToggleRadioButton extends AppCompatRadioButton {
    public ToggleRadioButton(Context context) {
        this(context, null);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
        if (!isChecked()) {
            View parent = (View) getParent();
            if (parent instanceof RadioGroup) {
                ((RadioGroup) parent).clearCheck();
            }
        }
    }
}
