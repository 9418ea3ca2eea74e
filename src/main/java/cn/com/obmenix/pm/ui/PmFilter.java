/*
 * Turns emoticon codes typed into an EditText into image spans as the text changes. The filter
 * skips any text without a colon, measures the font height once, clears existing emoticon spans in
 * the changed range, then runs each provider's tag pattern over that range. Each recognised code
 * goes to emoticonDisplay, which builds the drawable and attaches the span.
 */
package cn.com.obmenix.pm.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import cn.com.obmenix.pm.content.msg.EmotionProvider;
import cn.com.obmenix.pm.manager.EmotionsManager;
import cn.com.obmenix.util.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonSpan;

/**
 * 实时显示表情
 */
public class PmFilter extends EmoticonFilter {

    /**
     * Cached font height used as the emoticon size; -1 means not measured yet, so the measurement
     * happens only on the first filter call.
     */
    public int lastFontHeight = -1;

    /**
     * set span
     */
    public static void emoticonDisplay(Context context, Spannable content, String iconName, int size, int start, int end) {
        Drawable d = getDrawableFromAssets(context, iconName);
        if (d == null) {
            return;
        }
        int width;
        // A size of -1 keeps the drawable's intrinsic width and height; any other size gives a
        // square of size by size.
        if (size == -1) {
            size = d.getIntrinsicHeight();
            width = d.getIntrinsicWidth();
        } else {
            width = size;
        }
        d.setBounds(0, 0, width, size);
        EmoticonSpan span = new EmoticonSpan(d);
        // Inclusive-exclusive means text inserted right at start joins the span while text
        // inserted at end does not.
        content.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public final void clearSpan(Spannable span, int start, int end) {
        if (start == end) {
            return;
        }
        EmoticonSpan[] list = span.getSpans(start, end, EmoticonSpan.class);
        for (int i = 0; i < list.length; ++i) {
            span.removeSpan(list[i]);
        }
    }

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        MyLog.debug("PmFilter", "EditText: " + editText.getText().toString() + " , text: " + text.toString() + " , start: " + start + " , lengthBefore: " + lengthBefore + " lengthAfter: " + lengthAfter);
        if (!editText.getText().toString().contains(":")) {
            return;
        }
        if (lastFontHeight == -1) {
            lastFontHeight = EmoticonsKeyboardUtils.getFontHeight(editText);
        }
        clearSpan(editText.getText(), start, text.toString().length());


        int end = text.toString().length();
        CharSequence substring = editText.getText().toString().substring(start, end);
        for (EmotionProvider provider : EmotionsManager.getEmotionProviders()) {
            Matcher matcher = Pattern.compile(provider.getDeleteTag()).matcher(substring);
            while (matcher.find()) {
                String emotionCode = matcher.group().replaceAll(provider.getIconPath(), "");
                int index = provider.indexOfEmoticon(emotionCode);
                if (index == -1) {
                    continue;
                }
                String iconName = provider.getEmoticonName(index);
                // Match offsets are relative to the substring, so start is added back: with start
                // 3 and a match from 2 to 6, the span covers 5 to 9.
                emoticonDisplay(editText.getContext(), editText.getText(), iconName, lastFontHeight, start + matcher.start(), start + matcher.end());
            }
        }
    }
}
