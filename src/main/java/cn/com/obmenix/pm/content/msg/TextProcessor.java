/*
 * Turns message text into styled text for TextViews by adding emoticon image spans, mention links,
 * email, phone and map links, and URL links from LinkUtils. URL clicks open an ACTION_VIEW intent
 * through the held Context. buildFormattedText is the main path: it matches a comma separated
 * mention string to the '@' offsets in the body, adds the link spans, and finally adds the
 * emoticon spans to the same builder. Those spans rely on the builder text staying equal to the
 * body, so every later step uses the same offsets. Static helpers remove an attachment tag, put
 * call icons beside call messages and check for characters that GB2312 cannot encode.
 * resolveDisplayText picks the text to show from the message direction and extras, and uses the
 * Context to find an app label for encrypted messages.
 */
package cn.com.obmenix.pm.content.msg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.AtData;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.EmotionsManager;
import cn.com.obmenix.pm.util.Base64;
import cn.com.obmenix.pm.util.LinkUtils;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonSpan;

import timber.log.Timber;

public class TextProcessor {
    /**
     * Used to start link activities, to read string resources and to reach the package manager for
     * app labels.
     */
    public Context context;
    /**
     * Passed to Linkify as the scheme for mention links; the mention URIs built in
     * AtTransformFilter also begin with it.
     */
    public String uriScheme = "content://";

