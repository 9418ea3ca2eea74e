package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

/**
 * The "base" part common to every invoice type: amount, number, code and date, all strings as the
 * OCR gives them.
 */
public class InvoiceCommonInfo implements Serializable {

    private String amount;
    private String num;
    private String code;
    private String date;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
