/*
 * Adds calendar reminders through the system calendar content provider, keyed by a custom app URI
 * stored on each event. addReminder finds or creates a calendar, reuses an event already tagged
 * with the URI or inserts a new one, then attaches an alert reminder. deleteEvents removes the
 * events carrying the URI. Results go to an optional listener as onSuccess, or as onError with a
 * status naming the failed step.
 */
package cn.com.obmenix.pm.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

public class CalendarReminderUtils
{
  /**
   * Identity values written into the calendar that createCalendar inserts and into its
   * sync-adapter query parameters.
   */
  public static String CALENDARS_NAME = "boohee";
  public static String CALENDARS_ACCOUNT_NAME = "BOOHEE@boohee.com";
  public static String CALENDARS_ACCOUNT_TYPE = "com.android.boohee";
  public static String CALENDARS_DISPLAY_NAME = "BOOHEE账户";
  public static String CALENDARS_URI = "content://com.android.calendar/calendars";
  public static String EVENTS_URI = "content://com.android.calendar/events";
  public static String REMINDERS_URI = "content://com.android.calendar/reminders";

  public static long createCalendar(Context context)
  {
    TimeZone timeZone = TimeZone.getDefault();
    ContentValues values = new ContentValues();
    values.put("name", CALENDARS_NAME);
    values.put("account_name", CALENDARS_ACCOUNT_NAME);
    values.put("account_type", CALENDARS_ACCOUNT_TYPE);
    values.put("calendar_displayName", CALENDARS_DISPLAY_NAME);
    values.put("visible", Integer.valueOf(1));
    values.put("calendar_color", Integer.valueOf(Color.BLUE));
    values.put("calendar_access_level", Integer.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER));
    values.put("sync_events", Integer.valueOf(1));
    values.put("calendar_timezone", timeZone.getID());
    values.put("ownerAccount", CALENDARS_ACCOUNT_NAME);
    values.put("canOrganizerRespond", Integer.valueOf(0));
    // The provider accepts calendar inserts only from a sync adapter, hence the
    // caller_is_syncadapter flag with account name and type on the URI.
    Uri calendarUri = Uri.parse(CALENDARS_URI).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", CALENDARS_ACCOUNT_NAME).appendQueryParameter("account_type", CALENDARS_ACCOUNT_TYPE).build();
    Uri insertedUri = context.getContentResolver().insert(calendarUri, values);
    // -1 signals that the provider returned no URI.
    long id = -1L;
    if (insertedUri != null)
      id = ContentUris.parseId(insertedUri);
    return id;
  }

  public static void deleteEvents(Context context, String customAppUri, onCalendarRemindListener listener)
  {
    // Matches events by the customAppUri column that insertEvent fills.
    Cursor cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, "customAppUri=?", new String[] { customAppUri }, null);
    if (cursor == null)
    {
      if (cursor != null)
        cursor.close();
      return;
    }
    try
    {
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
          Uri eventUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), eventId);
          // Stops at the first delete reported as -1, after reporting a reminder error. Otherwise
          // onSuccess fires once per deleted event, so a listener may hear several successes, or
          // none when no event matches.
          if (context.getContentResolver().delete(eventUri, null, null) == -1)
          {
            if (listener != null)
              listener.onError(onCalendarRemindListener.Status._REMIND_ERROR);
            return;
          }
          if (listener != null)
            listener.onSuccess();
          cursor.moveToNext();
        }
      }
    }
    finally
    {
      cursor.close();
    }
  }

  public static void addReminder(Context context, String title, String description, long startMillis, long endMillis, int remindMinutes, String customAppUri, onCalendarRemindListener listener)
  {
    // A negative id means no calendar could be found or created.
    long calendarId = getOrCreateCalendarId(context);
    if (calendarId < 0L)
    {
      if (listener != null)
        listener.onError(onCalendarRemindListener.Status._CALENDAR_ERROR);
      return;
    }
    // An existing event for the same URI is reused, so calling twice adds a second reminder to one
    // event rather than a second event.
    String eventId = queryEventId(context, customAppUri);
    if (TextUtils.isEmpty(eventId))
    {
      Uri eventUri = insertEvent(context, customAppUri, calendarId, title, description, startMillis, endMillis);
      if (eventUri == null)
      {
        if (listener != null)
          listener.onError(onCalendarRemindListener.Status._EVENT_ERROR);
        return;
      }
      // parseId gives a long, and concatenating an empty string turns it into the string stored in
      // event_id.
      eventId = ContentUris.parseId(eventUri) + "";
    }
    ContentValues values = new ContentValues();
    values.put("event_id", eventId);
    // Minutes before the event start at which the alert fires, e.g. 15 for a quarter hour before.
    values.put("minutes", Integer.valueOf(remindMinutes));
    values.put("method", Integer.valueOf(CalendarContract.Reminders.METHOD_ALERT));
    if (context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values) == null)
    {
      if (listener != null)
        listener.onError(onCalendarRemindListener.Status._REMIND_ERROR);
      return;
    }
    if (listener != null)
      listener.onSuccess();
  }

  public static int getOrCreateCalendarId(Context context)
  {
    // Reuses an existing calendar first. After creating one it queries again, so the returned id
    // comes from the query, not from the insert.
    int calendarId = queryCalendarId(context);
    if (calendarId >= 0)
      return calendarId;
    long createdId = createCalendar(context);
    if (createdId >= 0L)
      return queryCalendarId(context);
    return -1;
  }

  public static int queryCalendarId(Context context)
  {
    // Rows are sorted by access level ascending and the last row is taken, so the calendar with
    // the highest access level is chosen from all calendars on the device, not only the one
    // created here.
    Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDARS_URI), null, null, null, "calendar_access_level ASC ");
    if (cursor == null)
    {
      if (cursor != null)
        cursor.close();
      return -1;
    }
    try
    {
      int count = cursor.getCount();
      if (count > 0)
      {
        cursor.moveToLast();
        int idColumn = cursor.getColumnIndex("_id");
        int id = cursor.getInt(idColumn);
        return id;
      }
    }
    finally
    {
      cursor.close();
    }
    return -1;
  }

  public static String queryEventId(Context context, String customAppUri)
  {
    // Returns the first matching event id, or an empty string when there is none or the query
    // returns no cursor; addReminder treats that as absent.
    Cursor cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, "customAppUri=?", new String[] { customAppUri }, null);
    if (cursor != null)
    {
      try
      {
        if (cursor.moveToFirst())
          return cursor.getString(cursor.getColumnIndex("_id"));
      }
      finally
      {
        cursor.close();
      }
    }
    return "";
  }

  public static Uri insertEvent(Context context, String customAppUri, long calendarId, String title, String description, long startMillis, long endMillis)
  {
    ContentValues values = new ContentValues();
    values.put("title", title);
    values.put("description", description);
    values.put("calendar_id", Long.valueOf(calendarId));
    values.put("dtstart", Long.valueOf(startMillis));
    values.put("dtend", Long.valueOf(endMillis));
    // hasAlarm marks the event as having reminders; the reminder row itself is added by
    // addReminder.
    values.put("hasAlarm", Integer.valueOf(1));
    values.put("customAppUri", customAppUri);
    // Times are UTC milliseconds, and the event is tagged with the device's default time zone.
    values.put("eventTimezone", TimeZone.getDefault().getID());
    return context.getContentResolver().insert(Uri.parse(EVENTS_URI), values);
  }

  /**
   * Callback for addReminder and deleteEvents. Status tells which step failed: calendar lookup,
   * event insert, or reminder insert or delete.
   */
  public static abstract interface onCalendarRemindListener
  {
    public abstract void onError(Status status);

    public abstract void onSuccess();

    public static enum Status
    {
      _CALENDAR_ERROR,
      _EVENT_ERROR,
      _REMIND_ERROR;
    }
  }
}
