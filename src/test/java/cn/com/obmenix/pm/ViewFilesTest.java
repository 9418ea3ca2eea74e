package cn.com.obmenix.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.piasy.biv.view.BigImageView;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.obmenix.pm.content.chat.ChatFileViewHandler;
import cn.com.obmenix.pm.content.chat.ChatPicViewHandler;
import cn.com.obmenix.pm.content.chat.ChatViewHandler;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.WifiShareFileActivity;
import cn.com.obmenix.pm.service.ShareFileService;

/** Job B, view files and pictures: a picture and a file received from u1002 are opened from their bubbles and fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class ViewFilesTest extends AppDriver.ServerTest {
    Socket bob;
    ChatsActivity chats;

    @Before
    public void setUp() throws Exception {
        bindDownloader();
    }

    /** The HTTP downloader's service (declared in the manifest), bound as Android would bind it. */
    static void bindDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        // Android runs it in its own process (":filedownloader"), whose progress reaches this process's gate over
        // the binder; here the two share one static flow, whose receiver the service has just taken
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** u1002's client uploads the bytes to the file socket, then sends u1001 a message with the attachment over the core link. */
    String guid;

    void bobSends(String name, byte[] data, boolean picture) throws Exception {
        guid = java.util.UUID.randomUUID().toString();
        String source = "u1002." + guid + name.substring(name.lastIndexOf('.'));
        try (Socket upload = new Socket("127.0.0.1", server.filePort())) {
            DataOutputStream out = new DataOutputStream(upload.getOutputStream());
            byte[] path = source.getBytes(StandardCharsets.UTF_8);
            out.writeBytes("upload");
            out.writeInt(path.length);
            out.write(path);
            out.writeInt(data.length);
            out.write(data);
            out.writeBytes("end");
            out.flush();
            assertEquals('o', upload.getInputStream().read());
        }
        if (bob == null) LocationTest.u1002(bob = new Socket("127.0.0.1", server.tcpPort()));   // one link for all he sends
        Writer out = new java.io.OutputStreamWriter(bob.getOutputStream(), StandardCharsets.UTF_8);
        out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-" + guid
                + "' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>{" + guid + "}</body>"
                + "<attachments><attachment" + (picture ? " auto-display='true'" : "") + "><name>" + name + "</name><format>"
                + name.substring(name.lastIndexOf('.') + 1) + "</format><size>" + data.length + "</size><source>" + source
                + "</source><id>" + guid + "</id></attachment></attachments>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
        out.flush();
    }

    /** Logged in from the launcher, the chat with u1002 open, its last row drawn by this kind of row. */
    ChatViewHandler lastRowOfChatWithU1002(Class<? extends ChatViewHandler> row) {
        // the person opens the chat once the message has come in with the login's offline sync
        Main_Activity main = loggedIn();
        assertTrue(driver.waitFor(() -> cn.com.obmenix.pm.manager.AppClient.getInstance().getMessageManager().getMessageByUuid("bob-" + guid) != null, 10000));
        chats = chatWithU1002(main);
        RecyclerView list = chats.chatFragment.messageList;
        ChatViewHandler[] last = new ChatViewHandler[1];
        assertTrue(driver.waitFor(() -> list.getChildCount() > 0 && row.isInstance(last[0] =
                (ChatViewHandler) list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1))), 10000));
        return last[0];
    }

    @Test
    public void receivedPictureOpensInTheBrowserFromTheServer() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bobSends("photo.jpg", jpeg.toByteArray(), true);
        ChatViewHandler row = lastRowOfChatWithU1002(ChatPicViewHandler.class);
        row.itemView.findViewById(R.id.message_pic).performClick();

        GLPictureBrowseActivity browse = (GLPictureBrowseActivity) driver.follow(chats, 5000);
        assertNotNull("no picture browser", browse);
        File[] shown = new File[1];
        assertTrue(driver.waitFor(() -> (shown[0] = ((BigImageView) browse.imageViewer.getCurrentView()).getCurrentImageFile()) != null, 10000));
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(shown[0].toPath()));
    }

    @Test
    public void receivedFileIsDownloadedAndOpened() throws Exception {
        byte[] report = "quarterly figures".getBytes(StandardCharsets.UTF_8);
        bobSends("report.txt", report, false);
        ChatViewHandler row = lastRowOfChatWithU1002(ChatFileViewHandler.class);
        AppDriver.tap(row.itemView.findViewById(R.id.chat_file_body_view));   // fetched from the server...
        File local = new File(row.message.attachments.get(0).absoluteFile(row.message));
        RecyclerView list = chats.chatFragment.messageList;
        ChatViewHandler[] done = new ChatViewHandler[1];
        assertTrue(driver.waitFor(() -> (done[0] = (ChatViewHandler) list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1)))
                .message.attachments.get(0).ftresult == Message.Attachment.FtResult.SUCCESS, 10000));
        assertArrayEquals(report, Files.readAllBytes(local.toPath()));

        done[0].itemView.findViewById(R.id.chat_file_body_view).performClick();   // ...and, once there, opened
        Intent[] opened = new Intent[1];
        assertTrue(driver.waitFor(() -> (opened[0] = AppDriver.nextStarted(chats)) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertTrue(String.valueOf(opened[0].getData()), String.valueOf(opened[0].getData()).endsWith(local.getName()));
    }

    /** The chat's row that shows the message of this uuid, or null. */
    static ChatViewHandler rowOf(RecyclerView list, String uuid) {
        for (int k = 0; k < list.getChildCount(); k++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(k));
            if (holder instanceof ChatViewHandler && ((ChatViewHandler) holder).message != null
                    && uuid.equals(((ChatViewHandler) holder).message.uuid)) return (ChatViewHandler) holder;
        }
        return null;
    }

    /** A downloaded file sent over Wi-Fi is served at its QR code's link; a file not shared is not. */
    @Test
    public void aFileSentOverWifiIsServedAndNoOtherFile() throws Exception {
        bobSends("notes.txt", "minutes".getBytes(StandardCharsets.UTF_8), false);
        String notes = "bob-" + guid;
        byte[] report = "quarterly figures".getBytes(StandardCharsets.UTF_8);
        bobSends("report.txt", report, false);
        lastRowOfChatWithU1002(ChatFileViewHandler.class);
        RecyclerView list = chats.chatFragment.messageList;
        File[] local = new File[2];
        String[] uuids = {notes, "bob-" + guid};
        for (int i = 0; i < 2; i++) {   // both downloaded by a tap on their bubbles
            String uuid = uuids[i];
            ChatViewHandler[] row = new ChatViewHandler[1];
            assertTrue(driver.waitFor(() -> (row[0] = rowOf(list, uuid)) != null, 10000));
            local[i] = new File(row[0].message.attachments.get(0).absoluteFile(row[0].message));
            AppDriver.tap(row[0].itemView.findViewById(R.id.chat_file_body_view));
            assertTrue(driver.waitFor(() -> rowOf(list, uuid) != null
                    && rowOf(list, uuid).message.attachments.get(0).ftresult == Message.Attachment.FtResult.SUCCESS, 10000));
        }
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));   // see AccountSettingsTest
        MessagingTest.longPressChoose(chats, R.string.wifi_send);   // the report, shared over Wi-Fi
        WifiShareFileActivity share = (WifiShareFileActivity) driver.follow(chats, 5000);
        AppDriver.tap(share.shareBt);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();   // run as Android would run it
        while (!ShareFileService.class.getName().equals(start.getComponent().getClassName()))   // after the app's other services
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<ShareFileService> service
                = Robolectric.buildService(ShareFileService.class, start).create().startCommand(0, 1);
        try {
            assertTrue(driver.waitFor(() -> share.link != null && share.qrcodeView.getHeight() > 0, 10000));   // its QR code shown
            StartApp.show(share, 1901);
            try (java.io.InputStream in = new java.net.URL(share.link).openStream()) {   // the link of its QR code
                assertArrayEquals(report, in.readAllBytes());
            }
            java.net.URL other = new java.net.URL(ShareFileService.shareUrl + "?path=" + java.net.URLEncoder.encode(local[0].getPath(), "UTF-8"));
            assertEquals(404, ((java.net.HttpURLConnection) other.openConnection()).getResponseCode());   // the notes, not shared
        } finally {
            service.destroy();
        }
    }
}
