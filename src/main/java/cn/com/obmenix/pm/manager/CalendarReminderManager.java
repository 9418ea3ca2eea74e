/*
 * Mirrors the user's server-side schedule reminders into the device calendar and counts the
 * upcoming ones as a module badge. After login it queries the current month and the next one, each
 * response re-adds its reminders, and the running count is posted after each response. Each
 * reminder is keyed by a uri built from its id, which is passed to both the deletion and the
 * insertion, so re-adding the same id targets the same calendar entry.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.CalReminderEventEntity;
import cn.com.obmenix.pm.extension.ExtensionAppAccessible;
import cn.com.obmenix.pm.protocol.api.CalendarReminderApi;
import cn.com.obmenix.pm.util.CalendarReminderUtils;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.yuyh.library.AppUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.schedulers.Schedulers;

import timber.log.Timber;

public class CalendarReminderManager implements ExtensionAppAccessible {

    private static CalendarReminderManager manager;

    /**
     * Counts future reminders scheduled by the responses of the most recent query of both months.
     */
    private AtomicInteger badge = new AtomicInteger();

    private CalendarReminderManager() {
    }

    public static CalendarReminderManager getManager() {
        if (manager == null) {
            synchronized (CalendarReminderManager.class) {
                if (manager == null) manager = new CalendarReminderManager();
            }
        }
        return manager;
    }

    private void onBadgeChange() {
        String num = String.valueOf(badge.get());
        // Posts under this class's name. getBadge reads the same counter.
        NewExtensionManager.postBadge(CalendarReminderManager.class.getName(), badge.get());
    }

    private void queryReminder() {
        // Runs only when the config value is exactly the string "1"; a missing value also stops
        // it.
        if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("schedule_enabled"))) {
            return;
        }
        badge.set(0);
        queryReminder(DateTimeUtils.formatNow("yyyyMM"));

        // 同时查询下个月
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);

        // Stepping back from the first day to the last day of the previous month, then forward two
        // months, always lands in the month after the current one. This holds even when the day is
        // clamped, for example a 31st moved into a 30-day month becomes the 30th.
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.add(Calendar.MONTH, 2);
        queryReminder(DateTimeUtils.formatTime(c.getTimeInMillis(), "yyyyMM"));
    }

    public void addReminder(CalReminderEventEntity event) {
        addReminder(String.valueOf(event.getReminderId()), event.getContent(), event.getRemindTime(), event.getTime());
    }

    public void addReminder(String reminderId, String title, String remindTime, String time) {

        // The existing entry for this id is removed first, even for reminders that have already
        // started. The callbacks only log.
        CalendarReminderUtils.deleteEvents(AppUtils.getAppContext(), makeUri(reminderId), new CalendarReminderUtils.onCalendarRemindListener() {

            @Override
            public void onError(Status status) {
                Timber.tag(CalendarReminderManager.class.getSimpleName()).d("deleteCalendarEventRemind: " + status);
            }

            @Override
            public void onSuccess() {
                Timber.tag(CalendarReminderManager.class.getSimpleName()).d("deleteCalendarEventRemind onSuccess");
            }
        });

        long reminder = DateTimeUtils.parseDate(remindTime, "yyyyMMddHHmm");
        long dstart = DateTimeUtils.parseDate(time, "yyyyMMddHHmm");
        // Events that have already started are neither added nor counted, although their old entry
        // was still removed.
        if(dstart < System.currentTimeMillis()){
            return;
        }

        badge.incrementAndGet();

        // The int cast applies after converting the millisecond difference to minutes. For example,
        // 1,800,000 ms gives a 30-minute alert. A reminder time after the start gives a negative
        // value, which is raised to the 5-minute minimum.
        int delta = (int) ((dstart - reminder) / 1000 / 60);
        if (delta < 5) delta = 5;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dstart);
        // Each calendar entry lasts ten minutes (600,000 ms) from its start.
        c.setTimeInMillis(c.getTime().getTime() + 1000 * 60 * 10);
        long dend = c.getTime().getTime();

        CalendarReminderUtils.addReminder(AppUtils.getAppContext(), title, title, dstart, dend, delta, makeUri(reminderId), null);

    }

    private void queryReminder(String queryDate) {
        PmApp.getInstance().getRetrofit().create(CalendarReminderApi.class)
                .query(PmApp.currentUserId(), queryDate)
                .compose(Transformers.sTransformer())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .subscribe(new RxHttpSubscriber<List<CalReminderEventEntity>>() {
                    @Override
                    public void onNext(List<CalReminderEventEntity> events) {
                        super.onNext(events);
                        // The count is reset once before both months are queried, so each
                        // response adds its month's reminders to it.
                        for (CalReminderEventEntity event : events) {
                            addReminder(event);
                        }
                        onBadgeChange();
                    }
                });
    }

    private String makeUri(String reminderId) {
        return "pm://cn.com.obmenix.pm/reminder?reminderId=" + reminderId;
    }

    @Override
    public void doActionAfterLogin() {
        // Each login re-runs the two-month query, which restarts the count from zero.
        queryReminder();
    }

    @Override
    public int getBadge() {
        return badge.get();
    }

}
