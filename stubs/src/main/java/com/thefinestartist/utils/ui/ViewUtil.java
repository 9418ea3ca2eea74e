/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** toBitmap: draws the view into a new bitmap of its size. */
public class ViewUtil {
    public static Bitmap toBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            w = Math.max(1, view.getMeasuredWidth());
            h = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
