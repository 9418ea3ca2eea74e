/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

/** Called by EmoticonsEditText on every text change, to put emoticon spans on the new text. */
public abstract class EmoticonFilter {
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The picture stored in the app's assets under the emoticon's name, or null when there is none. */
    public static Drawable getDrawableFromAssets(Context context, String emoticonName) {
        if (context == null || emoticonName == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(emoticonName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
