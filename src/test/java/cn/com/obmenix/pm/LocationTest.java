package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import cn.com.obmenix.pm.content.chat.ChatLocViewHandler;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.LocationActivity;
import cn.syrorix.im.component.map.LocationDetailActivity;
import stubs.server.Store;

/** Job B, locations in a one-to-one chat: one sent from the phone's position, one received and opened. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppDriver.ServerTest {
    static final String PLACE = "上海市黄浦区人民大道200号";

    @Before
    public void setUp() throws Exception {
        // where the phone is, and the location permission granted
        phoneAt("31.230416", "121.473701", PLACE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /** Where the phone is (the location stand-in reports it). */
    static void phoneAt(String lat, String lon, String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location_standin", 0).edit()
                .putString("latitude", lat).putString("longitude", lon).putString("address", address).commit();
    }

    /** The chat's location bubble of this message, once it shows. */
    ChatLocViewHandler bubble(ChatsActivity chats, String uuid) {
        RecyclerView list = chats.chatFragment.messageList;
        ChatLocViewHandler[] row = new ChatLocViewHandler[1];
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof ChatLocViewHandler && uuid.equals(((ChatLocViewHandler) h).message.uuid)) {
                    row[0] = (ChatLocViewHandler) h;
                    return true;
                }
            }
            return false;
        }, 10000));
        return row[0];
    }

    /** u1002 logged in on another client of the core link (a desktop). */
    static Writer u1002(Socket bob) throws Exception {
        Writer out = new OutputStreamWriter(bob.getOutputStream(), StandardCharsets.UTF_8);
        out.write("<message type='request' module='base' seq='1'><login id='u1002' passwd='"
                + Store.md5Hex("123456") + "' resource='pc' platform='pc'/></message>");
        out.flush();
        return out;
    }

    @Test
    public void locationSentFromTheToolPanelIsUploadedSentAndShown() {
        phoneAt("31.240000", "121.480000", "上海市黄浦区南京东路1号");
        ChatsActivity chats = chatWithU1002();
        tool(chats, R.string.chat_location);
        LocationActivity picker = (LocationActivity) driver.follow(chats, 5000);
        // the map finds the phone's position and lists its address, chosen first
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(picker.locationFragment.mRecyclerView, "上海市黄浦区南京东路1号") != null, 10000));
        // she walks on (the map stays), then taps its button that goes back to her position: its address is listed, chosen first
        phoneAt("31.230416", "121.473701", PLACE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the next fix
        AppDriver.tapRow(picker.locationFragment.originView);
        assertTrue(driver.waitFor(() -> AppDriver.viewWithText(picker.locationFragment.mRecyclerView, PLACE) != null, 10000));
        picker.findViewById(R.id.ll_send_location).performClick();

        String[] sent = new String[1];
        assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> (sent[0] = server.messagesFrom("u1001").stream()
                .filter(m -> m.contains("to=\"u1002\"") && m.contains("type=\"location\"")).findFirst().orElse(null)) != null, 10000));
        assertTrue(sent[0], sent[0].contains("lat=\"31.230416\"") && sent[0].contains("lon=\"121.473701\"") && sent[0].contains(PLACE));
        Matcher mapid = Pattern.compile("mapid=\"([^\"]+)\"").matcher(sent[0]);
        assertTrue(sent[0], mapid.find() && server.store().files.containsKey("locationimg/" + mapid.group(1)));   // the snapshot
        assertTrue(driver.waitFor(picker::isFinishing, 5000));
        Matcher uuid = Pattern.compile("uuid=\"([^\"]+)\"").matcher(sent[0]);
        assertTrue(uuid.find());
        assertEquals(PLACE, bubble(chats, uuid.group(1)).titleView.getText().toString());   // shown in the chat
    }

    @Test
    public void receivedLocationIsShownAndOpensItsDetail() throws Exception {
        ChatsActivity chats = chatWithU1002();
        // u1002 on another client of the core link sends u1001 a location
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            Writer out = u1002(bob);
            out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-loc'"
                    + " retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>[位置消息]</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/><ext type='location' lat='39.908823' lon='116.397470'"
                    + " desc='东城区东长安街' address='天安门' city='北京市' mapid='u1002.map.png'/></message></message>");
            out.flush();
            ChatLocViewHandler bubble = bubble(chats, "bob-loc");
            assertEquals("天安门", bubble.titleView.getText().toString());
            bubble.locImage.performClick();   // the person taps the map
            LocationDetailActivity detail = (LocationDetailActivity) driver.follow(chats, 5000);
            Intent asked = detail.getIntent();
            assertEquals(39.908823, asked.getDoubleExtra(LocationDetailActivity.EXTRA_LAT, 0), 1e-6);
            assertEquals(116.397470, asked.getDoubleExtra(LocationDetailActivity.EXTRA_LNG, 0), 1e-6);
            assertEquals("天安门", detail.locTv.getText().toString());
            assertEquals("东城区东长安街", detail.descTv.getText().toString());
            AppDriver.tapRow(detail.originView);   // its button that goes to her position: the map shows where she is
            assertTrue(driver.waitFor(() -> Math.abs(detail.mapView.getMap().getMapStatus().target.latitude - 31.230416) < 1e-6, 5000));
        }
    }

    /** Her location permission denied: a received location's detail, its 导航 tapped and 高德地图 (installed) picked, stays open. */
    @Test
    public void detailNavigatesWithoutHerPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        ChatsActivity chats = chatWithU1002();
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            Writer out = u1002(bob);
            out.write("<message type='request' module='MID_IM' seq='2'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-loc'"
                    + " retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>[位置消息]</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/><ext type='location' lat='39.908823' lon='116.397470'"
                    + " desc='东城区东长安街' address='天安门' city='北京市' mapid='u1002.map.png'/></message></message>");
            out.flush();
            bubble(chats, "bob-loc").locImage.performClick();
            LocationDetailActivity detail = (LocationDetailActivity) driver.follow(chats, 5000);
            AppDriver.tap(detail.findViewById(R.id.loc_nav));
            MaterialDialog maps = (MaterialDialog) ShadowDialog.getLatestDialog();
            AppDriver.tap(AppDriver.viewWithText(maps.getListView(), detail.getString(R.string.pm_amap)));
            assertFalse(detail.isFinishing());
        }
    }

    /** The shake entry on the tool panel's second page (its dots tell the pages apart: the current one differs, both
     * show on the white panel), reached by a finger's swipe, with u1002 online, sends a shake to u1002 through the server. */
    @Test
    public void shakeReachesTheOnlinePeer() throws Exception {
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            u1002(bob);
            ChatsActivity chats = chatWithU1002();
            driver.poolDone();   // the chat's input state, which closes an open panel when it comes
            AppDriver.tap(chats.chatFragment.keyboard.plugBt);
            me.relex.circleindicator.CircleIndicator dots = chats.chatFragment.pageIndicator;
            assertTrue(dots.isShown());
            int current = dot(dots, 0), other = dot(dots, 1);
            assertTrue(Integer.toHexString(current) + " " + Integer.toHexString(other),
                    dots.getChildCount() == 2 && current != other && current != 0xFFFFFFFF && other != 0xFFFFFFFF);
            AppDriver.drag((View) dots.getParent(), -dots.getWidth() * 0.6f, 0);   // to the second page: its dot is the current one
            assertEquals(Integer.toHexString(current) + " " + Integer.toHexString(other),
                    Integer.toHexString(dot(dots, 1)) + " " + Integer.toHexString(dot(dots, 0)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the panel slides to the page as the screen is drawn
            View screen = chats.getWindow().getDecorView();
            screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            AppDriver.tap(AppDriver.viewWithText(chats.chatFragment.keyboard, chats.getString(R.string.chat_shake_window)));
            assertTrue(server.messagesFrom("u1001").toString(), driver.waitFor(() -> server.messagesFrom("u1001").stream()
                    .anyMatch(m -> m.contains("to=\"u1002\"") && m.contains("type=\"shake\"")), 10000));
        }
    }

    /** The colour of the tool panel's dot of this page. */
    static int dot(View dots, int page) {
        return ((android.graphics.drawable.GradientDrawable) ((android.view.ViewGroup) dots).getChildAt(page).getBackground()).getColor().getDefaultColor();
    }
}
