/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard;

import sj.keyboard.filter.EmojiFilter;

/** The emoji filter the app puts on its chat and mass-message inputs (same work as EmojiFilter). */
public class CommonEmojiFilter extends EmojiFilter {
}
