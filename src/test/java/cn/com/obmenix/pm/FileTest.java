package cn.com.obmenix.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.fragment.app.ListFragment;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatGroupDetailActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.FileChooserActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileListActivity;
import cn.com.obmenix.pm.ui.activity.GroupFileUploadActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;

/** Jobs B (send a file in a chat) and D (group files), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends AppDriver.ServerTest {
    /** A file on the phone's shared storage, where the file chooser opens. */
    static void fileOnPhone(String name, String content) throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The chooser lists the storage folder; the person taps the file, and the chooser's answer goes back to its caller. */
    static void choose(AppDriver driver, Activity caller, String name) {
        FileChooserActivity chooser = (FileChooserActivity) driver.follow(caller, 5000);
        ListView[] list = new ListView[1];
        int[] at = new int[1];
        assertTrue(driver.waitFor(() -> {
            ListFragment f = (ListFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.file_chooser_container);
            if (f == null || f.getView() == null || !f.getListView().isShown()) return false;
            list[0] = f.getListView();
            for (at[0] = 0; at[0] < list[0].getCount(); at[0]++) {
                if (name.equals(((File) list[0].getItemAtPosition(at[0])).getName())) return true;
            }
            return false;
        }, 5000));
        list[0].performItemClick(list[0].getChildAt(at[0] - list[0].getFirstVisiblePosition()), at[0], at[0]);
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Job B: a file picked through the chat's tool menu is uploaded, its message with the attachment reaches the server, and the chat shows it. */
    @Test
    public void fileChosenInTheChatIsUploadedAndSent() throws Exception {
        fileOnPhone("report.txt", "quarterly figures");
        ChatsActivity chats = chatWithU1002();
        tool(chats, R.string.chat_file);   // the tool panel, then its file entry
        choose(driver, chats, "report.txt");

        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains("<attachment>") && m.contains("report.txt")), 10000));
        assertTrue(driver.waitFor(() -> server.store().files.values().stream()
                .anyMatch(b -> new String(b, StandardCharsets.UTF_8).equals("quarterly figures")), 5000));
        long t = SystemClock.uptimeMillis();   // a tap on the messages closes the tool panel
        chats.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View bubbles = chats.chatFragment.messageList;
        assertTrue(AppDriver.texts(bubbles).toString(), driver.waitFor(() -> AppDriver.texts(bubbles).contains("report.txt"), 5000));
    }

    /** Group All Staff's chat → detail → files; "minutes.txt" on the phone picked from the add menu's chooser. */
    static GroupFileListActivity groupFileChosen(AppDriver.ServerTest test) throws Exception {
        fileOnPhone("minutes.txt", "meeting minutes");
        Main_Activity main = test.loggedIn();
        PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
        ChatsActivity chats = (ChatsActivity) test.driver.follow(main, 5000);
        shadowOf(chats).clickMenuItem(R.id.action_info);
        ChatGroupDetailActivity detail = (ChatGroupDetailActivity) test.driver.follow(chats, 5000);
        detail.findViewById(R.id.ll_group_file).performClick();
        GroupFileListActivity files = (GroupFileListActivity) test.driver.follow(detail, 5000);
        shadowOf(files).clickMenuItem(R.id.action_add_file);
        choose(test.driver, files, "minutes.txt");
        return files;
    }

    /** Job D: a file uploaded into group g1's files is stored by the server and listed as the server holds it by the open list (no pull). */
    @Test
    public void groupFileUploadedIsListedAsTheServerStoresIt() throws Exception {
        GroupFileListActivity files = groupFileChosen(this);
        GroupFileUploadActivity upload = (GroupFileUploadActivity) driver.follow(files, 5000);
        upload.uploadBt.performClick();
        assertTrue(driver.waitFor(upload::isFinishing, 10000));

        Map<String, Object> stored = server.store().groupFiles.values().iterator().next();
        assertTrue(stored.toString(), "minutes.txt".equals(stored.get("fileName")) && "g1".equals(stored.get("gId")));
        assertArrayEquals("meeting minutes".getBytes(StandardCharsets.UTF_8), server.store().files.get("groupfile/" + stored.get("id")));
        View list = files.mRecyclerView;
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("minutes.txt"), 10000));
    }

    /** Job D: g1 holding 15 files lists the newest ten, and a finger's drag to the list's end brings the other five (the last page). */
    @Test
    public void groupFilesOfASecondPageLoadAtTheListsEnd() throws Exception {
        synchronized (server.store()) {
            for (int i = 1; i <= 15; i++) {
                Map<String, Object> f = new java.util.HashMap<>();
                f.put("id", "900" + i);
                f.put("fileName", "file" + i + ".txt");
                f.put("uploadUserId", "u1002");
                f.put("uploadName", "Bob");
                f.put("uploadTime", "2026-01-01 10:00:00");
                f.put("fileSize", 10);
                f.put("sizeFormat", "10B");
                f.put("gType", "group");
                f.put("gId", "g1");
                server.store().groupFiles.put("900" + i, f);
            }
        }
        Main_Activity main = loggedIn();
        PmApp.getInstance().openChat(main, Contact.Type.group, "g1");
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        shadowOf(chats).clickMenuItem(R.id.action_info);
        ChatGroupDetailActivity detail = (ChatGroupDetailActivity) driver.follow(chats, 5000);
        detail.findViewById(R.id.ll_group_file).performClick();
        GroupFileListActivity files = (GroupFileListActivity) driver.follow(detail, 5000);
        View list = files.mRecyclerView;
        assertTrue(driver.waitFor(() -> files.adapter.getItemCount() == 10, 10000));
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> {
            AppDriver.drag(list, 0, -list.getHeight() / 2f);
            return AppDriver.texts(list).contains("file1.txt");
        }, 10000));
        if (Boolean.getBoolean("screens")) StartApp.show(files, 6502);
    }
}
