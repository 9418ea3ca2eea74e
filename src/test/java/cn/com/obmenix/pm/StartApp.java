package cn.com.obmenix.pm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The start command (tools/start.sh), not a test: under Robolectric, the Application comes from the
 * manifest and the launcher activity is started as Android would start it. On the login screen the
 * app is pointed at a stand-in server on localhost through its own setting screen, then the user
 * given by -Dstart.phone / -Dstart.password (a seeded user by default) logs in. Each screen's visible
 * texts are printed and a PNG of it saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative path, so it resolves against the working directory; show creates it before each
     * save.
     */
    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Started outside the try so the finally block only ever stops a server that did start.
        StandInServer server = StandInServer.withSeed().start();
        System.out.println("Stand-in server: http " + server.httpAddress() + ", core " + server.tcpPort() + ", files " + server.filePort());
        try {
            AppDriver driver = new AppDriver();
            Activity splash = driver.launch();
            show(splash, 1);
            // Waits up to 5000 ms for the splash to open another activity; a null result ends the
            // run early, and the server is still stopped in the finally block.
            Activity login = driver.follow(splash, 5000);
            if (login == null) {
                System.out.println("The launcher opened no other screen.");
                return;
            }
            show(login, 2);
            // Has to come before logIn, or the login would go to whatever server the app was
            // already set to.
            driver.pointAt(server, login);
            String phone = System.getProperty("start.phone", "13800000001");
            Activity main = driver.logIn(login, phone, System.getProperty("start.password", "123456"));
            System.out.println("Logged in as " + phone + ": " + (main != null));
            // When login fails, screen 3 shows the login screen again, and the latest toast
            // usually explains why.
            show(main != null ? main : login, 3);
            if (main == null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (activity instanceof PmCrashActivity && activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {   // what the crash screen got
                System.out.println("   " + key + ": " + activity.getIntent().getExtras().get(key));
            }
        }
        SCREENS.mkdirs();
        // An unlaid-out view reports zero size, so 480 by 800 is used instead; for example, a
        // width of 0 and a height of 1200 give a 480 by 1200 bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by screen number and simple class name, for example "3-Foo.png", so a rerun
        // overwrites the earlier image.
        File png = new File(SCREENS, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png + ")");
    }

    /**
     * Depth-first, in child order; returning early on a hidden view also skips its whole subtree.
     * A field's text wins over its hint, and an empty field with no hint adds nothing.
     */
    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
