package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.pms.view.activity.sign.SignActivity;
import com.syrorix.pms.view.activity.sign.SignHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.obmenix.pm.ui.activity.AppSplashActivity;

/** Job L (sign-in / attendance), from the launcher against the stand-in server and its attendance service. */
@RunWith(RobolectricTestRunner.class)
public class SignTest extends AppDriver.ServerTest {
    /** The home's attendance app, through its introduction, at the phone's position (this address), with the permissions and one photo taken. */
    static SignActivity openSign(AppDriver.ServerTest test, String lat, String lon, String address) throws Exception {
        // where the phone is; the attendance service's address comes only from the workbench app the server holds
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location_standin", 0).edit()
                .putString("latitude", lat).putString("longitude", lon).putString("address", address).commit();
        test.server.addApp(8, "考勤", "native://attendance", "{\"baseUrl\":\"http://" + test.server.httpAddress() + "/sign/\"}");
        // first use: the attendance introduction, then the sign-in screen
        AppSplashActivity splash = (AppSplashActivity) test.tapHomeTile(test.loggedIn(), "考勤");
        splash.binding.tvJump.performClick();
        SignActivity sign = (SignActivity) test.driver.follow(splash, 5000);
        assertTrue(AppDriver.texts(sign.getWindow().getDecorView()).toString(),
                test.driver.waitFor(() -> address.contentEquals(sign.addressTv.getText()), 10000));

        // the person grants what the screen asks for (camera, location) once it asks (it asks off the main thread), then takes a photo
        assertTrue(test.driver.waitFor(() -> shadowOf(sign).getLastRequestedPermission() != null, 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(sign).getLastRequestedPermission().requestedPermissions);
        while (shadowOf(sign).getNextStartedActivityForResult() != null) {
            // the permission request, and what was started before it: not the camera
        }
        takePhoto(sign);
        return sign;
    }

    /** The photo strip's add cell (its last) tapped, and the camera's picture taken. */
    static void takePhoto(SignActivity sign) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the strip settled
        RecyclerView photos = (RecyclerView) find(sign.findViewById(R.id.pv), RecyclerView.class);
        photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv_photo).performClick();
        Intent capture = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the picture where the app's file provider names (its external files)
        try (OutputStream o = new FileOutputStream(new File(sign.getExternalFilesDir(null), out.getPath().replaceFirst("^/[^/]+/", "")))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(sign).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void photosLeftAfterARemovalKeepTheirRemoveMark() throws Exception {
        SignActivity sign = openSign(this, "31.230416", "121.473701", "上海市黄浦区人民大道200号");
        takePhoto(sign);
        RecyclerView photos = (RecyclerView) find(sign.findViewById(R.id.pv), RecyclerView.class);
        BooleanSupplier settled = () -> photos.getChildCount() == 3 && !photos.hasPendingAdapterUpdates() && !photos.isAnimating();
        assertTrue(driver.waitFor(settled, 5000));
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();   // the first removed by its mark
        takePhoto(sign);
        assertTrue(driver.waitFor(settled, 5000));
        for (int i = 0; i < 2; i++) {   // each photo shows its remove mark
            ImageView del = photos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_del);
            assertTrue("photo " + i, del.isShown() && del.getDrawable().getIntrinsicWidth() > 0);
        }
    }

    @Test
    public void signInAtThePhonesPositionIsStoredAndInTheHistory() throws Exception {
        SignActivity sign = openSign(this, "31.230416", "121.473701", "上海市黄浦区人民大道200号");
        RecyclerView photos = (RecyclerView) find(sign.findViewById(R.id.pv), RecyclerView.class);
        assertTrue(driver.waitFor(() -> photos.getChildCount() == 2, 5000));
        takePhoto(sign);   // a second photo in the strip
        sign.findViewById(R.id.tv_sign).performClick();   // "sign in"
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), driver.waitFor(() -> !server.store().signLogs.isEmpty(), 10000));

        Map<String, Object> stored = server.store().signLogs.get(0);
        assertEquals("上海市黄浦区人民大道200号", stored.get("address"));
        assertEquals(31.230416, Double.parseDouble((String) stored.get("lat")), 1e-6);
        assertEquals(121.473701, Double.parseDouble((String) stored.get("lon")), 1e-6);
        assertEquals("0", stored.get("type"));   // a sign-in (1 is a sign-out)
        long time = (long) stored.get("time");
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
        assertEquals(2, ((List<?>) stored.get("imgUrls")).size());   // both photos
        // the result dialog tells the rank the service gave, in the app's own text
        String ranked = sign.getString(R.string.sign_sign_in_successful, (Integer) stored.get("rank"));
        assertTrue(ranked, ranked.contains(String.valueOf(stored.get("rank"))));
        assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && ranked.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText()), 5000));
        // the history (menu) shows today's sign-in, at that time and place
        shadowOf(sign).clickMenuItem(R.id.action_history);
        SignHistoryActivity history = (SignHistoryActivity) driver.follow(sign, 5000);
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        assertTrue(AppDriver.texts(history.getWindow().getDecorView()).toString(), driver.waitFor(() ->
                AppDriver.texts(history.getWindow().getDecorView()).containsAll(Arrays.asList(when, "上海市黄浦区人民大道200号")), 10000));
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
