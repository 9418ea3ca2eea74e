/* Stand-in for the unserved library NCalendar (package com.necer): only the members this app calls. */
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month calendar: a title line with the month, a weekday line and six weeks of days (Monday
 * first). A tap selects a day, a horizontal swipe turns the month, a swipe up folds it to the week
 * of the selected day and a swipe down opens the month again; days in the point list get a dot.
 * monthRect is the area of the month grid, weekRect the row of the selected day.
 */
public class Miui10Calendar extends FrameLayout {
    private static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};

    protected Rect monthRect;
    protected Rect weekRect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> points = new HashSet<>();
    private final int touchSlop;
    private OnCalendarChangedListener listener;
    private LocalDate selected = LocalDate.now();
    private float downX;
    private float downY;
    private boolean monthState = true;

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** As the library does once it is laid out, the listener then hears the day shown first (today). */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        post(() -> {
            if (this.listener != null) this.listener.onCalendarDateChanged(new NDate(selected));
        });
    }

    public void toToday() {
        select(LocalDate.now());
    }

    /** Selects a day given as yyyy-MM-dd. */
    public void jumpDate(String date) {
        select(LocalDate.parse(date));
    }

    /** Days (yyyy-MM-dd) that get a dot. */
    public void setPointList(List<String> dates) {
        points.clear();
        if (dates != null) points.addAll(dates);
        invalidate();
    }

    private void select(LocalDate date) {
        selected = date;
        requestLayout();
        invalidate();
        if (listener != null) listener.onCalendarDateChanged(new NDate(date));
    }

    private int selectedWeek() {
        return (selected.getDayOfMonth() + selected.withDayOfMonth(1).getDayOfWeek() - 2) / 7;
    }

    private void setMonthState(boolean month) {
        if (month == monthState) return;
        monthState = month;
        requestLayout();
        invalidate();
        if (listener != null) listener.onCalendarStateChanged(month);
    }

    private LocalDate firstCell() {
        LocalDate first = selected.withDayOfMonth(1);
        return first.minusDays(first.getDayOfWeek() - 1);
    }

    private float rowHeight() {
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (rowHeight() * (monthState ? 8 : 3)) + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolveSize(h, heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float row = rowHeight();
        int gridTop = (int) (getPaddingTop() + row * 2);
        int week = monthState ? selectedWeek() : 0;
        monthRect = new Rect(0, gridTop, getWidth(), (int) (gridTop + row * (monthState ? 6 : 1)));
        weekRect = new Rect(0, (int) (gridTop + row * week), getWidth(), (int) (gridTop + row * (week + 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float cell = getWidth() / 7f;
        float top = getPaddingTop();
        paint.setColor(Color.DKGRAY);
        canvas.drawText(selected.toString("yyyy-MM"), getWidth() / 2f, top + row * 0.65f, paint);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEKDAYS[i], cell * (i + 0.5f), top + row * 1.65f, paint);
        int firstRow = monthState ? 0 : selectedWeek();
        LocalDate day = firstCell().plusDays(firstRow * 7);
        LocalDate today = LocalDate.now();
        for (int r = 0; r < (monthState ? 6 : 1); r++) {
            for (int c = 0; c < 7; c++) {
                float cx = cell * (c + 0.5f);
                float cy = top + row * (2 + r) + row * 0.5f;
                boolean inMonth = day.getMonthOfYear() == selected.getMonthOfYear();
                if (day.equals(selected)) {
                    paint.setColor(Color.rgb(33, 150, 243));
                    canvas.drawCircle(cx, cy, row * 0.42f, paint);
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(!inMonth ? Color.LTGRAY : day.equals(today) ? Color.rgb(33, 150, 243) : Color.DKGRAY);
                }
                canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, cy + paint.getTextSize() / 3, paint);
                if (points.contains(day.toString("yyyy-MM-dd"))) {
                    paint.setColor(Color.rgb(244, 67, 54));
                    canvas.drawCircle(cx, cy + row * 0.32f, row * 0.05f, paint);
                }
                day = day.plusDays(1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop * 4 && Math.abs(dy) > Math.abs(dx)) {
                    setMonthState(dy > 0);
                } else if (Math.abs(dx) > touchSlop * 4 && Math.abs(dx) > Math.abs(dy)) {
                    select(dx < 0 ? selected.plusMonths(1).withDayOfMonth(1) : selected.minusMonths(1).withDayOfMonth(1));
                } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop && monthRect != null
                        && monthRect.contains((int) event.getX(), (int) event.getY())) {
                    int r = (int) ((event.getY() - monthRect.top) / rowHeight());
                    int c = (int) (event.getX() / (getWidth() / 7f));
                    select(firstCell().plusDays((r + (monthState ? 0 : selectedWeek())) * 7 + c));
                }
                return true;
            }
            default:
                return true;
        }
    }
}
