/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.utils.io): only the members this app calls. */
package com.yuyh.library.utils.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Bitmap helpers. The image type of a file is read from its first bytes (JPEG, PNG, GIF, BMP,
 * WebP); when the file can't be read, from its extension.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** "jpg", "png", "gif", "bmp", "webp" or null (not an image). */
    private static String imageType(String path) {
        if (path == null) return null;
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            n = in.read(head);
        } catch (IOException e) {
            n = -1;
        } finally {
            IOUtils.close(in);
        }
        if (n >= 3) {
            if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) return "jpg";
            if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return "png";
            if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') return "gif";
            if (head[0] == 'B' && head[1] == 'M') return "bmp";
            if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                    && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') return "webp";
            return null;
        }
        if (n >= 0) return null;
        String ext = FileUtils.getExtension(path).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "jpg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return ext;
            default:
                return null;
        }
    }

    public static boolean isImage(String path) {
        return imageType(path) != null;
    }

    public static boolean isImageFile(String path) {
        return isImage(path);
    }

    /** A GIF: sent as it is (not compressed) and not editable. */
    public static boolean isGif(String path) {
        return "gif".equals(imageType(path));
    }

    public static boolean isNotEditable(String path) {
        return isGif(path);
    }

    /** A BMP. */
    public static boolean isBmp(String path) {
        return "bmp".equals(imageType(path));
    }

    /** A WebP. */
    public static boolean isWebp(String path) {
        return "webp".equals(imageType(path));
    }

    /** BMP and WebP images are shown and saved as PNG copies. */
    public static boolean shouldConvertToPng(String path) {
        return isBmp(path) || isWebp(path);
    }

    /** Only JPEG files carry an EXIF rotation to apply; others keep their orientation. */
    public static boolean shouldKeepOrientation(String path) {
        return !"jpg".equals(imageType(path));
    }

    /** The EXIF rotation of the image in degrees (0, 90, 180, 270). */
    public static int getRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The bitmap at an http(s) address or a file path; null when it can't be had. */
    public static Bitmap loadBitmap(String source) {
        if (source == null || source.length() == 0) return null;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                IOUtils.close(in);
                if (connection != null) connection.disconnect();
            }
        }
        return BitmapFactory.decodeFile(source.startsWith("file://") ? source.substring(7) : source);
    }

    /** The bitmap scaled by sx and sy. */
    public static Bitmap scaleImage(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to path (parent folders made): JPEG for a .jpg/.jpeg name, else PNG.
     * False when the bitmap is null or writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String ext = FileUtils.getExtension(path).toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = ext.equals("jpg") || ext.equals("jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.close(out);
        }
    }
}
