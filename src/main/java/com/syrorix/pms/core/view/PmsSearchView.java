/*
 * A SearchView that, on construction, replaces the query field's text cursor with an app drawable
 * and lightens the hint color.
 */
package com.syrorix.pms.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.syrorix.pms.R;

import java.lang.reflect.Field;

public class PmsSearchView extends SearchView {
    public PmsSearchView(Context context) {
        super(context);
        init();
    }

    public PmsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PmsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor, so the inner search_src_text view already exists. The
     * cursor is set by writing TextView's private mCursorDrawableRes field through reflection. If
     * that field is absent or the view is not found, the exception is logged and the hint-color
     * line is skipped too, leaving both defaults.
     */
    private void init() {
        try {
            int cursorIconId = R.drawable.pms_text_cursor;
            TextView searchText = findViewById(R.id.search_src_text);
            Field textViewCursorHandlerField = TextView.class.getDeclaredField("mCursorDrawableRes");
            textViewCursorHandlerField.setAccessible(true);
            textViewCursorHandlerField.set(searchText, cursorIconId);
            searchText.setHintTextColor(Color.parseColor("#f3f3f3"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
