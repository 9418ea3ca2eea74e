/*
 * Lets the user set a meeting's date and its start and end times on two Calendars, then checks
 * them against the room's bookings. onCreate seeds the calendars from the incoming extras or a
 * default. The date dialog moves both calendars to the chosen day and reloads the bookings, while
 * the time dialogs change only the hour and minute of one calendar. loadUsedTimes fetches the
 * bookings for the start calendar's day into usedTimes. showUsedTimes lists them, and the done
 * item checks for overlap before returning start and end in milliseconds.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.meeting.entity.MeetingUsedEntity;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a meeting's day, start and end for one room. The room's booked times of that day
 * (api/meeting/room/used) are listed, and a choice that overlaps one of them is refused. Extras in
 * and out: extra_meeting_room_id (in only), extra_meeting_start_time, extra_meeting_end_time.
 */
public class MeetingTimeActivity extends ToolbarActivity {

    /**
     * This is -1 when the extra is missing. Any value not above 0 skips the bookings request.
     */
    public int roomId;
    /**
     * Both calendars share one day: the date dialog sets the same year, month and day on each, and
     * the time dialogs leave the date alone.
     */
    public final Calendar startCal = Calendar.getInstance();
    public final Calendar endCal = Calendar.getInstance();
    public final List<MeetingUsedEntity> usedTimes = new ArrayList<>();

    public TextView dateTv;
    public TextView startTv;
    public TextView endTv;
    public TextView usedTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_time);
        setTitle(R.string.please_select_meeting_time);

        Intent intent = getIntent();
        roomId = intent.getIntExtra("extra_meeting_room_id", -1);
        long start = intent.getLongExtra("extra_meeting_start_time", 0);
        long end = intent.getLongExtra("extra_meeting_end_time", 0);
        // Incoming times are used only when they form a real range. A missing start (0), or an end
        // not after start, falls back to the default below.
        if (start > 0 && end > start) {
            startCal.setTimeInMillis(start);
            endCal.setTimeInMillis(end);
        } else {
            // Default: the next full hour, one hour long.
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            startCal.add(Calendar.HOUR_OF_DAY, 1);
            // End copies start's instant before its hour is added, so both calendars end up on the
            // same day unless the hour wraps past midnight.
            endCal.setTimeInMillis(startCal.getTimeInMillis());
            endCal.add(Calendar.HOUR_OF_DAY, 1);
        }

        dateTv = (TextView) findViewById(R.id.meeting_date);
        startTv = (TextView) findViewById(R.id.start_time);
        endTv = (TextView) findViewById(R.id.end_time);
        usedTv = (TextView) findViewById(R.id.used_time);

        dateTv.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            // Calendar.set(year, month, day) keeps the hour and minute, so the chosen times
            // survive a date change. DatePickerDialog's month is zero-based, as Calendar expects.
            startCal.set(year, month, day);
            endCal.set(year, month, day);
            showTimes();
            // Bookings are per day, so only a date change reloads them. A time change only
            // redraws.
            loadUsedTimes();
        }, startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH)).show());
        startTv.setOnClickListener(v -> pickTime(startCal));
        endTv.setOnClickListener(v -> pickTime(endCal));

        showTimes();
        loadUsedTimes();
    }

    public void pickTime(final Calendar cal) {
        // Seconds and milliseconds are zeroed so the stored value is exactly the minute shown. The
        // final true gives a 24-hour picker.
        new TimePickerDialog(this, (view, hour, minute) -> {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            showTimes();
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    }

    public void showTimes() {
        // The shown date comes from startCal only, since endCal holds the same day.
        dateTv.setText(DateTimeUtils.formatTime(startCal.getTimeInMillis(), "yyyy-MM-dd"));
        startTv.setText(getString(R.string.meeting_time_start, DateTimeUtils.formatTime(startCal.getTimeInMillis(), "HH:mm")));
        endTv.setText(getString(R.string.meeting_time_end, DateTimeUtils.formatTime(endCal.getTimeInMillis(), "HH:mm")));
    }

    /**
     * Without a room (id not above 0) there is nothing booked to show.
     */
    public void loadUsedTimes() {
        // Clearing and redrawing first keeps the previous day's bookings from showing, or from
        // counting in the done check, while the new request is pending or when roomId skips it.
        usedTimes.clear();
        showUsedTimes();
        if (roomId <= 0) {
            return;
        }
        // The day sent is the start calendar's date as yyyy-MM-dd. A response replaces usedTimes
        // as a whole rather than adding to it.
        MeetingManager.getInstance()
                .getRoomUsedTime2(roomId, DateTimeUtils.formatTime(startCal.getTimeInMillis(), "yyyy-MM-dd"))
                .compose(Transformers.<List<MeetingUsedEntity>>switchSchedulers())
                .subscribe(new RxHttpSubscriber<List<MeetingUsedEntity>>() {
                    @Override
                    public void onNext(List<MeetingUsedEntity> list) {
                        super.onNext(list);
                        usedTimes.clear();
                        if (list != null) {
                            usedTimes.addAll(list);
                        }
                        showUsedTimes();
                    }
                });
    }

    public void showUsedTimes() {
        // One line is added per booking under the heading, for example "09:00~10:30  Weekly sync".
        // A null theme leaves only the times.
        StringBuilder sb = new StringBuilder(getString(R.string.meeting_time_used));
        for (MeetingUsedEntity used : usedTimes) {
            sb.append('\n')
                    .append(DateTimeUtils.formatTime(used.getStartLongTime(), "HH:mm"))
                    .append('~')
                    .append(DateTimeUtils.formatTime(used.getEndLongTime(), "HH:mm"))
                    .append("  ")
                    .append(used.getTheme() == null ? "" : used.getTheme());
        }
        usedTv.setText(sb);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.done);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The end must be after the start, so equal times are also refused.
        long start = startCal.getTimeInMillis();
        long end = endCal.getTimeInMillis();
        if (end <= start) {
            toastMessage(R.string.meeting_time_invalid);
            return true;
        }
        for (MeetingUsedEntity used : usedTimes) {
            // This is a half-open overlap test. A booking from 10:00 to 11:00 conflicts with
            // 10:30–11:30 but not with 11:00–12:00, because ends that only touch do not overlap.
            if (start < used.getEndLongTime() && end > used.getStartLongTime()) {
                toastMessage(R.string.meeting_time_conflict);
                return true;
            }
        }
        // Only a range that passed both checks reaches the result, under the same extra names this
        // screen reads on entry.
        Intent result = new Intent();
        result.putExtra("extra_meeting_start_time", start);
        result.putExtra("extra_meeting_end_time", end);
        setResult(RESULT_OK, result);
        finish();
        return true;
    }
}
