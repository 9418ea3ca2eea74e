package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.syrorix.library.picker.GLPicturePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.obmenix.pm.audio.LTAudioRecordManager;
import cn.com.obmenix.pm.content.chat.ChatPicViewHandler;
import cn.com.obmenix.pm.content.chat.ChatVoiceViewHandler;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;

/** Job B, a picture (from the picker or its preview) and a voice message sent in a one-to-one chat: uploaded through the file socket, sent and shown. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest extends AppDriver.ServerTest {
    /** The phone's media store: the pictures on its external storage. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            if (!uri.getPath().contains("/images/")) return rows;
            for (File p : picture.getParentFile().listFiles((d, n) -> n.endsWith(".jpg"))) {   // the camera folder's pictures
                Map<String, Object> row = Map.of("_id", rows.getCount() + 1, "_data", p.getPath(), "_display_name", p.getName(),
                        "_size", p.length(), "mime_type", "image/jpeg", "date_added", p.lastModified() / 1000);
                MatrixCursor.RowBuilder added = rows.newRow();
                for (String c : columns) added.add(row.get(c));
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // a picture taken with the phone's camera, in its media store
        Gallery.picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        Gallery.picture.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** The message sent to u1002 with an attachment, whose file the server holds with the size the message gives. */
    String sentAttachment() {
        String[] sent = new String[1];
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> (sent[0] = server.messagesFrom("u1001").stream()
                .filter(m -> m.contains("to=\"u1002\"") && m.contains("<attachment ")).findFirst().orElse(null)) != null, 15000));
        Matcher source = Pattern.compile("<source>([^<]+)</source>").matcher(sent[0]);
        assertTrue(sent[0], source.find() && server.store().files.containsKey(source.group(1)));
        assertTrue(sent[0], sent[0].contains("<size>" + server.store().files.get(source.group(1)).length + "</size>"));
        return sent[0];
    }

    /** The chat's last row is drawn by this kind of row. */
    boolean lastRowIs(ChatFragment chat, Class<?> row) {
        RecyclerView list = chat.messageList;
        return driver.waitFor(() -> list.getChildCount() > 0
                && row.isInstance(list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1))), 5000);
    }

    /** The chat's tool panel, its picture entry, and the picker showing the phone's one picture. */
    static GLPicturePickerActivity picker(AppDriver.ServerTest test, ChatsActivity chats) {
        test.tool(chats, R.string.chat_picture);
        return openedPicker(test, chats);
    }

    /** The picker the screen opened, showing the phone's pictures. */
    static GLPicturePickerActivity openedPicker(AppDriver.ServerTest test, Activity from) {
        GLPicturePickerActivity picker = (GLPicturePickerActivity) test.driver.follow(from, 5000);
        assertTrue(test.driver.waitFor(() -> picker.gridView.getChildCount() > 0, 5000));
        return picker;
    }

    /** A form's attach button, 图片 (its dialog's first choice), the album's first picture ticked and done: the picker's answer reaches the form. */
    static void attachedFromAlbum(AppDriver.ServerTest test, Activity form, View attach) throws Exception {
        new PictureTest().setUp();
        attach.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        GLPicturePickerActivity picker = openedPicker(test, form);
        AppDriver.tap(picker.gridView.getChildAt(0).findViewById(R.id.ck));
        picker.sendButton.performClick();
        assertTrue(test.driver.waitFor(picker::isFinishing, 5000));
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The result a finished screen gave back reaches the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the ticked picture is drawn
    public void pickedPictureIsUploadedSentAndShown() {
        ChatsActivity chats = chatWithU1002();
        GLPicturePickerActivity picker = picker(this, chats);
        AppDriver.tap(picker.gridView.getChildAt(0).findViewById(R.id.ck));   // ticked, then sent
        View pic = picker.gridView.getChildAt(0).findViewById(R.id.pic);   // ticked, it still shows its (black) picture, tinted
        Bitmap seen = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        pic.draw(new Canvas(seen));
        int square = picker.getColor(R.color.pic_pic_select_ft) | 0xFF000000;   // not a plain light-blue square
        assertTrue(Integer.toHexString(square), seen.getPixel(pic.getWidth() / 2, pic.getHeight() / 2) != square);
        picker.sendButton.performClick();
        returnResult(picker, chats);

        assertTrue(sentAttachment().contains("auto-display=\"true\""));         // sent as a picture...
        assertTrue(lastRowIs(chats.chatFragment, ChatPicViewHandler.class));   // ...and shown as one
    }

    @Test
    public void pictureSentFromItsPreviewIsSent() throws Exception {
        for (String later : new String[]{"IMG_0002.jpg", "IMG_0003.jpg"}) {   // two more pictures taken
            Files.copy(Gallery.picture.toPath(), new File(Gallery.picture.getParentFile(), later).toPath());
        }
        ChatsActivity chats = chatWithU1002();
        GLPicturePickerActivity picker = picker(this, chats);
        AppDriver.tap(picker.gridView.getChildAt(1));   // the second viewed large, ticked there and sent
        GLPicturePreviewActivity preview = (GLPicturePreviewActivity) driver.follow(picker, 5000);
        assertEquals("2/3", preview.titleView.getText().toString());
        preview.selectCheckBox.performClick();
        preview.sendButton.performClick();
        returnResult(preview, picker);   // the picker hands the preview's choice on
        returnResult(picker, chats);
        assertTrue(sentAttachment().contains("auto-display=\"true\""));
    }

    @Test
    public void albumsOfAPhoneWithNoPicturesAreListed() throws Exception {
        for (File p : Gallery.picture.getParentFile().listFiles()) p.delete();   // the phone holds no picture
        ChatsActivity chats = chatWithU1002();
        tool(chats, R.string.chat_picture);
        GLPicturePickerActivity picker = (GLPicturePickerActivity) driver.follow(chats, 5000);
        assertTrue(driver.waitFor(() -> !picker.groupNames.isEmpty(), 5000));   // the gallery read
        AppDriver.tap(picker.groupButton);   // the album button: its one album, no picture in it
        View albums = picker.groupWindow.getContentView();
        assertTrue(AppDriver.texts(albums).toString(), driver.waitFor(() ->
                AppDriver.texts(albums).containsAll(java.util.Arrays.asList(picker.currentGroup, "0")), 5000));
        if (Boolean.getBoolean("screens")) StartApp.show(picker, 6505);
    }

    @Test
    public void recordedVoiceIsUploadedSentAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ChatsActivity chats = chatWithU1002();
        ChatFragment chat = chats.chatFragment;
        chat.keyboard.operateBt.performClick();   // empty input: the voice button
        Button record = chat.keyboard.recordBt;
        assertEquals(View.VISIBLE, record.getVisibility());
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        MediaRecorder recorder = LTAudioRecordManager.getInstance(chats).recorder;
        assertNotNull(recorder);
        // the microphone: two seconds of silence as AMR (100 frames of 20 ms) where the recorder writes
        try (OutputStream o = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            o.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            o.write(new byte[100 * 13]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // held for two seconds
        record.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue(sentAttachment().contains("auto-download=\"true\""));   // sent as a voice message...
        assertTrue(lastRowIs(chat, ChatVoiceViewHandler.class));          // ...and shown as one
        RecyclerView list = chat.messageList;   // tapped, it plays: its row is drawn playing (animated)
        // a clip that lasts (the stand-in player's 100 ms one could end before its row was drawn playing)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        View row = list.getChildAt(list.getChildCount() - 1);
        // a person taps it once it no longer shows its upload in progress (a tap meanwhile is ignored)
        assertTrue(driver.waitFor(() -> ((ChatVoiceViewHandler) list.getChildViewHolder(row)).message.attachments.get(0).ftresult
                != cn.com.obmenix.pm.content.Message.Attachment.FtResult.INPROGRESS, 10000));
        View bubble = row.findViewById(R.id.bubble);
        bubble.performClick();
        assertTrue(driver.waitFor(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ryt_imgVoiceAnim)
                .getBackground() instanceof AnimationDrawable, 5000));
        bubble.performClick();   // tapped again, it stops
    }
}
