package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

// 出租车票: specific {"time"} (boarding to alighting time, as printed)
public class InvoiceTaxiInfo implements Serializable {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
