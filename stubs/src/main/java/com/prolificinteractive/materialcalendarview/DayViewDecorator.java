/* Stand-in for material-calendarview (package com.prolificinteractive.materialcalendarview): the served 1.4.3 build is on the
 * old support library. Only the members this app calls; the one-letter names are the ones its callers use. */
package com.prolificinteractive.materialcalendarview;

/**
 * Decorates the days it accepts. The app implements either shouldDecorate/decorate or their one-letter names b/a, so each
 * pair calls the other by default.
 */
public interface DayViewDecorator {

    default boolean shouldDecorate(CalendarDay day) {
        return b(day);
    }

    default boolean b(CalendarDay day) {
        return false;
    }

    default void decorate(DayViewFacade view) {
        a(view);
    }

    default void a(DayViewFacade view) {
    }
}
