/*
 * Carries the flight itinerary fields: departure, arrival and passenger name. Each is an unchecked
 * string that stays null until set, and the class is serializable so it can travel with other
 * invoice data.
 */
package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

// 飞机行程单: specific {"from", "to", "name"} (departure, arrival, passenger)
public class InvoiceAirPlaneInfo implements Serializable {

    private String from;
    private String to;
    private String name;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
