package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import sj.keyboard.widget.EmoticonsToolBarView;

/**
 * The emoticon keyboard's bottom row of page-set icons, on the app's light grey strip.
 */
public class PmEmoticonsToolBarView extends EmoticonsToolBarView {

    public PmEmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public PmEmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(247, 247, 247));
    }

    /** Drops the set icons, before the keyboard is given its sets again. */
    public void clearToolItems() {
        toolBar.removeAllViews();
        toolBtnList.clear();
    }
}
