/*
 * Drives the app's moments and subscription screens under Robolectric against a local server whose
 * store each test seeds and later inspects. Each test acts through views as a user would and picks
 * up each activity an action starts with driver.follow. It then checks both the server's store and
 * what the screen shows. The shared shows helper polls a window's texts for up to ten seconds, and
 * writes to store maps the server may be reading are made under the store's lock.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.obmenix.pm.content.chat.ChatMomentViewHandler;
import cn.com.obmenix.pm.moments.ui.MomentsDetailActivity;
import cn.com.obmenix.pm.moments.ui.MomentsListActivity;
import cn.com.obmenix.pm.moments.ui.MomentsPublishActivity;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.SearchSubscriptionActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionDetailActivity;

/** Jobs I (moments) and P (subscriptions), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MomentsSubscriptionTest extends AppDriver.ServerTest {
    /**
     * Polls the activity's whole view tree through AppDriver.texts until some text equals the
     * given one. It returns false if ten seconds pass first, so a caller can assert on the result
     * and still get a readable failure.
     */
    boolean shows(Activity a, String text) {
        return driver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text), 10000);
    }

    @Test
    public void textMomentPublishedIsStoredAndListed() {
        server.putConfig("moments_enabled", "1");
        // the workbench's moments entry opens the feed; a long press on its "+" the text publisher
        MomentsListActivity list = (MomentsListActivity) openFromWorkbench(R.string.extension_circle);
        // Right after the list opens, the toolbar menu may not be inflated yet, so the publish
        // item is awaited before its action view is used.
        driver.waitFor(() -> list.toolbar.getMenu().findItem(R.id.action_publish) != null, 5000);
        // A long press on the action view, not a tap, is what opens the text publisher. follow
        // then returns the activity that press started from the list.
        list.toolbar.getMenu().findItem(R.id.action_publish).getActionView().performLongClick();
        MomentsPublishActivity publish = (MomentsPublishActivity) driver.follow(list, 5000);
        driver.waitFor(() -> publish.sendButton != null, 5000);
        publish.emoticonsEditText.setText("今天上线了");
        publish.sendButton.performClick();
        // The latest toast's text is the failure message, so a refused send reports what the app
        // said. A publisher that is finishing is taken as a completed send.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(publish::isFinishing, 10000));
        // The content is checked in the server's store as well as on screen, so a moment that was
        // only drawn locally would fail here.
        assertTrue(server.store().moments.values().stream().anyMatch(m -> "今天上线了".equals(m.get("content"))));
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), shows(list, "今天上线了"));
    }

    /** Bob's other client sends two of his moments to the chat: each shows as a card under its time, and a finger on it opens that moment. */
    @Test
    public void momentsAColleagueSendsToTheChatOpenEachItsOwn() throws Exception {
        // Indexed by id minus 9: moment 9 takes the first content and moment 10 the second, as in
        // the loops below.
        String[] contents = {"周末去爬山", "新店开张"};   // moments 9 and 10
        // The store is locked while both moments are put, since the server's threads read these
        // maps.
        synchronized (server.store()) {
            for (long id = 9; id <= 10; id++) server.store().moments.put(id, Map.of("momentId", id, "authorId", "u1002", "authorName", "Bob",
                    "momentAt", System.currentTimeMillis(), "content", contents[(int) id - 9], "pictures", new ArrayList<String>(),
                    "likes", new ArrayList<String>(), "comments", new ArrayList<Map<String, Object>>(), "push", false));
        }
        ChatsActivity chats = chatWithU1002();
        RecyclerView list = chats.chatFragment.messageList;
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {
            // u1002's second connection must be online at the core before its messages are sent
            // through it.
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            for (long id = 9; id <= 10; id++) {   // one after the other, each shown at the chat's bottom
                String content = contents[(int) id - 9];
                // Each request carries an ext element of type moment whose id is the one stored
                // above. The card tapped below must therefore open that same moment id.
                bob.send("<message type='request' module='MID_IM' seq='2'><message type='chat' time='" + HistoryTest.now()
                        + "' uuid='bob-moment-" + id + "' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>[动态]</body>"
                        + "<summary from='u1002' to='u1001' type='chat'/><ext type='moment' id='" + id + "' author='u1002' authorname='Bob' action='share'"
                        + " title='Bob的动态' content='" + content + "'/></message></message>");
                assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.viewWithText(list, content) != null, 10000));
                RedPacketTest.newestRowWhole(chats.chatFragment);
                // The row holding the content text is expected to be a moment card. A view holder
                // of any other type fails the cast.
                ChatMomentViewHandler card = (ChatMomentViewHandler) list.findContainingViewHolder(AppDriver.viewWithText(list, content));
                // This is checked for the first card only: its time header sits wholly above the
                // card's container.
                if (id == 9) assertTrue(card.timeView.getBottom() <= card.container.getTop());   // the first row's time, then the card
                assertEquals("Bob的动态", String.valueOf(card.titleView.getText()));
                AppDriver.tap(card.container);
                MomentsDetailActivity detail = (MomentsDetailActivity) driver.follow(chats, 5000);
                assertNotNull("a finger on the card opens nothing", detail);
                // A missing extra reads as -1, which never equals 9 or 10.
                assertEquals(id, detail.getIntent().getLongExtra("extra_moment_id", -1));
                assertTrue(shows(detail, content));
                // Finishing the detail leaves the chat on top, so the next round's follow from
                // chats finds the next detail screen.
                detail.finish();
            }
        }
    }

    @Test
    public void subscriptionFoundAndSubscribedIsRecordedAndListed() {
        Map<String, Object> account = new LinkedHashMap<>();
        // The id is stored as an int here, but the subscription is later looked for as the string
        // "501".
        account.put("id", 501);
        account.put("name", "公司新闻");
        account.put("type", 1);
        account.put("num", "news");
        account.put("introduction", "每日要闻");
        server.store().subscriptions.add(account);
        Main_Activity main = loggedIn();
        // the search screen (nothing on the main screen opens it: the global search that links it is not reached)
        SearchSubscriptionActivity search = driver.start(SearchSubscriptionActivity.class, new Intent(main, SearchSubscriptionActivity.class));
        search.mEditText.setText("新闻");
        // Fires the keyboard's search action, as its search key would; this is what runs the
        // query.
        search.mEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(search, "公司新闻"));
        // The only account in the store matches the query, so it is row 0.
        search.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        SubscriptionDetailActivity detail = (SubscriptionDetailActivity) driver.follow(search, 5000);
        detail.findViewById(R.id.sub_unsub_tv).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(
                () -> server.store().subscribed.getOrDefault("u1001", Collections.emptySet()).contains("501"), 10000));
        // as the contacts list's "following" entry opens it (the contacts tab is job C's)
        MySubscriptionsActivity mine = driver.start(MySubscriptionsActivity.class, new Intent(main, MySubscriptionsActivity.class)
                .putExtra("extra_show_type", 2).putExtra("extra_title", main.getString(R.string.following)));
        assertTrue(AppDriver.texts(mine.getWindow().getDecorView()).toString(), shows(mine, "公司新闻"));
    }
}
