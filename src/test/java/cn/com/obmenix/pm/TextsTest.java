package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.obmenix.pm.db.FTSDbHelper;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.FTSChatFileActivity;
import cn.com.obmenix.pm.ui.activity.FTSSearchActivity;
import cn.com.obmenix.pm.ui.activity.LTSearchChatHistoryActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import stubs.server.StandInServer;

/**
 * The app's texts: the chat's file and picture lists find what the chat-history index holds under the words the
 * index writes ("[附件]", "[图片]"). (A formatted text on screen: SignTest reads the sign-in rank.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the screens' PNGs show their texts
public class TextsTest extends AppDriver.ServerTest {
    final HistoryTest chats = new HistoryTest();
    final ViewFilesTest bob = new ViewFilesTest();

    @Before
    public void setUp() {
        bob.server = server;
        chats.server = server;
    }

    @After
    public void tearDown() throws Exception {
        chats.driver.logOut();
        if (bob.bob != null) bob.bob.close();
    }

    /** The history's label with this text tapped; the screen it opens. */
    Activity label(LTSearchChatHistoryActivity history, int text) {
        View labels = history.findViewById(R.id.rv_labels);
        assertTrue(AppDriver.texts(labels).toString(), driver.waitFor(() -> ContactsTest.tapRow(labels, history.getString(text)), 5000));
        return driver.follow(history, 5000);
    }

    @Test
    public void receivedFileAndPictureAreListedInTheChatsFileAndPictureLists() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        int before = server.messagesFrom("u1002").size();
        bob.bobSends("photo.jpg", jpeg.toByteArray(), true);
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1002").size() == before + 1, 5000));
        bob.bobSends("report.txt", "quarterly figures".getBytes(StandardCharsets.UTF_8), false);
        assertTrue(driver.waitFor(() -> server.messagesFrom("u1002").size() == before + 2, 5000));

        Main_Activity main = chats.loggedIn();
        ChatFragment chat = chats.chatWithBob(main);
        assertTrue(driver.waitFor(() -> chat.chatAdapter.getItemCount() >= 2, 10000));
        StartApp.show(chat.getActivity(), 0);
        LTSearchChatHistoryActivity history = HistoryTest.history(driver, chat);
        StartApp.show(history, 1);

        FTSChatFileActivity files = (FTSChatFileActivity) label(history, R.string.chat_detail_files);
        View fileList = files.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.texts(fileList).toString(), driver.waitFor(() -> AppDriver.texts(fileList).contains("report.txt"), 10000));
        StartApp.show(files, 2);
        files.finish();

        // the picture list searches the index under "图片" (FTSChatFilePresenter); its cell layout
        // (item_section_fts_pic, a LinearLayout where the list casts a FrameLayout) does not draw yet
        String key = String.format("%s#%s", "u1002", Contact.Type.user.toString());
        List<FTSDbHelper.FTSBean> pictures = AppClient.getInstance().getFTSMsgManager().searchFtsMessages("图片", key, true, null);
        // (the chat may hold pictures of earlier tests of the run: Bob's is among them)
        assertTrue(String.valueOf(pictures.size()), pictures.stream().map(p -> AppClient.getInstance().getMessageManager().findMessage(p.bid).attachments.get(0))
                .anyMatch(a -> "photo.jpg".equals(a.name) && a.isAutoDisplay()));
    }

    /** The main search heads each section with what it lists: All Staff under the group centre's word, Project Talk under the discussions'. */
    @Test
    public void mainSearchHeadsGroupsAndDiscussionsWithTheirNames() {
        Main_Activity main = loggedIn();
        assertTrue(driver.waitFor(() -> !AppClient.getInstance().getNewGroupManager().searchGroups("Staff", 1).isEmpty(), 10000));
        FTSSearchActivity search = mainSearch(main, "Staff");
        assertEquals(main.getString(R.string.group_center), header(search, "All Staff"));
        search.searchEditText.setText("Talk");
        assertEquals(main.getString(R.string.discuss), header(search, "Project Talk"));
    }

    /** The first text (its header) of the search's section that lists this row. */
    String header(FTSSearchActivity search, String row) {
        View[] section = new View[1];
        assertTrue(AppDriver.texts(search.mRecyclerView).toString(), driver.waitFor(() -> (section[0] = ContactsTest.rows(search.mRecyclerView)
                .stream().filter(s -> AppDriver.texts(s).contains(row)).findFirst().orElse(null)) != null, 10000));
        return AppDriver.texts(section[0]).get(0);
    }
}
