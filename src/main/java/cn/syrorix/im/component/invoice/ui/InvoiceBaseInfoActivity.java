/*
 * Base for invoice screens that edit a date. Subclasses supply the current date as a "yyyy-MM-dd"
 * string and say whether it may be edited. showCalendarDialog opens a date picker set to that date
 * and hands the chosen date back to onDateSelect in the same format.
 */
package cn.syrorix.im.component.invoice.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.util.DateTimeUtils;

import java.util.Calendar;

import org.apache.commons.lang.time.DateFormatUtils;

public abstract class InvoiceBaseInfoActivity extends ToolbarActivity {
    public abstract String getInvoiceDate();
    public abstract boolean canEditDate();
    public abstract void onDateSelect(String date);

    public final Calendar getInvoiceCalendar() {
        // A non-positive parse result leaves the calendar at the current time, so the picker then
        // opens on today.
        final long millis = DateTimeUtils.parseDate(getInvoiceDate(), "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        if (millis > 0) {
            calendar.setTimeInMillis(millis);
        }
        return calendar;
    }

    public void showCalendarDialog() {
        // A read-only date never opens the picker.
        if (!canEditDate()) return;
        final Calendar calendar = getInvoiceCalendar();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker reports months zero-based, like Calendar.MONTH, so the value is
                // stored without any offset before formatting.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                onDateSelect(DateFormatUtils.format(calendar, "yyyy-MM-dd"));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
