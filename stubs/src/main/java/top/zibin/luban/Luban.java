/* Stand-in for the unserved library Luban (package top.zibin.luban): only the members this app calls. Compresses pictures
 * with Bitmap: files at or under the ignore size are returned as they are; bigger ones are decoded with a sample size that
 * keeps the long side near 1280 px, turned upright from their EXIF orientation and saved as JPEG in the target folder. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String targetDir;
        private int ignoreKb = 100;
        private final List<String> paths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        /** setTargetDir(dir): where compressed copies go (default: the app cache). */
        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        /** ignoreBy(kb): files up to this size are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        /** load(path) */
        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** load(list) of paths or files. */
        public <T> Builder load(List<T> items) {
            for (T item : items) {
                paths.add(item instanceof File ? ((File) item).getAbsolutePath() : String.valueOf(item));
            }
            return this;
        }

        /** get(): compresses every loaded picture, in order. */
        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (String p : paths) {
                out.add(compress(p));
            }
            return out;
        }

        /** get(path): compresses that one picture. */
        public File get(String path) throws IOException {
            return compress(path);
        }

        private File compress(String path) throws IOException {
            File src = new File(path);
            if (!src.isFile()) {
                throw new IOException("no such picture: " + path);
            }
            if (src.length() <= ignoreKb * 1024L) {
                return src;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return src; // not a picture Bitmap can read: handed on unchanged
            }
            int longSide = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (longSide / (opts.inSampleSize * 2) >= 1280) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            int degrees = new ExifInterface(path).getRotationDegrees();
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            return out;
        }
    }
}
