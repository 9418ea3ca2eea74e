/*
 * Decodes a QR code from an image path in two stages. load() first reads only the image size, then
 * decodes the file downsampled by a power of two. decode() passes the pixels to ZXing, limited to
 * QR codes, first with the hybrid binarizer. If that finds nothing, it tries the same pixels again
 * with the global histogram binarizer before returning null.
 */
package com.common.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture file. Returns null when the file can't be read or holds no code.
 */
public class QRCodeDecoder {

    /**
     * Limit for the longer side after downsampling; the result stays below twice this value.
     */
    private static final int MAX_SIDE = 1024;

    public static String decode(String path) {
        Bitmap bitmap = load(path);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; a 2000 by 1500 bitmap needs 3,000,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Character set used when reading the code's text bytes.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            try {
                // Same luminance source with a different binarizer; null is returned only if this
                // pass also finds nothing.
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (NotFoundException ignored) {
                return null;
            }
        }
    }

    /** Loads the picture scaled down so neither side is much over 1024 px. */
    private static Bitmap load(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing size from the bounds pass means the file is missing or is not a decodable
        // image.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        // Doubles the sample while halving again would still leave the longer side at or above
        // 1024. For a 4000 by 3000 image: 4000/2 = 2000 is at least 1024, so sample becomes 2;
        // 4000/4 = 1000 is below 1024, so it stops, giving 2000 by 1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Can still return null if the full decode fails.
        return BitmapFactory.decodeFile(path, options);
    }
}
