package cn.com.obmenix.pm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.ui.activity.ConfigActivity;
import cn.com.obmenix.pm.ui.activity.DataUpdateActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.ui.fragment.LTInputPwdFragment;
import cn.com.obmenix.pm.ui.fragment.LTLoginPhoneFragment;
import cn.com.obmenix.pm.ui.fragment.NewExtensionFragment;
import stubs.server.StandInServer;

/**
 * Drives the app as a person would, from its launcher, under Robolectric: the start command
 * (StartApp) and the job tests share it. The app reaches the stand-in server only through its own
 * setting screen (ConfigActivity: custom environment, host and port).
 * <p>
 * A test class uses it by extending {@link AppDriver.ServerTest}:
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * public class SomeJobTest extends AppDriver.ServerTest {
 *     &#64;Test public void job() {
 *         server.addApp(...);                       // what the stand-in server should hold, before the login
 *         Main_Activity main = loggedIn();           // Alice from the launcher; loggedIn(phone, password) for another
 *         // or: Activity screen = openFromWorkbench(R.string.extension_leave);   Alice, then a workbench entry
 *         AppDriver.clickable(AppDriver.viewWithText(main.getWindow().getDecorView(), "...")).performClick();
 *     }
 * }
 * </pre>
 * Each test gets {@code driver} and a seeded stand-in {@code server}, started before it and stopped
 * (after the app's logout) after it. A class's own set-up or clean-up goes in a method of another name
 * ({@code @Before setUp()}, {@code @After tearDown()}): JUnit runs the base's first, and its own clean-up
 * before the base's.
 */
public class AppDriver {
    /** Ids of the first commit's tables (R$id), as the screens bind them. */
    static final int LOGO = 2131298651;

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> started = new ArrayList<>();

    public AppDriver() {
        // Robolectric's media player plays only sources it has been told about: the app's sounds
        // (res/raw) then prepare as they would on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        if (Boolean.getBoolean("app.log")) {   // -Dapp.log=true: the app's log on the console
            org.robolectric.shadows.ShadowLog.stream = System.out;
            if (timber.log.Timber.treeCount() == 0) timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
    }

