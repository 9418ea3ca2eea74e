/* Stand-in for the unserved library AutoLinkTextView (package com.luseen.autolinklibrary): only the members this app calls. */
package com.luseen.autolinklibrary;

/** The kinds of text an AutoLinkTextView turns into links. */
public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL,
    MODE_CUSTOM
}
