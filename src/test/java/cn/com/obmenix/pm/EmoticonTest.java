package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Writer;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.content.chat.ChatPicViewHandler;
import cn.com.obmenix.pm.ui.activity.SecretPicViewActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.view.PmEmotionsKeyboard;
import sj.keyboard.widget.EmoticonPageView;
import androidx.recyclerview.widget.RecyclerView;

/** Job B, emoticons and burn-after-reading: an emoji picked in the chat keyboard's emoticon panel is sent to the colleague; a secret text unopened shows only its label; a secret picture from him, opened and pressed in its viewer, is recorded read on the server. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonTest extends AppDriver.ServerTest {
    Socket bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    @Test
    public void emojiPickedInThePanelIsSent() {
        ChatFragment chat = chatWithU1002().chatFragment;
        PmEmotionsKeyboard keyboard = chat.keyboard;
        keyboard.emojBt.performClick();   // the emoticon panel, its first page: the app's emoji
        GridView[] grid = new GridView[1];
        assertTrue(driver.waitFor(() -> keyboard.funcView.getChildCount() > 0
                && (grid[0] = ((EmoticonPageView) keyboard.funcView.getChildAt(0)).getEmoticonsGridView()).getChildCount() > 0, 5000));
        grid[0].getChildAt(0).performClick();
        String emoji = keyboard.getEtChat().getText().toString();
        assertTrue(emoji, !emoji.isEmpty());
        keyboard.operateBt.performClick();
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains(emoji)), 10000));
    }

    @Test
    public void unopenedSecretTextShowsOnlyItsLabel() throws Exception {
        bob = new Socket("127.0.0.1", server.tcpPort());
        Writer out = LocationTest.u1002(bob);
        out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-s1' retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='secret'><subject/><body>burn me</body><summary from='u1002' to='u1001' type='chat'/></message></message>");
        out.flush();
        RecyclerView list = chatWithU1002().chatFragment.messageList;
        View[] words = new View[1];
        assertTrue(driver.waitFor(() -> (words[0] = AppDriver.viewWithText(list, "burn me")) != null, 10000));
        View row = list.findContainingItemView(words[0]);
        assertTrue(!words[0].isShown() && row.findViewById(R.id.text_secret).isShown());   // 阅后即焚, not the words
    }

    @Test
    public void secretPictureOpenedIsReadOnTheServer() throws Exception {
        ViewFilesTest.bindDownloader();   // the HTTP downloader's service, bound as Android would bind it
        // u1002's client uploads a picture to the file socket and sends it to u1001 in burn-after-reading mode
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String guid = java.util.UUID.randomUUID().toString(), source = "u1002." + guid + ".jpg";
        try (Socket upload = new Socket("127.0.0.1", server.filePort())) {
            DataOutputStream out = new DataOutputStream(upload.getOutputStream());
            out.writeBytes("upload");
            out.writeInt(source.length());
            out.writeBytes(source);
            out.writeInt(jpeg.size());
            out.write(jpeg.toByteArray());
            out.writeBytes("end");
            out.flush();
            upload.getInputStream().read();
        }
        bob = new Socket("127.0.0.1", server.tcpPort());
        Writer out = LocationTest.u1002(bob);
        out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-" + guid
                + "' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='secret'><subject/><body>{" + guid + "}</body>"
                + "<attachments><attachment auto-display='true'><name>photo.jpg</name><format>jpg</format><size>" + jpeg.size()
                + "</size><source>" + source + "</source><id>" + guid + "</id></attachment></attachments>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
        out.flush();

        ChatsActivity chats = chatWithU1002();
        RecyclerView list = chats.chatFragment.messageList;
        ChatPicViewHandler[] row = new ChatPicViewHandler[1];
        View[] picture = new View[1];
        // the last row, a secret picture, downloaded: its tap opens the viewer
        assertTrue(driver.waitFor(() -> list.getChildCount() > 0 && list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1))
                instanceof ChatPicViewHandler && shadowOf(picture[0] = (row[0] = (ChatPicViewHandler) list.getChildViewHolder(
                list.getChildAt(list.getChildCount() - 1))).itemView.findViewById(R.id.message_pic_layout)).getOnClickListener()
                == row[0].openSecretListener, 15000));
        picture[0].performClick();
        SecretPicViewActivity viewer = (SecretPicViewActivity) driver.follow(chats, 5000);
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));   // pressed to see it
        String key = row[0].message.opaqueTimestamp + "|u1001";
        assertTrue(server.store().fireReads.toString(), driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().fireReads.containsKey(key) && server.store().fireReads.get(key).contains("u1001");
            }
        }, 10000));
    }
}
