/* Stand-in for the unserved library NCalendar (package com.necer): only the members this app calls. */
package com.necer.listener;

import com.necer.entity.NDate;

/** Called with the newly selected day, and when the calendar folds to one week or opens to the month. */
public interface OnCalendarChangedListener {
    void onCalendarDateChanged(NDate date);

    void onCalendarStateChanged(boolean isMonthState);
}
