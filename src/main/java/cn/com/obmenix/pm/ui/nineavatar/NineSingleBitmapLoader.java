package cn.com.obmenix.pm.ui.nineavatar;

import android.graphics.Bitmap;

/**
 * Loads one member's avatar for a nine-grid avatar. Called off the main thread; null when the
 * picture can't be had (the grid then shows the placeholder in that cell).
 */
public interface NineSingleBitmapLoader {

    Bitmap loadBitmap(String url);
}
