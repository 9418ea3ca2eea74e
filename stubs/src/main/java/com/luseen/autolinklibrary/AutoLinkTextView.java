/* Stand-in for the unserved library AutoLinkTextView (package com.luseen.autolinklibrary): only the members this app calls. */
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that turns URLs, phone numbers, e-mails, hashtags, mentions and a custom pattern
 * into clickable, coloured links. Members the app calls: addAutoLinkMode,
 * clearAutoLinkModes = clear the modes, enableUnderLine = underline the links,
 * makeSpannableString = build the linked text without showing it.
 */
public class AutoLinkTextView extends TextView {
    private static final int DEFAULT_COLOR = Color.parseColor("#1976D2");

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private String customRegex;
    private AutoLinkOnClickListener listener;
    private boolean underline;
    private int hashtagColor = DEFAULT_COLOR;
    private int mentionColor = DEFAULT_COLOR;
    private int urlColor = DEFAULT_COLOR;
    private int phoneColor = DEFAULT_COLOR;
    private int emailColor = DEFAULT_COLOR;
    private int customColor = DEFAULT_COLOR;

    public AutoLinkTextView(Context context) {
        this(context, null);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean held;
    /** A finger held on a link: the long press of the first view under it that takes one (the row's menu), not the link. */
    private final Runnable longPress = () -> {
        held = true;
        for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).isLongClickable()) {
                ((View) p).performLongClick();
                return;
            }
        }
    };

    /** Takes a touch that starts on a link, and one off a link where the view has its own click listener; any other falls
     * through to the views under it (the row's bubble). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!onLink(event)) return hasOnClickListeners() && super.onTouchEvent(event);
            held = false;
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
            if (held) {
                Selection.removeSelection((Spannable) getText());   // the link, lit while held, goes dark
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean onLink(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) return false;
        int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
        int at = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
        return ((Spanned) getText()).getSpans(at, at, ClickableSpan.class).length > 0;
    }

    public void addAutoLinkMode(AutoLinkMode... newModes) {
        for (AutoLinkMode mode : newModes) if (!modes.contains(mode)) modes.add(mode);
    }

    public void clearAutoLinkModes() {
        modes.clear();
    }

    public void enableUnderLine() {
        underline = true;
    }

    public void setCustomRegex(String regex) {
        this.customRegex = regex;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    public void setHashtagModeColor(int color) {
        hashtagColor = color;
    }

    public void setMentionModeColor(int color) {
        mentionColor = color;
    }

    public void setUrlModeColor(int color) {
        urlColor = color;
    }

    public void setPhoneModeColor(int color) {
        phoneColor = color;
    }

    public void setCustomModeColor(int color) {
        customColor = color;
    }

    public void setAutoLinkText(String text) {
        setText(makeSpannableString(text));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Pattern pattern(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return Pattern.compile("(?:^|\\s)(#\\w+)");
            case MODE_MENTION:
                return Pattern.compile("(?:^|\\s)(@\\w+)");
            case MODE_URL:
                return Patterns.WEB_URL;
            case MODE_PHONE:
                return Patterns.PHONE;
            case MODE_EMAIL:
                return Patterns.EMAIL_ADDRESS;
            default:
                return customRegex == null || customRegex.isEmpty() ? null : Pattern.compile(customRegex);
        }
    }

    private int color(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return hashtagColor;
            case MODE_MENTION:
                return mentionColor;
            case MODE_URL:
                return urlColor;
            case MODE_PHONE:
                return phoneColor;
            case MODE_EMAIL:
                return emailColor;
            default:
                return customColor;
        }
    }

    /**
     * The text with a clickable span on every match of the modes, none over another: a URL or e-mail
     * address is one link whatever digits it holds (it wins over any other match it overlaps, whatever
     * the modes' order), then the earlier and longer match wins; a phone number is what Linkify takes as one (5 digits or more).
     */
    public SpannableString makeSpannableString(String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        List<Match> found = new ArrayList<>();
        for (final AutoLinkMode mode : modes) {
            Pattern p = pattern(mode);
            if (p == null) continue;
            Matcher m = p.matcher(span);
            while (m.find()) {
                int group = (mode == AutoLinkMode.MODE_HASHTAG || mode == AutoLinkMode.MODE_MENTION) ? 1 : 0;
                int start = m.start(group), end = m.end(group);
                if (start >= end || mode == AutoLinkMode.MODE_PHONE && !Linkify.sPhoneNumberMatchFilter.acceptMatch(span, start, end)) continue;
                found.add(new Match(mode, start, end));
            }
        }
        found.sort(Comparator.comparingInt((Match f) -> f.mode == AutoLinkMode.MODE_URL || f.mode == AutoLinkMode.MODE_EMAIL ? 0 : 1)
                .thenComparingInt(f -> f.start).thenComparingInt(f -> f.start - f.end));
        boolean[] taken = new boolean[span.length()];
        next:
        for (Match f : found) {
            final AutoLinkMode mode = f.mode;
            final int start = f.start, end = f.end;
            for (int k = start; k < end; k++) if (taken[k]) continue next;
            Arrays.fill(taken, start, end, true);
            final String matched = span.subSequence(start, end).toString();
            final int linkColor = color(mode);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onAutoLinkTextClick(mode, matched, start, end);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(underline);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** A mode's match in the text, before the links are chosen. */
    private static final class Match {
        final AutoLinkMode mode;
        final int start, end;

        Match(AutoLinkMode mode, int start, int end) {
            this.mode = mode;
            this.start = start;
            this.end = end;
        }
    }
}
