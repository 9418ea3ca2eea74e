package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.piasy.biv.view.BigImageView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import cn.com.obmenix.pm.ui.activity.AppNoticeListActivity;
import cn.com.obmenix.pm.ui.activity.GLPictureBrowseActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.SubFinestWebViewActivity;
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

    /** The attachment row's 40dp state icon has an image. */
    static boolean stateIconDrawn(Activity a) {
        android.view.View name = AppDriver.viewWithText(a.getWindow().getDecorView(), "制度汇编.txt");
        return ((ImageView) ((android.view.View) name.getParent().getParent()).findViewById(R.id.loading_view)).getDrawable() != null;
    }

    boolean serverGot(String kind, String key, String value) {
        synchronized (server.store()) {
            return server.store().outbox.stream().anyMatch(m -> kind.equals(m.get("kind")) && "u1001".equals(m.get("from"))
                    && "501".equals(m.get("subscriptionId")) && value.equals(m.get(key)));
        }
    }

    /** Job P: the followed account's chat: a menu tap and a text reach the server, its pushed message shows, its history lists it. */
    @Test
    public void subscriptionChatReachesTheServerAndShowsItsMessages() throws Exception {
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
        SubscriptionChatActivity chat = accountChat(loggedIn());

        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).toString(), shows(chat, "最新活动"));
        tap(chat, "最新活动");
        assertTrue(driver.waitFor(() -> serverGot("menu", "key", "V_EVENTS"), 10000));
        // a menu with sub-menus pops them up; the one tapped reaches the server as the account's
        tap(chat, "更多");
        android.widget.PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        tap(popup.getContentView(), "联系我们");
        assertTrue(driver.waitFor(() -> serverGot("menu", "key", "V_CONTACT"), 10000));
        // the menu bar's switch (its keyboard) by finger: the input bar, where a text is typed and sent
        if (Boolean.getBoolean("screens")) StartApp.show(chat, 4104);
        AppDriver.tap(shownSwitch(chat, "键盘"));
        EditText input = chat.findViewById(R.id.etTermMsg);
        assertTrue(input.isShown() && !chat.findViewById(R.id.menuLayout).isShown());
        input.setText("我要报名");
        if (Boolean.getBoolean("screens")) StartApp.show(chat, 4105);
        AppDriver.tap(chat.findViewById(R.id.btnSendMsg));
        assertTrue(driver.waitFor(() -> serverGot("subscription", "content", "我要报名"), 10000));
        // a second text: once both are answered (no row shows its progress) each shows in its own row
        input.setText("请周四上午派人上门");
        AppDriver.tap(chat.findViewById(R.id.btnSendMsg));
        assertTrue(driver.waitFor(() -> serverGot("subscription", "content", "请周四上午派人上门"), 10000));
        assertTrue(driver.waitFor(() -> {
            for (int i = 0; i < chat.recyclerView.getChildCount(); i++) {
                android.view.View progress = chat.recyclerView.getChildAt(i).findViewById(R.id.out_upload_pb);
                if (progress != null && progress.isShown()) return false;
            }
            return true;
        }, 10000));
        List<String> shown = AppDriver.texts(chat.recyclerView);
        assertTrue(shown.toString(), shown.contains("我要报名") && shown.contains("请周四上午派人上门"));
        if (Boolean.getBoolean("screens")) StartApp.show(chat, 4106);
        // the input bar's switch (its menu) by finger: the menu bar again
        AppDriver.tap(shownSwitch(chat, "菜单"));
        assertTrue(chat.findViewById(R.id.menuLayout).isShown() && !input.isShown());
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

    /** Job P: an account's text with a titled link (its type, title and url extras): the title, brackets and all, is the link, and a finger on it opens the url. */
    @Test
    public void titledLinkInAnAccountsTextOpensItsPage() throws Exception {
        synchronized (server.store()) {
            server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 501, "name", "公司新闻", "type", 1)));
            server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501")));
        }
        SubscriptionChatActivity chat = accountChat(loggedIn());
        // pushed as SubNoticeApi.publish pushes a text, with the extras of a titled link
        String url = "http://" + server.httpAddress() + "/news/outing.html";
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        at.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0800"));
        Map<String, Object> m = new LinkedHashMap<>(Map.of("id", (long) server.store().seqIds.incrementAndGet(), "state", 0, "type", 1,
                "subscriptionId", 501, "msgId", "outing-1", "createTime", at.format(new java.util.Date()), "msg", "周五团建：",
                "extras", Map.of("type", "link", "title", "(点此报名并查看路线)", "url", url)));
        server.core().notifyEvent("u1001", "subscription_text",
                java.util.Base64.getEncoder().encodeToString(new com.google.gson.Gson().toJson(m).getBytes(StandardCharsets.UTF_8)));
        assertTrue(AppDriver.texts(chat.recyclerView).toString(), shows(chat, "周五团建：(点此报名并查看路线)"));
        if (Boolean.getBoolean("screens")) StartApp.show(chat, 6501);
        AppDriver.tap(AppDriver.viewWithText(chat.recyclerView, "周五团建：(点此报名并查看路线)"));
        Intent opened = AppDriver.nextStarted(chat);
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getExtras()).contains(url));
    }

    /** The bar switch the chat shows, described so (键盘 on the menu bar, 菜单 on the input bar). */
    static android.view.View shownSwitch(Activity chat, String description) {
        ArrayList<android.view.View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, description, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !v.isShown());
        assertTrue(description + ": " + found, found.size() == 1);
        return found.get(0);
    }

    /** The contacts tab's 关注 (following) list, and there the account 公司新闻's chat. */
    SubscriptionChatActivity accountChat(Main_Activity main) {
        String following = main.getString(R.string.following);
        main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
        assertTrue(shows(main, following));
        tap(main, following);
        MySubscriptionsActivity mine = (MySubscriptionsActivity) driver.follow(main, 5000);
        assertTrue(shows(mine, "公司新闻"));
        tap(mine, "公司新闻");
        return (SubscriptionChatActivity) driver.follow(mine, 5000);
    }

    /** Job P: the account's article, articles, picture and attachment each show in its open chat, and a tap opens each. */
    @Test
    public void accountsArticlesPictureAndAttachmentShowAndOpen() throws Exception {
        ViewFilesTest.bindDownloader();
        synchronized (server.store()) {
            server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 501, "name", "公司新闻", "type", 1)));
            server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501")));
        }
        SubscriptionChatActivity chat = accountChat(loggedIn());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE08030);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] pic = jpeg.toByteArray();
        // one article with its picture: its tap opens its page in the account's web view
        Map<String, Object> article = new LinkedHashMap<>(Map.of("title", "季度报告", "summary", "营收增长两成", "content", "全文", "picUrl", pic));
        SubNoticeApi.publish(server, 501, 2, null, List.of(article));
        assertTrue(shows(chat, "季度报告") && shows(chat, "营收增长两成"));
        tap(chat, "季度报告");
        Activity page = driver.follow(chat, 5000);
        assertTrue(String.valueOf(page), page instanceof SubFinestWebViewActivity && page.getIntent().getStringExtra("extra_url").equals(article.get("url") + "&pmuid=u1001"));
        if (Boolean.getBoolean("screens")) StartApp.show(page, 4100);
        // several articles: each opens its own
        Map<String, Object> second = new LinkedHashMap<>(Map.of("title", "新同事介绍", "picUrl", pic));
        SubNoticeApi.publish(server, 501, 2, null, List.of(new LinkedHashMap<>(Map.of("title", "本周要闻", "picUrl", pic)), second));
        assertTrue(shows(chat, "本周要闻") && shows(chat, "新同事介绍"));
        tap(chat, "新同事介绍");
        assertTrue(AppDriver.nextStarted(chat).getStringExtra("extra_url").startsWith(second.get("url") + "&"));
        // a picture: it opens in the picture viewer, fetched from the server
        SubNoticeApi.publish(server, 501, 3, null, List.of(new LinkedHashMap<>(Map.of("picUrl", pic, "width", 64, "height", 48))));
        assertTrue(driver.waitFor(() -> chat.findViewById(R.id.image_in_view) != null, 10000));
        chat.findViewById(R.id.image_in_view).performClick();
        GLPictureBrowseActivity browse = (GLPictureBrowseActivity) driver.follow(chat, 5000);
        File[] shown = new File[1];
        assertTrue(driver.waitFor(() -> (shown[0] = ((BigImageView) browse.imageViewer.getCurrentView()).getCurrentImageFile()) != null, 10000));
        assertTrue(Arrays.equals(pic, Files.readAllBytes(shown[0].toPath())));
        if (Boolean.getBoolean("screens")) StartApp.show(browse, 4102);
        // an attachment: a tap downloads it, the next opens it
        SubNoticeApi.publish(server, 501, 4, null, List.of(new LinkedHashMap<>(Map.of("name", "制度汇编.txt", "url", "第一章 总则".getBytes(StandardCharsets.UTF_8)))));
        assertTrue(shows(chat, "制度汇编.txt"));
        assertTrue(stateIconDrawn(chat));   // at 下载
        tap(chat, "制度汇编.txt");
        assertTrue(driver.waitFor(() -> AppDriver.texts(chat.recyclerView).contains(chat.getString(R.string.done)), 10000));
        if (Boolean.getBoolean("screens")) StartApp.show(chat, 4103);
        tap(chat, "制度汇编.txt");
        Intent[] opened = new Intent[1];
        assertTrue(driver.waitFor(() -> (opened[0] = AppDriver.nextStarted(chat)) != null, 5000));
        assertTrue(String.valueOf(opened[0]), Intent.ACTION_VIEW.equals(opened[0].getAction())
                && "制度汇编.txt".equals(opened[0].getData().getLastPathSegment()));
        // the account's history (from the server) has them too
        shadowOf(chat).clickMenuItem(R.id.action_settings);
        Activity detail = driver.follow(chat, 5000);
        detail.findViewById(R.id.enter_msg_bt).performClick();
        SubMsgHistoryActivity history = (SubMsgHistoryActivity) driver.follow(detail, 5000);
        assertTrue(AppDriver.texts(history.mRecyclerView).toString(), shows(history, "新同事介绍"));
        history.mRecyclerView.scrollToPosition(history.mRecyclerView.getAdapter().getItemCount() - 1);   // down to the file, at 完成
        assertTrue(shows(history, "制度汇编.txt") && stateIconDrawn(history));
    }

    /** Job P: an article whose picture another site holds: its open chat fetches the picture from there without the login's headers. */
    @Test
    public void articlePictureFromAnotherSiteIsFetchedWithoutTheLogin() throws Exception {
        List<com.sun.net.httpserver.Headers> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer site = MessageOpsTest.otherSite(asked, "jpeg".getBytes(StandardCharsets.UTF_8));
        try {
            synchronized (server.store()) {
                server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 501, "name", "公司新闻", "type", 1)));
                server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501")));
            }
            SubscriptionChatActivity chat = accountChat(loggedIn());
            String pic = "http://127.0.0.1:" + site.getAddress().getPort() + "/cover.jpg";
            SubNoticeApi.publish(server, 501, 2, null, List.of(new LinkedHashMap<>(Map.of("title", "行业动态", "picUrl", pic))));
            assertTrue(shows(chat, "行业动态"));
            assertTrue(driver.waitFor(() -> !asked.isEmpty(), 10000));
            assertTrue(asked.stream().allMatch(h -> h.getFirst("apiKey") == null));
        } finally {
            site.stop(0);
        }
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

    /** Job P: the row of a service account unsubscribed elsewhere opens the chat's "no valid item" notice, which another account's message leaves standing. */
    @Test
    public void rowOfAnAccountUnsubscribedElsewhereOpensItsNotice() {
        synchronized (server.store()) {
            server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 501, "name", "公司新闻", "type", 1)));
            server.store().subscriptions.add(new LinkedHashMap<>(Map.of("id", 502, "name", "客服中心", "type", 2)));
            server.store().subscribed.put("u1001", new LinkedHashSet<>(Arrays.asList("501", "502")));
        }
        Main_Activity main = loggedIn();
        SubNoticeApi.publish(server, 502, "您的工单已受理");
        android.view.View list = ChatTest.conversations(main).mRecyclerView;
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> !rowTexts(list, "客服中心").isEmpty(), 10000));
        synchronized (server.store()) {
            server.store().subscribed.get("u1001").remove("502");
        }
        server.core().notifyEvent("u1001", "subscription_unsubscribed", "502");
        assertTrue(driver.waitFor(() -> cn.com.obmenix.pm.manager.AppClient.getInstance().getLTSubscriptionManager().getSubscription(502) == null, 10000));
        AppDriver.tap(AppDriver.viewWithText(list, "客服中心"));
        SubscriptionChatActivity chat = (SubscriptionChatActivity) driver.follow(main, 5000);
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing() && AppDriver.texts(notice.getWindow().getDecorView()).contains(chat.getString(R.string.no_valid_item)));
        SubNoticeApi.publish(server, 501, "周五下午团建");
        assertTrue(driver.waitFor(() -> !rowTexts(list, "公司新闻:周五下午团建").isEmpty(), 10000));
        // no crash screen follows
        Intent[] next = new Intent[1];
        boolean started = driver.waitFor(() -> (next[0] = AppDriver.nextStarted(chat)) != null, 3000);
        assertTrue(String.valueOf(next[0]), !started);
        assertTrue(notice.isShowing() && !chat.isFinishing());
    }

    static java.util.List<String> rowTexts(android.view.View list, String text) {
        android.view.View row = ProfileTest.rowOf(list, text);
        return row == null ? java.util.List.of() : AppDriver.texts(row);
    }
}
