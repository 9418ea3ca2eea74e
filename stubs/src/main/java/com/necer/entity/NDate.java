/* Stand-in for the unserved library NCalendar (package com.necer): only the members this app calls. */
package com.necer.entity;

import org.joda.time.LocalDate;

/** A calendar day. */
public class NDate {
    public final LocalDate localDate;

    public NDate(LocalDate date) {
        this.localDate = date;
    }
}