    /**
     * Returns true at the first character whose GB2312 encoding starts with byte 63, which is the
     * '?' that String.getBytes writes for an unmappable character. A literal '?' is skipped so it
     * is not taken for that replacement. For example, "a?" returns false, because 'a' encodes to
     * 97 and '?' is skipped. An empty string returns false, and a null string throws
     * NullPointerException. If the charset is unsupported, the stack trace is printed and the
     * method returns false.
     */
    public static boolean hasEncodingErrors(String bodyText) {
        try {
            for (int i = 0; i < bodyText.length(); i++) {
                char ch = bodyText.charAt(i);
                if (ch == '?')
                    continue;
                Character c = new Character(ch);
                byte[] b = c.toString().getBytes("GB2312");
                if ((int) b[0] == 63)
                    return true;
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the first attachment's {guid} tag from the body and trims the result.
     */
    public static String stripAttachmentTags(Message message) {
        String messageBody = message.body;
        // A null body is returned as null without touching attachments.
        if (messageBody == null)
            return messageBody;
        if (message.hasAttachments()) {
            // Only attachments.get(0) is used, so tags for later attachments stay in the body;
            // every occurrence of that one tag goes, so "hi {g1}" with guid g1 becomes "hi".
            String attachmentTagRegExp = "\\{" + message.attachments.get(0).guid + "\\}";
            return messageBody.replaceAll(attachmentTagRegExp, "").trim();
        }
        return messageBody;
    }

    /**
     * Incoming calls get the icon on the left and outgoing calls on the right. Voice is checked
     * before video. A body that is neither passes 0 and 0, which clears any icons left from an
     * earlier message on a reused view. Returns the body with its call tag removed.
     */
    public static String applyCallIcon(Message message, TextView textView) {
        int lefIcon = 0, rightIcon = 0;
        if (Message.isVoiceCall(message.body)) {
            if (message.in()) {
                lefIcon = R.drawable.ic_call_received_24dp;
            } else {
                rightIcon = R.drawable.ic_call_received_24dp;
            }
        } else if (Message.isVideoCall(message.body)) {
            if (message.in()) {
                lefIcon = R.drawable.ic_videocam_24dp;
            } else {
                rightIcon = R.drawable.ic_videocam_24dp;
            }
        }
        applyTintedDrawables(textView, lefIcon, rightIcon);
        return Message.getBodyExcludeCallTag(message.body);
    }

    /**
     * Sets the left and right compound drawables and tints them gray.
     */
    public static void applyTintedDrawables(TextView textView, int leftIcon, int rightIcon) {
        // A resource id of 0 leaves that side with no drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        // 5dp is converted to pixels so the gap scales with screen density.
        textView.setCompoundDrawablePadding(DimenUtils.dpToPx(5.0F));
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                // SRC_IN keeps each icon's shape and alpha but replaces its colour with gray.
                drawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public TextProcessor(Context context) {
        this.context = context;
    }

    public class AtMatchFilter implements Linkify.MatchFilter {
        public SparseArray<AtData> atData;

        public AtMatchFilter(SparseArray<AtData> atData) {
            this.atData = atData;
        }

        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            if (atData == null) {
                return false;
            }
            if (atData.get(start) == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Turns an accepted mention into a VIEW intent for the mentioned user's contact URI,
     * serialized with Intent.toUri(0). The URI is looked up by the match start offset, in the same
     * way as AtMatchFilter.
     */
    public class AtTransformFilter implements Linkify.TransformFilter {
        public SparseArray<AtData> atData;

        public AtTransformFilter(SparseArray<AtData> atData) {
            this.atData = atData;
        }

        @Override
        public String transformUrl(Matcher matcher, String s) {
            if (atData == null) {
                return "";
            }
            if (atData.get(matcher.start()) == null) return "";
            AtData atDatum = atData.get(matcher.start());
            // The all-members mention has no single contact, so it gets an empty target.
            if (TextUtils.equals(atDatum.uid, "All_Members_Id")) {
                return "";
            }
            Uri uri = Uri.parse(String.format("content://pm.obmenix.com.cn/contact/%s", atDatum.uid));
            return new Intent(Intent.ACTION_VIEW, uri).toUri(0);
        }
    }

    public final void addAtLinks(Spannable spannableString, List<AtData> atData) {
        if (atData == null || atData.isEmpty()) return;
        SparseArray<AtData> atData1 = new SparseArray<>();
        for (AtData atDatum : atData) {
            atData1.put(atDatum.atPosition, atDatum);
        }
        for (int i = 0; i < atData.size(); i++) {
            AtData atDatum = atData.get(i);
            Linkify.addLinks(spannableString,
                    Pattern.compile(String.format("@%s", Pattern.quote(String.valueOf(atDatum.name)))),
                    uriScheme, new AtMatchFilter(atData1), new AtTransformFilter(atData1));
        }
    }


    /**
     * Offsets are found in body and applied to target, so target must hold exactly the same text.
     * Every icon is sized to the TextView's font height so it lines up with the text.
     */
    public final void addEmoticonSpans(final Spannable target, String body, TextView textView) {
        int fontHeight = EmoticonsKeyboardUtils.getFontHeight(textView);
        // This first pass runs only when the body has a '/'. It searches the keys of deletable
        // providers written as "/key" and spans every occurrence.
        if (body.contains("/")) {
            for (EmotionProvider provider : EmotionsManager.getEmotionProviders()) {
                if (!provider.isDeletable()) {
                    continue;
                }
                for (int i = 0; i < provider.getCount(); i++) {
                    String key = "/" + provider.getEmoticonKey(i);
                    int start = body.indexOf(key);
                    // The first hit is handled here. Each later search starts after the current
                    // key, so a later hit is never 0 and the loop ends when indexOf returns -1.
                    // For example, "/a/a" with key "/a" gets spans at 0–2 and 2–4.
                    if (start < 0) continue;
                    do {
                        Drawable icon = provider.getEmoticonIcon(i);
                        icon.setBounds(0, 0, fontHeight, fontHeight);
                        int end = start + key.length();
                        EmoticonSpan emoticonSpan = new EmoticonSpan(icon);
                        target.setSpan(emoticonSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        start = body.indexOf(key, start + key.length());
                    } while (start > 0);
                }
            }

        }

        // This second pass runs for every provider. It treats getDeleteTag as a regex and maps
        // each hit to an emoticon after removing the icon path, which is also read as a regex.
        for (EmotionProvider provider : EmotionsManager.getEmotionProviders()) {
            final String deleteTag = provider.getDeleteTag();
            Matcher matcher = Pattern.compile(deleteTag).matcher(body);
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                String tagKey = matcher.group().replaceAll(provider.getIconPath(), "");
                final int i = provider.indexOfEmoticon(tagKey);
                // Tags that do not name a known emoticon stay as plain text.
                if (i == -1) continue;
                Drawable icon = provider.getEmoticonIcon(i);
                icon.setBounds(0, 0, fontHeight, fontHeight);
                target.setSpan(new EmoticonSpan(icon), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }


    }

    /**
     * Entries are comma separated, each either uid:base64Name or a bare uid.
     * The n-th entry is matched with the n-th '@' in the body.
     */
    public List<AtData> parseAtData(String str,String body) {
        // Each entry uses up the next '@' in body, even if the entry is then dropped because of a
        // decode error or a missing display name, so later entries keep their own positions. For
        // example, "u1:<base64 of Bob>,u2" with body "@Bob @Ann" gives Bob at 0, and gives u2 at 5
        // only if ContactNameHelper has a name for it. Entries beyond the number of '@' characters
        // are ignored. A null body throws NullPointerException from Pattern.matcher.
        if (StringUtils.isBlank(str)) {
            return new ArrayList<>();
        }
        final String[] s = str.split(",");
        Pattern pattern = Pattern.compile("@");
        Matcher matcher = pattern.matcher(body);
        List<AtData> list = new ArrayList<>();
        for (String s1 : s) {
            if (matcher.find()) {
                AtData atData = new AtData();
                atData.atPosition = matcher.start();
                final String[] split = s1.split(":");
                // An entry with more than one ':' falls to the else branch, which uses the text
                // before the first ':' as the uid.
                if (split.length == 2) {
                    try {
                        // The entry bytes are decoded from Base64 and read as UTF-8. On any
                        // exception, the stack trace is printed and the entry is dropped.
                        atData.name = new String(Base64.decode(split[1].getBytes()),"utf-8");
                        atData.uid = split[0];
                        list.add(atData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String name = ContactNameHelper.getUserDisplayName(split[0]);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    atData.name = name;
                    atData.uid = split[0];
                    list.add(atData);
                }
            }
        }
        return list;
    }

    /**
     * Emoticon spans are placed by offsets in bodyText, so the text returned by textView.makeSpannableString must
     * keep those offsets.
     */
    public Spanned buildAutoLinkText(String bodyText, AutoLinkTextView textView){
        // Unlike buildFormattedText, this method does no mention parsing and no Linkify pass.
        SpannableString spannableString;
        spannableString = textView.makeSpannableString(bodyText);
        addEmoticonSpans(spannableString, bodyText, textView);
        return spannableString;
    }

    /**
     * Build a styled text string to apply to a text view.
     *
     * @param atInfo comma separated mention entries, see {@link #parseAtData(String, String)}
     */
    public Spanned buildFormattedText(String bodyText, String atInfo, TextView textView, boolean showLinks) {
        // An early return here means a body that StringUtils.isBlank flags never reaches the
        // parsing or link steps.
        if (StringUtils.isBlank(bodyText)) {
            return new SpannableStringBuilder("");
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(bodyText);
        List<AtData> atDataList = null;
        // A null atInfo leaves the list null, which addAtLinks treats as no mentions.
        if (atInfo != null) {
            atDataList = parseAtData(atInfo, bodyText);
        }
        // With showLinks false, only emoticon spans are added.
        if (showLinks) {
            Linkify.addLinks(spannableStringBuilder,
                    Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            addAtLinks(spannableStringBuilder, atDataList);
            LinkUtils.applyLinks(bodyText, textView, spannableStringBuilder, new LinkUtils.OnClickListener() {
                @Override
                public void onLinkClick(String url) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Failures, such as no activity for the URI, are logged and not thrown
                        // back into the click handler.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Timber.tag(TextProcessor.class.getSimpleName()).e(e);
                    }
                }

                @Override
                public void onTextClick() {

                }
            });
        }
        // Emoticons are added last. The earlier steps only add spans and never change the text, so
        // the body offsets still match.
        addEmoticonSpans(spannableStringBuilder, bodyText, textView);
        return spannableStringBuilder;
    }

    public Spanned buildText(String bodyText, TextView textView, boolean showLinks) {
        return buildFormattedText(bodyText, null, textView, showLinks);
    }

    /**
     * Checks in order: direction 1 with a text-for-receiver extra, then direction 0 with a
     * text-for-sender extra, then encrypted equal to "true", then the plain body. An encrypted
     * message gives the formatted notice, then "\n--\n", then the body; the notice names the
     * target app's label, or "(unknown)" when there is no app or no label. A direction other than
     * 0 or 1 skips the first two checks.
     */
    public String resolveDisplayText(Message message, String messageBody) {
        String subjectOrBody;
        if ((message.direction == 1) && message.getExtra("text-for-receiver") != null) {
            subjectOrBody = message.getExtra("text-for-receiver");
        } else if ((message.direction == 0) && message.getExtra("text-for-sender") != null) {
            subjectOrBody = message.getExtra("text-for-sender");
        } else if (TextUtils.equals("true", message.getExtra("encrypted"))) {
            String label = "(unknown)";
            ApplicationInfo targetApp = message.getTargetApp(context);
            if (targetApp == null) {
                label = "(unknown)";
            } else {
                String appLabel = getAppLabel(targetApp);
                if (appLabel != null) label = appLabel;
            }
            String encryptedMessage = context.getString(R.string.crypto_status_in_encryption_key, label);
            encryptedMessage += "\n--\n" + messageBody;
            subjectOrBody = encryptedMessage;
        } else {
            subjectOrBody = messageBody;
        }
        return subjectOrBody;
    }

    /**
     * Prefers appInfo.name, then the labelRes string, then the package name.
     * getResourcesForApplication runs first, so if it throws, the stack trace is printed and null
     * is returned even when appInfo.name is set.
     */
    public String getAppLabel(ApplicationInfo appInfo) {
        if (appInfo == null) return null;

        String label = null;
        String packageName;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(appInfo);
            if (appInfo.name != null) {
                label = appInfo.name;
            } else if (appInfo.labelRes != 0) {
                label = res.getString(appInfo.labelRes);
            } else {
                packageName = appInfo.packageName;
                label = packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

}
