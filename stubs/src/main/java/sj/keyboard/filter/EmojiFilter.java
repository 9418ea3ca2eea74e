/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonSpan;

/**
 * Shows Unicode emoji in the changed text as the app's drawables named emoji_<hex of the code
 * point>, sized to the font height. Characters without such a drawable stay text.
 */
public class EmojiFilter extends EmoticonFilter {
    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Spannable content = editText.getText();
        if (content == null) return;
        int end = Math.min(content.length(), start + lengthAfter);
        if (start < 0 || start >= end) return;
        Context context = editText.getContext();
        int size = EmoticonsKeyboardUtils.getFontHeight(editText);
        int i = start;
        while (i < end) {
            int cp = Character.codePointAt(content, i);
            int len = Character.charCount(cp);
            if (cp > 0xff) {
                int id = context.getResources().getIdentifier("emoji_" + Integer.toHexString(cp), "drawable", context.getPackageName());
                if (id != 0 && content.getSpans(i, i + len, EmoticonSpan.class).length == 0) {
                    Drawable d = context.getResources().getDrawable(id, context.getTheme());
                    d.setBounds(0, 0, size, size);
                    content.setSpan(new EmoticonSpan(d), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += len;
        }
    }
}
