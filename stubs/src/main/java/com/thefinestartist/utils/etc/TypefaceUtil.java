/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.etc;

import android.graphics.Typeface;
import android.widget.TextView;

import com.thefinestartist.utils.content.ContextUtil;

/** setTypeface = set a typeface from the app's assets on a text view (left as it is when the font is absent). */
public class TypefaceUtil {
    public static void setTypeface(String assetPath, TextView textView) {
        try {
            textView.setTypeface(Typeface.createFromAsset(ContextUtil.getContext().getAssets(), assetPath));
        } catch (RuntimeException e) {
            // the font is not shipped: the view keeps its typeface
        }
    }
}