    /** Work on the main looper and let the app's background threads (HTTP, TCP) answer. */
    public boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Every task given to the app's common pool before now has run (all its threads meet once), then what they posted to the main looper. */
    public void poolDone() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.common.util.CommonExecutor.executor;
        java.util.concurrent.CountDownLatch met = new java.util.concurrent.CountDownLatch(pool.getMaximumPoolSize());
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) pool.execute(() -> {
            met.countDown();
            try {
                met.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(waitFor(() -> met.getCount() == 0, 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // screens the app finished are destroyed, as Android would once the next one shows
        started.removeIf(c -> c.get().isFinishing() && destroy(c));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static boolean destroy(ActivityController<?> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyGone) {
            // destroyed by the app itself
        }
        return true;
    }

    /** The next activity the app started, launched as Android would, or null. */
    public Activity follow(Activity from, long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null, millis);
        if (next[0] == null) {
            return null;
        }
        // a copy: the controller fills in the component, and the caller's request stays as it was asked
        return start(activityOf(next[0]), new Intent(next[0]));
    }

    static Class<? extends Activity> activityOf(Intent intent) {
        try {
            // an implicit intent (an action the app's manifest declares) goes where Android would send it
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** The launcher, with the permissions it asks for granted, as the person would grant them. */
    public PmSplashActivity launch() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(PmSplashActivity.class, launcher);
    }

    /** The person leaves this screen (back) and later opens the app from its launcher again: the screen it opens. */
    public Activity relaunch(Activity leaving) {
        leaving.onBackPressed();
        while (nextStarted(leaving) != null) {
            // starts left over from before
        }
        return follow(launch(), 15000);
    }

    /** The app's own server setting: custom environment at the stand-in server's address. */
    public void pointAt(StandInServer server, Activity loginScreen) {
        ConfigActivity config;
        View logo = loginScreen == null ? null : loginScreen.findViewById(LOGO);
        if (logo != null) {
            // five quick taps on the login screen's logo open the setting screen
            for (int i = 0; i < 5; i++) {
                logo.performClick();
            }
            config = (ConfigActivity) follow(loginScreen, 2000);
        } else {
            config = start(ConfigActivity.class, new Intent(app, ConfigActivity.class));
        }
        String[] address = server.httpAddress().split(":");
        config.rg.check(R.id.environment_custom);
        config.ipEdit.setText(address[0]);
        config.portEdit.setText(address[1]);
        config.submit();
    }

    /** Phone, then password with the terms agreed; returns the screen the app opened next, or null. */
    public Activity logIn(Activity loginScreen, String phone, String password) {
        submitLogIn(loginScreen, phone, password);
        Activity screen = follow(loginScreen, 30000);   // a loaded machine (parallel builds) may take long
        // messages left in the database by an earlier login: the app first rebuilds its search
        // index (DataUpdateActivity), then opens the main screen by itself
        while (screen instanceof DataUpdateActivity) {
            screen = follow(screen, 15000);
        }
        return screen;
    }

    /** Phone, then password with the terms agreed, and the login button: what a person types. */
    public void submitLogIn(Activity loginScreen, String phone, String password) {
        FragmentManager fragments = ((FragmentActivity) loginScreen).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentById(R.id.fl_container) != null, 10000);
        View other = viewWithText(loginScreen.getWindow().getDecorView(), loginScreen.getString(R.string.login_switch_account));
        if (!(fragments.findFragmentById(R.id.fl_container) instanceof LTLoginPhoneFragment) && other != null) {
            // the app opened at the last account's password step: another account's phone first
            other.performClick();
            waitFor(() -> fragments.findFragmentById(R.id.fl_container) instanceof LTLoginPhoneFragment, 5000);
        }
        if (!(fragments.findFragmentById(R.id.fl_container) instanceof LTLoginPhoneFragment)) {
            throw new AssertionError("no phone step: " + fragments.findFragmentById(R.id.fl_container) + " " + texts(loginScreen.getWindow().getDecorView()));
        }
        LTLoginPhoneFragment phoneStep = (LTLoginPhoneFragment) fragments.findFragmentById(R.id.fl_container);
        phoneStep.mPhoneEdit.setText(phone);
        phoneStep.getView().findViewById(R.id.next_textview).performClick();
        if (!waitFor(() -> fragments.findFragmentById(R.id.fl_container) instanceof LTInputPwdFragment, 10000)) {
            throw new AssertionError("no password step; toast: " + ShadowToast.getTextOfLatestToast());
        }
        LTInputPwdFragment passwordStep = (LTInputPwdFragment) fragments.findFragmentById(R.id.fl_container);
        passwordStep.mPwdEdit.setText(password);
        passwordStep.termCk.setChecked(true);
        passwordStep.getView().findViewById(R.id.next_textview).performClick();
    }

    /** The app refused the login with this toast, and opened no main screen. */
    public boolean refused(Activity loginScreen, String toast) {
        boolean said = waitFor(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000);
        Intent next;
        while ((next = nextStarted(loginScreen)) != null) {
            if (next.getComponent().getClassName().endsWith("Main_Activity")) {
                return false;
            }
        }
        return said;
    }

    /**
     * The app's own logout (as the settings screen does it). Robolectric keeps the app's singletons
     * between the tests of one run, so each test that logged in logs out again.
     */
    public void logOut() {
        if (LTLoginManager.getInstance().getUser() != null || SGManager.getInstance().isLoginSG()) {
            LTLoginManager.getInstance().logoutAndClearCache();
            waitFor(() -> LTLoginManager.getInstance().getUser() == null && !SGManager.getInstance().isLoginSG(), 10000);
        }
        for (ActivityController<?> controller : started) {   // as Android would on leaving
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        started.clear();
        // the tap guards keep their last tap while Robolectric's clock starts again with each test;
        // a new process would start them at zero
        for (Class<?> guard : new Class<?>[] {com.syrorix.util.DoubleClickUtils.class, com.common.util.FastClickUtil.class}) {
            try {
                java.lang.reflect.Field last = guard.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0L);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // the settings' holder keeps the preferences it read first; a new process reads the next test's
        cn.com.obmenix.pm.content.UserSettingManager.instance = null;
        try {   // FileProvider keeps the folders of the first test that used it; a new process has the next test's
            java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((java.util.Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The view showing exactly this text, or null. */
    public static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest view from v up that takes a click (a list row, a grid cell). */
    public static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** A finger's tap on a list row (the workbench list takes taps through its touch listener). */
    public static void tapRow(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap at the middle of v as the screen shows it, sent through its window (the view under the finger takes it, not v's own listener). */
    public static void tap(View v) {
        press(v, 0);   // down and up in one step: a reload between would cancel the touch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // a list performs its item's click a moment after
    }

    /** A finger's drag from the middle of v by (dx, dy) px as the screen shows it, sent through its window in ten moves. */
    public static void drag(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // a fling or a panel's slide settles
    }

    /** A finger held 800 ms at the middle of v, as {@link #tap} sends it (a long press; two taps are a double tap). */
    public static void longPress(View v) {
        press(v, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at the middle of v as the screen shows it, sent through its window, held so many ms of the main looper (none: lifted in the same step). */
    static void press(View v, long held) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (held > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + Math.max(held, 50), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the toolbar's item titled so, as it shows there (its word, its icon's description, or its own view); fails if it shows none. */
    public static void tapToolbarItem(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !(v instanceof androidx.appcompat.view.menu.ActionMenuItemView) || !v.isShown());
        android.view.Menu menu = toolbar(activity).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            View own = menu.getItem(i).getActionView();
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())) && own != null && own.isShown()) found.add(own);
        }
        assertTrue("no " + title + " in the toolbar: " + texts(activity.getWindow().getDecorView()), found.size() == 1);
        if (found.get(0).hasOnClickListeners()) found.get(0).performClick();
        else {   // an action view whose button inside takes the tap (RefreshActionItem): a finger at its middle
            View item = found.get(0);
            long t = SystemClock.uptimeMillis();
            item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getWidth() / 2f, item.getHeight() / 2f, 0));
            item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, item.getWidth() / 2f, item.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's toolbar (the first shown). */
    static androidx.appcompat.widget.Toolbar toolbar(Activity activity) {
        List<View> views = new ArrayList<>(java.util.Collections.singletonList(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof androidx.appcompat.widget.Toolbar && views.get(i).isShown()) return (androidx.appcompat.widget.Toolbar) views.get(i);
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
        }
        return null;
    }

    /** What the toolbar's ⋮ lists when tapped (closed again); nothing where the toolbar shows no ⋮. */
    public static List<String> overflow(Activity activity) {
        androidx.appcompat.widget.Toolbar bar = toolbar(activity);
        if (!bar.showOverflowMenu()) return new ArrayList<>();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> listed = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        bar.hideOverflowMenu();
        return listed;
    }

    /** A tap on the entry titled so of the popup menu just opened (a toolbar item's sub-menu, the ⋮). */
    public static void tapPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup: " + texts(list));
    }

    /** The base of the tests that drive the app against the stand-in server (see the note at the top). */
    public abstract static class ServerTest {
        protected final AppDriver driver = new AppDriver();
        protected StandInServer server;

        @Before
        public void startServer() throws Exception {
            // native graphics (NATIVE mode's PNGs) loaded on the test's thread, before any app thread draws
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
            new android.graphics.Canvas(bitmap).drawColor(0);
            bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));   // its JNI buffer classes too
            server = StandInServer.withSeed().start();
        }

        @After
        public void stopServer() {
            driver.logOut();
            server.stop();
        }

        /** From the launcher: the login screen, the app's server setting pointed at the stand-in server. */
        protected Activity loginScreen() {
            while (shadowOf(driver.app).getNextStartedActivity() != null) {
                // screens an earlier logout asked for: the person starts the app from its launcher again
            }
            Activity login = driver.follow(driver.launch(), 15000);
            assertTrue(String.valueOf(login), login instanceof PmLoginActivity);
            driver.pointAt(server, login);
            return login;
        }

        /** The chat's tool panel, then its entry titled so. */
        protected void tool(cn.com.obmenix.pm.ui.activity.ChatsActivity chats, int title) {
            // the chat's input state, looked up on the pool as it opens, closes an open panel when it comes (ChatFragment.updateInputState)
            driver.poolDone();
            chats.chatFragment.keyboard.plugBt.performClick();
            View[] entry = new View[1];
            assertTrue(driver.waitFor(() -> (entry[0] = viewWithText(chats.chatFragment.keyboard,
                    chats.getString(title))) != null, 5000));
            ((View) entry[0].getParent()).performClick();
        }

        /** Alice (13800000001) logged in from the launcher: her main screen. */
        protected Main_Activity loggedIn() {
            return loggedIn("13800000001", "123456");
        }

        /** From the launcher (after any earlier user's logout), logged in as this phone's user: the main screen. */
        protected Main_Activity loggedIn(String phone, String password) {
            driver.logOut();
            Activity main = driver.logIn(loginScreen(), phone, password);
            assertTrue(String.valueOf(main), main instanceof Main_Activity);
            while (nextStarted(main) != null) {
                // the login screen and its company list both open the main screen: the second start is left over
            }
            return (Main_Activity) main;
        }

        /** Alice logged in, then the workbench entry with this text tapped: the screen it opens. */
        protected Activity openFromWorkbench(int entry) {
            return openFromWorkbench(loggedIn(), entry);
        }

        /** The home tab's tile with this name tapped: the screen it opens. */
        protected Activity tapHomeTile(Main_Activity main, String name) {
            main.tabLayout.getTabAt(Main_Activity.TAB_HOME).select();
            assertTrue(texts(main.getWindow().getDecorView()).toString(),
                    driver.waitFor(() -> viewWithText(main.getWindow().getDecorView(), name) != null, 10000));
            clickable(viewWithText(main.getWindow().getDecorView(), name)).performClick();
            return driver.follow(main, 5000);
        }

        /** Main -> Me tab: the screen its view with this id opens. */
        protected Activity tapOnMe(Main_Activity main, int id) {
            main.tabLayout.getTabAt(Main_Activity.TAB_ME).select();
            driver.waitFor(() -> main.findViewById(id) != null, 5000);
            main.findViewById(id).performClick();
            return driver.follow(main, 10000);
        }

        /** A colleague acting from his own phone: the server's web login, then this form posted as him, signed as the app signs
         * (with these headers too, a multipart's Content-Type): the answer. */
        protected org.json.JSONObject asColleague(String phone, String userId, String path, String form, String... headers) throws Exception {
            String base = "http://" + server.httpAddress() + "/lingtalk/";
            org.json.JSONObject login = post(base + "api/company/login", "phone=" + phone + "&password=" + stubs.server.Store.md5Hex(stubs.server.Store.md5Hex("123456")), new String[0]).getJSONObject("data");
            String key = login.getString("appId"), ts = String.valueOf(System.currentTimeMillis());
            return post(base + path, form, new String[] {"apiKey", key, "timestamp", ts, "uid", java.util.Base64.getEncoder().encodeToString(userId.getBytes("UTF-8")),
                    "signature", stubs.server.Store.md5Hex(key + login.getString("securityKey") + ts + "<signature-salt>")}, headers);
        }

        static org.json.JSONObject post(String url, String form, String[] signed, String... headers) throws Exception {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (String[] h : new String[][] {signed, headers}) for (int i = 0; i < h.length; i += 2) c.setRequestProperty(h[i], h[i + 1]);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        }

        /** Alice logged in, and online on the server's core link. */
        protected Main_Activity loggedInOnline() {
            Main_Activity main = loggedIn();
            assertTrue(driver.waitFor(() -> server.core().isOnline("u1001"), 10000));
            return main;
        }

        /** The main screen's search bar tapped and the word typed into its search screen. */
        protected cn.com.obmenix.pm.ui.activity.FTSSearchActivity mainSearch(Activity main, String word) {
            main.findViewById(R.id.search_bar).performClick();
            cn.com.obmenix.pm.ui.activity.FTSSearchActivity search = (cn.com.obmenix.pm.ui.activity.FTSSearchActivity) driver.follow(main, 5000);
            search.searchEditText.setText(word);
            return search;
        }

        /** Alice logged in, her contacts tab shown with the friend groups synced from the server. */
        protected Main_Activity contactsTab() {
            Main_Activity main = loggedIn();
            main.tabLayout.getTabAt(Main_Activity.TAB_CONTACTS).select();
            View root = main.getWindow().getDecorView();
            assertTrue(texts(root).toString(), driver.waitFor(() -> texts(root).contains(ContactsTest.FRIENDS), 10000));
            return main;
        }

        /** Alice logged in, her chat with Bob (u1002) open. */
        protected cn.com.obmenix.pm.ui.activity.ChatsActivity chatWithU1002() {
            return chatWithU1002(loggedIn());
        }

        protected cn.com.obmenix.pm.ui.activity.ChatsActivity chatWithU1002(Main_Activity main) {
            PmApp.getInstance().openChat(main, cn.com.obmenix.pm.protocol.bean.Contact.Type.user, "u1002");
            return loaded((cn.com.obmenix.pm.ui.activity.ChatsActivity) driver.follow(main, 5000));
        }

        /** The chat once its stored messages show (a person types when the list has loaded). */
        protected cn.com.obmenix.pm.ui.activity.ChatsActivity loaded(cn.com.obmenix.pm.ui.activity.ChatsActivity chats) {
            assertTrue(driver.waitFor(() -> chats.chatFragment.loadingLayout.getStatus() == com.weavey.loading.lib.LoadingLayout.Success, 10000));
            return chats;
        }

        /** The share screen (a forward, another app's share): its single person, the friend group opened, this friend tapped and the send confirmed. */
        protected void shareToFriend(Activity share, String name) {
            View shareRoot = share.getWindow().getDecorView();
            assertTrue(driver.waitFor(() -> shareRoot.findViewById(R.id.btn_single_person) != null, 5000));
            shareRoot.findViewById(R.id.btn_single_person).performClick();
            Activity contacts = driver.follow(share, 5000);
            View pick = contacts.getWindow().getDecorView();
            assertTrue(texts(pick).toString(), driver.waitFor(() -> ContactsTest.tapRow(pick, ContactsTest.FRIENDS), 10000));
            assertTrue(texts(pick).toString(), driver.waitFor(() -> ContactsTest.tapRow(pick, name), 5000));
            ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        }

        /** The workbench entry with this text tapped: the screen it opens. */
        protected Activity openFromWorkbench(Main_Activity main, int entry) {
            String text = main.getString(entry);
            main.tabLayout.getTabAt(Main_Activity.TAB_WORK).select();
            // the shown tab's entry: a hidden tab's row can read the same (a conversation whose last message is 投票)
            View work = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof NewExtensionFragment).findFirst().get().getView();
            assertTrue(driver.waitFor(() -> viewWithText(work, text) != null, 10000));
            tapRow((View) viewWithText(work, text).getParent());
            return driver.follow(main, 5000);
        }

        /** Another app's "share" of this intent, sent where Android would (the share screen), once its buttons show. */
        protected Activity shareScreen(Intent send) {
            Activity share = driver.start(activityOf(send), send);
            assertTrue(String.valueOf(share), share instanceof cn.com.obmenix.pm.ui.activity.ShareActivity);
            assertTrue(driver.waitFor(() -> share.findViewById(R.id.btn_group) != null, 5000));
            return share;
        }
    }
}
