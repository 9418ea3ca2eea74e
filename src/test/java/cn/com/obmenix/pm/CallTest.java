package cn.com.obmenix.pm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.webrtc.RTCAudioCallInFragment;
import cn.com.obmenix.pm.webrtc.RTCAudioCallOutFragment;
import cn.com.obmenix.pm.webrtc.RTCCallActivity;
import cn.com.obmenix.pm.webrtc.RTCManager;

/**
 * Job E, one-to-one calls: the signalling over the core link through the stand-in server (the
 * native WebRTC engine can't run here, so only what the app decides before it is needed).
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppDriver.ServerTest {
    Socket bob;
    final StringBuffer toBob = new StringBuffer();

    @After
    public void tearDown() throws Exception {
        RTCManager.getInstance().endSession();
        if (bob != null) bob.close();
    }

    /** u1002 on another client of the core link; what the server sends it is collected in toBob. */
    Writer bobLoggedIn() throws Exception {
        bob = new Socket("127.0.0.1", server.tcpPort());
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = bob.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) toBob.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            } catch (Exception closed) {
                // socket closed after the test
            }
        });
        reader.setDaemon(true);
        reader.start();
        Writer out = LocationTest.u1002(bob);
        assertTrue(driver.waitFor(() -> toBob.indexOf("passwd_status") >= 0, 5000));
        return out;
    }

    @Test
    public void incomingCallRingsAndRejectReachesTheCaller() throws Exception {
        // a phone with an earpiece and a proximity sensor
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(driver.app.getSystemService(SensorManager.class)).addSensor(proximity);
        shadowOf(driver.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Main_Activity main = loggedIn();
        Writer out = bobLoggedIn();
        while (AppDriver.nextStarted(main) != null) {
            // the login screen and its company list both open the main screen: the second start is left over
        }
        // u1002's client invites u1001 to a voice call as RTCInviteNotification.Out writes it (no ICE servers: the server adds them)
        out.write("<message type='notification' module='MID_RTC'><invite id='call-1' from='u1002' to='u1001'>"
                + "<audio recv='1' send='1'/></invite></message>");
        out.flush();
        Activity screen = driver.follow(main, 10000);
        assertTrue(String.valueOf(screen), screen instanceof RTCCallActivity);
        assertTrue(toBob.toString(), driver.waitFor(() -> toBob.indexOf("<ringing id=\"call-1\"") >= 0, 5000));
        Fragment ringing = ((RTCCallActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.call_fragment_container);
        assertTrue(String.valueOf(ringing), ringing instanceof RTCAudioCallInFragment);
        ringing.getView().findViewById(R.id.ll_disconnect_call).performClick();
        assertTrue(toBob.toString(), driver.waitFor(() -> toBob.indexOf("<reject id=\"call-1\"") >= 0, 5000));
        assertTrue(screen.isFinishing());
        assertFalse(RTCManager.getInstance().isInCall());
        // the call's record is listed as a voice call, not by its stored tag
        View list = main.getWindow().getDecorView();
        assertTrue(AppDriver.texts(list).toString(), driver.waitFor(() -> AppDriver.texts(list).contains("[语音通话]"), 5000));

        // his next call rings on the speaker (the setting's default, auto); the phone held to the ear turns it to the earpiece
        out.write("<message type='notification' module='MID_RTC'><invite id='call-2' from='u1002' to='u1001'>"
                + "<audio recv='1' send='1'/></invite></message>");
        out.flush();
        assertTrue(driver.follow(main, 10000) instanceof RTCCallActivity);
        AudioManager audio = driver.app.getSystemService(AudioManager.class);
        assertTrue(audio.isSpeakerphoneOn());
        shadowOf(driver.app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void callFromTheChatInvitesThePeerAndAcknowledgesItsAnswer() throws Exception {
        Main_Activity main = loggedIn();
        Writer out = bobLoggedIn();
        PmApp.getInstance().openChat(main, Contact.Type.user, "u1002");
        ChatsActivity chats = (ChatsActivity) driver.follow(main, 5000);
        tool(chats, R.string.chat_audio);   // the tool panel, then its voice call
        Activity screen = driver.follow(chats, 5000);
        assertTrue(String.valueOf(screen), screen instanceof RTCCallActivity);
        assertTrue(((RTCCallActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.call_fragment_container) instanceof RTCAudioCallOutFragment);
        assertTrue(toBob.toString(), driver.waitFor(() -> toBob.indexOf("<invite") >= 0
                && toBob.indexOf("from=\"u1001\" to=\"u1002\"") >= 0, 5000));
        assertTrue(RTCManager.getInstance().isCaller());
        String id = RTCManager.getInstance().session.getCallId();
        // u1002 answers: the caller acknowledges, then needs the native engine (not here) for its offer
        out.write("<message type='notification' module='MID_RTC' to='u1001'><ok id='" + id + "' from='u1001' to='u1002'>"
                + "<audio recv='1' send='1'/></ok></message>");
        out.flush();
        assertTrue(toBob.toString(), driver.waitFor(() -> toBob.indexOf("<ack id=\"" + id + "\"") >= 0, 5000));
        // the stand-in engine fails to create the offer: the caller ends the call with an error bye
        assertTrue(toBob.toString(), driver.waitFor(() -> toBob.indexOf("<bye id=\"" + id + "\"") >= 0
                && toBob.indexOf("<reason type=\"error\"") >= 0, 5000));
        assertFalse(RTCManager.getInstance().isInCall());
        assertTrue(driver.waitFor(screen::isFinishing, 5000));
    }
}
