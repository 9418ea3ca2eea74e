/*
 * Builds its two TextViews in code and keeps one flag, collapsed. setText resets to collapsed and
 * posts updateToggle. updateToggle reads the line count to show or hide the toggle and to cap the
 * content at three lines. A tap on the toggle flips the flag and reruns updateToggle.
 */
package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text that shows at most {@link #COLLAPSED_LINES} lines with a toggle under it to show all of it
 * or fold it back. The toggle shows only when the text is longer than that.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public static final int COLLAPSED_LINES = 3;

    public final TextView contentView;
    public final TextView toggleView;
    public boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        contentView.setTextColor(Color.rgb(51, 51, 51));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextColor(Color.rgb(66, 145, 241));
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        collapsed = true;
        // Lifts any earlier cap so the count read later covers the whole text, not three leftover
        // lines.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setText(text);
        // Posted because the line count is known only after layout; read now it would be zero and
        // the toggle would stay hidden.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                updateToggle();
            }
        });
    }

    public CharSequence getText() {
        return contentView.getText();
    }

    public final void updateToggle() {
        boolean longText = contentView.getLineCount() > COLLAPSED_LINES;
        toggleView.setVisibility(longText ? VISIBLE : GONE);
        contentView.setMaxLines(longText && collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setText(collapsed ? "展开" : "收起");
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Without lifting the limit first, a collapsed text would report three lines and lose its
        // toggle; a five-line text instead goes from three lines shown to five.
        contentView.setMaxLines(Integer.MAX_VALUE);
        updateToggle();
    }
}
