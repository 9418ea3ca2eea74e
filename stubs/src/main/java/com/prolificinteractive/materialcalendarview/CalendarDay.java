/* Stand-in for material-calendarview (package com.prolificinteractive.materialcalendarview): the served 1.4.3 build is on the
 * old support library. Only the members this app calls. */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

/** One day (year, month, day of month), independent of time and zone. */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return calendar == null ? null : new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    static CalendarDay of(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public int getYear() {
        return year;
    }

    /** Month, 0-based as in Calendar. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** A new Calendar at the start of this day. */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private int key() {
        return (year * 12 + month) * 32 + day;
    }

    /** isAfter(other) */
    public boolean isAfter(CalendarDay other) {
        return key() > other.key();
    }

    /** isBefore(other) */
    public boolean isBefore(CalendarDay other) {
        return key() < other.key();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
