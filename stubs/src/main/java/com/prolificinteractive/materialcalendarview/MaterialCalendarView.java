/* Stand-in for material-calendarview (package com.prolificinteractive.materialcalendarview): the served 1.4.3 build is on the
 * old support library. Only the members this app calls. */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A month grid: arrows to change month, a tap picks a day; days a decorator disables are grey and cannot be picked. */
public class MaterialCalendarView extends LinearLayout {

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final LinearLayout grid;
    private CalendarDay selected;
    private int shownYear;
    private int shownMonth;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setMinimumWidth(dp(7 * 40));   // a week of tiles a finger's width each, where the screen has room
        LinearLayout header = new LinearLayout(context);
        Button prev = arrow("<");
        // Months change only through these two buttons; the library's widget also lets the user
        // swipe between months, which this stub does not.
        prev.setOnClickListener(v -> showMonth(shownYear, shownMonth - 1));
        Button next = arrow(">");
        next.setOnClickListener(v -> showMonth(shownYear, shownMonth + 1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        header.addView(prev, new LayoutParams(-2, -2));
        header.addView(title, new LayoutParams(0, -1, 1f));
        header.addView(next, new LayoutParams(-2, -2));
        addView(header, new LayoutParams(-1, -2));
        // the weeks share what height the calendar is given (a dialog short of room keeps the views below it whole),
        // each at most its tile's own height when the calendar wraps them
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(-1, 0, 1f));
        Calendar now = Calendar.getInstance();
        showMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /** A month arrow no wider than a finger, leaving the title its line. */
    private Button arrow(String text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setMinWidth(dp(48));
        b.setMinimumWidth(dp(48));
        b.setMinHeight(dp(36));
        b.setMinimumHeight(dp(36));
        return b;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        if (day != null) {
            showMonth(day.getYear(), day.getMonth());
        } else {
            render();
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isDisabled(CalendarDay day) {
        for (DayViewDecorator d : decorators) {
            if (d.shouldDecorate(day)) {
                DayViewFacade facade = new DayViewFacade();
                d.decorate(facade);
                if (facade.daysDisabled) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        shownYear = c.get(Calendar.YEAR);
        shownMonth = c.get(Calendar.MONTH);
        render();
    }

    private void render() {
        if (grid == null) {
            return;
        }
        Context ctx = getContext();
        title.setText(new DateFormatSymbols(Locale.getDefault()).getMonths()[shownMonth] + " " + shownYear);
        grid.removeAllViews();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth, 1);
        int lead = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // The grid gets only as many week rows as the month needs, four to six. Without dynamic
        // height turned on, the library's widget keeps room for six weeks, so its height does not
        // change from month to month.
        for (int cell = 0; cell < lead + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(ctx);
                grid.addView(row, new LayoutParams(-1, 0, 1f));
            }
            TextView tv = new TextView(ctx);
            tv.setGravity(Gravity.CENTER);
            tv.setMinHeight(dp(40));
            if (cell >= lead) {
                final CalendarDay day = CalendarDay.of(shownYear, shownMonth, cell - lead + 1);
                tv.setText(String.valueOf(day.getDay()));
                boolean disabled = isDisabled(day);
                tv.setEnabled(!disabled);
                tv.setTextColor(disabled ? Color.LTGRAY : day.equals(selected) ? Color.WHITE : Color.BLACK);
                if (day.equals(selected)) {
                    tv.setBackgroundColor(0xFF2196F3);
                }
                if (!disabled) {
                    tv.setOnClickListener(v -> {
                        selected = day;
                        render();
                        if (listener != null) {
                            listener.onDateSelected(this, day, true);
                        }
                    });
                }
            }
            row.addView(tv, new LayoutParams(0, -1, 1f));
        }
        if (row != null) {
            for (int pad = (lead + days) % 7; pad != 0 && pad < 7; pad++) {
                row.addView(new TextView(ctx), new LayoutParams(0, -1, 1f));
            }
        }
    }
}
