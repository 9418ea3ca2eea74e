/* Stand-in for material-calendarview (package com.prolificinteractive.materialcalendarview): the served 1.4.3 build is on the
 * old support library. Only the members this app calls. */
package com.prolificinteractive.materialcalendarview;

/** What a decorator may change on the days it decorates. */
public class DayViewFacade {

    boolean daysDisabled;

    DayViewFacade() {
    }

    /** Days decorated so cannot be picked. */
    public void setDaysDisabled(boolean disabled) {
        this.daysDisabled = disabled;
    }
}
