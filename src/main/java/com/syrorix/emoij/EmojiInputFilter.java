package com.syrorix.emoij;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Shows each emoji of the People, Nature and Objects tables that is typed or pasted into a field
 * as the app's own drawable. The text itself is kept as entered: only image spans are added, so
 * getText().toString() still gives the emoji characters.
 */
public class EmojiInputFilter implements InputFilter {
    private final Context context;
    private final int size;

    public EmojiInputFilter(Context context) {
        this.context = context;
        this.size = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder result = null;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            int icon = codePoint >= 0x2000 ? EmojiUtil.getIcon(Integer.toHexString(codePoint)) : 0;
            if (icon != 0) {
                Drawable drawable = EmojiUtil.getDrawable(context, Integer.toHexString(codePoint));
                if (drawable != null) {
                    if (result == null) {
                        result = new SpannableStringBuilder(source, start, end);
                    }
                    drawable.setBounds(0, 0, size, size);
                    result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i - start, i - start + count,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += count;
        }
        // null keeps the input unchanged.
        return result;
    }
}
