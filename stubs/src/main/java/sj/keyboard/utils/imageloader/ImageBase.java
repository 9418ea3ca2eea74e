/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/** Image URIs of the keyboard: drawable://name (app drawable), assets://path, or any content URI; a name that is no URI (an emoji) is drawn as its text. */
public class ImageBase {
    public enum Scheme {
        DRAWABLE("drawable"), ASSETS("assets"), FILE("file"), HTTP("http"), UNKNOWN("");

        private final String scheme;
        private final String prefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.prefix = scheme + "://";
        }

        public String toUri(String path) {
            return prefix + path;
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && uri.startsWith(s.prefix)) return s;
                }
            }
            return UNKNOWN;
        }

        public String crop(String uri) {
            return uri.substring(prefix.length());
        }
    }

    /** Loads the drawable an icon URI names, or null. */
    public static Drawable loadDrawable(Context context, String uri) {
        if (uri == null) return null;
        if (Uri.parse(uri).getScheme() == null) return new TextIcon(uri, 24 * context.getResources().getDisplayMetrics().density);
        try {
            Scheme scheme = Scheme.ofUri(uri);
            if (scheme == Scheme.DRAWABLE) {
                int id = context.getResources().getIdentifier(scheme.crop(uri), "drawable", context.getPackageName());
                return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
            }
            InputStream in = scheme == Scheme.ASSETS
                    ? context.getAssets().open(scheme.crop(uri))
                    : context.getContentResolver().openInputStream(Uri.parse(uri));
            try {
                return Drawable.createFromStream(in, uri);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Its text, centred and as high as most of its bounds. */
    static class TextIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int size;

        TextIcon(String text, float size) {
            this.text = text;
            this.size = Math.round(size);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setTextSize(getBounds().height() * 0.8f);
            canvas.drawText(text, getBounds().exactCenterX(), getBounds().exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
