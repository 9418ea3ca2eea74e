/*
 * Shows one chat's messages for a single day in a fragment and lets the user move to another day.
 * The day comes from saved state, else the intent, else today. Every change goes through showDate,
 * which stores the day, sets the title and replaces the fragment with one limited to that day's
 * first and last second. The menu's only item opens a date picker set to the day on screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.LTChatHistoryDateFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The messages of one chat ("extra_contact") on one day ("extra_date", "yyyy-MM-dd", today when
 * absent). The day is in the title; the menu picks another day.
 */
public class LTChatDateHistoryActivity extends ToolbarActivity {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public Contact contact;
    public String date;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // Read here; onCreate closes the screen when contact is null.
        contact = intent.getParcelableExtra("extra_contact");
        date = intent.getStringExtra("extra_date");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lt_chat_date_history);
        if (contact == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated screen keeps the day the user last
            // picked.
            date = savedInstanceState.getString("extra_date", date);
        }
        if (date == null) {
            date = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(Calendar.getInstance().getTime());
        }
        setTitle(date);
        // After recreation the FragmentManager restores the fragment itself, so it is only added
        // on a fresh start.
        if (savedInstanceState == null) {
            showDate(date);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_date", date);
    }

    public final void showDate(String day) {
        date = day;
        setTitle(day);
        // The range runs from day + " 00:00:00" to day + " 23:59:59", which covers the whole
        // calendar day.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chat_date_history_container,
                        LTChatHistoryDateFragment.newInstance(contact, day + " 00:00:00", day + " 23:59:59"))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added without an id, so any item other than Up opens the picker.
        MenuItem item = menu.add(R.string.ui_pick_date);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is left to the base class.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        final SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // If date does not parse, the calendar stays on today.
            calendar.setTime(format.parse(date));
        } catch (ParseException ignored) {
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through;
                // the time of day kept from now is dropped by the format.
                picked.set(year, month, dayOfMonth);
                String day = format.format(picked.getTime());
                // Picking the day already shown does not reload the fragment.
                if (!day.equals(date)) {
                    showDate(day);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // No future days: there are no messages yet.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
        return true;
    }
}
