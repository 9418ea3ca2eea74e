package cn.com.obmenix.pm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Writer;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.chat.ChatPicViewHandler;
import cn.com.obmenix.pm.ui.activity.SecretPicViewActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.view.PmEmotionsKeyboard;
import sj.keyboard.widget.EmoticonPageView;
import androidx.recyclerview.widget.RecyclerView;

/** Job B, emoticons and burn-after-reading: an emoji picked in the chat keyboard's emoticon panel is sent to the colleague; a secret text unopened shows only its label and a finger on its bubble opens it; a secret picture from him, opened and pressed in its viewer, is recorded read on the server; rows bound again after a delete show and open their own message. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonTest extends AppDriver.ServerTest {
    Socket bob;
    Writer out;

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

    /** His and her own secret text, unopened, show 阅后即焚 (not the words), and a finger on the bubble's middle opens it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // texts measured as drawn: the label as big as it shows
    public void unopenedSecretTextShowsOnlyItsLabel() throws Exception {
        out = LocationTest.u1002(bob = new Socket("127.0.0.1", server.tcpPort()));
        out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-s1' retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='secret'><subject/><body>burn me</body><summary from='u1002' to='u1001' type='chat'/></message></message>");
        out.flush();
        ChatFragment chat = chatWithU1002().chatFragment;
        RecyclerView list = chat.messageList;
        View[] words = new View[1];
        assertTrue(driver.waitFor(() -> (words[0] = AppDriver.viewWithText(list, "burn me")) != null, 10000));
        View row = list.findContainingItemView(words[0]);
        assertTrue(!words[0].isShown() && row.findViewById(R.id.text_secret).isShown());   // 阅后即焚, not the words
        AppDriver.tap(row.findViewById(R.id.bubble));
        assertTrue("his words not opened", driver.waitFor(words[0]::isShown, 5000));

        AppDriver.tap(chat.keyboard.secretBt);   // her own, sent 阅后即焚
        chat.keyboard.getEtChat().setText("burn mine");
        chat.keyboard.operateBt.performClick();
        assertTrue(driver.waitFor(() -> (words[0] = AppDriver.viewWithText(list, "burn mine")) != null, 10000));
        View mine = list.findContainingItemView(words[0]);
        assertTrue(!words[0].isShown() && mine.findViewById(R.id.text_secret).isShown());
        AppDriver.tap(mine.findViewById(R.id.bubble));
        assertTrue("her words not opened", driver.waitFor(words[0]::isShown, 5000));
    }

    /** Bob (u1002, on his own client) uploads a picture to the file socket and sends it to u1001 in this mode (normal, secret): its uuid. */
    String bobSendsPicture(String mode) throws Exception {
        if (bob == null) out = LocationTest.u1002(bob = new Socket("127.0.0.1", server.tcpPort()));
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
        out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-" + guid
                + "' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='" + mode + "'><subject/><body>{" + guid + "}</body>"
                + "<attachments><attachment auto-display='true'><name>photo.jpg</name><format>jpg</format><size>" + jpeg.size()
                + "</size><source>" + source + "</source><id>" + guid + "</id></attachment></attachments>"
                + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
        out.flush();
        return "bob-" + guid;
    }

    @Test
    public void secretPictureOpenedIsReadOnTheServer() throws Exception {
        ViewFilesTest.bindDownloader();   // the HTTP downloader's service, bound as Android would bind it
        bobSendsPicture("secret");
        ChatsActivity chats = chatWithU1002();
        RecyclerView list = chats.chatFragment.messageList;
        ChatPicViewHandler[] row = new ChatPicViewHandler[1];
        View[] picture = new View[1];
        // the last row, a secret picture, downloaded: its tap opens the viewer
        assertTrue(driver.waitFor(() -> list.getChildCount() > 0 && list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1))
                instanceof ChatPicViewHandler && shadowOf(picture[0] = (row[0] = (ChatPicViewHandler) list.getChildViewHolder(
                list.getChildAt(list.getChildCount() - 1))).itemView.findViewById(R.id.message_pic_layout)).getOnClickListener()
                == row[0].openSecretListener, 15000));
        assertFalse("a progress ring over it", row[0].itemView.findViewById(R.id.message_pic_send_progress).isShown());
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

    /** The shown row of this message, or null. */
    static View row(RecyclerView list, String uuid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Message m = (Message) list.getChildAt(i).getTag(R.id.tag_message);
            if (m != null && uuid.equals(m.uuid)) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger's long press on v, 删除 in its menu, confirmed: the list binds its rows again, each to the message now at its place. */
    void delete(View v) {
        MessageOpsTest.longPressChoose(v, R.string.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row the list binds again (here after a delete) to the next message shows and opens that message.
     * Bob's plain text in his deleted secret text's row shows no 阅后即焚; his secret picture in his deleted plain picture's
     * row shows no picture and a finger on it opens the secret viewer (not that picture in the browser); his plain picture
     * in the secret picture's row shows no holder icon over it. */
    @Test
    public void rowsBoundAgainShowAndOpenTheirOwnMessage() throws Exception {
        ViewFilesTest.bindDownloader();
        String first = bobSendsPicture("normal"), secret = bobSendsPicture("secret"), last = bobSendsPicture("normal");
        out.write(ChatTest.fromBob("bob-burn", "burn me").replace("'normal'", "'secret'") + ChatTest.fromBob("bob-plain", "plain text"));
        out.flush();
        ChatsActivity chats = chatWithU1002();
        RecyclerView list = chats.chatFragment.messageList;
        assertTrue(driver.waitFor(() -> row(list, "bob-plain") != null, 10000));
        delete(row(list, "bob-burn").findViewById(R.id.text_secret));   // the secret text
        List<String> text = AppDriver.texts(row(list, "bob-plain"));
        assertTrue(text.toString(), text.stream().noneMatch(t -> t.contains("阅后即焚")));

        list.scrollToPosition(chats.chatFragment.chatAdapter.getItemCount() - 4);   // up to his first picture, the secret one downloaded
        assertTrue(driver.waitFor(() -> row(list, secret) != null && ((Message) row(list, secret).getTag(R.id.tag_message))
                .attachments.get(0).ftresult == Message.Attachment.FtResult.SUCCESS, 15000));
        delete(row(list, first).findViewById(R.id.message_pic));
        ImageView picture = row(list, secret).findViewById(R.id.message_pic);
        assertFalse("the secret shows a picture", picture.isShown() && picture.getDrawable() != null);
        assertFalse("the holder icon over a plain picture", row(list, last).findViewById(R.id.message_pic_tip).isShown());
        AppDriver.tap(row(list, secret).findViewById(R.id.message_pic_layout));
        Activity opened = driver.follow(chats, 5000);
        assertTrue(String.valueOf(opened), opened instanceof SecretPicViewActivity);
    }
}
