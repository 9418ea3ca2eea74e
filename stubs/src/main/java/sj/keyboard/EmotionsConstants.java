/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard;

/** Action types passed to EmoticonClickListener.onEmoticonClick. */
public class EmotionsConstants {
    public static final int EMOTICON_CLICK_EMOJI = 1;
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
    public static final int EMOTICON_CLICK_PM_EMOJI = 3;
    public static final int EMOTICON_CLICK_DEF_EMOJI = 4;
}
