/*
 * Turns text into a QR code bitmap with ZXing. The writer returns a BitMatrix for the requested
 * side, each set module becomes the chosen colour and each clear one white, and an optional logo
 * is drawn over the centre. All the two-argument methods differ only in name, use black, and end
 * in createQrCode.
 */
package com.common.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square QR code bitmap of the given side in pixels (black on white unless a
 * colour is given). Returns null when the text can't be encoded.
 */
public class QRCodeEncoder {

    public static Bitmap encodeQrCode(String content, int size) {
        return encodeQrCode(content, size, Color.BLACK);
    }

    public static Bitmap encodeQrCode(String content, int size, int color) {
        return createQrCode(content, size, color, null);
    }

    public static Bitmap encodeQRCode(String content, int size) {
        return encodeQrCode(content, size, Color.BLACK);
    }

    public static Bitmap createQRCode(String content, int size) {
        return encodeQrCode(content, size, Color.BLACK);
    }

    public static Bitmap encode(String content, int size) {
        return encodeQrCode(content, size, Color.BLACK);
    }

    /** With a logo, the logo covers the middle fifth; the high error-correction level keeps the code readable. */
    public static Bitmap createQrCode(String content, int size, int color, Bitmap logo) {
        // Null or empty text, or a side of zero or less, returns null before any encoding.
        if (content == null || content.isEmpty() || size <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is the highest error-correction level, about 30 percent recoverable, and the
        // logo drawn over the centre depends on that.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone one module wide instead of the writer's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix may be larger than the requested size when the code needs more pixels, so the
        // bitmap takes its size from the matrix.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The matrix is indexed by x and then y, while the pixel array is row-major at y *
                // width + x.
                pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            // For size 500, side is 100 and left and top are 200, so the logo is stretched into
            // the square from 200 to 300 whatever its own aspect ratio.
            float side = width / 5f;
            float left = (width - side) / 2f;
            float top = (height - side) / 2f;
            new Canvas(bitmap).drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                    new RectF(left, top, left + side, top + side), null);
        }
        return bitmap;
    }
}
