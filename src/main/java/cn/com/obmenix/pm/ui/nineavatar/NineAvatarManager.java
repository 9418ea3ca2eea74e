package cn.com.obmenix.pm.ui.nineavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Draws group avatars from up to nine member avatars: one picture fills the square, two to four
 * go in two columns, five to nine in three; an incomplete top row is centred. The result is saved
 * as a PNG in the cache folder, named after its urls and size (reused while every member's
 * picture was there), and handed back as a
 * {@link NineAvatar}. Pictures are fetched with the loader given to {@link #init}, so create must
 * run off the main thread.
 */
public class NineAvatarManager {

    public static final int MAX_CELLS = 9;

    private static final NineAvatarManager INSTANCE = new NineAvatarManager();

    public Context context;
    public NineSingleBitmapLoader loader;

    public static NineAvatarManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, NineSingleBitmapLoader loader) {
        this.context = context.getApplicationContext();
        this.loader = loader;
    }

    /**
     * @param urls        member avatar urls, the first nine are used
     * @param size        side of the (square) picture in px
     * @param gap         space between and around the cells in px (callers give about 2dp)
     * @param bgColor     colour behind the cells
     * @param placeholder drawable for a cell whose picture can't be loaded
     * @return the saved avatar, or null if it could not be written
     */
    public NineAvatar create(List<String> urls, int size, int gap, int bgColor, int placeholder) {
        if (context == null) {
            throw new IllegalStateException("NineAvatarManager.init was not called");
        }
        int count = Math.min(urls.size(), MAX_CELLS);
        File file = new File(new File(context.getCacheDir(), "nine_avatar"),
                fileName(urls.subList(0, count), size, gap, bgColor));
        if (file.exists() && file.length() > 0) {
            return new NineAvatar(Uri.fromFile(file).toString());
        }

        int side = Math.max(size, 1);
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);

        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int space = Math.max(0, Math.min(gap, side / 10));
        int cell = Math.max(1, (side - space * (columns + 1)) / columns);
        int top = (side - rows * cell - (rows - 1) * space) / 2;
        int firstRowCount = count - (rows - 1) * columns;

        boolean complete = true;
        Drawable placeholderDrawable = placeholder != 0 ? ContextCompat.getDrawable(context, placeholder) : null;
        for (int i = 0; i < count; i++) {
            int row;
            int column;
            int rowCount;
            if (i < firstRowCount) {
                row = 0;
                column = i;
                rowCount = firstRowCount;
            } else {
                row = 1 + (i - firstRowCount) / columns;
                column = (i - firstRowCount) % columns;
                rowCount = columns;
            }
            int left = (side - rowCount * cell - (rowCount - 1) * space) / 2 + column * (cell + space);
            int cellTop = top + row * (cell + space);
            Rect dst = new Rect(left, cellTop, left + cell, cellTop + cell);

            Bitmap bitmap = loader != null ? loader.loadBitmap(urls.get(i)) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, dst, null);
            } else {
                complete = false;
                if (placeholderDrawable != null) {
                    placeholderDrawable.setBounds(dst);
                    placeholderDrawable.draw(canvas);
                }
            }
        }
        File[] stale = file.getParentFile().listFiles();
        if (stale != null) {
            for (File old : stale) {
                if (old.getName().endsWith("_" + file.getName())) {
                    old.delete();
                }
            }
        }
        if (!complete) {
            // A picture with placeholders is not reused: the next create tries the members again.
            file = new File(file.getParentFile(), System.currentTimeMillis() + "_" + file.getName());
        }

        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new NineAvatar(Uri.fromFile(file).toString());
    }

    private static String fileName(List<String> urls, int size, int gap, int bgColor) {
        StringBuilder key = new StringBuilder();
        for (String url : urls) {
            key.append(url).append('\n');
        }
        key.append(size).append('/').append(gap).append('#').append(bgColor);
        return Integer.toHexString(key.toString().hashCode()) + "_" + urls.size() + ".png";
    }
}
