package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import cn.com.obmenix.pm.ui.activity.AppNoticeListActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.SubMsgHistoryActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionDetailActivity;
import stubs.server.SubNoticeApi;

/** Jobs P (chat with an official account) and F (app notices), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SubNoticeTest extends AppDriver.ServerTest {
    boolean shows(Activity a, String text) {
        return driver.waitFor(() -> AppDriver.texts(a.getWindow().getDecorView()).contains(text), 10000);
    }

    void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    void tap(android.view.View root, String text) {
        AppDriver.clickable(AppDriver.viewWithText(root, text)).performClick();
    }

    boolean serverGot(String kind, String key, String value) {
        synchronized (server.store()) {
            return server.store().outbox.stream().anyMatch(m -> kind.equals(m.get("kind")) && "u1001".equals(m.get("from"))
                    && "501".equals(m.get("subscriptionId")) && value.equals(m.get(key)));
        }
    }

    /** Job P: the followed account's chat: a menu tap and a text reach the server, its pushed message shows, its history lists it. */
    @Test
    public void subscriptionChatReachesTheServerAndShowsItsMessages() {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("id", 1);
        menu.put("name", "最新活动");
        menu.put("type", "click");
        menu.put("key", "V_EVENTS");
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", 501);
        account.put("name", "公司新闻");
        account.put("type", 1);
        Map<String, Object> more = new LinkedHashMap<>(Map.of("id", 2, "name", "更多", "menuItems", new ArrayList<>(Arrays.asList(
                new LinkedHashMap<>(Map.of("id", 3, "name", "联系我们", "type", "click", "key", "V_CONTACT"))))));
        account.put("menus", new ArrayList<>(Arrays.asList(menu, more)));
        synchronized (server.store()) {
            server.store().subscriptions.add(account);
            server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501")));
        }
        Main_Activity main = loggedIn();
        // contacts tab -> "following" -> the account
        String following = main.getString(R.string.following);
        main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
        assertTrue(shows(main, following));
        tap(main, following);
        MySubscriptionsActivity mine = (MySubscriptionsActivity) driver.follow(main, 5000);
        assertTrue(shows(mine, "公司新闻"));
        tap(mine, "公司新闻");
        SubscriptionChatActivity chat = (SubscriptionChatActivity) driver.follow(mine, 5000);

        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).toString(), shows(chat, "最新活动"));
        tap(chat, "最新活动");
        assertTrue(driver.waitFor(() -> serverGot("menu", "key", "V_EVENTS"), 10000));
        // a menu with sub-menus pops them up; the one tapped reaches the server as the account's
        tap(chat, "更多");
        android.widget.PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        tap(popup.getContentView(), "联系我们");
        assertTrue(driver.waitFor(() -> serverGot("menu", "key", "V_CONTACT"), 10000));
        chat.findViewById(R.id.imgMenuSwitch).performClick();   // from the menu bar to the input
        ((EditText) chat.findViewById(R.id.etTermMsg)).setText("我要报名");
        chat.findViewById(R.id.btnSendMsg).performClick();
        assertTrue(driver.waitFor(() -> serverGot("subscription", "content", "我要报名"), 10000));
        // sent at this minute, read back as the app reads message times (not hours off in another time zone)
        String sentAt = server.store().outbox.stream().filter(m -> "我要报名".equals(m.get("content"))).findFirst().get().get("createTime");
        assertTrue(sentAt, Math.abs(cn.com.obmenix.pm.content.msg.MessageTimeHelper.parseFullDate(sentAt) - System.currentTimeMillis()) < 60_000);

        SubNoticeApi.publish(server, 501, "周五下午团建");
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).toString(), shows(chat, "周五下午团建"));
        // the chat's "more" opens the account's detail, whose history lists what the account sent
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        SubscriptionDetailActivity detail = (SubscriptionDetailActivity) driver.follow(chat, 5000);
        detail.findViewById(R.id.enter_msg_bt).performClick();
        SubMsgHistoryActivity history = (SubMsgHistoryActivity) driver.follow(detail, 5000);
        assertTrue(AppDriver.texts(history.getWindow().getDecorView()).toString(), shows(history, "周五下午团建"));
    }

    static Map<String, Object> notice(String uuid, String title, String time) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("uuid", uuid);
        n.put("title", title);
        n.put("content", "<p>" + title + "</p>");
        n.put("time", time);
        n.put("read", false);
        n.put("userId", "u1001");
        return n;
    }

    /** Job F: the home's unread notices are listed; one opened is read on the server and the home's badge drops. */
    @Test
    public void noticeOpenedIsReadOnTheServerAndTheHomeBadgeDrops() {
        Map<String, Object> upgrade = notice("n-1", "今晚系统升级", "2026-12-15 09:00:00");
        synchronized (server.store()) {   // stored oldest first
            server.store().notices.add(notice("n-2", "元旦放假安排", "2026-12-14 09:00:00"));
            server.store().notices.add(upgrade);
        }
        Main_Activity main = loggedIn();
        TabLayout.Tab home = main.tabLayout.getTabAt(Main_Activity.TAB_HOME);
        home.select();
        // the home's notice line shows the newest unread one; the tab's badge counts them (and any app badge)
        assertTrue(shows(main, "今晚系统升级"));
        int before = home.getBadge() == null ? 0 : home.getBadge().getNumber();
        assertTrue(String.valueOf(before), before >= 2);
        main.findViewById(R.id.main_home_tips).performClick();
        AppNoticeListActivity list = (AppNoticeListActivity) driver.follow(main, 5000);
        assertTrue(shows(list, "元旦放假安排"));
        tap(list, "今晚系统升级");
        assertTrue(driver.waitFor(() -> { synchronized (server.store()) { return Boolean.TRUE.equals(upgrade.get("read")); } }, 10000));
        assertTrue(driver.waitFor(() -> home.getBadge() != null && home.getBadge().getNumber() == before - 1, 10000));
    }

    /** Job P: an account's message pushed to the user counts on the conversation list's 订阅号 row; read in its chat, the row counts it no more. */
    @Test
    public void subscriptionMessageReadInItsChatLeavesTheConversationRowUncounted() {
        synchronized (server.store()) {
            server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 501, "name", "公司新闻", "type", 1)));
            server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501")));
        }
        Main_Activity main = loggedIn();
        SubNoticeApi.publish(server, 501, "周五下午团建");
        // the 订阅号 row's own count (the chats of earlier tests keep theirs beside it)
        android.view.View list = ChatTest.conversations(main).mRecyclerView;
        String row = "公司新闻:周五下午团建";
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> rowTexts(list, row).contains("1"), 10000));
        tap(main, row);
        MySubscriptionsActivity subscriptions = (MySubscriptionsActivity) driver.follow(main, 5000);
        assertTrue(shows(subscriptions, "公司新闻"));
        tap(subscriptions, "公司新闻");
        SubscriptionChatActivity chat = (SubscriptionChatActivity) driver.follow(subscriptions, 5000);
        assertTrue(shows(chat, "周五下午团建"));
        // back from the chat: Android destroys it
        chat.finish();
        driver.started.stream().filter(c -> c.get() == chat).forEach(AppDriver::destroy);
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> !rowTexts(list, row).isEmpty() && !rowTexts(list, row).contains("1"), 10000));
    }

    static java.util.List<String> rowTexts(android.view.View list, String text) {
        android.view.View row = ProfileTest.rowOf(list, text);
        return row == null ? java.util.List.of() : AppDriver.texts(row);
    }
}
