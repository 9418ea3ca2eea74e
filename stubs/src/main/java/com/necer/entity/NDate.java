/* Stand-in for the unserved library NCalendar (package com.necer): only the members this app calls. */
package com.necer.entity;

import org.joda.time.LocalDate;

/** A calendar day; the app reads it both as a and as localDate. */
public class NDate {
    public final LocalDate a;
    public final LocalDate localDate;

    public NDate(LocalDate date) {
        this.a = date;
        this.localDate = date;
    }
}
