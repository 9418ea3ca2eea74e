package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cn.com.obmenix.pm.content.chat.ChatVoteViewHandler;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.VoteCreateActivity;
import cn.com.obmenix.pm.ui.activity.VoteDetailActivity;
import cn.com.obmenix.pm.ui.activity.VoteListActivity;
import cn.com.obmenix.pm.ui.activity.VoteUserListActivity;
import cn.com.obmenix.pm.ui.fragment.NewExtensionFragment;
import stubs.server.Store;

/** Jobs F (workbench and home apps), J (votes) and Q (settings), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest extends AppDriver.ServerTest {
    /** The tab a person taps, then the texts it shows once loaded. */
    boolean tabShows(Main_Activity main, int tab, String text) {
        main.tabLayout.getTabAt(tab).select();
        return driver.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView()).contains(text), 10000);
    }



    @Test
    public void homeAndWorkbenchListTheServersApps() {
        server.addApp(7, "报销审批", "http://127.0.0.1/h5/expense", "{}");
        server.putConfig("builtin_extensions", "com.example.archive,档案管理");
        Main_Activity main = loggedIn();
        // the home tab's grid: the server's H5 apps; the workbench: the extensions the server's config names
        boolean home = tabShows(main, Main_Activity.TAB_HOME, "报销审批");
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).toString(), home);
        String vote = main.getString(R.string.extension_vote);
        assertTrue(tabShows(main, Main_Activity.TAB_WORK, vote));
        NewExtensionFragment work = (NewExtensionFragment) main.getSupportFragmentManager().findFragmentByTag(Main_Activity.tag(Main_Activity.TAB_WORK));
        work.recyclerView.scrollToPosition(work.adapter.getItemCount() - 1);   // to the list's end
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView()).contains("档案管理"), 5000));
    }

    /** The workbench's vote entry opens the vote list. */
    VoteListActivity openVotes(Main_Activity main) {
        return (VoteListActivity) openFromWorkbench(main, R.string.extension_vote);   // the shown tab's entry
    }

    @Test
    public void voteCreatedThroughTheFormIsStoredAndListed() throws Exception {
        VoteListActivity list = openVotes(loggedIn());
        // the list's "+" opens the form
        shadowOf(list).clickMenuItem(0);
        VoteCreateActivity form = (VoteCreateActivity) driver.follow(list, 5000);

        form.mTitleEt.setText("午饭吃什么");
        assertTrue(!form.mAnnexDeleteIv.isShown());   // nothing attached: no attachment's remove mark
        List<EditText> options = new ArrayList<>();
        // 添加选项 adds a third, whose 删除选项 mark shows left of it and removes it again
        form.findViewById(R.id.tv_add_vote_option).performClick();
        assertTrue(driver.waitFor(() -> { options.clear(); collectOptions(form.mOptionsRv, options); return options.size() == 3; }, 5000));
        ImageView delete = ((View) options.get(2).getParent()).findViewById(R.id.ib_delete_option);
        assertTrue(delete.isShown() && delete.getDrawable() != null);
        delete.performClick();
        assertTrue(driver.waitFor(() -> { options.clear(); collectOptions(form.mOptionsRv, options); return options.size() == 2; }, 5000));
        options.get(0).setText("面条");
        options.get(1).setText("米饭");
        // 选择附件 → 图片 → the phone's one picture
        PictureTest.attachedFromAlbum(this, form, form.mAttachIb);
        assertTrue(driver.waitFor(() -> form.mAnnexContainer.getTag() != null, 5000));
        // a deadline of its own (自定义): next month's 1st, its hour turned two places on by a finger's drag on the wheel,
        // which shows whole under the calendar
        form.mOptionsRv.scrollToPosition(form.mOptionsRv.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppDriver.tap(AppDriver.viewWithText(form.getWindow().getDecorView(), "自定义"));
        AppDriver.tap(form.mDeadlinePicker);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(form.mHourWv.getHeight(), picker.findViewById(R.id.ll_time_wheel).getHeight());
        AppDriver.tap(AppDriver.viewWithText(form.calendarView, ">"));
        AppDriver.tap(AppDriver.viewWithText(form.calendarView, "1"));
        int hour = Math.min(form.mHourWv.getCurrentItem() + 2, 23);   // the wheel lists 0..23
        AppDriver.drag(form.mHourWv, 0, -90);
        AppDriver.tap(AppDriver.viewWithText(picker, form.getString(R.string.pick)));
        shadowOf(form).clickMenuItem(R.id.item_text);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(form::isFinishing, 10000));

        Map<String, Object> stored = server.store().votes.values().iterator().next();
        assertEquals("午饭吃什么", stored.get("voteName"));
        java.util.Calendar deadline = java.util.Calendar.getInstance();
        deadline.setTimeInMillis((Long) stored.get("closingDateTime"));
        assertEquals(hour + " 1", deadline.get(java.util.Calendar.HOUR_OF_DAY) + " " + deadline.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(2, ((List<?>) stored.get("voteOptions")).size());
        // the server tells the audience of the new vote (vote_change): the list refreshes and shows it
        assertTrue(driver.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView()).contains("午饭吃什么"), 10000));
        // tapped in the list, it opens with its picture's thumbnail
        AppDriver.clickable(AppDriver.viewWithText(list.getWindow().getDecorView(), "午饭吃什么")).performClick();
        VoteDetailActivity detail = (VoteDetailActivity) driver.follow(list, 5000);
        assertTrue(driver.waitFor(() -> detail.findViewById(R.id.vote_detail_annex_thumb) != null && detail.findViewById(R.id.vote_detail_annex_thumb).isShown()
                && ((ImageView) detail.findViewById(R.id.vote_detail_annex_thumb)).getDrawable() != null, 10000));
    }

    /** A vote for the whole company by this creator, as the server stores one created, tapped in the vote list: its detail. */
    VoteDetailActivity storedVoteOpened(String creator, String name, Map<String, Object> vote) {
        storedVote(creator, name, vote);
        return voteOpened(name);
    }

    /** Alice's vote list, this vote tapped in it: its detail. */
    VoteDetailActivity voteOpened(String name) {
        VoteListActivity list = openVotes(loggedIn());
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(list.getWindow().getDecorView(), name) != null, 10000));
        AppDriver.clickable(AppDriver.viewWithText(list.getWindow().getDecorView(), name)).performClick();
        return (VoteDetailActivity) driver.follow(list, 5000);
    }

    /** A vote for the whole company by this creator (options 爬山, 唱歌), as the server stores one created: its id. */
    long storedVote(String creator, String name, Map<String, Object> vote) {
        synchronized (server.store()) {
            long id = server.store().nextTs();
            List<Map<String, Object>> options = new ArrayList<>();
            for (String option : new String[] {"爬山", "唱歌"}) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", (long) server.store().seqIds.incrementAndGet());
                o.put("voteId", id);
                o.put("optionName", option);
                o.put("optionCount", 0);
                options.add(o);
            }
            vote.put("id", id);
            vote.put("voteName", name);
            vote.put("creator", creator);
            vote.put("createTime", System.currentTimeMillis());
            vote.put("closingDateTime", System.currentTimeMillis() + 86400000L);
            vote.put("voteCheck", 0);
            vote.put("anonymous", 1);
            vote.put("voteType", "a");
            vote.put("creatorJoin", 1);
            vote.put("voteOptions", options);
            vote.put("casts", new LinkedHashMap<String, List<Long>>());
            server.store().votes.put(id, vote);
            return id;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void voteOfAColleagueIsCastAndTheVoterListed() throws Exception {
        Map<String, Object> vote = new LinkedHashMap<>();
        VoteDetailActivity detail = storedVoteOpened("u1002", "周五团建", vote);
        // the open vote shows its options: pick one and vote
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "爬山") != null, 10000));
        AppDriver.clickable(AppDriver.viewWithText(detail.getWindow().getDecorView(), "爬山")).performClick();
        // the chosen row shows its tick, its name readable on the chosen row's colour
        View[] row = new View[1];
        assertTrue(driver.waitFor(() -> {
            ImageView tick = (row[0] = AppDriver.clickable(AppDriver.viewWithText(detail.getWindow().getDecorView(), "爬山"))).findViewById(R.id.vote_op_choice);
            return tick.isShown() && tick.getWidth() > 0 && tick.getDrawable() != null;
        }, 5000));
        int text = ((TextView) row[0].findViewById(R.id.vote_op_name)).getCurrentTextColor();
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(((ColorDrawable) row[0].getBackground()).getColor()), ColorUtils.calculateContrast(text, ((ColorDrawable) row[0].getBackground()).getColor()) >= 4.5);
        if (Boolean.getBoolean("screens")) StartApp.show(detail, 1);
        detail.findViewById(R.id.vote_progress_foot_submit).performClick();
        Map<String, List<Long>> casts = (Map<String, List<Long>>) vote.get("casts");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> casts.containsKey("u1001"), 10000));
        Map<String, Object> picked = ((List<Map<String, Object>>) vote.get("voteOptions")).get(0);
        assertEquals(Arrays.asList(picked.get("id")), casts.get("u1001"));
        assertEquals(1, picked.get("optionCount"));
        // the detail turns to the result; its voter count opens the voters, Alice among them
        assertTrue(driver.waitFor(() -> detail.findViewById(R.id.voter_count) != null && detail.findViewById(R.id.voter_count).isShown(), 10000));
        detail.findViewById(R.id.voter_count).performClick();
        Activity voters = driver.follow(detail, 5000);
        assertTrue(String.valueOf(voters), voters instanceof VoteUserListActivity);
        assertTrue(driver.waitFor(() -> AppDriver.texts(voters.getWindow().getDecorView()).contains("Alice"), 10000));
    }

    /** Bob's app casts his vote for this option: api/vote/cast signed as the app signs it, in a session of his phone's login. */
    void castByBob(long voteId, Object optionId) throws Exception {
        byBob("cast", "userId=u1002&optionIds=" + optionId + "&voteId=" + voteId);
    }

    /** Bob's app calls api/vote/&lt;call&gt; with this form, signed as the app signs it, in a session of his phone's login. */
    void byBob(String call, String form) throws Exception {
        Store.Session s = new Store.Session();
        s.apiKey = "bob-key";
        s.securityKey = "bob-secret";
        s.phone = "13800000002";
        s.issuedAt = System.currentTimeMillis();
        synchronized (server.store()) {
            server.store().sessions.put(s.apiKey, s);
        }
        String ts = String.valueOf(System.currentTimeMillis());
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + server.httpAddress() + "/lingtalk/api/vote/" + call).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("apiKey", s.apiKey);
        http.setRequestProperty("timestamp", ts);
        http.setRequestProperty("signature", Store.md5Hex(s.apiKey + s.securityKey + ts + "<signature-salt>"));
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void colleaguesCastMovesTheCountOfTheOpenResult() throws Exception {
        Map<String, Object> vote = new LinkedHashMap<>();
        long id = storedVote("u1002", "周五团建", vote);
        Map<String, Object> first = ((List<Map<String, Object>>) vote.get("voteOptions")).get(0);
        synchronized (server.store()) {   // Alice has voted: her detail shows the result
            ((Map<String, List<Long>>) vote.get("casts")).put("u1001", Arrays.asList((Long) first.get("id")));
            first.put("optionCount", 1);
        }
        VoteDetailActivity detail = voteOpened("周五团建");
        String one = detail.getString(R.string.vote_user_anonymous_count, 1), two = detail.getString(R.string.vote_user_anonymous_count, 2);
        assertTrue(driver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(one), 10000));
        castByBob(id, first.get("id"));
        // the server tells those who may vote of the cast (vote_change): the open result reloads, 2 voters
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).toString(),
                driver.waitFor(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(two), 10000));
    }

    @Test
    public void ownVoteOfPickedUsersPublishedAgainOpensTheFormOnItsType() {
        Map<String, Object> vote = new LinkedHashMap<>();
        storedVote("u1001", "周五团建", vote);
        synchronized (server.store()) {   // for Bob alone (指定人员)
            vote.put("voteType", "u");
            vote.put("users", Arrays.asList("u1002"));
        }
        VoteDetailActivity detail = voteOpened("周五团建");
        assertTrue(driver.waitFor(() -> detail.voteDetail != null, 10000));
        assertTrue(AppDriver.toolbar(detail).showOverflowMenu());   // the ⋮
        AppDriver.tapPopupItem("再次发布");
        VoteCreateActivity form = (VoteCreateActivity) driver.follow(detail, 5000);
        assertEquals(2, form.mVoteType.getLastSelectedAbsolutePosition());
    }

    @Test
    public void colleaguesVoteDeletedWhileOpenIsToldAndItsOkClosesTheDetail() throws Exception {
        long id = storedVote("u1002", "周五团建", new LinkedHashMap<>());
        VoteDetailActivity detail = voteOpened("周五团建");
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "爬山") != null, 10000));
        byBob("delete", "userId=u1002&voteId=" + id);
        // the server tells the audience (vote_change delete): the open detail says so, its 确定 closes it
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("投票已删除"), 10000));
        MaterialDialog told = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (Boolean.getBoolean("screens")) AccountSettingsTest.showDialog(told, 6303);
        assertEquals("[提示, 投票已删除, 确定]", AppDriver.texts(told.getWindow().getDecorView()).toString());
        AppDriver.tap(told.getActionButton(DialogAction.POSITIVE));
        assertTrue(driver.waitFor(detail::isFinishing, 5000));
    }

    @Test
    public void ownVoteDeletedFromItsDetailLeavesTheServerAndTheList() {
        VoteDetailActivity detail = storedVoteOpened("u1001", "周五团建", new LinkedHashMap<>());
        View list = ((Activity) driver.started.get(driver.started.size() - 2).get()).getWindow().getDecorView();   // the vote list under it
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "爬山") != null, 10000));
        shadowOf(detail).clickMenuItem(2);   // the creator's delete
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(detail::isFinishing, 10000));
        assertTrue(server.store().votes.isEmpty());
        // the server tells the audience (vote_change delete): the list drops it, its last, and shows its empty page
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> !AppDriver.texts(list).contains("周五团建")
                && AppDriver.texts(list).contains(detail.getString(R.string.no_vote)), 10000));
    }

    /** Alice online, the seeded discussion Project Talk's chat open. */
    ChatsActivity talkChat() {
        Main_Activity main = loggedInOnline();
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getNewDiscussManager().findDiscuss(talk()) != null, 10000));
        PmApp.getInstance().openChat(main, Contact.Type.discuss, talk());
        return (ChatsActivity) driver.follow(main, 5000);
    }

    String talk() {
        return String.valueOf(server.store().discusses.values().iterator().next().id);
    }

    /** The chat's vote bubble, once it shows this subject; tapped, the vote's detail with its first option. */
    void voteBubbleOpens(ChatsActivity chats, String subject, String option) {
        RecyclerView list = chats.chatFragment.messageList;
        ChatVoteViewHandler[] bubble = new ChatVoteViewHandler[1];
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof ChatVoteViewHandler && subject.contentEquals(((ChatVoteViewHandler) h).subjectView.getText())) bubble[0] = (ChatVoteViewHandler) h;
            }
            return bubble[0] != null;
        }, 10000));
        bubble[0].detailView.performClick();
        VoteDetailActivity detail = (VoteDetailActivity) driver.follow(chats, 5000);
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(detail.getWindow().getDecorView(), option) != null, 10000));
    }

    @Test
    public void voteCreatedInADiscussionIsPostedToItsChatAndItsBubbleOpensIt() {
        ChatsActivity chats = talkChat();
        tool(chats, R.string.vote_vote);
        VoteCreateActivity form = (VoteCreateActivity) driver.follow(chats, 5000);
        form.mTitleEt.setText("周末去哪");
        List<EditText> options = new ArrayList<>();
        collectOptions(form.mOptionsRv, options);
        options.get(0).setText("山");
        options.get(1).setText("海");
        shadowOf(form).clickMenuItem(R.id.item_text);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(form::isFinishing, 10000));
        String id = String.valueOf(server.store().votes.keySet().iterator().next());
        // the discussion's vote is posted to its chat: the server relays it, the chat shows its bubble
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                .anyMatch(m -> m.contains("to=\"" + talk() + "\"") && m.contains(id) && m.contains("周末去哪")), 10000));
        voteBubbleOpens(chats, "周末去哪", "山");
    }

    @Test
    public void voteAColleaguePostedToADiscussionShowsAsItsBubble() throws Exception {
        long id = storedVote("u1002", "周五团建", new LinkedHashMap<>());
        ChatsActivity chats = talkChat();
        try (MessageOpsTest.Peer bob = new MessageOpsTest.Peer(server, "u1002")) {   // Bob's client shares his vote to the discussion
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1002"), 5000));
            bob.send("<message type='request' module='MID_IM' seq='2'><message type='discuss' time='" + HistoryTest.now() + "' uuid='bob-vote'"
                    + " retrans='0' id='" + talk() + "' mode='normal'><ext type='extra' name='extra_vote' value='{&quot;uid&quot;:&quot;u1002&quot;,"
                    + "&quot;subject&quot;:&quot;周五团建&quot;,&quot;voteId&quot;:" + id + "}'/><subject/><body>投票</body>"
                    + "<summary from='u1002' to='" + talk() + "' type='discuss'/></message></message>");
            voteBubbleOpens(chats, "周五团建", "爬山");
        }
    }

    @Test
    public void settingsShowTheDevicesTheServerKnows() {
        Main_Activity main = loggedIn();
        String model = server.store().accounts.get("13800000001").devices.values().iterator().next().model;
        // Me tab -> common settings -> device management
        Activity common = tapOnMe(main, R.id.rl_common);
        common.findViewById(R.id.device_management).performClick();
        Activity devices = driver.follow(common, 5000);
        assertTrue(String.valueOf(devices), driver.waitFor(() -> AppDriver.texts(devices.getWindow().getDecorView()).contains(model), 10000));
    }


    static void collectOptions(View v, List<EditText> out) {
        if (v instanceof EditText && v.getId() == R.id.et_vote_option) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectOptions(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
