package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.obmenix.pm.moments.ui.MomentsListActivity;
import cn.com.obmenix.pm.moments.ui.MomentsPublishActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.SearchSubscriptionActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionDetailActivity;

/** Jobs I (moments) and P (subscriptions), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MomentsSubscriptionTest extends AppDriver.ServerTest {
    boolean shows(Activity a, String text) {
        return driver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text), 10000);
    }

    @Test
    public void textMomentPublishedIsStoredAndListed() {
        server.putConfig("moments_enabled", "1");
        // the workbench's moments entry opens the feed; a long press on its "+" the text publisher
        MomentsListActivity list = (MomentsListActivity) openFromWorkbench(R.string.extension_circle);
        driver.waitFor(() -> list.toolbar.getMenu().findItem(R.id.action_publish) != null, 5000);
        list.toolbar.getMenu().findItem(R.id.action_publish).getActionView().performLongClick();
        MomentsPublishActivity publish = (MomentsPublishActivity) driver.follow(list, 5000);
        driver.waitFor(() -> publish.sendButton != null, 5000);
        publish.emoticonsEditText.setText("今天上线了");
        publish.sendButton.performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(publish::isFinishing, 10000));
        assertTrue(server.store().moments.values().stream().anyMatch(m -> "今天上线了".equals(m.get("content"))));
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).toString(), shows(list, "今天上线了"));
    }

    @Test
    public void subscriptionFoundAndSubscribedIsRecordedAndListed() {
        Map<String, Object> account = new LinkedHashMap<>();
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
        search.mEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(search, "公司新闻"));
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
