/* Stand-in for the unserved library NCalendar (package com.necer): only the members this app calls. */
package com.necer.listener;

import com.necer.entity.NDate;

/** Called with the newly selected day. */
public interface OnCalendarChangedListener {
    void onCalendarDateChanged(NDate date);
}
