package cn.com.obmenix.pm.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the web addresses of a message text clickable.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onLinkClick(String url);

        void onTextClick();
    }

    /** http(s)/ftp addresses and bare "www." addresses. */
    public static final Pattern WEB_URL = Pattern.compile(
            "((?:https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!;()*$']*[\\w\\-@?^=%&/~+#])?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Adds a span for each address found in text (whose characters are those of builder) that
     * calls listener.onLinkClick; a bare "www." address is opened as http. Spans already there
     * (e.g. mentions) are kept; their URLSpans are left out of the search.
     */
    public static void applyLinks(String text, TextView textView, SpannableStringBuilder builder,
                                  final OnClickListener listener) {
        if (text == null || builder == null) {
            return;
        }
        Matcher m = WEB_URL.matcher(builder.toString());
        boolean found = false;
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (builder.getSpans(start, end, URLSpan.class).length > 0
                    || builder.getSpans(start, end, ClickableSpan.class).length > 0) {
                continue;
            }
            String match = m.group();
            final String url = match.regionMatches(true, 0, "www.", 0, 4) ? "http://" + match : match;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        if (found && textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
