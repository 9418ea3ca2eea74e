package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.chat.ChatFileViewHandler;
import cn.com.obmenix.pm.content.chat.ChatViewHandler;
import cn.com.obmenix.pm.ui.activity.AttachmentsActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.FileSaveActivity;
import cn.com.obmenix.pm.ui.activity.FTSMsgListActivity;
import cn.com.obmenix.pm.ui.fragment.ChatFragment;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MyEmotionsManagerActivity;
import cn.com.obmenix.pm.ui.activity.WindowClientSettingActivity;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;
import cn.com.obmenix.pm.ui.view.PmEmotionsKeyboard;
import com.syrorix.library.picker.GLPicturePickerActivity;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.EmoticonPageView;

/**
 * Messaging from the start: chats first made by the offline sync at login named in the list, a burst of
 * texts all in the history search, the emoticon favourites and a default set, a downloaded file saved elsewhere
 * and listed with the chats' files, the own desktop client's lock and exit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest extends AppDriver.ServerTest {
    static String named(LTConversationFragment list, String contactId) {
        for (Conversation c : list.conversationAdapter.getCurrentList()) {
            if (contactId.equals(c.getContactId())) return c.getName();
        }
        return null;
    }

    @Test
    public void chatsFirstReceivedOfflineAreNamedInTheList() throws Exception {
        Main_Activity main = loggedIn();   // she was in before: a login then also syncs what the phone missed, side by side with the offline load
        for (int away = 1; away <= 5; away++) {   // that race, run a few times
            PmApp.getInstance().openChat(main, Contact.Type.user, "u1004");   // she answers Dave (once or twice) before leaving
            ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
            for (int i = 0; i <= away % 2; i++) {
                String answer = "answer " + away + "-" + i;
                ChatTest.type(chats.chatFragment, answer);
                assertTrue(driver.waitFor(() -> server.messagesFrom("u1001").stream().anyMatch(m -> m.contains(answer)), 10000));
            }
            chats.finish();
            driver.logOut();
            // while Alice is away, Dave writes to her and (the first time) to the group they share
            int queued = away == 1 ? 13 : 12;
            try (MessageOpsTest.Peer dave = new MessageOpsTest.Peer(server, "u1004")) {
                assertTrue(driver.waitFor(() -> server.core().isOnline("u1004"), 5000));
                for (int i = 0; i < 12; i++) dave.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + HistoryTest.now()
                        + "' uuid='dave-" + away + "-" + i + "' retrans='0' to='u1001' mode='normal'><subject/><body>are you there</body>"
                        + "<summary from='u1004' to='u1001' type='chat'/></message></message>");
                if (away == 1) dave.send("<message type='request' module='MID_IM' seq='3'><message type='groupchat' time='" + HistoryTest.now()
                        + "' uuid='dave-g' retrans='0' group='g1' mode='normal'><subject/><body>meeting moved</body>"
                        + "<summary from='u1004' to='g1' type='groupchat'/></message></message>");
                assertTrue(driver.waitFor(() -> server.store().offline.getOrDefault("u1001", java.util.List.of()).size() == queued, 5000));
            }
            main = loggedIn();
            LTConversationFragment list = ChatTest.conversations(main);
            java.util.List<String> unread = java.util.Arrays.asList("12", "are you there");   // the texts that came while away, unread
            String prefix = "dave-" + away + "-";
            java.util.function.Supplier<Long> stored = () -> AppClient.getInstance().getMessageManager().queryMessages("key = ?",
                    new String[]{MessageManager.getContactKey(Contact.create("u1004", Contact.Type.user))}).stream()
                    .filter(m -> m.uuid != null && m.uuid.startsWith(prefix) && !m.read).count();
            boolean named = driver.waitFor(() -> "Dave".equals(named(list, "u1004")) && "All Staff".equals(named(list, "g1"))
                    && ContactsTest.rows(list.getView()).stream().anyMatch(row -> AppDriver.texts(row).containsAll(unread))
                    && !AppClient.getInstance().getSyncAndOfflineMsgManager().isSyncing() && stored.get() == 12, 15000);
            StartApp.show(main, 1401);
            assertTrue(named(list, "u1004") + " " + named(list, "g1") + " " + AppDriver.texts(list.getView()) + " unread stored " + stored.get(), named);
        }
    }

    static final String[] WORDS = {"amber", "birch", "cedar", "delta", "ember", "fjord", "grove", "harbor", "island", "jasper"};

    @Test
    public void aBurstOfTextsIsAllFoundByTheHistorySearch() throws Exception {
        Main_Activity main = loggedIn();
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            StringBuilder burst = new StringBuilder();   // written back to back, in one go
            for (int i = 0; i < WORDS.length; i++) {
                burst.append("<message type='request' module='MID_IM' seq='").append(i + 2).append("'><message type='chat' time='")
                        .append(HistoryTest.now()).append("' uuid='burst-").append(i).append("' retrans='0' fromname='Bob' to='u1001'")
                        .append(" mode='normal'><subject/><body>burst ").append(WORDS[i]).append("</body>")
                        .append("<summary from='u1002' to='u1001' type='chat'/></message></message>");
            }
            bob.send(burst.toString());
            LTConversationFragment list = ChatTest.conversations(main);
            assertTrue(driver.waitFor(() -> ChatTest.listed(list, "u1002", "burst " + WORDS[WORDS.length - 1]) != null, 10000));
        }
        // the chat with Bob, its info, his chat history, its search
        View rows = ChatTest.conversations(main).mRecyclerView;
        assertTrue(AppDriver.texts(rows).toString(), driver.waitFor(() -> ContactsTest.tapRow(rows, "Bob"), 5000));
        ChatFragment chat = ((ChatsActivity) driver.follow(main, 5000)).chatFragment;
        FTSMsgListActivity search = HistoryTest.search(driver, chat, "burst");
        boolean all = driver.waitFor(() -> search.msgAdapter.getItemCount() == WORDS.length, 10000);
        StartApp.show(search, 1402);
        assertTrue(AppDriver.texts(search.mRecyclerView).toString(), all);
    }

    @Test
    public void theOwnDesktopClientIsLockedAndExited() throws Exception {
        Main_Activity main = loggedIn();
        // the user's desktop client, logged in as the app addresses it: u1001/computer
        try (MessageOpsTest.Peer desktop = new MessageOpsTest.Peer(server, "u1001", "computer")) {
            View banner = MyWindowsClientManager.getInstance().getView();
            assertTrue(driver.waitFor(() -> banner.getParent() != null && banner.isShown(), 10000));
            StartApp.show(main, 1403);
            banner.performClick();
            WindowClientSettingActivity screen = (WindowClientSettingActivity) driver.follow(main, 5000);
            StartApp.show(screen, 1404);
            screen.findViewById(R.id.lock_pc_tv).performClick();
            assertTrue(desktop.received.toString(), driver.waitFor(() -> desktop.received.indexOf("terminal_lock") >= 0, 10000));
            screen.findViewById(R.id.exit_login_tv).performClick();
            assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
            show(ShadowDialog.getLatestDialog(), 1405);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(desktop.received.toString(), driver.waitFor(() -> desktop.received.indexOf("terminal_exit") >= 0, 10000));
            assertTrue(screen.isFinishing());
        }
        // the desktop gone, the banner goes
        assertTrue(driver.waitFor(() -> MyWindowsClientManager.getInstance().getView().getParent() == null, 10000));
    }

    /**
     * The own desktop client coming and going at once, in both orders, while the conversation list animates its banner in
     * or out (online then offline, offline then online again on the same resource), then announcing itself online twice
     * and leaving: one banner while it is online, which opens its screen, and none once it has left.
     */
    @Test
    public void theOwnDesktopBackAtOnceOrAnnouncedTwiceShowsOneBannerThenNone() throws Exception {
        Main_Activity main = loggedIn();
        LTConversationFragment list = ChatTest.conversations(main);
        View banner = MyWindowsClientManager.getInstance().getView();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);   // the list's frames come as the clock moves
        for (int frames = 1; frames <= 9; frames += 2) {
            MessageOpsTest.Peer first = new MessageOpsTest.Peer(server, "u1001", "computer");
            desktopThenFrames(true, frames);   // online, then offline while the banner comes in
            first.close();
            desktopThenFrames(false, frames);   // offline, then online again while it goes out
            try (MessageOpsTest.Peer desktop = new MessageOpsTest.Peer(server, "u1001", "computer")) {
                desktopThenFrames(true, frames);
                // one banner, and the list lays out every view it holds (none it lost track of)
                assertTrue(driver.waitFor(() -> list.hfAdapter.getHeadSize() == 1 && banner.isShown()
                        && list.mRecyclerView.getChildCount() == list.mRecyclerView.getLayoutManager().getChildCount(), 5000));
                if (frames == 1) StartApp.show(main, 1413);
                AppDriver.tapRow(banner);
                assertTrue(driver.waitFor(() -> String.valueOf(AppDriver.nextStarted(main)).contains("WindowClientSettingActivity"), 5000));
                // its second announcement applied before it leaves (the app handles its notices on a pool, so a leave close behind
                // could be applied first)
                java.util.concurrent.atomic.AtomicInteger told = new java.util.concurrent.atomic.AtomicInteger();
                PresenceManage.PresenceListener counted = from -> { if ("u1001".equals(from)) told.incrementAndGet(); };
                AppClient.getInstance().getPresenceManage().addPresenceListener(counted);
                desktop.send("<message type='request' module='MID_ONLINE' seq='2'><online/></message>");
                assertTrue(driver.waitFor(() -> desktop.received.indexOf("module=\"MID_ONLINE\"") >= 0 && told.get() > 0, 5000));
                AppClient.getInstance().getPresenceManage().removePresenceListener(counted);
            }
            desktopThenFrames(false, frames);
            assertTrue(driver.waitFor(() -> banner.getParent() == null && list.hfAdapter.getHeadSize() == 0, 5000));
        }
        StartApp.show(main, 1414);
    }

    /** Waits (the list's frames held) until the app holds the own desktop online or not, then runs the list's frames. */
    static void desktopThenFrames(boolean online, int frames) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; MyWindowsClientManager.getInstance().isOnlineNow() != online; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        for (int i = 0; i < frames; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    /** The panel's set icons, in the order of its page sets. */
    static ViewGroup setIcons(PmEmotionsKeyboard keyboard) {
        return (ViewGroup) ((ViewGroup) keyboard.toolBarView.getChildAt(0)).getChildAt(0);
    }

    /** The cells of the emoticon page the panel shows. */
    static GridView shownPage(PmEmotionsKeyboard keyboard) {
        PageSetAdapter sets = (PageSetAdapter) keyboard.funcView.getAdapter();
        return ((EmoticonPageView) sets.getPageEntity(keyboard.funcView.getCurrentItem()).getRootView()).getEmoticonsGridView();
    }

    /** The panel's favourites page tapped and shown: its set icon's index. */
    int favouritesShown(PmEmotionsKeyboard keyboard) {
        ViewGroup icons = setIcons(keyboard);
        // the app's emoji, the favourites, then the three sticker sets
        assertTrue(driver.waitFor(() -> icons.getChildCount() >= 4, 5000));
        icons.getChildAt(icons.getChildCount() - 4).performClick();
        assertTrue(driver.waitFor(() -> shownPage(keyboard).getChildCount() > 0, 5000));
        return icons.getChildCount() - 4;
    }

    /** A picture the emoticon manager adds (the panel's favourites page, its add cell) shows at once on the open chat's page, and is sent from there. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void favouriteAddedInTheManagerIsOnTheOpenPanelAndSent() throws Exception {
        new PictureTest().setUp();   // the phone's one picture, in its media store
        ChatsActivity chats = chatWithU1002();
        PmEmotionsKeyboard keyboard = chats.chatFragment.keyboard;
        keyboard.emojBt.performClick();
        favouritesShown(keyboard);
        shownPage(keyboard).getChildAt(0).performClick();
        MyEmotionsManagerActivity manager = (MyEmotionsManagerActivity) driver.follow(chats, 5000);
        manager.gridView.performItemClick(manager.gridView.getChildAt(0), 0, 0);   // its add tile: the picture picker
        GLPicturePickerActivity picker = (GLPicturePickerActivity) driver.follow(manager, 5000);
        assertTrue(driver.waitFor(() -> picker.gridView.getChildCount() == 1, 5000));
        AppDriver.tap(picker.gridView.getChildAt(0).findViewById(R.id.ck));
        picker.sendButton.performClick();
        PictureTest.returnResult(picker, manager);
        assertTrue(driver.waitFor(() -> manager.gridView.getChildCount() == 2, 5000));
        manager.finish();
        favouritesShown(keyboard);   // the panel's sets, given again
        assertTrue(driver.waitFor(() -> shownPage(keyboard).getChildCount() == 2, 5000));
        shownPage(keyboard).getChildAt(1).performClick();
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains("<attachment ")), 10000));
    }

    @Test
    @Config(qualifiers = "zh-rCN")   // the sticker sets come only with a Chinese locale
    public void emoticonFavouritesAndADefaultSet() throws Exception {
        ChatsActivity chats = chatWithU1002();
        PmEmotionsKeyboard keyboard = chats.chatFragment.keyboard;
        keyboard.emojBt.performClick();
        ViewGroup icons = setIcons(keyboard);
        int favourites = favouritesShown(keyboard);
        assertTrue(((ImageView) icons.getChildAt(favourites - 1)).getDrawable() != null);   // the app's emoji: its first emoji
        show(chats, 1406);
        shownPage(keyboard).getChildAt(0).performClick();   // its first cell adds favourites: the emoticon manager
        Activity manager = driver.follow(chats, 5000);
        assertTrue(String.valueOf(manager), manager instanceof MyEmotionsManagerActivity);
        StartApp.show(manager, 1407);
        manager.finish();

        ImageView workers = (ImageView) icons.getChildAt(favourites + 1);   // the workers' stickers: their cover and pictures
        assertTrue(workers.getDrawable() != null);
        workers.performClick();
        assertTrue(driver.waitFor(() -> shownPage(keyboard).getChildCount() > 0
                && ((ImageView) ((ViewGroup) shownPage(keyboard).getChildAt(0)).getChildAt(0)).getDrawable() != null, 5000));
        show(chats, 1408);
        shownPage(keyboard).getChildAt(0).performClick();
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains("emoji_workers_1.png")), 10000));
        long t = android.os.SystemClock.uptimeMillis();   // a tap on the messages closes the panel
        chats.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        StartApp.show(chats, 1409);
    }

    /** A downloaded file's bubble, long-pressed, and the menu entry with this text. */
    static void longPressChoose(ChatsActivity chats, int entry) {
        androidx.recyclerview.widget.RecyclerView list = chats.chatFragment.messageList;
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_file_body_view).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        int at = menu.getItems().stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()).indexOf(chats.getString(entry));
        assertTrue(menu.getItems().toString(), at >= 0);
        menu.getListView().performItemClick(null, at, at);
    }

    @Test
    public void aDownloadedFileIsSavedElsewhereAndListedWithTheChatFiles() throws Exception {
        ViewFilesTest files = new ViewFilesTest();   // its stand-in server and downloader, and a file from Bob
        files.startServer();
        files.setUp();
        try {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();   // above the file, two pictures fetched once the chat is drawn
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            java.util.List<String> pictures = new java.util.ArrayList<>();
            for (int i = 0; i < 2; i++) {
                files.bobSends("photo.jpg", jpeg.toByteArray(), true);
                pictures.add("bob-" + files.guid);
            }
            byte[] report = "quarterly figures".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            files.bobSends("report.txt", report, false);
            ChatViewHandler row = files.lastRowOfChatWithU1002(ChatFileViewHandler.class);
            ChatsActivity chats = files.chats;
            androidx.recyclerview.widget.RecyclerView list = chats.chatFragment.messageList;
            assertTrue(driver.waitFor(() -> !list.isLayoutRequested() && chats.chatFragment.chatAdapter.getItems().stream()
                    .filter(m -> pictures.contains(m.uuid)).allMatch(m -> m.attachments.get(0).smallPicLoad == 1), 10000));   // once they show, the file is still the last row
            row.itemView.findViewById(R.id.chat_file_body_view).performClick();   // downloaded from the server
            assertTrue(driver.waitFor(() -> ((ChatViewHandler) list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1)))
                    .message.attachments.get(0).ftresult == Message.Attachment.FtResult.SUCCESS, 10000));
            StartApp.show(chats, 1410);

            longPressChoose(chats, R.string.save_as);   // saved as a copy into the folder chosen
            FileSaveActivity save = (FileSaveActivity) files.driver.follow(chats, 5000);
            StartApp.show(save, 1411);
            java.io.File copy = new java.io.File(save.getPath(), "report.txt");
            copy.delete();
            save.findViewById(R.id.confirm_btn).performClick();
            assertTrue(driver.waitFor(() -> copy.length() == report.length, 5000));   // copied in the background
            assertTrue(java.util.Arrays.equals(report, java.nio.file.Files.readAllBytes(copy.toPath())));

            longPressChoose(chats, R.string.relative_file);   // the files of the chats
            AttachmentsActivity attachments = (AttachmentsActivity) files.driver.follow(chats, 5000);
            // the chat's files (files of earlier runs' chats may stand beside it)
            boolean listed = driver.waitFor(() -> java.util.stream.IntStream.range(0, attachments.adapter.getItemCount())
                    .anyMatch(i -> "report.txt".equals(attachments.adapter.getItem(i).attachments.get(0).name)), 5000);
            StartApp.show(attachments, 1412);
            assertTrue(listed);
            // a long press selects the file's row; a finger on its box then unselects it
            ContactsTest.rows(attachments.recyclerView).stream().filter(r -> AppDriver.texts(r).contains("report.txt")).findFirst().get().performLongClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(ContactsTest.tapBox(attachments.recyclerView, "report.txt", R.id.check_box));
            assertEquals(attachments.getString(R.string.dircpy_select_title, 0), String.valueOf(attachments.getTitle()));
        } finally {
            files.tearDown();
            files.stopServer();
        }
    }

    /** The emoticon pager scrolls to the chosen set as it is drawn: drawn once, then saved. */
    void show(Activity screen, int n) throws Exception {
        screen.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        driver.waitFor(() -> false, 1000);
        StartApp.show(screen, n);
    }

    /** A dialog's window as a PNG beside the screens StartApp.show saves. */
    static void show(android.app.Dialog dialog, int screen) throws Exception {
        View root = dialog.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": dialog " + AppDriver.texts(root));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(StartApp.SCREENS, screen + "-dialog.png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
