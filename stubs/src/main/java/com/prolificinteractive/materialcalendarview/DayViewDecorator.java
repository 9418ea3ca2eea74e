/* Stand-in for material-calendarview (package com.prolificinteractive.materialcalendarview): the served 1.4.3 build is on the
 * old support library. Only the members this app calls. */
package com.prolificinteractive.materialcalendarview;

/** Decorates the days it accepts. */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
