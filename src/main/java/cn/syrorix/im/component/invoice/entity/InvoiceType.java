/*
 * Ties each invoice kind to its server code, a display label and a drawable resource id. A static
 * map from code to constant is filled once when the class loads, and fromString uses it to turn a
 * server code back into a constant.
 */
package cn.syrorix.im.component.invoice.entity;

import java.util.HashMap;
import java.util.Map;

public enum InvoiceType {

    ALL("all", "全部", 2131232823), VAT("vat", "增值税发票", 2131232823),
    TAXI("taxi", "出租车发票", 2131232824), TRAIN("train", "火车票", 2131232825),
    PLAIN("plane", "飞机票", 2131232821), QUOTA("quota", "定额发票", 2131232822),
    INVOICE("invoice","通用机打发票",2131232822);

    private String type;
    private String text;

    private int res;
    private static final Map<String, InvoiceType> map = new HashMap<>();

    static {
        for (InvoiceType type : InvoiceType.values()) {
            map.put(type.getType(), type);
        }
    }

    InvoiceType(String type, String text, int res) {
        this.type = type;
        this.text = text;
        this.res = res;
    }

    /**
     * Exact, case-sensitive lookup: "plane" gives PLAIN, while an unknown or null code gives null.
     */
    public static InvoiceType fromString(String type) {
        InvoiceType invoiceType = map.get(type);
        return invoiceType;
    }

    public int getRes() {
        return res;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the label, so widgets that call toString show readable text.
     */
    @Override
    public String toString() {
        return text;
    }
}
