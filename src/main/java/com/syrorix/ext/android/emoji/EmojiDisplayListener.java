/*
 * Lets a caller handle each emoji match in place of the default image span.
 */
package com.syrorix.ext.android.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiDisplayListener {

    void onEmojiMatch(Context context, Spannable spannable, String code, int iconSize, int start, int end);

}
