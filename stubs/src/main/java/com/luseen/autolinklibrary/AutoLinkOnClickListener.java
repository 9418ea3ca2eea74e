/* Stand-in for the unserved library AutoLinkTextView (package com.luseen.autolinklibrary): only the members this app calls. */
package com.luseen.autolinklibrary;

/** Called with the mode, the matched text and its bounds when a link is clicked. */
public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode mode, String matchedText, int start, int end);
}
