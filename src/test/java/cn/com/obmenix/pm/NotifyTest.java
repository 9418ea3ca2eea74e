/*
 * Checks the app's message notifications, vibration setting, calendar reminders and
 * message-control commands under Robolectric against a local server. Incoming chat traffic comes
 * from a second client of u1002, written straight to the server's TCP port by bobSends or inline.
 * Effects are read back through Robolectric shadows for notifications and the vibrator, the app's
 * message manager, and the server's store. Calendar writes land in CalendarProvider, an in-memory
 * SQLite content provider registered under the calendar authority. runJob executes an android-job
 * request by hand, because the test environment runs no scheduled jobs.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Vibrator;


import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.io.Writer;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import cn.com.obmenix.pm.job.PmMsgCmdJob;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;

/** Jobs B (message notifications, calendar reminders) and A (message-control commands), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends AppDriver.ServerTest {
    /** u1002 on another client of the core link sends u1001 these texts. */
    Socket bobSends(String... texts) throws Exception {
        // A plain socket to the server's core port acts as u1002's other client.
        // LocationTest.u1002 gives the writer used on it.
        Socket bob = new Socket("127.0.0.1", server.tcpPort());
        Writer out = LocationTest.u1002(bob);
        // Sequence numbers start at 2 and rise by one per text, so the uuids come out as bob-2,
        // bob-3 and so on. Tests look messages up by these uuids, for example bob-2 for the first
        // text.
        int seq = 2;
        for (String text : texts) {
            out.write("<message type='request' module='MID_IM' seq='" + seq + "'><message type='chat' time='2026-12-16 08:00:00' uuid='bob-" + seq
                    + "' retrans='0' fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>" + text + "</body>"
                    + "<summary from='u1002' to='u1001' type='chat'/></message></message>");
            seq++;
        }
        // All texts are flushed together. The socket is returned open so the caller closes it, in
        // these tests with try-with-resources.
        out.flush();
        return bob;
    }

    /** Job B: a text arriving while the app is in the background is shown in a notification that opens its chat. */
    @Test
    public void textInTheBackgroundIsNotifiedAndOpensItsChat() throws Exception {
        Main_Activity main = loggedInOnline();
        // Pausing and stopping every started screen that is not destroyed puts the app in the
        // background, which is the case this test needs for a notification.
        for (ActivityController<?> c : driver.started) {   // the person leaves the app: its screens are stopped
            if (!c.get().isDestroyed()) c.pause().stop();
        }
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (Socket bob = bobSends("hi alice")) {
            // A one-element array holds the match because the lambda can only capture an
            // effectively final variable.
            Notification[] posted = new Notification[1];
            assertTrue(driver.waitFor(() -> {
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    // Every posted notification is scanned and the one whose text is the message
                    // is kept, so unrelated notifications never satisfy the wait.
                    if ("hi alice".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted[0] = n;
                }
                return posted[0] != null;
            }, 10000));
            assertEquals("Bob", String.valueOf(posted[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
            // Sending the content intent plays the tap. follow then reports the activity that the
            // intent started over main.
            posted[0].contentIntent.send();   // the person taps it
            Activity chat = driver.follow(main, 5000);
            assertTrue(String.valueOf(chat), chat instanceof ChatsActivity);
            assertEquals("u1002", ((ChatsActivity) chat).contact.id);
        }
    }

    /** Job B: a text arriving vibrates the phone, and no longer once vibration is turned off in the new-message settings (Me tab). */
    @Test
    public void vibrationTurnedOffInTheSettingsIsKept() throws Exception {
        Main_Activity main = loggedInOnline();
        ShadowVibrator vibrator = shadowOf((Vibrator) driver.app.getSystemService(Context.VIBRATOR_SERVICE));
        // A template with a %d sequence and a %s uuid, so each send below is a distinct message to
        // the app.
        String text = "<message type='request' module='MID_IM' seq='%d'><message type='chat' time='2026-12-16 08:00:00' uuid='%s' retrans='0'"
                + " fromname='Bob' to='u1001' toname='Alice' mode='normal'><subject/><body>buzz</body><summary from='u1002' to='u1001' type='chat'/></message></message>";
        try (Socket bob = new Socket("127.0.0.1", server.tcpPort())) {
            Writer out = LocationTest.u1002(bob);
            // The first message goes out with sequence 2 and a random uuid.
            out.write(String.format(text, 2, UUID.randomUUID()));
            out.flush();
            // A non-null pattern means the vibrator was asked to vibrate for the first message.
            assertTrue(driver.waitFor(() -> vibrator.getPattern() != null, 10000));   // on at first
            // Clears the recorded pattern, so the check after the setting change starts from null
            // again.
            ShadowVibrator.reset();
            Activity settings = tapOnMe(main, R.id.rl_msg_notification_settings);
            settings.findViewById(R.id.vibrate_layout).performClick();   // turned off
            settings.finish();
            String second = UUID.randomUUID().toString();
            out.write(String.format(text, 3, second));
            out.flush();
            // The second message is first awaited in the message manager. The one-second wait
            // after it then judges a message that was already handled, not one still in flight.
            assertTrue(driver.waitFor(() -> AppClient.getInstance().getMessageManager().findByUuid(second) != null, 10000));
            // Expects false: the full second passes with no new vibration pattern.
            assertFalse(driver.waitFor(() -> vibrator.getPattern() != null, 1000));
        }
    }

    /** Job B: a reminder the server holds for the user is written to the phone's calendar after login. */
    @Test
    public void serversReminderIsWrittenToTheCalendar() {
        // Registers CalendarProvider under the calendar authority. Its onCreate sets the static db
        // that count reads, so this must run before any count.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        // Minutes since the epoch, plus 1440, turned back into milliseconds. This drops the
        // seconds and gives the same minute tomorrow. For example, 90,061,000 ms is 1501 minutes,
        // 2941 after adding a day, so 176,460,000 ms.
        long start = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;   // tomorrow, to the minute
        Map<String, Object> reminder = new LinkedHashMap<>();
        reminder.put("type", 1);
        reminder.put("reminderId", 7);
        // The remind time is 30 minutes before the start, which is the minutes=30 alarm row
        // checked at the end.
        reminder.put("remindTime", f.format(new Date(start - 30 * 60000)));
        reminder.put("content", "Review with Bob");
        reminder.put("time", f.format(new Date(start)));
        server.putConfig("schedule_enabled", "1");
        // Added under the store's lock, since the server's threads read reminders from this store.
        synchronized (server.store()) {
            server.store().reminders.computeIfAbsent("u1001", k -> new ArrayList<>()).add(reminder);
        }
        loggedInOnline();
        Uri events = Uri.parse("content://com.android.calendar/events");
        String tag = "pm://cn.com.obmenix.pm/reminder?reminderId=7";
        // Expects exactly one event row carrying reminder 7's custom uri, its title, and the start
        // in milliseconds. A second write of the same event would fail the == 1.
        assertTrue(driver.waitFor(() -> CalendarProvider.count(events, "customAppUri=? AND title=? AND dtstart=?",
                tag, "Review with Bob", String.valueOf(start)) == 1, 10000));
        // the app writes the event's alarm after the event, off the main thread
        driver.waitFor(() -> CalendarProvider.count(Uri.parse("content://com.android.calendar/reminders"), "minutes=30") > 0, 5000);
        // The wait above only lets the alarm row appear; this asserts there is exactly one such
        // row.
        assertEquals(1, CalendarProvider.count(Uri.parse("content://com.android.calendar/reminders"), "minutes=30"));
    }

    /** Job A: a message-control command the server holds removes the user's messages with its word, and is committed. */
    @Test
    public void messageCommandRemovesItsMessagesAndIsCommitted() throws Exception {
        loggedInOnline();
        // The first text, bob-2, holds the command's word; the second, bob-3, does not.
        try (Socket bob = bobSends("the plan is secret", "lunch at noon")) {
            // bob-3 is the later of the two, so once it is stored the earlier one is awaited too.
            assertTrue(driver.waitFor(() -> AppClient.getInstance().getMessageManager().findByUuid("bob-3") != null, 10000));
        }
        // Logging out and back in makes the next login fetch the command the server gains in
        // between.
        driver.logOut();
        // A command for u1001 with the word secret and a validity window that includes the
        // present.
        server.addMessageCommand("u1001", "cmd-1", "secret", "2000-01-01 00:00:00", "2099-12-31 23:59:59");
        loggedInOnline();
        // The login only schedules the job; it runs here, by hand.
        runJob(PmMsgCmdJob.TAG);   // the job the login scheduled to start now
        // Only the message containing the word is removed.
        assertTrue(driver.waitFor(() -> AppClient.getInstance().getMessageManager().findByUuid("bob-2") == null, 10000));
        assertNotNull(AppClient.getInstance().getMessageManager().findByUuid("bob-3"));
        // The server's pending commands for u1001 empty once the app commits the command. They are
        // read under the store's lock.
        assertTrue(driver.waitFor(() -> { synchronized (server.store()) { return server.store().msgCmds.get("u1001").isEmpty(); } }, 10000));
    }

    /** Runs the app's scheduled job as Android's job scheduler would (Robolectric's runs none): the job creator's job for the request. */
    void runJob(String tag) {
        // Waits until the login has scheduled a request with the tag.
        assertTrue(driver.waitFor(() -> !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty(), 10000));
        // If several requests share the tag, the first one the set's iterator yields is run.
        int id = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next().getJobId();
        // JobProxy.Common builds and executes the pending request for that id. Any result other
        // than SUCCESS fails the test.
        JobProxy.Common job = new JobProxy.Common(driver.app, new JobCat(tag), id);
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, true), null));
    }

    /** The phone's calendar (the calendar provider's tables the app writes), in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Static so the test's count can query the same database the app writes through the
         * content resolver. It stays null until onCreate runs.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database that lasts only as long as the process.
            db = SQLiteDatabase.create(null);
            // Only the columns the app writes are declared. Untyped SQLite columns take any value,
            // so no column types are needed.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id, dtstart INTEGER, dtend, hasAlarm,"
                    + " customAppUri, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        /**
         * The table is the URI's first path segment, so an .../events URI counts rows of the
         * events table that match the where clause.
         */
        static int count(Uri uri, String where, String... args) {
            try (Cursor c = db.query(uri.getPathSegments().get(0), null, where, args, null, null, null)) {
                return c.getCount();
            }
        }

        /**
         * A URI with an id segment, such as events/5, targets that one row as _id=5 and replaces
         * the caller's selection. A plain events URI keeps the selection as given.
         */
        static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Grouping and having are always null, so results come straight from one table.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns -1 on failure, which is answered with null. Otherwise the result
            // is the URI, stripped of any query, with the new row id appended.
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Arguments are dropped for an id URI, because the selection that replaces the
            // caller's has no placeholders.
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), uri.getPathSegments().size() > 1 ? null : args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Same targeting as delete: an id URI updates only that row and ignores the caller's
            // selection and arguments.
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), uri.getPathSegments().size() > 1 ? null : args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
