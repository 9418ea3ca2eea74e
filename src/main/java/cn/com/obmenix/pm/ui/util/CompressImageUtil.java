/*
 * Shrinks a photo on disk. getCompressedBytes reads the EXIF rotation and decodes the file
 * subsampled toward an 800×480 bound. It then passes the bitmap to compressBitmap, which lowers
 * JPEG quality until the data is about 100 KB and applies the rotation. compressToFile runs that
 * pipeline and writes the result to another file. Every method is static and no state is shared
 * between calls.
 */
package cn.com.obmenix.pm.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片
 */
public class CompressImageUtil {

    /**
     * Returns without writing when getCompressedBytes yields null, that is, when the source could
     * not be decoded. The JPEG bytes are decoded again and saved as PNG, so the target holds
     * lossless PNG data whatever its extension, and the PNG encoder ignores the quality value 100.
     */
    public static void compressToFile(String path, String targetFile) {
        byte[] data = getCompressedBytes(path);
        if (data == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Re-encodes image as JPEG, lowering quality in steps of 10 until the size in whole KB is at
     * most maxSize or quality reaches 0. A nonzero rotate, in degrees, is then applied.
     */
    public static byte[] compressBitmap(Bitmap image, int maxSize, int rotate) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
        int options = 100;
        // Size is compared in whole kilobytes by integer division, so with maxSize 100 a result of
        // 102399 bytes (100 KB) already passes. For example, if quality 100 gives 300 KB, 90 gives
        // 180 KB and 80 gives 95 KB, the loop stops at 80. If the image never fits, the last pass
        // runs at quality 0.
        while (baos.toByteArray().length / 1024 > maxSize && options > 0) {
            options -= 10;
            // The reset is needed because compress appends to the stream; without it each pass
            // would add to the bytes of the previous one.
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩到原来的(1~90)%
        }

        // Rotation works on the bytes already compressed: they are decoded, rotated and re-encoded
        // at quality 100, so the size limit holds only before this step.
        if (rotate != 0) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The unrotated copy is recycled only when a new bitmap came back; the caller's image
            // is not recycled here.
            if (bm != null) {
                bitmap.recycle();
                bitmap = bm;
            }

            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bitmap.recycle();
        }
        return baos.toByteArray();
    }


    public static byte[] getCompressedBytes(String path) {

        // 获取数码相机拍摄图片的旋转角度
        // 解决了图像的旋转问题
        int rotate = getExifRotation(path);

        // 解决了成像时，图片被"压缩"的问题
        // 根据图片长宽比压缩
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只读取图片尺寸
        BitmapFactory.decodeFile(path, opts);// 此时返回bm为空
        opts.inJustDecodeBounds = false;

        int dh = 800;// 长
        int dw = 480;// 宽
        int width = opts.outWidth;// 原始宽度
        int height = opts.outHeight;// 原始高度
        int scale = 1;
        // Example: a 3000×4000 portrait photo takes the height branch, 4000/800 = 5. BitmapFactory
        // rounds inSampleSize down to a power of two, so it decodes at 4, giving 750×1000. A
        // square image matches neither branch and keeps scale 1.
        if (width > height && width > dw) {// 如果宽度大的话根据宽度固定大小缩放
            scale = (int) ((float) width / dw);
        } else if (width < height && height > dh) {// 如果高度高的话根据高度固定大小缩放
            scale = (int) ((float) height / dh);
        }

        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;// 设置缩放比例

        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        // The decode gives null when the file is missing or is not a decodable image, and the
        // caller then gets null.
        if (bm == null) {
            return null;
        }
        // The quality target here is 100 KB.
        return compressBitmap(bm, 100, rotate);// 压缩好比例大小后再进行质量压缩
    }

    public static int getExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations are mapped; flipped, transposed and undefined
            // orientations give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    degree = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    degree = 270;
                    break;
                }
                default: {
                    degree = 0;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return degree;
    }
}
