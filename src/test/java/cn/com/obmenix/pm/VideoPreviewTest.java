/*
 * Stages one recorded video file and a media-store provider that reports only that video, then
 * opens the chat's picture picker, taps the video and waits for its preview to show a visible
 * PhotoView. The provider reads the static file field, so the test writes the file before
 * registering the provider. The PhotoView search walks the preview's view tree and skips anything
 * that is not visible.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.syrorix.library.picker.GLPicturePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A video the phone recorded, tapped in the chat's picture picker: its preview shows it in a PhotoView that Glide fills. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest extends AppDriver.ServerTest {
    /**
     * Shared by the test and the provider; the test sets it before the picker queries.
     */
    static File video;

    /** The phone's media store: one recorded video, no pictures. */
    public static class Videos extends PictureTest.Gallery {
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            // A non-video URI gets an empty cursor that still has the requested columns, so the
            // picker lists no pictures.
            if (!uri.getPath().contains("/video/")) return rows;
            Map<String, Object> row = Map.of("_id", 1, "_data", video.getPath(), "date_added", video.lastModified() / 1000, "duration", 3000);
            MatrixCursor.RowBuilder added = rows.newRow();
            // Fills only the requested columns, in their order; a column missing from the map gets
            // null. The date_added value turns milliseconds into seconds, e.g. 1700000000123
            // becomes 1700000000.
            for (String c : columns) added.add(row.get(c));
            return rows;
        }
    }

    static PhotoView shownPhotoView(View v) {
        // A hidden view returns null before its children are searched, so a PhotoView under a
        // hidden parent is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof PhotoView) return (PhotoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PhotoView found = shownPhotoView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recordedVideoIsPreviewedInAPhotoView() throws Exception {
        video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VID_0001.mp4");
        video.getParentFile().mkdirs();
        // Gives the file content so the provider's _data path points at a real file on disk.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        Robolectric.setupContentProvider(Videos.class, "media");

        GLPicturePickerActivity picker = PictureTest.picker(this, chatWithU1002());
        // The first grid cell is the only item, the video.
        AppDriver.tap(picker.gridView.getChildAt(0));
        GLPicturePreviewActivity preview = (GLPicturePreviewActivity) driver.follow(picker, 5000);
        // Waits up to 10 seconds, since Glide fills the preview asynchronously.
        assertTrue(driver.waitFor(() -> shownPhotoView(preview.getWindow().getDecorView()) != null, 10000));
        StartApp.show(preview, 1);
    }
}
